/*
 * Side menu panel whose four rows each start an activity and then hide the panel. The caller fills
 * in the avatar and user name through setUserAvatar and setUserName.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.FeedbackActivity_;
import com.belbevik.beiguo.activity.SettingActivity2;
import com.belbevik.beiguo.activity.UserInfoActivity_;

public class MainSettingView extends RelativeLayout implements View.OnClickListener{
	Context mContext = null;
	View mView = null;
	LinearLayout mLinearSettingUsername = null;
	ImageView mImageSettingAvatar = null;
	TextView mTxtSettingUsername = null;
	LinearLayout mLinearSetting = null;
	ImageView mImageSetting = null;
	TextView mTxtSetting = null;
	LinearLayout mLinearSettingSuppest = null;
	ImageView mImageSettingSuppest = null;
	TextView mTxtSettingSuppest = null;
	LinearLayout mLinearSettingLoginout = null;
	TextView mTxtSettingLoginout = null;
	public MainSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	public void initView(){
		LayoutInflater lay = LayoutInflater.from(mContext);
		mView = lay.inflate(R.layout.view_main_setting, null);
		mLinearSettingUsername = (LinearLayout) mView.findViewById(R.id.linear_main_setting_username);
		mImageSettingAvatar = (ImageView) mView.findViewById(R.id.img_main_setting_avatar);
		mTxtSettingUsername = (TextView) mView.findViewById(R.id.tv_main_setting_username);
		mLinearSetting = (LinearLayout) mView.findViewById(R.id.linear_main_setting);
		mImageSetting = (ImageView) mView.findViewById(R.id.img_main_setting);
		mTxtSetting = (TextView) mView.findViewById(R.id.tv_main_setting);
		mLinearSettingSuppest = (LinearLayout) mView.findViewById(R.id.linear_main_setting_suggest);
		mImageSettingSuppest = (ImageView) mView.findViewById(R.id.img_main_setting_suggest);
		mTxtSettingSuppest = (TextView) mView.findViewById(R.id.tv_main_setting_suggest);
		mLinearSettingLoginout = (LinearLayout) mView.findViewById(R.id.linear_main_setting_loginout);
		mTxtSettingLoginout = (TextView) mView.findViewById(R.id.tv_main_setting_loginout);
		
		// Rows are made clickable explicitly and all share this view's onClick, which tells them
		// apart by view id.
		mLinearSettingUsername.setClickable(true);
		mLinearSetting.setClickable(true);
		mLinearSettingSuppest.setClickable(true);
		mLinearSettingLoginout.setClickable(true);
		mLinearSettingUsername.setOnClickListener(this);
		mLinearSetting.setOnClickListener(this);
		mLinearSettingSuppest.setOnClickListener(this);
		mLinearSettingLoginout.setOnClickListener(this);
		addView(mView);
	}
	/**
	 * The bitmap is shown as given; this view does not load or scale it.
	 */
	public void setUserAvatar(Bitmap b){
		mImageSettingAvatar.setImageBitmap(b);
	}
	public void setUserName(String str){
		mTxtSettingUsername.setText(str);
	}
	@Override
	public void onClick(View v) {
		// Each branch hides the panel with GONE after starting its activity, so it is not still
		// open when the user returns. Ids other than the four rows do nothing.
		switch(v.getId()){
		case R.id.linear_main_setting_username:
			Intent intent = new Intent(mContext,UserInfoActivity_.class);
			mContext.startActivity(intent);
			setVisibility(View.GONE);
			break;
		case R.id.linear_main_setting:
			Intent inte = new Intent(mContext,SettingActivity2.class);
			mContext.startActivity(inte);
			setVisibility(View.GONE);
			break;
		case R.id.linear_main_setting_suggest:
			Intent inte2 = new Intent(mContext,FeedbackActivity_.class);
			mContext.startActivity(inte2);
			setVisibility(View.GONE);
			break;	
		case R.id.linear_main_setting_loginout:
			// Logout opens the same SettingActivity2 as the settings row; only the boolean
			// loginout extra set to true tells the two apart.
			mContext.startActivity(new Intent(mContext, SettingActivity2.class).putExtra("loginout", true));
			setVisibility(View.GONE);
			break;
		}		
	}
}
