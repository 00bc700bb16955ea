/*
 * Shows the downloaded start background, fading it in from 10% to full opacity over 1.5 s. After 2
 * s it opens MainActivity with the user and the forwarded launch extras, then closes itself.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.UserInfoBean;

/**
 * 功能：广告模式启动类
 */
public class StartBgActivity extends Activity {

	ImageView mImageBg = null;
	Intent intent = null;
	Intent pushIntent = new Intent();

	UserInfoBean mUserInfoBean = new UserInfoBean();

	String path = "";

	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_bg);

		// Registered in the shared activity list, which into() clears before the delayed hand-off.
		LoginActivity.gActivityList.add(this);

		mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user_info");
		pushIntent.putExtras(getIntent());
		path = getIntent().getStringExtra("bg_path");

		mImageBg = (ImageView) findViewById(R.id.img_startbg);
		// createFromPath gives null when the file cannot be decoded, which leaves the view with no
		// background.
		Drawable d = Drawable.createFromPath(path);
		mImageBg.setBackgroundDrawable(d);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(1500);
		mImageBg.startAnimation(alphaAnimation);

		into();

	}

	private void into() {
		final Intent intent = new Intent(StartBgActivity.this, MainActivity.class);
		intent.putExtra("user_info", mUserInfoBean);
		intent.putExtras(pushIntent);
		LoginActivity.gActivityList.clear();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startActivity(intent);
				finish();
			}
		}, 2000);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending hand-off so MainActivity is not started after this screen has been
		// left.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
