/*
 * A GridView that ignores the height limit from its parent and measures itself tall enough for
 * every row, leaving scrolling to the container around it.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在 ScrollView 里的 GridView：不自己滚动，高度撑开到能放下所有格子。
 */
public class ExpandedGridView extends GridView {

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST 加上最大的可用尺寸（高两位留给模式），GridView 就按全部格子算高度
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
