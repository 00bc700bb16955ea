/*
 * Shows the user's friends list. onCreate builds the adapter, registers a broadcast receiver,
 * wires the views and starts a fetch. The fetched FriendsLib arrives in mHandlerContact, which
 * fills and attaches the adapter only when the reply code is 1. A "guanzhuComplete" broadcast
 * reports a follow change and updates the matching row's flags in place. The receiver is
 * registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.belbevik.beiguo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.FriendsLib;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

public class FriendsActivity extends BaseActivity {

	TopBarView mTopBarFriends;
	ImageView mImageSearch = null;
	TextView mTxtFaxian = null;
	ListView mListContacts = null;
	FriendsAdapter mAdapter = null;
	RelativeLayout mRelativeAddFriends = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends);

		// The adapter is built before the receiver is registered, so a broadcast that arrives
		// early never finds mAdapter null.
		mAdapter = new FriendsAdapter(this);
		registerReceiver();
		initView();// 初始化控件
		initData();// 获取联系人数据
	}

	private void initView() {
		mTopBarFriends = (TopBarView) findViewById(R.id.topbar_friends);
		mImageSearch = (ImageView) findViewById(R.id.img_friends_search);
		mTxtFaxian = (TextView) findViewById(R.id.tv_faxian);
		mRelativeAddFriends = (RelativeLayout) findViewById(R.id.relative_friends_search_tip);
		mListContacts = (ListView) findViewById(R.id.list_friends);

		mTopBarFriends.setTitle(getResources().getString(R.string.faxian_friends));

		mRelativeAddFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FriendsActivity.this, InviteActivity_.class));
			}
		});
		mListContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(FriendsActivity.this, UserInfoActivity_.class);
				// position is used directly as an index into the adapter's list; the chosen user's
				// uid goes to the profile screen as "uid".
				intent.putExtra("uid", mAdapter.getList().get(position).getUid());
				startActivity(intent);
			}
		});

		mImageSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendsActivity.this, SearchActivity.class);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	/**
	 * Built without a Looper argument while the activity is constructed, so it handles messages on
	 * the main thread and may touch the list.
	 */
	Handler mHandlerContact = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			FriendsLib contacts = (FriendsLib) msg.obj;
			if (contacts == null || contacts.getCode() != 1)
				return;

			mAdapter.setList(contacts.getValues());
			// The adapter is set again on each successful reply, which also makes the ListView
			// rebuild its rows.
			mListContacts.setAdapter(mAdapter);

		}
	};

	public void initData() {

		new DownLoadDataLib(this, "get").setHandler(mHandlerContact).getFriends();
	}

	/**
	 * 动态注册Receiver,关注好友成功后执行
	 */
	public void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belbevik.beiguo.data.guanzhuComplete");
		registerReceiver(broadcastReceiver, filter);
	}

	/**
	 * 解注册Receiver
	 */
	public void unregisterReceiver() {
		unregisterReceiver(broadcastReceiver);
	}

	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.belbevik.beiguo.data.guanzhuComplete")) {
				// A missing uid defaults to 0. getItemById returns null for any id of 0 or less,
				// so such a broadcast changes nothing.
				int actionUid = intent.getIntExtra("uid", 0);
				String result = intent.getStringExtra("result");
				UserInfoBean contactsItem = mAdapter.getItemById(actionUid);
				if (contactsItem != null) {
					// "doublefocus" sets both flags and "add" sets only focus. "remove" clears
					// focus but leaves infocus as it was. Any other result leaves the flags alone,
					// but the list still refreshes.
					if ("doublefocus".equals(result)) {
						contactsItem.setFocus(true);
						contactsItem.setInfocus(true);
					} else if ("add".equals(result)) {
						contactsItem.setFocus(true);
					} else if ("remove".equals(result)) {
						contactsItem.setFocus(false);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}

	};

}
