/*
 * A ListView with a pull-to-refresh header and a load-more footer, both driven from onTouchEvent.
 * At the top, vertical moves resize the header content's layout height; past the bottom, upward
 * moves add to mPullUpDistance. On release, either distance beyond mHeaderHeight starts a refresh
 * or a load. mRefreshing and mLoading block each other, and only stopRefresh and stopLoadMore
 * clear them, so the host must call these when its work finishes. setXListViewListener must come
 * before any pull or footer tap, since both call the listener without a null check.
 */
package com.belbevik.beiguo.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;

/**
 * 下拉刷新、加载更多的列表。
 * 第 0 行是下拉刷新的头部，所以 adapter 的第 i 项在第 i+1 行；最后一行是"加载更多"的底部。
 * 头部和底部都不可选中，点击它们不会走 OnItemClickListener。
 * 在顶部下拉超过头部高度后松手 → onRefresh；点击底部，或滚到底后继续上拉超过同样的距离再松手 → onLoadMore。
 */
public class XListView extends ListView {

	/** 手指移动的距离除以这个值才是头部拉出的距离，拉起来有阻力感 */
	private final static float OFFSET_RATIO = 1.8f;

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private IXListViewListener mListener = null;

	// 头部
	private RelativeLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight; // 提示行的高度，拉出超过它松手就刷新
	/**
	 * While true, the header stays open at mHeaderHeight after release and no new refresh or load
	 * can start.
	 */
	private boolean mRefreshing = false;

	// 底部
	private RelativeLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private String mFooterTip; // 不在加载时底部显示的文字
	private boolean mPullLoadEnable = true;
	/**
	 * Set by startLoadMore; until stopLoadMore it blocks a refresh on release and further loads.
	 */
	private boolean mLoading = false;

	/**
	 * -1 means no gesture is in progress. Raw screen Y is used so that scrolling the list does not
	 * shift the reference point.
	 */
	private float mLastY = -1;
	/**
	 * Kept in scaled units (already divided by OFFSET_RATIO) and compared with mHeaderHeight on
	 * release.
	 */
	private float mPullUpDistance = 0; // 滚到底后继续上拉的距离

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// 提示行的高度在布局里写死
		mHeaderHeight = mHeaderHint.getLayoutParams().height;
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = (RelativeLayout) footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterTip = context.getString(R.string.xlistview_footer_hint_normal);
		mFooterContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A footer tap goes through the same canLoadMore check as a pull-up.
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 关掉后点击底部、上拉都不再加载更多 */
	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
	}

	/** 底部不在加载时显示的文字，如"加载完毕" */
	public void setFooterTip(String tip) {
		mFooterTip = tip;
		updateFooterHint();
	}

	public void showFooter() {
		mFooterContent.setVisibility(View.VISIBLE);
	}

	/** 只隐藏底部的内容，底部这一行的高度随之变为 0；隐藏时不能加载更多 */
	public void hideFooter() {
		mFooterContent.setVisibility(View.GONE);
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		mRefreshing = false;
		// mRefreshing is cleared first, so setHeaderVisibleHeight switches the hint back from the
		// refreshing text and hides the progress bar.
		setHeaderVisibleHeight(0);
	}

	/** 加载完成，底部恢复显示 mFooterTip */
	public void stopLoadMore() {
		mLoading = false;
		// mLoading is cleared first so that updateFooterHint falls through to mFooterTip and hides
		// the progress bar.
		updateFooterHint();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下可能被某一行拿走了，这时从第一次移动开始算
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving 36 px down gives deltaY = 20, so the header grows by 20 px.
			float deltaY = (ev.getRawY() - mLastY) / OFFSET_RATIO;
			mLastY = ev.getRawY();
			// The header takes the move when row 0 is visible and the header is already open or
			// the finger moves down; moving up while it is open shrinks it.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部：拉出或推回头部，列表保持在最上面
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) deltaY);
				// Pins row 0 so the list itself does not scroll while the header changes size.
				setSelection(0);
			} else if (deltaY < 0 && isAtBottom()) {
				// 已经到底还在往上拉
				mPullUpDistance -= deltaY;
				updateFooterHint();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// With mHeaderHeight 60, a header pulled to 70 starts a refresh and snaps back to 60;
			// one pulled to 50 just closes.
			if (getHeaderVisibleHeight() > mHeaderHeight && !mRefreshing && !mLoading) {
				startRefresh();
			} else if (getHeaderVisibleHeight() > 0) {
				// 刷新中留出整个提示行，否则收起
				setHeaderVisibleHeight(mRefreshing ? mHeaderHeight : 0);
			}
			boolean pulledUp = mPullUpDistance > mHeaderHeight;
			// Reset on every release, so separate gestures never add up.
			mPullUpDistance = 0;
			if (pulledUp) {
				startLoadMore();
			} else {
				updateFooterHint();
			}
			break;
		}
		// Always passes the event on, so normal scrolling and row clicks still work.
		return super.onTouchEvent(ev);
	}

	/** 底部这一行已经整个露出来了 */
	private boolean isAtBottom() {
		// True only when the last row, the footer, is visible and its bottom lies inside the
		// padded viewport.
		return getChildCount() > 0 && getLastVisiblePosition() == getCount() - 1
				&& getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	/** 底部显示着、允许加载、且不在刷新或加载中 */
	private boolean canLoadMore() {
		// A footer hidden with hideFooter (GONE) blocks loading as well.
		return mPullLoadEnable && mFooterContent.getVisibility() == View.VISIBLE && !mRefreshing && !mLoading;
	}

	private void startRefresh() {
		mRefreshing = true;
		// mRefreshing is already true, so the header opens to exactly the hint row's height with
		// the refreshing text and progress bar.
		setHeaderVisibleHeight(mHeaderHeight);
		mListener.onRefresh();
	}

	private void startLoadMore() {
		if (canLoadMore()) {
			mLoading = true;
			updateFooterHint();
			mListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights are clamped to 0, so pushing up past closed keeps the header shut.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		if (mRefreshing) {
			mHeaderHint.setText("正在刷新...");
		} else {
			mHeaderHint.setText(lp.height > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
		}
		mHeaderProgress.setVisibility(mRefreshing ? View.VISIBLE : View.GONE);
	}

	private void updateFooterHint() {
		if (mLoading) {
			mFooterHint.setText("正在加载...");
		} else if (canLoadMore() && mPullUpDistance > mHeaderHeight) {
			mFooterHint.setText("松开载入更多");
		} else {
			mFooterHint.setText(mFooterTip);
		}
		mFooterProgress.setVisibility(mLoading ? View.VISIBLE : View.GONE);
	}
}
