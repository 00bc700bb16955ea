/*
 * Base for list screens. It inflates a shared layout with a title bar, a back button, an optional
 * right button, an XListView and a bottom container. Back is wired to goBack and the right button
 * to the overridable onTitleRightButtonClick hook. Subclasses must call super.onCreate before
 * touching the protected views, because they are looked up there. The setTitle overrides keep the
 * bar text in step with the activity title.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.listview.XListView;

/****
 * 列表的基类
 */
public abstract class ListActivity extends BaseActivity {
	
	protected Context context;

	protected TextView txtTitle;
	protected Button btnBack;
	protected Button btnTitleRight;

	protected XListView listView; // 列表
	protected RelativeLayout layoutBottom; // 底部view

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		context = this;

		btnBack = (Button)findViewById(R.id.btn_back);
		txtTitle = (TextView)findViewById(R.id.txt_title);
		btnTitleRight = (Button)findViewById(R.id.btn_title_right);
		listView = (XListView)findViewById(R.id.listview);
		layoutBottom = (RelativeLayout)findViewById(R.id.layout_bottom);

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}});
		
		btnTitleRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onTitleRightButtonClick();
			}});
		
	}

	@Override
	public void setTitle(int titleId) {
		// txtTitle is set only in onCreate, so both setTitle overloads may be called only after
		// it.
		txtTitle.setText(titleId);
		super.setTitle(titleId);
	}

	@Override
	public void setTitle(CharSequence title) {
		txtTitle.setText(title);
		super.setTitle(title);
	}

	public void setTitleRightButton(int resid) {
		// Sets the button's background and makes it visible.
		btnTitleRight.setBackgroundResource(resid);
		btnTitleRight.setVisibility(View.VISIBLE);
	}
	
	/****
	 * 标题右侧按钮被点击
	 */
	protected void onTitleRightButtonClick() {
	}

	public void addBottomView(View v) {
		// Each call adds another child to the bottom container; earlier views are not removed.
		layoutBottom.addView(v);
	}

}
