/*
 * Searches users by name and lists them page by page. Each change of the search text resets to
 * page 1 and starts loadDataThead, which requests the user list for the current page and keywords.
 * The worker returns the page and keywords with the parsed users, so complete() can drop stale
 * replies and then replace or extend the adapter's list. Pull-to-refresh goes back to page 1, and
 * load-more moves to the next page. A broadcast receiver updates the follow flags of a listed user
 * and redraws the list.
 */
package com.belbevik.beiguo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.view.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ListActivity {
	private static String TAG = "SearchActivity";
	
	SearchAdapter adapter;

	/**
	 * Page numbers start at 1. Load-more adds one, and a later page that fails to load takes it
	 * back off.
	 */
	int page = 1;
	
	RelativeLayout layoutKeywords;
	EditText txtKeywords;
	String keywords;
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Clearing the text hides the list without sending a request.
			if(s.length()>0){
				listView.setVisibility(View.VISIBLE);
				listView.hideFooter();
				// A load-more still running for the old text is dropped in complete().
				listView.stopLoadMore();
				keywords = s.toString();
				adapter.setKeywords(keywords);
				// Going back to page 1 makes complete() replace the list instead of appending to
				// it.
				page = 1;
				loadDataThead.start();
			}else{
				listView.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_faxian_search);
		
		layoutKeywords = (RelativeLayout) findViewById(R.id.layout_search);
		txtKeywords = (EditText) findViewById(R.id.txt_keywords);
		
		layoutKeywords.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		
		IntentFilter filter = new IntentFilter();
		// This is the action the broadcastReceiver below handles.
		filter.addAction("com.belbevik.beiguo.data.guanzhuComplete");
		registerReceiver(broadcastReceiver, filter);
		
		txtKeywords.addTextChangedListener(textWatcher);
		txtKeywords.requestFocus();
		
		listView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 1;
				loadDataThead.start();
			}

			@Override
			public void onLoadMore() {
				page++;
				loadDataThead.start();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is one row ahead of the adapter list, so position 1 opens the
				// first user.
				Intent intent = new Intent(context, UserInfoActivity_.class);
				intent.putExtra("uid", adapter.getList().get(position-1).getUid());
				startActivity(intent);
			}
			
		});
		
		adapter = new SearchAdapter(context);
		listView.setAdapter(adapter);
	}
	
	MyThread loadDataThead = new MyThread() {

		MyHttpClient httpClient = new MyHttpClient();

		@Override
		public Object run() {
			ArrayList<UserInfoBean> items = null;
			// The page and text asked for go back with the reply, so complete() can tell a reply
			// to an earlier request.
			int requestPage = page;
			String requestKeywords = keywords;
			// For page 2 and keywords "ann", this yields BASE_URL +
			// "/api/get_userlist/?page=2&username=ann"; Uri.encode escapes spaces and non-ASCII
			// letters.
			String url =  DataUrl.BASE_URL + "/api/get_userlist/?page="+requestPage;
			if(!TextUtils.isEmpty(requestKeywords)){
				url +="&username="+Uri.encode(requestKeywords);
			}
			try {
				JSONObject jsonObject = httpClient.requestJson(url);
				jsonObject.optInt("code");
				// When the reply has no "values" array this is null and toString() throws, so the
				// catch leaves items null.
				JSONArray values = jsonObject.optJSONArray("values");
				Gson gson = new Gson();
				items = gson.fromJson(values.toString(), new TypeToken<List<UserInfoBean>>() {
					}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return new Object[] { requestPage, requestKeywords, items };
		}

		@Override
		public void complete(Object obj) {
			Object[] reply = (Object[]) obj;
			// A reply to an earlier page or text is dropped: the current one has been asked for since.
			if ((Integer) reply[0] != page || !TextUtils.equals((String) reply[1], keywords)) {
				return;
			}
			listView.showFooter();
			ArrayList<UserInfoBean> items = (ArrayList<UserInfoBean>) reply[2];
			// On page 1 an empty result shows a not-found tip. Fewer than 10 users hides the
			// footer as the last page, for example 7 users. With 10 or more, the normal load-more
			// hint is shown.
			if (page == 1) {
				adapter.setList(items);
				adapter.notifyDataSetChanged();
				listView.stopRefresh();
				if(items == null || items.isEmpty()){
					listView.setFooterTip("找不到符合条件的用户");
				}else{
					if (items.size() < 10) {
						listView.hideFooter();
					}else{
						listView.setFooterTip(
								getString(R.string.xlistview_footer_hint_normal));
					}
				}
			} else {
				adapter.addList(items);
				adapter.notifyDataSetChanged();
				listView.stopLoadMore();
				// An empty later page marks the end of the results; a failed one is asked for again
				// on the next load-more.
				if(items == null){
					page--;
				}else if(items.isEmpty()){
					listView.setFooterTip("加载完毕");
				}
			}
		}

	};
	
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belbevik.beiguo.data.guanzhuComplete")) {
				// A missing uid reads as 0. A uid that is not in the list makes getItemById return
				// null, and the broadcast is then ignored.
				int actionUid = intent.getIntExtra("uid", 0);
				String result = intent.getStringExtra("result");
				UserInfoBean contactsItem = adapter .getItemById(actionUid);
				if (contactsItem != null) {
					// "doublefocus" sets both flags, "add" sets only focus, and "remove" clears
					// focus but leaves infocus unchanged.
					if ("doublefocus".equals(result)) {
						contactsItem.setFocus(true);
						contactsItem.setInfocus(true);
					} else if ("add".equals(result)) {
						contactsItem.setFocus(true);
					} else if ("remove".equals(result)) {
						contactsItem.setFocus(false);
					}
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		// Unregisters the receiver registered in onCreate, so it stops receiving broadcasts once
		// the activity is destroyed.
		unregisterReceiver(broadcastReceiver);
		super.onDestroy();
	}
}
