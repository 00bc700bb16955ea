/*
 * A plain ScrollView subclass that adds no behaviour of its own and only gives the layout a
 * distinct view class.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 相框下载页的 ScrollView。滚动位置由 DownLoadFrameActivity 在触摸监听里轮询 getScrollY 得到。
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
