/*
 * Slide-up panel for searching the knowledge base, with paged results in an XListView. openAnim
 * slides the panel in and focuses the input. The search button fixes mCurrKeyword and requests
 * page 1. Refresh and load-more reuse that keyword and mCurrPager. Each request goes through
 * DownLoadDataLib to mHandlerSearch, which fills or extends the adapter and advances the page.
 * closeAnim slides the panel out, and its listener clears the text, the list and the page counter.
 */
package com.belbevik.beiguo.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.KnowledgeAdapter;
import com.belbevik.beiguo.activity.WebActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.KnowledgeListBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.util.ArrayList;

public class KnowledgeSearchView extends RelativeLayout implements View.OnClickListener{
	Context mContext = null;
	EditText mEditSearchKey = null;
	ImageView mImageSearch = null;
	XListView mListView = null;
	View mView = null;
	LinearLayout mLinearSearchResult = null;
	KnowledgeAdapter mAdapter = null;
	ProgressDialog mLoading = null;
	/**
	 * Next page to request. It starts at 1 and goes up only after a non-empty page arrives. A new
	 * search, refresh, cleared text or closing resets it to 1.
	 */
	int mCurrPager = 1;
	int num = 10;
	/**
	 * Set only when the search button is pressed, so editing the text without pressing it leaves
	 * refresh and load-more on the old keyword.
	 */
	String mCurrKeyword = "";
	TranslateAnimation mTranslateOpen;
	TranslateAnimation mTranslateClose;
	private InputMethodManager mInputMethodManager;
	Animation.AnimationListener animCloseListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			// Collapses the view's bounds before hiding it, because setFillAfter keeps the panel
			// drawn at its slid-out position.
			KnowledgeSearchView.this.layout( 0,0,0,0 );
			KnowledgeSearchView.this.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			if(mAdapter.getList() != null){
				mAdapter.getList().clear();
			}
			// Clearing the text also fires the watcher, which runs the same empty-keyword reset.
			mEditSearchKey.setText("");
			mCurrPager = 1;
		}
	};
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String keyword = mEditSearchKey.getText().toString().trim();
			// Only an empty trimmed keyword resets the list; changing the text to another word
			// keeps the shown results until the search button is pressed.
			if("".equals(keyword)){
				mListView.setVisibility(View.GONE);
				if(mAdapter.getList() != null){
					mAdapter.getList().clear();
				}
				mCurrPager = 1;
			}
		}
	};
	public KnowledgeSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAdapter = new KnowledgeAdapter(mContext);
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Starts a full screen height below its final place and overshoots slightly as it settles,
		// over 500 ms; the close animation reverses this in 300 ms.
		mTranslateOpen=new TranslateAnimation(0f, 0f, Globle.gScreenHeight, 0f);//移到主界面上面去
		mTranslateOpen.setDuration(500);
		mTranslateOpen.setInterpolator(new OvershootInterpolator());
		mTranslateOpen.setFillAfter(true);
	
		mTranslateClose=new TranslateAnimation(0f,0f,0f,Globle.gScreenHeight);
		mTranslateClose.setDuration(300);
		mTranslateClose.setAnimationListener(animCloseListener);
		mTranslateClose.setFillAfter(true);
		initView();
	}
	private void initView(){
		LayoutInflater lay = LayoutInflater.from(mContext);
		mView = lay.inflate(R.layout.view_search_panle, null);
		mEditSearchKey = (EditText) mView.findViewById(R.id.edit_search_panle);
		mImageSearch = (ImageView) mView.findViewById(R.id.img_search_knowledge);
		mLinearSearchResult = (LinearLayout) mView.findViewById(R.id.linear_search_result_tip);
		mListView = (XListView) mView.findViewById(R.id.listview_search);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mView.setLayoutParams(lp);

		addView(mView);
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				if(mAdapter.getList() != null){
					mAdapter.getList().clear();
					mAdapter.notifyDataSetChanged();
				}
				mCurrPager = 1;
				getSearchList(mCurrPager,num);
			}
			
			@Override
			public void onLoadMore() {
				getSearchList(mCurrPager,num);
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				ArrayList<KnowledgeListBean.KnowledgeItem> klist = mAdapter.getList();
				// Position counts one leading list row before the adapter's items, so tapped
				// position 1 maps to list index 0.
				KnowledgeListBean.KnowledgeItem item = klist.get(position - 1);
				Intent intent = new Intent(mContext, WebActivity.class);
				intent.putExtra("knowledge_description", item);
				mContext.startActivity(intent);	
			}
		});
		
		mImageSearch.setOnClickListener(this);
		// The empty listener makes the panel clickable, so taps on blank areas are consumed rather
		// than reaching views behind it.
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
			}
		});
		mEditSearchKey.addTextChangedListener(watcher);
		
	}
	public void openAnim(){
		this.startAnimation(mTranslateOpen);
		openSoftInput();
		mEditSearchKey.setFocusable(true);
		mEditSearchKey.setFocusableInTouchMode(true);
		mEditSearchKey.requestFocus();
	}
	public void closeAnim(){
		this.startAnimation(mTranslateClose);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_search_knowledge:
			mCurrKeyword = mEditSearchKey.getText().toString().trim();
			// A blank or whitespace-only keyword does nothing, so the previous results stay.
			if(mCurrKeyword != null && ! "".equals(mCurrKeyword)){
				if(mAdapter.getList() != null){
					mAdapter.getList().clear();
					mAdapter.notifyDataSetChanged();
				}
				mCurrPager = 1;
				getSearchList(mCurrPager,num);
			}
			break;	
			default:break;
		}
	}
	private void getSearchList(int pager,int num){
		// Each call shows a new indeterminate, cancelable dialog; mLoading keeps only the latest
		// one, and that is the one the handler cancels.
		mLoading = ProgressDialog.show(mContext, "提示", "正在加载，请稍候...", true, true);
		// The keyword is URL-encoded with Uri.encode before it is sent.
		new DownLoadDataLib(mContext,"get").setHandler(mHandlerSearch).getSearchKnowledgeList(Uri.encode(mCurrKeyword), pager, num);
	}
	/** 刷新列表数据 */
	private void updateListviewData(ArrayList<KnowledgeListBean.KnowledgeItem> list) {
		mLinearSearchResult.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// An empty page stops both loading states and hides the footer, so no further load-more is
		// offered.
		if (list.size() == 0) {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.hideFooter();
		}else{
			// Items already present mean this page is a load-more and is appended. Otherwise it is
			// the first page, set as the adapter's list, and the adapter is reattached.
			if(mAdapter.getList() != null && mAdapter.getList().size() > 0){
				mListView.showFooter();
				mAdapter.addList(list);
				mAdapter.notifyDataSetChanged();
				mListView.stopLoadMore();
				
			}else{
				mListView.showFooter();
				mAdapter.setList(list);
				mListView.setAdapter(mAdapter);
				mListView.stopRefresh();
			}
			closeSoftInput();
		}
	}	
	Handler mHandlerSearch = new Handler(){
		public void handleMessage(Message m){
			super.handleMessage(m);
			
			KnowledgeListBean result = (KnowledgeListBean)m.obj;

			if(result != null){
				// A code other than 1 shows nothing, but the loading states still stop and the
				// dialog is cancelled below.
				if(result.getCode() == 1){
					ArrayList<KnowledgeListBean.KnowledgeItem> list = result.getValues();
					if(list == null || list.size() == 0){
						mLinearSearchResult.setVisibility(View.VISIBLE);
					}else{
						updateListviewData(list);
						// For example, page 1 with 10 items moves mCurrPager to 2, so the next
						// load-more requests page 2.
						mCurrPager ++;
					}
				}
			}else{
				Toast.makeText(mContext, getResources().getString(R.string.knowledge_failure), Toast.LENGTH_SHORT).show();
			}
			mListView.stopLoadMore();
			mListView.stopRefresh();
			mLoading.cancel();
		}
	};
	private void openSoftInput(){
		mInputMethodManager.showSoftInput(mEditSearchKey,InputMethodManager.SHOW_FORCED);
		// The forced toggle follows showSoftInput so the keyboard appears even while the panel is
		// still animating in.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	private void closeSoftInput(){
		mInputMethodManager.hideSoftInputFromWindow(mEditSearchKey.getWindowToken(),0);
	}
}
