/*
 * Collects one line of text and returns it to the calling activity as the "return_info" extra. The
 * "edit_flag" extra is both the screen title and the key that picks the result code. The keyboard
 * is forced open on start. Both the top-bar back image and the hardware back key set the result,
 * hide the keyboard, then finish.
 */
package com.belbevik.beiguo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;

/**
 * 个人信息填写界面
 */
public class InfoEditActivity extends BaseActivity {

	TopBarView mTopBar;

	String mTitle = "";
	private InputMethodManager mInputMethodManager;
	EditText mEditInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_info);

		// This value is also compared in returnData to choose the result code, so callers must
		// pass the exact title text.
		mTitle = getIntent().getStringExtra("edit_flag");

		mInputMethodManager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));

		initView();
	}

	void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_edit);
		mEditInfo = (EditText) findViewById(R.id.edit_info);

		mTopBar.mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setResult must run before finish, or the caller does not receive the entered
				// text.
				returnData();
				closeSoftInput();
				finish();
			}
		});

		mTopBar.setTitle(mTitle);
		openSoftInput();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed by returning true, so the default handling cannot finish the screen
		// without setting the result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnData();
			closeSoftInput();
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 打开软键盘
	 */
	private void openSoftInput() {

		mInputMethodManager.showSoftInput(mEditInfo, InputMethodManager.SHOW_FORCED);
		// Forces the keyboard up on top of showSoftInput, because the EditText may not have focus
		// yet while views are still being set up.
		mInputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * 关闭软键盘
	 */
	private void closeSoftInput() {
		mInputMethodManager.hideSoftInputFromWindow(mEditInfo.getWindowToken(), 0);
	}

	/**
	 * 将EditText编辑结果返回
	 */
	private void returnData() {
		Intent intent = new Intent();
		intent.putExtra("return_info", mEditInfo.getText().toString());

		// The nickname title gives result code 0 (the same value as RESULT_CANCELED), and any
		// other title gives 4. The caller tells the fields apart by this code.
		if (mTitle.equals("填写昵称")) {
			setResult(0, intent);
		} else {
			setResult(4, intent);
		}

	}

}
