/*
 * Shows one item passed in the "mamiBean" intent extra, with its paged comments in the list and a
 * comment box fixed below it. onCreate wires the list callbacks and starts the first load. Refresh
 * resets page to 1 and load-more raises it, and each load runs a LoadDataThead behind a progress
 * dialog. Submitting starts a CommentThread with the current text and replyToUid. A matching
 * success broadcast clears the box and reloads page 1, while a timer redraws the adapter every two
 * seconds until onDestroy cancels it and unregisters the receiver.
 */
package com.belbevik.beiguo.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.CommentBean;
import com.belbevik.beiguo.data.CommentThread;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.MamiDetailsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class MamiDetailsActivity extends ListActivity {
	/**
	 * Its id keys the comment URL, each submit and the broadcast filter, so it must be set before
	 * anything else in onCreate uses it.
	 */
	MamiBean mamiBean;
	private static String TAG = "MamiDetailsActivity";
	/**
	 * 1-based page that the next load puts into its URL; the listeners change it before they start
	 * the thread.
	 */
	int page = 1;
	Button btnCommentSubmit;

	MamiDetailsAdapter adapter;
	int replyToUid;
	TextView txtCommentContent;

	/**
	 * TimerTask runs off the UI thread, so it only posts MSG_REFRESH; the handler, built with the
	 * activity, calls notifyDataSetChanged where the views live.
	 */
	Timer timer = new Timer();
	private static final int MSG_REFRESH = 0;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mamiBean = (MamiBean) getIntent().getSerializableExtra("mamiBean");
		
		View viewComment = LayoutInflater.from(context).inflate(R.layout.view_comment, null);
		txtCommentContent = (TextView) viewComment.findViewById(R.id.txt_comment_content);
		btnCommentSubmit = (Button) viewComment.findViewById(R.id.btn_comment_submit);
		addBottomView(viewComment);
		btnCommentSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The box is not cleared here; only the receiver clears it after a matching
				// successful broadcast.
				new CommentThread(context, mamiBean.getId(), txtCommentContent.getText().toString(), replyToUid).start();
			}
		});
		
		listView.setDivider(getResources().getDrawable(R.drawable.pic_split_line));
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
				// Only position 1 reacts: a non-empty media string opens PlayerActivity_ with the
				// same bean, otherwise a toast reports no media.
				if (position == 1) {
					if (!TextUtils.isEmpty(mamiBean.getMedia())) {
						Intent intent = new Intent(context, PlayerActivity_.class);
						intent.putExtra("mamiBean", mamiBean);
						startActivity(intent);
					}else {
						Toast.makeText(context, R.string.mami_nomedia, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		adapter = new MamiDetailsAdapter(this, mamiBean);
		listView.setAdapter(adapter);
		
		new LoadDataThead().start();
		
		IntentFilter filter = new IntentFilter();  
		filter.addAction("com.belbevik.beiguo.data.commentComplete");  
		registerReceiver(broadcastReceiver, filter);
		// First tick after 2000 ms, then every 2000 ms.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_REFRESH;
				handler.sendMessage(msg);
			}
		}, 2000, 2000);
	}
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration and schedule in onCreate so neither outlives the activity.
		unregisterReceiver(broadcastReceiver);
		timer.cancel();
		super.onDestroy();
	}
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.belbevik.beiguo.data.commentComplete")){
				int aid = intent.getIntExtra("aid", 0);
				String content = intent.getStringExtra("content");
				int toUid = intent.getIntExtra("toUid", 0);
				boolean result = intent.getBooleanExtra("result", false);
				// Failed broadcasts and those for other items are ignored; a match empties the box
				// and reloads from page 1 so the new comment appears.
				if(result && aid==mamiBean.getId()){
					txtCommentContent.setText("");
					Toast.makeText(context, "评论成功", Toast.LENGTH_SHORT).show();
					page = 1;
					new LoadDataThead().start();
				}
			}
		}
	};
	
	public void setReplyTo(int uid, String username){
		replyToUid = uid;
		// The hint is the resource text followed by the name; replyToUid, 0 until this runs, goes
		// with every later submit.
		txtCommentContent.setHint(getString(R.string.mami_comment_to_hint)+username);
	}
	
	
	class LoadDataThead extends MyThread{

		private ProgressDialog progressDialog;
		MyHttpClient httpClient = new MyHttpClient();
		
		@Override
		public void prepare() {
			progressDialog = ProgressDialog.show(context, "", "正在加载", true, true);
		}
		
		@Override
		public Object run() {
			ArrayList<CommentBean> items = null;
			// For example, id 42 and page 2 give GET_COMMENTS followed by "42&page=2".
			String url = DataUrl.GET_COMMENTS + mamiBean.getId()+"&page="+page;
			try {
				JSONArray values = httpClient.requestJson(url).optJSONArray("values");
				Gson gson = new Gson();
				items = gson.fromJson(values.toString(), new TypeToken<List<CommentBean>>(){}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return items;
		}

		@Override
		public void complete(Object obj) {
			progressDialog.cancel();
			ArrayList<CommentBean> items = (ArrayList<CommentBean>) obj;
			// Page 1 replaces the list: null or empty shows the no-comments tip, and fewer than 10
			// items, say 7, shows the all-loaded tip. Later pages append and show the all-loaded
			// tip only when nothing came back.
			if(page==1){
				adapter.setList(items);
				listView.stopRefresh();
				if(items==null||items.isEmpty()){
					listView.setFooterTip("暂无评论");
				}else{
					if(items.size()<10){
						listView.setFooterTip("评论加载完毕");
					}
				}
			}else{
				adapter.addList(items);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				if(items==null||items.isEmpty()){
					listView.setFooterTip("评论加载完毕");
				}
			}
		}
		
	}
}
