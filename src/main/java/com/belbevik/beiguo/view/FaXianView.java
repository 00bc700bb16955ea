/*
 * Builds the discovery list from two parallel arrays of icons and titles and wraps them in a
 * FaXianItem for FaXianAdapter. Each tapped row position is mapped to an activity launch.
 * loadMessageNum asks DownLoadDataLib for data with mHandlerMessageNum attached, and that handler
 * pushes the returned count into the adapter and redraws the list. setUserId only stores an id,
 * which is read at tap time to build the url extra for rows 4 to 6.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.BeiguoKitActivity;
import com.belbevik.beiguo.activity.FriendsActivity;
import com.belbevik.beiguo.activity.HuoDongWebActivity;
import com.belbevik.beiguo.activity.KnowledgeActivity;
import com.belbevik.beiguo.activity.MessageActivity;
import com.belbevik.beiguo.activity.NearbyActivity;
import com.belbevik.beiguo.activity.ShoppingActivity;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Discovery panel: eight fixed rows, each opening its own screen, plus a message count passed to
 * the adapter.
 */
public class FaXianView extends RelativeLayout{
	Context mContext = null;
	View mView = null;
	/**
	 * Icons, titles and the switch in onItemClick are matched by index, so both arrays hold eight
	 * entries in the same order. Reordering one without the others sends a row to the wrong screen
	 * or shows the wrong icon.
	 */
	int[] mIcomRes = {R.drawable.pic_faxian_message,R.drawable.pic_faxian_friend,R.drawable.pic_faxian_fujin,R.drawable.pic_faxian_zhishi,
			R.drawable.pic_faxian_huodong,R.drawable.pic_shopping,R.drawable.pic_zhuanjia,R.drawable.pic_faxian_gongju};
	String[] mStrTitle = {"消息","好友","附近","知识库","活动","商城","专家","小工具"};
	ListView mListView = null;
	FaXianAdapter mAdapter = null;
	/**
	 * Filled by initView, which the constructor calls once; a second initView call would append
	 * all eight entries again.
	 */
	FaXianItem mFaxianItem = new FaXianItem();
	int mUserId = 0;
	
	/**
	 * Holds the row data as two lists indexed alike: image resource ids and titles. initView fills
	 * them through the fields, not the setters.
	 */
	public static class FaXianItem implements Serializable{
		private static final long serialVersionUID = 2122063394632960779L;
		private ArrayList<Integer> mImageRes = new ArrayList<Integer>();
		private ArrayList<String> mTitle = new ArrayList<String>();
		
		public ArrayList<Integer> getmImageRes() {
			return mImageRes;
		}
		public void setmImageRes(ArrayList<Integer> mImageRes) {
			this.mImageRes = mImageRes;
		}
		public ArrayList<String> getmTitle() {
			return mTitle;
		}
		public void setmTitle(ArrayList<String> mTitle) {
			this.mTitle = mTitle;
		}
		
	}
	/**
	 * Created as a field initializer, so it exists before the constructor runs initView, and it is
	 * bound to the looper of the thread that builds the view. m.obj must be a MessageNumResult. A
	 * null object, or any code other than 1, leaves the adapter's count unchanged.
	 */
	Handler mHandlerMessageNum = new Handler(){
		public void handleMessage(Message m){
			super.handleMessage(m);

			MessageNumResult info = (MessageNumResult)m.obj;
			if(info != null){
				if(info.getCode() == 1){
					mAdapter.setMessageNum(info.getValues());
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	};
	public FaXianView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	private void initView(){
		LayoutInflater lay = LayoutInflater.from(mContext);
		mAdapter = new FaXianAdapter(mContext);
		mView = lay.inflate(R.layout.view_faxian, null);
		mListView = (ListView) mView.findViewById(R.id.listview_faxian);
		
		for(String title:mStrTitle){
			mFaxianItem.mTitle.add(title);
		}
		for(int res:mIcomRes){
			mFaxianItem.mImageRes.add(res);
		}
		mAdapter.setData(mFaxianItem);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is the row index in the order the loops added titles, so 0 is the first
				// title. Any position outside 0 to 7 does nothing.
				switch(position){
				case 0:
					mContext.startActivity(new Intent(mContext, MessageActivity.class));
					break;
				case 1:
					mContext.startActivity(new Intent(mContext, FriendsActivity.class));
					break;
				case 2: 
					mContext.startActivity(new Intent(mContext, NearbyActivity.class));
					break;
				case 3: 
					mContext.startActivity(new Intent(mContext, KnowledgeActivity.class));
					break;
				case 4: 
					// Rows 4 to 6 build their url extra from mUserId when tapped, so an id set
					// later still applies; if setUserId was never called, the id is 0.
					mContext.startActivity(new Intent(mContext, HuoDongWebActivity.class).putExtra("url", "http://www.sample-site.example/app/huodong/?uid-"+mUserId));
					break;
				case 5: 
					// Rows 5 and 6 open the same ShoppingActivity and differ only in the path of
					// the url extra.
					mContext.startActivity(new Intent(mContext, ShoppingActivity.class).putExtra("url", "http://www.sample-site.example/app/shangpin/?uid-"+mUserId));
					break;
				case 6: 
					mContext.startActivity(new Intent(mContext, ShoppingActivity.class).putExtra("url", "http://www.sample-site.example/app/zhuanjia/?uid-"+mUserId));
					break;
				case 7:
					mContext.startActivity(new Intent(mContext, BeiguoKitActivity.class));
					break;
				}
			}
		});
		addView(mView);
	}
	public void setUserId(int id){
		mUserId = id;
	}
	/**
	 * Carries a result code and a count, and only getters read them. The handler applies values
	 * only when code equals 1.
	 */
	public static class MessageNumResult implements Serializable{

		private static final long serialVersionUID = -8092773888899030747L;
		private int code;
		private int values;
		public int getCode() {
			return code;
		}
		public int getValues() {
			return values;
		}

	}
	/**
	 * The adapter's count changes only when mHandlerMessageNum later receives a MessageNumResult
	 * with code 1.
	 */
	public void loadMessageNum(){
		new DownLoadDataLib(mContext, "get").setHandler(mHandlerMessageNum).getMessageNum();
	}
}
