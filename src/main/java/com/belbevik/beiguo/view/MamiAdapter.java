/*
 * Backs a list of radio programme entries. Row 0 is a banner image, and every later row shows the
 * MamiBean at list index position − 1, which is why getCount is the list size plus one. getView
 * picks a layout per row by comparing the item's date with today's date: same-day items use the
 * head layout and holder, older ones use the item layout, and the result is kept in the shared
 * fields currentPeriod and isHasLive. Play buttons either open PlayerActivity_ through
 * intentToPlayer or broadcast play and pause actions, using the state that AudioService reports.
 * The banner image is fetched when a banner row is inflated: getBanner asks DownLoadDataLib for
 * data, mHandlerBanner receives it, and LoadBitmapThread downloads the bitmap and sets it on the
 * view found by id in the activity.
 */
package com.belbevik.beiguo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.PlayerActivity_;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.service.AudioService;
import com.belbevik.beiguo.util.DateTime;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MamiAdapter extends BaseAdapter {

	private static String TAG = "MamiAdapter";

	// 主持人姓名 -> 头像资源
	public static Map<String, Integer> PHOTOS = new HashMap<String, Integer>();
	static {
		PHOTOS.put("主持人一", R.drawable.pic_radio_190_chunyu);
		PHOTOS.put("主持人二", R.drawable.pic_radio_190_xiaorong);
		PHOTOS.put("主持人三", R.drawable.pic_radio_190_yuanxiao);
		
	}

	/**
	 * Holds the last head holder used by getView; the banner and item branches declare local
	 * holders of the same name that shadow it.
	 */
	ViewHolderHead viewHolder;
	Context mContext = null;
	ArrayList<MamiBean> mList = new ArrayList<MamiBean>();
	/**
	 * Recomputed for each row with position > 0 before the layout is chosen; row 0 leaves it
	 * untouched, which is harmless because row 0 always takes the banner branch.
	 */
	boolean currentPeriod = false;// 当前条目是否为当天节目
	/**
	 * Set to true when any same-day row is bound and never set back to false in this class, so
	 * hasLive() reports whether such a row has been displayed.
	 */
	boolean isHasLive = false;
	/**
	 * Zero means unset. The first item-layout row that is bound records its position here, and
	 * after that only the row at that position shows its title bar.
	 */
	int oldTitleBarPosition=0;

	public class ViewHolderHead {
		RelativeLayout layoutTitleBar;
		TextView txtTitle;// 标题
		TextView txtTime;// 时间
		TextView txtPresenter;// 主持人姓名
		TextView txtSpecialist;// 专家姓名
		TextView txtComment;// 评论数
		ImageView imgThumb;// 头像
		Button btnPlay;// 播放
	}

	class ViewHolderItem {
		RelativeLayout layoutTitleBar;
		TextView txtTitle;// 标题
		TextView txtTime;// 时间
		TextView txtPresenter;// 主持人姓名
		TextView txtSpecialist;// 专家姓名
		TextView txtComment;// 评论数
		ImageView imgThumb;// 头像
		Button btnPlay;// 播放
	}
	
	class ViewHolderBanner {
		ImageView imgBanner = null;//banner图片
	}

	public MamiAdapter(Context context) {
		super();
		mContext = context;
	}

	/**
	 * Keeps the caller's list object itself, so later changes the caller makes to it appear here.
	 * A null list leaves the current one in place. Neither this method nor addList calls
	 * notifyDataSetChanged, so the caller has to do that.
	 */
	public void setList(ArrayList<MamiBean> list) {
		if (null != list) {
			this.mList = list;
		}
	}

	public void addList(ArrayList<MamiBean> list) {
		// A null list (a failed page) is ignored.
		if (null != list) {
			mList.addAll(list);
		}
	}

	public ArrayList<MamiBean> getList() {
		return mList;
	}
	public boolean hasLive()
	{
		return isHasLive;	
	}
	@Override
	public int getCount() {
		// Plus one for the banner row. Example: three items give four rows, and row 2 shows
		// mList.get(1).
		return mList.size()+1;
	}

	@Override
	public MamiBean getItem(int position) {
		// Takes a list index, not a row position; getView passes position − 1.
		return mList.get(position);
	}

	/**
	 * Linear scan that returns the first bean whose id matches. Returns null when id <= 0, when
	 * the list is empty, or when nothing matches.
	 */
	public MamiBean getItemById(int id) {
		if (id > 0 && null != mList && mList.size() > 0) {
			for (int i = 0; i < mList.size(); i++) {
				MamiBean item = mList.get(i);
				if (null != item && item.getId() == id) {
					return item;
				}
			}
		}
		return null;
	}
	 
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MamiBean mamiBean=null;
		// Row 0 has no bean, so mamiBean stays null there and only the banner branch runs.
		if(position!=0)
		 mamiBean =getItem(position-1);
		
		if(position>0){
		// Both dates are reduced to yyyy-MM-dd strings, so any two times on the same calendar day
		// compare equal.
		String lastTime=DateTime.getDateFormated("yyyy-MM-dd");
		String itemTime=DateTime.getDateFormated("yyyy-MM-dd", mamiBean.getAdd_time());
	
		if(lastTime.equals(itemTime))
		{
			currentPeriod=true;
			isHasLive=true;
		}
		else
			currentPeriod=false;
		
		}
		if(position==0)
		{
			ViewHolderBanner viewHolder = null;
			// A recycled view is reused only when its tag is the matching holder type, because the
			// list mixes three layouts. Any other view is replaced by a freshly inflated one.
			if (null != convertView
						 &&convertView.getTag() instanceof ViewHolderBanner) {
					viewHolder = (ViewHolderBanner) convertView.getTag();
					
				}else {
					viewHolder = new ViewHolderBanner();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.a_mami_item_banner, null);
					
					viewHolder.imgBanner=(ImageView)convertView.findViewById(R.id.img_banner);
					
					// The banner request starts only when a banner view is inflated, not each time
					// a recycled banner view is rebound.
					getBanner(viewHolder);
					convertView.setTag(viewHolder);
			}
		}else
			if (currentPeriod) {
			

			if (null != convertView
					&& convertView.getTag() instanceof ViewHolderHead) {
				viewHolder = (ViewHolderHead) convertView.getTag();
				
			} else {
				viewHolder = new ViewHolderHead();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.a_mami_item_1, null);
				
				viewHolder.layoutTitleBar=(RelativeLayout)convertView.findViewById(R.id.layout_titlebar);
				viewHolder.imgThumb = (ImageView) convertView
						.findViewById(R.id.img_thumb);
				viewHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);
				
				viewHolder.txtPresenter = (TextView) convertView
						.findViewById(R.id.txt_presenter);
				viewHolder.txtSpecialist = (TextView) convertView
						.findViewById(R.id.txt_specialist);
				
				viewHolder.btnPlay = (Button) convertView
						.findViewById(R.id.btn_play);
				convertView.setTag(viewHolder);
			}
			fillData(viewHolder, mamiBean,position);
		} else {

			ViewHolderItem viewHolder = null;
			if (null != convertView
					&& convertView.getTag() instanceof ViewHolderItem) {
				viewHolder = (ViewHolderItem) convertView.getTag();
				
			} else {
				viewHolder = new ViewHolderItem();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.a_mami_item_2, null);
				
				viewHolder.layoutTitleBar=(RelativeLayout)convertView.findViewById(R.id.layout_titlebar);
				viewHolder.txtTime = (TextView) convertView
						.findViewById(R.id.txt_time);
				viewHolder.txtTitle = (TextView) convertView
						.findViewById(R.id.txt_title);

				viewHolder.txtPresenter = (TextView) convertView
						.findViewById(R.id.txt_presenter);
				viewHolder.txtSpecialist = (TextView) convertView
						.findViewById(R.id.txt_specialist);

				viewHolder.btnPlay = (Button) convertView
						.findViewById(R.id.btn_play);
				viewHolder.txtComment = (TextView) convertView
						.findViewById(R.id.txt_comment);
				convertView.setTag(viewHolder);
			}
			fillData(viewHolder, mamiBean,position);
		}

		return convertView;
	}

	/**
	 * Binds a same-day row. Its title bar is visible only at position 1, the first row after the
	 * banner.
	 */
	void fillData(final ViewHolderHead viewHolder, final MamiBean mamiBean,int position) {

		viewHolder.txtTitle.setText(mamiBean.getTitle());
		viewHolder.txtTime.setText(DateTime.getDateFormated("yyyy-MM-dd",
				mamiBean.getAdd_time()));
	
		viewHolder.txtPresenter.setText(mamiBean.getZhuchiren_name());
		
		viewHolder.txtSpecialist.setText(mamiBean.getZhuanjia_name());
		// Presenter names listed in PHOTOS get their avatar. Other names get the layout's default
		// avatar, so a recycled row does not keep the previous presenter's.
		if (PHOTOS.containsKey(mamiBean.getZhuchiren_name())) {
			int resDrawable = PHOTOS.get(mamiBean.getZhuchiren_name());
			viewHolder.imgThumb.setImageResource(resDrawable);
		} else {
			viewHolder.imgThumb.setImageResource(R.drawable.pic_dongtai_avatat);
		}
		// Only "vod", "live" and "wait" are handled; "vod" and "live" re-enable a button a recycled
		// "wait" row disabled. For any other media type the button keeps whatever background and
		// enabled state it already had.
		if ("vod".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_radio_play_hor);
			viewHolder.btnPlay.setEnabled(true);
		} else if ("live".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay.setBackgroundResource(R.drawable.bt_radio_live);
			viewHolder.btnPlay.setEnabled(true);
		} else if ("wait".equals(mamiBean.getMediatype())) {
			viewHolder.btnPlay.setEnabled(false);
		}
		// Each bind sets a new listener in place of the old one, so a recycled button opens the
		// bean currently shown in that row.
		viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intentToPlayer(mamiBean);
			}
		});
		
		viewHolder.layoutTitleBar.setVisibility(position==1? View.VISIBLE:View.GONE);
	}

	/**
	 * Binds an older row. This sets the button face from the current playback state and installs a
	 * play/pause toggle.
	 */
	void fillData(final ViewHolderItem viewHolder, final MamiBean mamiBean,final int position) {

		viewHolder.txtTitle.setText(mamiBean.getTitle());
		viewHolder.txtTime.setText(DateTime.getDateFormated("yyyy-MM-dd",
				mamiBean.getAdd_time()));
		
		viewHolder.txtPresenter.setText(mamiBean.getZhuchiren_name());
		viewHolder.txtSpecialist.setText(mamiBean.getZhuanjia_name());
		viewHolder.txtComment.setText(""+ mamiBean.getComments());

		// The face shows pause only when AudioService is playing and its radio info id equals this
		// bean's id; otherwise it shows play.
		boolean playing = false;
		if (AudioService.getState() == AudioService.PLAYING
				&& AudioService.getRadioInfo().getId() == mamiBean.getId()) {
			playing = true;
		}
		viewHolder.btnPlay
				.setBackgroundResource(playing ? R.drawable.bt_radio_pause
						: R.drawable.bt_radio_play_orange);
		viewHolder.btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read again on click because playback may have changed since the row
				// was bound.
				boolean playing = false;
				if (AudioService.getState() == AudioService.PLAYING
						&& AudioService.getRadioInfo().getId() == mamiBean
								.getId()) {
					playing = true;
				}

				if (!playing) {
					// The PLAY broadcast and the pause face follow only when intentToPlayer
					// started the player. A bean with no media shows a toast and leaves the button
					// as it was.
					if (intentToPlayer(mamiBean)) {
						mContext.sendBroadcast(new Intent(
								"com.belbevik.beiguo.service.action.PLAY"));
						viewHolder.btnPlay
								.setBackgroundResource(R.drawable.bt_radio_pause);
					}
				} else {
					mContext.sendBroadcast(new Intent(
							"com.belbevik.beiguo.service.action.PAUSE"));
					viewHolder.btnPlay
							.setBackgroundResource(
									        R.drawable.bt_radio_play_orange);
				}
			}
		});
		   if(oldTitleBarPosition==0)
			   oldTitleBarPosition=position;
		// Example: if the first item row bound was position 4, only row 4 shows the bar from then
		// on, including after scrolling.
		viewHolder.layoutTitleBar.setVisibility(position==oldTitleBarPosition? View.VISIBLE:View.GONE);
	}

	/**
	 * Returns true only when PlayerActivity_ was started with the bean as the "mamiBean" extra. A
	 * null bean returns false silently. A non-live bean with empty media shows mami_nomedia and
	 * returns false. Live beans start the player even without media.
	 */
	boolean intentToPlayer(MamiBean mamiBean) {
		if (null != mamiBean) {
			if (!"live".equals(mamiBean.getMediatype())
					&& TextUtils.isEmpty(mamiBean.getMedia())) {
				Toast.makeText(mContext, R.string.mami_nomedia,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(mContext, PlayerActivity_.class);
				intent.putExtra("mamiBean", mamiBean);
				mContext.startActivity(intent);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 顶部广告数据
	 */

	public static class BannerBean implements Serializable 
    {
        /**
         * Only a value of 1 makes mHandlerBanner treat values as an image URL.
         */
        private int code;
        private String values;
        

        public int getCode()
		{
			return code;
		}


		public String getValues()
		{
			return values;
		}
        
    }
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the adapter. msg.obj must be a BannerBean, and msg.arg1 is passed on as the id of
	 * the target ImageView.
	 */
	Handler mHandlerBanner = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BannerBean bb = (BannerBean) msg.obj;
			if (bb.getCode() == 1) {
				String url = bb.getValues();
				if (!TextUtils.isEmpty(url)) {
					// The bitmap is requested at the width held in Globle.gScreenWidth.
					new LoadBitmapThread(url,Globle.gScreenWidth, msg.arg1).start();
				}
			}
		}
	};
	
	/**
	 * run fetches the bitmap through ImageUtil and returns it. complete receives that object and
	 * applies it only if it is not null.
	 */
	class LoadBitmapThread extends MyThread {
		String url;
		int id = 0;
		float width=0;
		public LoadBitmapThread(String url, float width,int id) {
			this.url= url;
			this.id = id;
			this.width=width;
		}

		@Override
		public Object run() {
			Bitmap bitmap = ImageUtil.getBitmapFromUrl(mContext, url, width, Globle.THUMB);
			return bitmap;
		}

		@Override
		public void complete(Object obj) {
			Bitmap bitmap = (Bitmap) obj;
			if (null!=bitmap) {
				// The view is looked up by id across the whole activity, so mContext must be an
				// Activity. The first view with that id in the activity receives the bitmap.
				ImageView imgTemp = (ImageView) ((Activity) mContext).findViewById(id);
				imgTemp.setImageBitmap(bitmap);
			}
		}
	}
   
	/**
	 * Sends the banner view's resource id along with the request; mHandlerBanner later uses
	 * msg.arg1 as that view id.
	 */
	private void getBanner(ViewHolderBanner viewHolder){
		
		DownLoadDataLib dowdload = new DownLoadDataLib(mContext, "get");
		dowdload.setHandler(mHandlerBanner).getBanner(viewHolder.imgBanner.getId());
		
	}

}
