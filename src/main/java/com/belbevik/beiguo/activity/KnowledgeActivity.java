/*
 * Shows a paged list of knowledge articles filtered by category. Startup fetches the categories,
 * and their handler picks the one flagged as selected and requests page 1. Tapping the top-bar
 * title opens a single-choice dialog that switches category. Switching, or a pull-to-refresh,
 * clears the list and reloads from page 1, while load-more requests mCurrPager. Results come back
 * through the two Handlers. Each successful page appends its items and increments mCurrPager, so
 * the counter always holds the next page to ask for.
 */
package com.belbevik.beiguo.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.KnowledgeListBean;
import com.belbevik.beiguo.data.KnowledgeListBean.KnowledgeItem;
import com.belbevik.beiguo.data.KnowledgeTypeBean;
import com.belbevik.beiguo.data.KnowledgeTypeBean.KnowledgeTypeItem;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.view.KnowledgeSearchView;
import com.belbevik.beiguo.view.TopBarMainView;

import java.util.ArrayList;

public class KnowledgeActivity extends BaseActivity {
	TopBarMainView mTopbar = null;
	XListView mListView = null;
	KnowledgeAdapter mAdapter = null;
	/**
	 * Null until the category response arrives; its order matches the rows of the category dialog.
	 */
	KnowledgeTypeBean.KnowledgeTypeItem mTypes[];
	/**
	 * Stays null until a category is chosen, and while it is null refresh and load-more only stop
	 * their indicators.
	 */
	KnowledgeTypeBean.KnowledgeTypeItem mCurrTypeItem = null;
	TextView mTxtMiddle = null;
	ImageView mImageKnowledgeSearch = null;
	/**
	 * Row that is pre-checked when the category dialog opens.
	 */
	int mCurrType = 0;
	/**
	 * Next page to request; it is reset to 1 whenever the list is cleared.
	 */
	int mCurrPager = 1;
	int num = 10;
	ProgressDialog mLoading = null;
	public KnowledgeSearchView mSearchView = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_knowledge);
		mAdapter = new KnowledgeAdapter(this);
		// initView must run before initTopbar, which uses the mTopbar it looks up.
		initView();
		initTopbar();
		// Runs last because the category handler writes into mTxtMiddle, which initTopbar creates.
		initData();
	}

	private void initTopbar() {
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.bt_back);
		image.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTopbar.setLeftView(image);
		LinearLayout linear_middle = new LinearLayout(this);
		linear_middle.setOrientation(LinearLayout.HORIZONTAL);
		linear_middle.setGravity(Gravity.CENTER);
		
		ImageView icon = new ImageView(this);
		icon.setBackgroundResource(R.drawable.bt_menu_mark);
		linear_middle.addView(icon);
		mTxtMiddle = new TextView(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The margin is in pixels and separates the menu icon from the category title.
		lp.leftMargin = 15;
		mTxtMiddle.setTextColor(getResources().getColor(R.color.white));
		mTxtMiddle.setLayoutParams(lp);
		mTxtMiddle.setTextSize(16);
		linear_middle.addView(mTxtMiddle);
		mTopbar.setMiddleView(linear_middle);

		linear_middle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectType();
			}
		});
	}

	private void initView() {
		mTopbar = (TopBarMainView)findViewById(R.id.topbar_knowledge);
		mImageKnowledgeSearch = (ImageView)findViewById(R.id.img_knowledge_search);
		mListView = (XListView)findViewById(R.id.listview_knowledge);
		mSearchView = (KnowledgeSearchView)findViewById(R.id.view_search_cover);
		
		mImageKnowledgeSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSearchView.setVisibility(View.VISIBLE);
				mSearchView.openAnim();
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
 
			@Override
			public void onRefresh() {
				if(mCurrTypeItem == null){
					mListView.stopRefresh();
					return;
				}
				if(mAdapter.getList() != null){
					mAdapter.getList().clear();
					mAdapter.notifyDataSetChanged();
				}
				mCurrPager = 1;
				getKnowledgeList(mCurrTypeItem.getId(), mCurrPager, num);
			}
 
			@Override
			public void onLoadMore() {
				if(mCurrTypeItem == null){
					mListView.stopLoadMore();
					return;
				}
				getKnowledgeList(mCurrTypeItem.getId(), mCurrPager, num);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the list header
				if(position>0){
					ArrayList<KnowledgeItem> list = mAdapter.getList();
					// Position 0 is the header, so list row n maps to item n-1; for example,
					// tapping position 3 opens item index 2.
					KnowledgeItem item = list.get(position-1);
					Intent intent = new Intent(KnowledgeActivity.this, WebActivity.class);
					intent.putExtra("knowledge_description", item);
					startActivity(intent);
				}
			}
		});
	}

	private void initData() {
		new DownLoadDataLib(this, "get").setHandler(mHandlerKnowledgeType).getKnowledgeType();
	}
 
	private void selectType(){
		// If categories have not loaded yet, the dialog opens with no rows.
		String [] titles = new String[0];
		if(mTypes != null){
			// This local num shadows the field only inside this block; the dialog listener below
			// still uses the field num (10) as the page size.
			int num = mTypes.length;
			titles  = new String[num];
			for(int i= 0;i<num;i++){
				titles[i] = mTypes[i].getTitle();
			}
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle("请选择类别")
		.setSingleChoiceItems(titles, mCurrType,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// `which` indexes mTypes directly, because titles was built in the same
						// order.
						mCurrTypeItem = mTypes[which];
						mTxtMiddle.setText(mCurrTypeItem.getTitle());

						if (mAdapter.getList() != null) {
							mAdapter.getList().clear();
							mAdapter.notifyDataSetChanged();
						}
						mCurrPager = 1;
						mCurrType = which;
						getKnowledgeList(mCurrTypeItem.getId(), mCurrPager, num);
						dialog.cancel();
					}
				}).setCancelable(true).create();
		dialog.show();
	}
	private void getKnowledgeList(int typeid,int pager,int num){
		// A cancelable progress dialog is opened for each request and is cancelled in
		// mHandlerKnowledge.
		mLoading = ProgressDialog.show(this, "提示", "正在加载，请稍候...",
				true, true);
		new DownLoadDataLib(this, "get").setHandler(mHandlerKnowledge).getKnowledgeList(typeid, pager, num);
	}
	Handler mHandlerKnowledgeType = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null obj means the download failed and only a toast is shown. A non-null response
			// with a code other than 1, or with an empty list, changes nothing and shows no
			// message.
			KnowledgeTypeBean type = (KnowledgeTypeBean) msg.obj;
			if (type != null) {
				if (type.getCode() == 1) {
					ArrayList<KnowledgeTypeItem> list = type.getValues();
					if (list != null && list.size() > 0) {
						int num = list.size();
						mTypes = new KnowledgeTypeItem[num];
						for (int i = 0; i < num; i++) {
							mTypes[i] = list.get(i);
						}
						
						if(mAdapter.getList() != null){
							mAdapter.getList().clear();
						}
						int count = mTypes.length;
						int i=0;
						for(;i<count;i++){
							// The first category flagged with selected == 1 wins. If none is
							// flagged, nothing loads and mCurrTypeItem stays null until the user
							// picks a category.
							if(mTypes[i].getSelected() == 1){
								mCurrType = mTypes[i].getSort();
								mTxtMiddle.setText(mTypes[i].getTitle());
								mCurrPager = 1;
								// Qualified with KnowledgeActivity.this because the local num (the
								// category count) shadows the page-size field here.
								getKnowledgeList(mTypes[i].getId(),mCurrPager,KnowledgeActivity.this.num);
								mCurrTypeItem = mTypes[i];
								break;
							}
						}
					}
				}
			} else {
				Toast.makeText(KnowledgeActivity.this,
						getResources().getString(R.string.knowledge_failure),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	Handler mHandlerKnowledge = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			KnowledgeListBean result = (KnowledgeListBean) msg.obj;

			if (result != null) {
				// The page counter advances only when code is 1, so a failed page is requested
				// again on the next load-more.
				if(result.getCode() == 1){
					ArrayList<KnowledgeItem> list =  result.getValues();
					updateListviewData(list);
					// For example, after page 1 succeeds mCurrPager becomes 2, which load-more
					// then requests.
					mCurrPager++;
				}
			} else {
				Toast.makeText(KnowledgeActivity.this,
						getResources().getString(R.string.knowledge_failure),
						Toast.LENGTH_SHORT).show();
			}
			// The loading dialog closes and the list stops loading on every response, failed ones
			// included.
			mListView.stopRefresh();
			mListView.stopLoadMore();
			// Cancels the dialog stored by the most recent getKnowledgeList call.
			mLoading.cancel();
		}
	};
	
	private void updateListviewData(ArrayList<KnowledgeItem> list) {
		// A non-empty list means this is a later page, so it is appended. An empty list, such as
		// one just cleared by a category switch or refresh, goes to the else branch, which
		// replaces the contents and reattaches the adapter.
		if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
			mAdapter.addList(list);
			mAdapter.notifyDataSetChanged();
			mListView.stopLoadMore();
		} else {
			mAdapter.setList(list);
			mListView.setAdapter(mAdapter);
			mListView.stopRefresh();
		}
	}
	
	@Override
	protected void goBack() {
		// Back closes the search overlay first and only finishes the activity when the overlay is
		// not visible.
		if(mSearchView.getVisibility()==View.VISIBLE){
			mSearchView.closeAnim();
		}else{
			finish();
		}
	}
}
