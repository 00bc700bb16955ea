/*
 * Binds a list of DongTaiItem records to rows of a_dongtai_item. getView fills a cached ViewHolder
 * with the poster's name, text, relative time and the vote and comment counts, then starts a
 * LoadBitmapThread for the avatar and another for the first image's thumbnail. Taps on the vote
 * area and on delete go out through DownLoadDataLib, and the answers come back to mHandlerVote and
 * mHandlerDelete, which find the row through msg.arg1 as a list position. mList is the shared
 * state: getView, the click listeners and both handlers all index it by position, so positions
 * must still match mList when each answer arrives.
 */
package com.belbevik.beiguo.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.DescriptionActivity;
import com.belbevik.beiguo.activity.UserInfoActivity_;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.DongTaiItem.ImageInfo;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.data.VoteBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class DongTaiAdapter extends BaseAdapter
{
	Context mContext = null;
	ArrayList<DongTaiItem> mList = new ArrayList<DongTaiItem>();
	/**
	 * Maps each position to the holder last bound for it in getView, so mHandlerVote can change
	 * that row's icon and count without a rebind.
	 */
	HashMap<Integer, ViewHolder> mHMView = new HashMap<Integer, DongTaiAdapter.ViewHolder>();
	/**
	 * Static, so one map serves every adapter instance; it holds only content thumbnails (flag 1),
	 * keyed by list position, and never avatars.
	 */
	public static HashMap<Integer, Bitmap> gHM_IMAGE = new HashMap<Integer, Bitmap>();
	UserInfoBean mUserInfo = new UserInfoBean();
	/**
	 * Scratch slot: each getView call overwrites it with the holder of the row being bound.
	 */
	ViewHolder viewHolder = null;
	
	public DongTaiAdapter(Context context)
	{
		mContext = context;
		
		// Whatever is stored under USER_INFO_SERIALIZE replaces the default bean, and its uid
		// decides which rows show the delete button.
		mUserInfo = (UserInfoBean)Globle.readSerializeData(mContext, Globle.USER_INFO_SERIALIZE);
	}
	
	/**
	 * A null list is ignored and the current one kept; otherwise the adapter holds the caller's
	 * list object itself, so later changes by the caller appear after notifyDataSetChanged.
	 */
	public void setList(ArrayList<DongTaiItem> list)
	{
		if(list != null)
		{
			mList = list;
		}
	}
	
	/**
	 * Appends to the current list in place; rows change on screen only after notifyDataSetChanged.
	 */
	public void addList(ArrayList<DongTaiItem> list)
	{
		if(mList != null)
		{
			mList.addAll(list);
		}
	}
	
	public ArrayList<DongTaiItem> getList()
	{
		return mList;
	}
	
	@Override
	public int getCount()
	{
		return mList.size();
	}

	/**
	 * Returns the position itself, not the DongTaiItem; the item is reached through getList().
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup)
	{
		// A new row is inflated and its views looked up once, then kept in the view's tag; a
		// recycled row reuses that holder.
		if(view == null)
		{
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.a_dongtai_item, null);
			viewHolder.mImageDongtaiAvatar = (ImageView)view.findViewById(R.id.img_dongtai_avatar);
			viewHolder.mTxtDongtaiUsername = (TextView)view.findViewById(R.id.tv_dongtai_username);
			viewHolder.mTxtDongtaiTime = (TextView)view.findViewById(R.id.tv_dongtai_time);
			viewHolder.mTxtDongtaiDelete = (TextView)view.findViewById(R.id.tv_dongtai_delete);
			viewHolder.mTxtDongtaiContent = (TextView)view.findViewById(R.id.tv_dongtai_content);
			viewHolder.mImageDongtaiImage = (ImageView)view.findViewById(R.id.img_dongtai_image);
			viewHolder.mLinearDongtaiSupport = (LinearLayout)view.findViewById(R.id.linear_dongtai_support);
			viewHolder.mImageDongtaiIsSupport = (ImageView)view.findViewById(R.id.img_dongtai_is_support);
			viewHolder.mTxtDongtaiSupportNum = (TextView)view.findViewById(R.id.tv_dongtai_support_num);
			viewHolder.mLinearDongtaiComment = (LinearLayout)view.findViewById(R.id.linear_dongtai_comment);
			viewHolder.mTxtDongtaiCommentNum = (TextView)view.findViewById(R.id.tv_dongtai_comment_num);
			
			view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)view.getTag();
		}
		
		// Listeners are set again on every bind because a recycled row may still carry listeners
		// that captured an older position; each one reads mList at click time, not at bind time.
		viewHolder.mLinearDongtaiSupport.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				toggleVote(position, mList.get(position).getDatainfo().getId());
			}
		});
		viewHolder.mLinearDongtaiComment.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(mContext, DescriptionActivity.class);
				i.putExtra("item_data", mList.get(position));
				i.putExtra("open_flag", true);	//true:该item是否直接打开评论框
				mContext.startActivity(i);
			}
		});
		viewHolder.mImageDongtaiAvatar.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent i = new Intent(mContext, UserInfoActivity_.class);
				i.putExtra("uid", mList.get(position).getUserinfo().getUid());
				mContext.startActivity(i);
			}
		});
		viewHolder.mTxtDongtaiDelete.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setMessage("确定删除？")
				.setPositiveButton("删除", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Runs only from the dialog's positive button; the negative button does
						// nothing beyond closing the dialog.
						deleteItem(position, mList.get(position).getDatainfo().getId());
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).create();
				dialog.show();
			}
		});
		
		// Recorded on every bind, so a later vote answer for this position finds the holder bound
		// most recently.
		mHMView.put(position, viewHolder);
		
		// An agree value of 1 picks the supported icon; any other value, 0 included, picks the
		// other one.
		if(mList.get(position).getDatainfo().getAgree() == 1)
		{
			viewHolder.mImageDongtaiIsSupport.setImageResource(R.drawable.bt_dongtai_support);
		}
		else
		{
			viewHolder.mImageDongtaiIsSupport.setImageResource(R.drawable.bt_dongtai_not_support);
		}
		
		//删除按钮隐藏/显示
		int current_uid = mUserInfo.getUid();
		int uid = mList.get(position).getUserinfo().getUid();
		// Only items posted by the stored user show the delete button; GONE rather than INVISIBLE,
		// so it takes no space on other rows.
		if(uid == current_uid)
		{
			viewHolder.mTxtDongtaiDelete.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.mTxtDongtaiDelete.setVisibility(View.GONE);
		}
		//内容
		String content = mList.get(position).getDatainfo().getMessage();
		// Null, empty or whitespace-only text hides the content view so the row collapses.
		if(content != null && !"".equals(content.trim()))
		{
			viewHolder.mTxtDongtaiContent.setVisibility(View.VISIBLE);
			viewHolder.mTxtDongtaiContent.setText(content);
		}
		else
		{
			viewHolder.mTxtDongtaiContent.setVisibility(View.GONE);
		}
		//用户名
		viewHolder.mTxtDongtaiUsername.setText(mList.get(position).getUserinfo().getUsername());
		//支持数
		viewHolder.mTxtDongtaiSupportNum.setText(String.valueOf(mList.get(position).getDatainfo().getVotes()));
		//评论数
		viewHolder.mTxtDongtaiCommentNum.setText(mList.get(position).getDatainfo().getComments()+"");
		//时间
		long addTime = mList.get(position).getDatainfo().getAdd_time();
		// Both times are formatted to the second and passed to getBetweenMinuteNumber, giving
		// whole minutes from addTime to now; addTime is read as milliseconds because it goes into
		// new Date.
		int time = MyDateTime.getBetweenMinuteNumber(MyDateTime.getDateFormated("yyyy-MM-dd HH:mm:ss", new Date(addTime)), MyDateTime.getDateFormated("yyyy-MM-dd HH:mm:ss"));
		String str = "";
		// Buckets by size: 45 gives 45 with the minute suffix, 125 gives 125/60 = 2 hours, 3000
		// gives 3000/60/24 = 2 days, and from 43200 minutes (30 days) on the yyyy-MM-dd date is
		// shown; 0 gives the just-now text, and a negative count matches no branch, leaving str
		// empty.
		if(time > 0 && time < 60)
		{
			str = time + "分钟前";
		}
		else if(time>=60 && time < 60*24)
		{
			time = time/60;
			str = time + "小时前";
		}
		else if(time >= 60*24 && time < 60*24*30)
		{
			time = time/60/24;
			str = time + "天前";
		}
		else if(time >= 60*24*30)
		{
			str = MyDateTime.getDateFormated("yyyy-MM-dd", addTime);
		}
		else if(time == 0)
		{
			str = "刚刚";
		}
		
		viewHolder.mTxtDongtaiTime.setText(str);
		
		//加载图片
		
		String avatarUrl = mList.get(position).getUserinfo().getAvatar();
		// Each image view is tagged with the url it shows now, so a load begun for a row this view
		// showed before is not put into it.
		viewHolder.mImageDongtaiAvatar.setTag(avatarUrl);
		// The avatar loads at width 0 with flag 0, so its bitmap is never put in gHM_IMAGE; an
		// empty or null url shows the default avatar drawable.
		if(avatarUrl != null && !"".equals(avatarUrl))
		{
			new LoadBitmapThread(position, avatarUrl, 0, viewHolder.mImageDongtaiAvatar, 0).start();
		}
		else
		{
			viewHolder.mImageDongtaiAvatar.setImageResource(R.drawable.pic_dongtai_avatat);
		}
		
		ArrayList<ImageInfo> list_image = mList.get(position).getDatainfo().getImgs();
		// Only the first image's thumbnail is shown; no images, or an empty thumb url, hide the
		// image view.
		if(list_image != null && list_image.size()>0)
		{
			String imageUrl = list_image.get(0).getThumb();
			if(imageUrl != null && !"".equals(imageUrl))
			{
				viewHolder.mImageDongtaiImage.setVisibility(View.VISIBLE);
				// The placeholder goes in first so a recycled view shows no earlier row's picture
				// while the new one loads, and the tag set next lets complete drop a result for an
				// older url.
				viewHolder.mImageDongtaiImage.setImageResource(R.drawable.pic_dongtai_image_bg);
				viewHolder.mImageDongtaiImage.setTag(imageUrl);
				// Requested at a third of the screen width; flag 1 also caches the result in
				// gHM_IMAGE under this position.
				new LoadBitmapThread(position, imageUrl, Globle.gScreenWidth/3, viewHolder.mImageDongtaiImage, 1).start();
			}
			else
			{
				viewHolder.mImageDongtaiImage.setVisibility(View.GONE);
			}
		}
		else
		{
			viewHolder.mImageDongtaiImage.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	//支持/取消支持
	private void toggleVote(int position, int id)
	{
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerVote).setAgree(position, id);
	}
	//删除动态
	private void deleteItem(int position, int id)
	{
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerDelete).deleteDongtai(position, id);
	}
	
	/**
	 * Built without a Looper, so it is tied to the thread that creates the adapter and
	 * handleMessage runs there; it reads msg.arg1 as the row position and msg.obj as a VoteBean.
	 */
	Handler mHandlerVote = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ViewHolder viewHolder = mHMView.get(msg.arg1);
			VoteBean vote = (VoteBean)msg.obj;
			// A null answer or a code other than 1 is dropped with no message, and the row stays
			// as it was.
			if(vote != null)
			{
				if(vote.getCode() == 1)
				{
					int values = vote.getValues();
					mList.get(msg.arg1).getDatainfo().setAgree(values);
					int count = mList.get(msg.arg1).getDatainfo().getVotes();
					// values becomes the item's agree flag and moves the stored count by one: with
					// 5 votes, values 1 gives 6 and the supported icon, and any other value gives
					// 4.
					if(values == 1)
					{
						count++;
						viewHolder.mImageDongtaiIsSupport.setImageResource(R.drawable.bt_dongtai_support);
					}
					else
					{
						count--;
						viewHolder.mImageDongtaiIsSupport.setImageResource(R.drawable.bt_dongtai_not_support);
					}
					mList.get(msg.arg1).getDatainfo().setVotes(count);
					// The count is written both to the item and to the holder, so a later rebind
					// shows the same number.
					viewHolder.mTxtDongtaiSupportNum.setText(String.valueOf(count));
				}
			}
		}
	};
	
	/**
	 * The item at msg.arg1 is removed only when code is 1 and values is "ok" in any case; any
	 * other answer, or none, shows the failure toast.
	 */
	Handler mHandlerDelete = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			DeleteReturn info = (DeleteReturn)msg.obj;
			if(info != null)
			{
				if(info.getCode() == 1)
				{
					if("ok".equalsIgnoreCase(info.getValues()))
					{
						// Removing shifts every later item down one place, so the list is redrawn
						// at once to match the new positions.
						mList.remove(msg.arg1);
						DongTaiAdapter.this.notifyDataSetChanged();
						return;
					}
				}
			}
			Toast.makeText(mContext, "删除失败，请重试！", Toast.LENGTH_SHORT).show();
		}
	};
	
	/**
	 * Has only getters, so code and values keep their defaults of 0 and null unless set outside
	 * its methods, and either default fails the check in mHandlerDelete.
	 */
	public static class DeleteReturn implements Serializable
	{
		private static final long serialVersionUID = -1720041902593487605L;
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
	 * Caches one row's looked-up views; it is kept as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder
	{
		ImageView mImageDongtaiAvatar = null;
		TextView mTxtDongtaiUsername = null;
		TextView mTxtDongtaiTime = null;
		TextView mTxtDongtaiDelete = null;
		TextView mTxtDongtaiContent = null;
		ImageView mImageDongtaiImage = null;
		LinearLayout mLinearDongtaiSupport = null;
		ImageView mImageDongtaiIsSupport = null;
		TextView mTxtDongtaiSupportNum = null;
		LinearLayout mLinearDongtaiComment = null;
		TextView mTxtDongtaiCommentNum = null;
	}
	
	/**
	 * Loads one bitmap for one image view; position, url, width and flag are fixed at
	 * construction, so a later rebind of the view cannot change what this load fetches or where it
	 * caches it.
	 */
	class LoadBitmapThread extends MyThread
	{
		int position;
		String url;
		ImageView imageView = null;
		float width = 0;
		int flag = 1;//0:avatar 1:image
		public LoadBitmapThread(int position, String url, float width, ImageView img, int flag)
		{
			this.position = position;
			this.url = url;
			this.imageView = img;
			this.width = width;
			this.flag = flag;
		}
		
		@Override
		public void prepare()
		{
			
		}
		
		@Override
		public Object run()
		{
			// Fetches through ImageUtil.getBitmapFromUrl at the requested width, 0 for avatars,
			// with Globle.THUMB.
			return ImageUtil.getBitmapFromUrl(mContext, url, width, Globle.THUMB);
		}
		
		@Override
		public void complete(Object obj)
		{
			Bitmap b = (Bitmap)obj;
			// A null bitmap, or a view rebound since to another url, is left as it was.
			if(b != null && url.equals(imageView.getTag()))
			{
				imageView.setImageBitmap(b);
				
				if(flag == 1)
				{
					// Only content thumbnails are cached, keyed by the position captured when the
					// load began.
					gHM_IMAGE.put(position, b);
				}
			}
		}
	}
}
