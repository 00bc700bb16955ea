/*
 * Lists the user's notifications in pages of mPreNum, and removes them from the list as they are
 * read. onCreate asks for the total count first, and only a successful count reply starts the
 * first page load, so the end-of-list check always has a total. Tapping a row opens a user page or
 * a diary page by action type and sends a read request. The reply handler drops that row on code
 * 1. The title button marks all read, and on code 1 its handler empties the list.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.MessageItem;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.FaXianView;
import com.belbevik.beiguo.view.MessageAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MessageActivity extends ListActivity {
	MessageAdapter adapter;
	int page = 1;
	/**
	 * Page size, sent as perpage and used to work out how many items earlier pages held.
	 */
	int mPreNum = 20;
	/**
	 * Server total from the count reply; stays 0 until that reply arrives with code 1.
	 */
	int mCurrTotalNum = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.faxian_message);
		
		setTitleRightButton(R.drawable.bt_message_clear);
		btnTitleRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearMessage();
			}
		});

		listView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				new LoadDataThead().start();
			}
			@Override
			public void onLoadMore() {
				page++;
				new LoadDataThead().start();
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if(position>0){
					MessageItem msg = adapter.getList().get(position -1);
				    Intent intent = new Intent();
					if(msg.getActiontype() == 101){//跳个人主页
					    intent.setClass(context, UserInfoActivity_.class);
					    intent.putExtra("uid", msg.getUid());
					}else if(msg.getActiontype() == 117 || msg.getActiontype() == 118 || msg.getActiontype() == 121){//跳日记详情
						intent.setClass(context, DescriptionActivity.class);
						intent.putExtra("id", msg.getDataid());
					}
					
					// The index is the adapter index. mHandlerRead reads it back from arg1 and
					// drops that row once the reply has code 1. Other action types open nothing.
					readNotification (position -1,msg.getId());
					// getComponent is non-null only when one of the branches above called
					// setClass.
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				}
			}
		});
		
		adapter = new MessageAdapter(context);
		listView.setAdapter(adapter);
		loadMessageNum ();		
	}
	 
	/**
	 * Marks every notification read; mHandlerReadNotification empties the shown list when the
	 * reply code is 1.
	 */
	private void clearMessage() {
		new DownLoadDataLib(this, "get")
		.setHandler(mHandlerReadNotification)
		.readAllNotification();
		
	}
	
	
	/**
	 * 获取消息数量
	 */
	public void loadMessageNum () {
		// The count reply, not onCreate, starts the first LoadDataThead.
		new DownLoadDataLib(this, "get")
		.setHandler(mHandlerMessageNum)
		.getMessageNum();
	}
	
	/**
	 * 读取单条消息
	 */
	private void readNotification (int index, int id) {
		new DownLoadDataLib(this, "get")
		.setHandler(mHandlerRead)
		.readNotification(index, id);
	}
	
	private class LoadDataThead extends MyThread{

		private ProgressDialog progressDialog;
		MyHttpClient httpClient = new MyHttpClient();
		
		@Override
		public void prepare() {
			progressDialog = ProgressDialog.show(context, "", "正在加载", true, true);
		}
		
		@Override
		public Object run() {
			ArrayList<MessageItem> items = null;
			// For example, page 2 gives BASE_URL + "/api/get_notification/?page=2&perpage=20".
			String url = DataUrl.BASE_URL + "/api/get_notification/?page=" + page + "&perpage=" + mPreNum;
			try {
				JSONArray values = httpClient.requestJson(url).optJSONArray("values");
				Gson gson = new Gson();
				items = gson.fromJson(values.toString(), new TypeToken<List<MessageItem>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return items;
		}

		@Override
		public void complete(Object obj) {
			progressDialog.cancel();
			ArrayList<MessageItem> msgs = (ArrayList<MessageItem>) obj;
			//判断获得的数据是否有效
			if (msgs == null) {
				// A failed later page is asked for again on the next load-more.
				if (page > 1) {
					page--;
				}
				listView.stopRefresh();
				listView.stopLoadMore();
				listView.setFooterTip("暂无消息");
				return;
			}else{
				// A non-null page puts back the normal footer hint in place of an earlier
				// no-message tip.
				listView.setFooterTip(getResources().getString(R.string.xlistview_footer_hint_normal));
			}
			//数据全部加载，无法继续加载（前面各页满 mPreNum 条）
			if ((page - 1) * mPreNum + msgs.size() >= mCurrTotalNum) {
				listView.setPullLoadEnable(false);
				listView.hideFooter();
			}
			
			// Page 1 replaces the list and re-sets the adapter; later pages append.
			if(page==1){
				adapter.setList(msgs);
				listView.setAdapter(adapter);
				listView.stopRefresh();
			}else{
				adapter.addList(msgs);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
			}
		}
	}
	
	Handler mHandlerReadNotification = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ReadNotification info = (ReadNotification) msg.obj;
			if (info != null) {
				// Code 1 is the success value all three handlers here check.
				if (info.getCode()==1) {
					ArrayList<MessageItem> list=adapter.getList();
					if(list!=null){
						list.clear();
						adapter.setList(list);
						adapter.notifyDataSetChanged();
					}
				}
			}	
	}};
	
	Handler mHandlerMessageNum = new Handler () {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			FaXianView.MessageNumResult info = (FaXianView.MessageNumResult) msg.obj;
			if (info != null) {
				if (info.getCode()==1) {
					// The total must be stored before the load starts, since its completion
					// compares against it.
					mCurrTotalNum = info.getValues();
					new LoadDataThead().start(); 
				}
			}
	}};
	
	
	
	Handler mHandlerRead = new Handler () {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ReadNotification info = (ReadNotification) msg.obj;
			if (info != null) {
				if (info.getCode() == 1) {
					int index = msg.arg1;
					ArrayList<MessageItem> list = adapter.getList();
					list.remove(index);
					adapter.setList(list);
					adapter.notifyDataSetChanged();
				}
			}
	}};
	
	/**
	 * Reply of the read calls; the handlers here read only code and never values.
	 */
	public static class ReadNotification implements Serializable {
		private static final long serialVersionUID = 7729363743085956705L;
		private int code;
		private int values;
		
		public int getCode() {
			return code;
		}
		public int getValues() {
			return values;
		}
	}
	
}
