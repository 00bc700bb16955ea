/*
 * Overlays a full-size guide layout and lets the caller place its single guide image with one
 * RelativeLayout rule plus pixel margins.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belbevik.beiguo.R;

public class GuideLayout extends RelativeLayout{
	Context mContext = null;
	View mView = null;
	RelativeLayout mRelativeLayout = null;
	ImageView mImageGuide = null;
	public GuideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		initView();
	}
	void initView(){
		LayoutInflater lay = LayoutInflater.from(mContext);
		mView = lay.inflate(R.layout.guide_layout, null);
		mRelativeLayout = (RelativeLayout) mView.findViewById(R.id.relative_guide_main);
		mImageGuide = (ImageView) mView.findViewById(R.id.image_guide);
		
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		
		addView(mView,lp);
		
	}
	/**
	 * Replaces the image's layout params each time, so a rule from an earlier call is dropped. For
	 * example, rule ALIGN_PARENT_BOTTOM with r=20 and b=40 pins the image to the bottom, 20 px
	 * from the right edge and 40 px from the bottom edge.
	 */
	public void setGuideCoord(int resId,int rule,int l,int t,int r,int b){
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.leftMargin = l;
		lp.topMargin = t;
		lp.rightMargin = r;
		lp.bottomMargin = b;
		// TRUE is the RelativeLayout anchor value needed for parent-alignment rules such as
		// ALIGN_PARENT_TOP.
		lp.addRule(rule, TRUE);
		
		mImageGuide.setLayoutParams(lp);
		mImageGuide.setImageResource(resId);
		
	}
}
