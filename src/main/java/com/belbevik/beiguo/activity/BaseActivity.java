/*
 * Sends the back key to goBack() and consumes it, so subclasses override goBack() to change back
 * navigation while other keys still reach Activity.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * 所有页面的基类：返回键交给 goBack()，默认关闭当前页面。
 */
public class BaseActivity extends Activity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回上一页
	 */
	protected void goBack() {
		finish();
	}
}
