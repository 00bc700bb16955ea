/*
 * Compound top bar that inflates view_main_topbar into itself and exposes its five containers.
 * Callers then put their own views into the left, middle, middle-right and right slots, or change
 * the bar's background. Every container is looked up during construction, so the setters work only
 * once the constructor has returned.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belbevik.beiguo.R;

public class TopBarMainView extends RelativeLayout {

	View view = null;
	Context mContext = null;
	RelativeLayout mRelativeTopbar = null;// 顶部容器
	RelativeLayout mRelativeLeft = null;// 左边的容器
	RelativeLayout mRelativeMiddle = null;// 中间容器
	RelativeLayout mRelativeMiddleRight = null;// 中间右边容器
	RelativeLayout mRelativeRight = null;// 右边的容器

	/**
	 * The two-argument form is the one layout XML inflation calls. initView runs here, so all
	 * container fields are set before any setter can be used.
	 */
	public TopBarMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public void setTopbarBackGround(int drawable) {
		mRelativeTopbar.setBackgroundResource(drawable);
	}

	/**
	 * addView appends, so repeated calls stack children in the same container, and nothing here
	 * removes them.
	 */
	public void setLeftView(View view) {
		mRelativeLeft.addView(view);
	}

	public void setMiddleView(View view) {
		mRelativeMiddle.addView(view);
	}

	public void setMiddleRightView(View view) {
		mRelativeMiddleRight.addView(view);
	}

	public void setRightView(View view) {
		mRelativeRight.addView(view);
	}

	private void initView() {
		view = LayoutInflater.from(mContext).inflate(
				R.layout.view_main_topbar, null);
		mRelativeTopbar = (RelativeLayout) view.findViewById(R.id.relative_topbar);
		mRelativeLeft = (RelativeLayout) view.findViewById(R.id.relative_topbar_left);
		mRelativeMiddle = (RelativeLayout) view.findViewById(R.id.relative_topbar_middle);
		mRelativeMiddleRight = (RelativeLayout) view.findViewById(R.id.relative_topbar_middle_right);
		mRelativeRight = (RelativeLayout) view.findViewById(R.id.relative_topbar_right);
		
		//添加到本容器
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The inflated root fills this view's width and wraps its content height.
		this.addView(view, lp);
	}
}
