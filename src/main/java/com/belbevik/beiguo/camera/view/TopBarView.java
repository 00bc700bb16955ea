/*
 * Top bar compound view that inflates its layout, shows a title, and finishes the hosting Activity
 * when the back image is tapped.
 */
package com.belbevik.beiguo.camera.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;

public class TopBarView extends RelativeLayout{

	Context mContext = null;
	View view = null;
	RelativeLayout mRelaLayoutTopbar = null;
	public ImageView mImageBack = null;
	TextView mTxtTitle = null;
	
	public TopBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	void initView(){
		view = LayoutInflater.from(mContext).inflate(R.layout.view_topbar, null);
		
		mRelaLayoutTopbar = (RelativeLayout) view.findViewById(R.id.relative_setting_topbar);
		mImageBack = (ImageView) view.findViewById(R.id.img_topbar_back);
		mTxtTitle = (TextView) view.findViewById(R.id.tv_topbar_title);
		
		// mContext is cast to Activity, so the bar must be built from an Activity context or the
		// tap throws ClassCastException.
		mImageBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((Activity)mContext).finish();
			}
		});
		
		addView(view);
	}
	
	public void setTitle(String str){
		mTxtTitle.setText(str);
	}
	
	/**
	 * Adds the view to the inner bar layout with the view's own params; the view must not already
	 * have a parent.
	 */
	public void setRightView(View view){
		mRelaLayoutTopbar.addView(view);
	}
}
