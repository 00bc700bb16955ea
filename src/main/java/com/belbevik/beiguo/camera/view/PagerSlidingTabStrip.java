/*
 * A horizontally scrolling tab strip bound to a ViewPager. setViewPager builds one TextView tab
 * per adapter page and installs an internal listener. That listener records the page position and
 * scroll fraction, redraws the strip and forwards each event to the caller's listener. onDraw
 * reads the same two fields to place a bar along the bottom edge, interpolating between
 * neighbouring tabs. Tapping a tab sets the pager's current item, and selecting a page
 * smooth-scrolls the strip to centre that tab.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标题栏：每页一个标签，标题取自 adapter 的 getPageTitle。
 * 点标签切到那一页；当前标签下面画指示器，翻页时指示器跟着滑动。
 * 标签放不下时可以横向滚动，放得下时平分整行。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private LinearLayout mTabsContainer;
	private ViewPager mPager;
	private ViewPager.OnPageChangeListener mDelegatePageListener = null; // 调用者的翻页监听，由这里转发

	private int mCurrentPosition = 0; // 指示器所在（或正从它滑出）的标签
	private float mCurrentPositionOffset = 0f; // 滑向下一个标签的比例，0~1

	private Paint mIndicatorPaint = new Paint();
	/**
	 * Zero by default, so no bar shows until setIndicatorHeight is called with a positive value.
	 */
	private int mIndicatorHeight = 0; // 像素

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the strip's width when the tabs are narrower, which gives
		// the tab weights spare space to share.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView 默认不画自己，指示器在 onDraw 里画
		setWillNotDraw(false);

		mTabsContainer = new LinearLayout(context);
		mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setIndicatorHeight(int indicatorHeightPx) {
		mIndicatorHeight = indicatorHeightPx;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		mIndicatorPaint.setColor(getResources().getColor(resId));
		invalidate();
	}

	/**
	 * 翻页监听要通过 setOnPageChangeListener 交给这里，不要再直接设给 ViewPager，
	 * 否则会顶掉本控件的监听，指示器就不动了。
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mDelegatePageListener = listener;
	}

	/** pager 要先设好 adapter；标签按 adapter 当前的页数建一次 */
	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// The internal listener is what keeps mCurrentPosition, mCurrentPositionOffset and the bar
		// in step with paging.
		mPager.setOnPageChangeListener(new PageListener());

		mTabsContainer.removeAllViews();
		int count = mPager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			addTab(i, mPager.getAdapter().getPageTitle(i));
		}
		// Starts the bar on the pager's current page with no partial offset, so it is placed
		// correctly before any scroll event arrives.
		mCurrentPosition = mPager.getCurrentItem();
		mCurrentPositionOffset = 0f;
		invalidate();
	}

	private void addTab(final int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		tab.setTextColor(0xff333333);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		// 15dp converted to pixels for the screen density; at density 2.0 this is 30 px on each
		// side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
		tab.setPadding(padding, 0, padding, 0);
		tab.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is captured per tab, so each tab's listener jumps to its own page.
				mPager.setCurrentItem(position);
			}
		});
		// 按内容宽度排开；整行还有空余时按权重平分
		mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabsContainer.getChildCount() == 0) {
			return;
		}
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		float left = tab.getLeft();
		float right = tab.getRight();
		// 翻页途中，指示器按比例移向下一个标签
		if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabsContainer.getChildCount() - 1) {
			View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
			// Linear interpolation: if the current tab spans 0–100 px, the next spans 100–220 px
			// and the offset is 0.5, the bar spans 50–160 px.
			left += (next.getLeft() - left) * mCurrentPositionOffset;
			right += (next.getRight() - right) * mCurrentPositionOffset;
		}
		// The bar sits flush with the bottom edge and is mIndicatorHeight pixels tall.
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// ViewPager reports the left one of the two visible pages and a fraction in [0, 1),
			// which onDraw turns into the bar's position.
			mCurrentPosition = position;
			mCurrentPositionOffset = positionOffset;
			invalidate();
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// 把选中的标签滚到标题栏中间
			View tab = mTabsContainer.getChildAt(position);
			// With a strip 400 px wide and a tab at left 500 that is 100 px wide, this scrolls to
			// 500 - 150 = 350; HorizontalScrollView clamps the target to its scroll range.
			smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mDelegatePageListener != null) {
				mDelegatePageListener.onPageScrollStateChanged(state);
			}
		}
	}
}
