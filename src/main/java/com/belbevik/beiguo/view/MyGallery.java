/*
 * A Gallery whose fling moves exactly one item. Instead of the default velocity-based fling, it
 * replays the flick as a single left or right D-pad key press, which Gallery handles by moving one
 * item.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 引导页用的 Gallery：每页占满屏幕，一次滑动只翻一页。
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Gallery 默认按滑动速度一下甩过好几页，这里改成按方向只移一页：
	 * 向右甩（velocityX > 0）看上一页，向左甩看下一页。
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		return true;
	}
}
