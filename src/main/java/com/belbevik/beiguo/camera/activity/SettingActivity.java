/*
 * Shows the settings screen: a titled top bar above a container into which SettingPreference is
 * started as an embedded activity, its window's decor view added as the body. Resume and pause are
 * reported to Baidu's StatService.
 */
package com.belbevik.beiguo.camera.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;

public class SettingActivity extends ActivityGroup {
	
	TopBarView mTopBarView=null;
	private RelativeLayout container = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		mTopBarView = (TopBarView)findViewById(R.id.setting_topbar);
		mTopBarView.setTitle(getString(R.string.setting_title));
		container = (RelativeLayout) findViewById(R.id.containerBody);
		// Clears the container first, so only the one embedded settings window is placed in it.
		container.removeAllViews();
		Intent intent = new Intent(SettingActivity.this, SettingPreference.class);
		// Starts SettingPreference under the id "settings" through the group's local activity
		// manager; the returned window's decor view becomes the visible body.
		Window w = getLocalActivityManager().startActivity("settings", intent);
		container.addView(w.getDecorView());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// Reports the pause to StatService before the superclass pause, which mirrors the order
		// used in onResume.
		StatService.onPause(this);
		super.onPause();
	}
		
}
