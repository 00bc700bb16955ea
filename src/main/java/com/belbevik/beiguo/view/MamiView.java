/*
 * Shows a pull-to-refresh list of articles that are fetched from the server one page at a time,
 * parsed with Gson into MamiBean items and bound through MamiAdapter. A refresh sets page back to
 * 1 and replaces the list, while load-more increments page and appends to it. The shared page
 * field is read by LoadDataThead both when it builds the URL and when it decides how to apply the
 * result. onInit starts the first load, registers the comment-count receiver and starts a
 * two-second redraw timer, and onDestroy undoes the receiver and the timer.
 */
package com.belbevik.beiguo.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.MamiDetailsActivity;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class MamiView extends RelativeLayout {

	Context context;

	/**
	 * Current page number, starting at 1. A value of 1 means the next result replaces the list,
	 * and any higher value means it is appended.
	 */
	int page = 1;

	private static String TAG = "MamiView";
	XListView listView;
	MamiAdapter adapter;
	/**
	 * The timer task runs on the timer's own thread, so it only posts MSG_REFRESH and lets the
	 * handler call notifyDataSetChanged on the handler's looper thread.
	 */
	Timer timer = new Timer();
	static final private int MSG_REFRESH = 0;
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

	/**
	 * Each commentComplete broadcast adds one to the comments count of the item matching the "aid"
	 * extra, which defaults to 0. An id with no loaded item is ignored.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belbevik.beiguo.data.commentComplete")) {
				int aid = intent.getIntExtra("aid", 0);
				MamiBean item = adapter.getItemById(aid);
				if (item != null) {
					item.setComments(item.getComments() + 1);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	public MamiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Returns a pixel offset taken from the current layout. If the third visible child is tagged
	 * with a ViewHolderHead, the result is the second child's height plus the head's title bar,
	 * title, time and presenter heights; otherwise it is 0.
	 */
	public int getPosition() {
		View v = listView.getChildAt(2);
		int top = 0;
		if (v.getTag() instanceof MamiAdapter.ViewHolderHead) {
			MamiAdapter.ViewHolderHead viewHolder = (MamiAdapter.ViewHolderHead) v.getTag();
			top = listView.getChildAt(1).getHeight()
					+ viewHolder.layoutTitleBar.getHeight()
					+ viewHolder.txtTitle.getHeight()
					+ viewHolder.txtTime.getHeight()
					+ viewHolder.txtPresenter.getHeight();
		}
		return top;
	}

	public boolean hasLive() {
		return adapter.hasLive();
	}

	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.view_list, null);

		listView = (XListView) view.findViewById(R.id.listview_radio);
		listView.setDividerHeight(0);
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
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// List index is position minus 2, so positions 0 and 1 open nothing; for example,
				// tapping position 5 opens the item at index 3.
				if (position > 1) {
					Intent intent = new Intent(context,
							MamiDetailsActivity.class);
					intent.putExtra("mamiBean",
							adapter.getList().get(position - 2));
					context.startActivity(intent);
				}
			}
		});
		adapter = new MamiAdapter(context);
		listView.setAdapter(adapter);
		addView(view);
	}


	/**
	 * Pairs with onDestroy.
	 */
	public void onInit() {
		new LoadDataThead().start();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belbevik.beiguo.data.commentComplete");
		context.registerReceiver(broadcastReceiver,filter);

		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				final Message msg = new Message();
				msg.what = MSG_REFRESH;
				handler.sendMessage(msg);
			}
		}, 2000, 2000);
	}

	/**
	 * Call only after onInit: unregistering a receiver that is not registered throws, and a
	 * cancelled Timer rejects any later schedule, so onInit cannot be run again afterwards.
	 */
	public void onDestroy() {
		context.unregisterReceiver(broadcastReceiver);
		timer.cancel();
	}

	public MamiAdapter getListAdapter() {
		return adapter;
	}

	/**
	 * run returns the parsed list, and complete casts its argument back to that list type. The
	 * progress dialog from prepare exists only for page 1.
	 */
	class LoadDataThead extends MyThread {
		private ProgressDialog progressDialog;
		MyHttpClient httpClient = new MyHttpClient();

		public void prepare() {
			if (page == 1) {
				// Empty title, indeterminate, and cancelable by the user.
				progressDialog = ProgressDialog.show(context, "", "正在加载",
						true, true);
			}
		}

		public Object run() {
			ArrayList<MamiBean> list = null;
			String url = DataUrl.BASE_URL + "/api/get_systemarticle/?os=android&page="
					+ page;
			try {
				JSONObject jsonObject = httpClient.requestJson(url);
				// If "values" is missing or is not an array, optJSONArray gives null, toString
				// then throws, and the catch leaves list null.
				JSONArray jsonArray = jsonObject.optJSONArray("values");
				Gson gson = new Gson();
				list = gson.fromJson(jsonArray.toString(),
						new TypeToken<List<MamiBean>>() {
						}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		public void complete(Object result) {
			// Only a page-1 load has created a dialog, so the null check covers load-more.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			ArrayList<MamiBean> list = (ArrayList<MamiBean>) result;
			// Page 1 replaces the adapter's list and ends the refresh, while later pages append
			// and end the load-more.
			if (page == 1) {
				adapter.setList(list);
				listView.stopRefresh();

				if (list != null && !list.isEmpty()) {
					list.get(0).setMedia(list.get(0).getMedia());
				} else {
					listView.setFooterTip("暂无数据");
				}
			} else {
				adapter.addList(list);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();

				// An empty or failed page shows the end-of-list tip. page stays incremented, so
				// the next load-more asks for the page after it.
				if (list == null || list.isEmpty()) {
					listView.setFooterTip("已加载完毕");
				}
			}
		}
	}
}
