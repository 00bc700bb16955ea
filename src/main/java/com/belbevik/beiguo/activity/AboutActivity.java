/*
 * Shows a fixed about screen: a top bar with a title and an image view whose background is the
 * about drawable. When the user goes back, the drawable's callback is cleared.
 */
package com.belbevik.beiguo.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;

public class AboutActivity extends BaseActivity {

	TopBarView mTopBar = null;
	ImageView mImage = null;
	Drawable drawable; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		mTopBar = (TopBarView)findViewById(R.id.about_topbar);
		mImage = (ImageView)findViewById(R.id.img_about);
		drawable = getResources().getDrawable(R.drawable.about);
		if(drawable != null){
			mImage.setBackgroundDrawable(drawable);
		}
		mTopBar.setTitle("关于");
	}

	@Override
	protected void goBack() {
		// setBackgroundDrawable made the image view this drawable's callback. Clearing it here
		// unhooks the drawable from the view before the base class handles leaving.
		drawable.setCallback(null);
		super.goBack();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
}
