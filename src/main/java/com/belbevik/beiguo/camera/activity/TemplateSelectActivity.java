/*
 * Lets the user pick a template from tabbed grids, one page for each non-null template list in
 * StartActivity.gNativeTplMap. Key 0 is the recent list and gets a fixed title; the other pages
 * are titled by their first template's type name. A page's grid receives its data when the page is
 * selected, and page 0 is filled at once. Picking a template returns it as the result, moves it to
 * the front of the recent list and closes the screen. Preview bitmaps live in the shared
 * MyGridView.HM_TEMPLATE cache. Pages leaving the pager free the bitmaps not also used by the
 * recent list, and onDestroy frees all of them.
 */
package com.belbevik.beiguo.camera.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.BaseActivity;
import com.belbevik.beiguo.activity.StartActivity;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.camera.view.MyGridView;
import com.belbevik.beiguo.camera.view.PagerSlidingTabStrip;
import com.belbevik.beiguo.camera.view.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TemplateSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Static so other code can read the last pick after this activity finishes; set in
	 * onItemClick.
	 */
	public static NativeTplBean gCurrSelectedTemplate = null;

	String[] templateResList;

	TopBarView mTopBar = null;

	private ViewPager mViewPager;
	private MyPagerAdapter mAdapter;

	private PagerSlidingTabStrip mPagerSlidingTabStrip;// 标题栏

	private MyGridView mGridView;

	private List<MyGridView> viewList = new ArrayList<MyGridView>(); // view数组
	private List<String> titleList = new ArrayList<String>();

	HashMap<String, String[][]> hm_template = new HashMap<String, String[][]>();
	ArrayList<NativeTplBean> mListRes = new ArrayList<NativeTplBean>();

	/**
	 * 设置TopBar
	 */
	private void initTopBar() {
		mTopBar.setTitle(getResources().getString(R.string.template_select_title));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_template_select);

		initView();
	}

	private void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_template_select);

		initTopBar();

		if (StartActivity.gNativeTplMap != null) {
			// Keys are walked as 0 to size-1, so the lists are expected under consecutive integer
			// keys; viewList and titleList grow in step so one page index picks the matching view
			// and title.
			for (int i = 0; i < StartActivity.gNativeTplMap.size(); i++) { // 排除一些数据问题
				if (StartActivity.gNativeTplMap.get(i) == null || StartActivity.gNativeTplMap.get(i).size() < 0) {
					continue;
				}

				mGridView = new MyGridView(this, null);
				mGridView.setOnItemClickListener(this);

				viewList.add(mGridView);

				// Key 0 holds the recently used templates, so it gets a fixed title instead of a
				// type name.
				if (i == 0) {
					titleList.add("最近");
				} else {
					titleList.add(StartActivity.gNativeTplMap.get(i).get(0).getTypename());
				}
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);

		mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagertab);
		mPagerSlidingTabStrip.setIndicatorHeight(5); // 指示器高度
		mPagerSlidingTabStrip.setIndicatorColorResource(R.color.orange); // 指示器颜色

		mAdapter = new MyPagerAdapter();

		mViewPager.setAdapter(mAdapter);
		mPagerSlidingTabStrip.setViewPager(mViewPager);
		mPagerSlidingTabStrip.setOnPageChangeListener(new PageChangeListener());

		// 显示第一个界面 (none when no templates are loaded, e.g. after the process was restored)
		if (!viewList.isEmpty()) {
			// Only the first page is filled here; the others are filled in onPageSelected.
			viewList.get(0).setDataList(StartActivity.gNativeTplMap.get(0));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid stores each template on the tag of the mImageSelect view held in the cell's
		// ViewHolder, so the clicked cell must come from MyGridView.TemplateAdapter.
		gCurrSelectedTemplate = (NativeTplBean) ((MyGridView.TemplateAdapter.ViewHolder) view.getTag()).mImageSelect.getTag();

		Intent newIntent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("select_tpl", gCurrSelectedTemplate);
		newIntent.putExtras(mBundle);

		// The caller receives result code 1 with the template under "select_tpl" in
		// onActivityResult.
		setResult(1, newIntent);

		// The recent list is updated before finish so the next visit shows this template first.
		checkLastList(gCurrSelectedTemplate);

		finish();
	}

	/**
	 * 保存到首页最后模板数组中
	 */
	private void checkLastList(NativeTplBean ntb) {
		// Page 0's list is edited in place when the template exists or the list is short; a full
		// list is replaced by a new one. Either way the result is put back under key 0.
		ArrayList<NativeTplBean> tempList = StartActivity.gNativeTplMap.get(0);
		ArrayList<NativeTplBean> tempTarget = new ArrayList<NativeTplBean>();
		// contains and indexOf use NativeTplBean.equals, so a matching entry is moved to the front
		// rather than added twice.
		if (tempList.contains(ntb)) {
			// 已存在
			int position = tempList.indexOf(ntb);
			tempList.remove(position);
			tempList.add(0, ntb);

			StartActivity.gNativeTplMap.remove(0);

			StartActivity.gNativeTplMap.put(0, tempList);

		} else {
			// 不存在
			if (tempList.size() >= 10) {
				// With 10 or more entries the template goes first, everything shifts down one, and
				// the last is dropped, so the length stays the same: 10 entries in gives 10 out
				// with the oldest gone.
				for (int i = 0; i < tempList.size() + 1; i++) {
					if (i == 0) {
						tempTarget.add(i, ntb);
					} else {
						tempTarget.add(i, tempList.get(i - 1));
					}
				}

				tempTarget.remove(tempTarget.size() - 1);

				StartActivity.gNativeTplMap.remove(0);

				StartActivity.gNativeTplMap.put(0, tempTarget);

			} else {
				// With fewer than 10 entries the template is simply prepended, so the list grows
				// by one.
				tempList.add(0, ntb);

				StartActivity.gNativeTplMap.remove(0);

				StartActivity.gNativeTplMap.put(0, tempList);
			}

		}
	}

	/**
	 * Pages are the prebuilt grids in viewList, so the pager only adds them to and removes them
	 * from the container.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(viewList.get(position));

			// Page 0 is the recent list, and its previews are kept; other pages free their cached
			// bitmaps when the pager drops them, and setDataList runs again when such a page is
			// selected.
			if (position != 0 && viewList.get(position) != null) {
				ArrayList<NativeTplBean> list = viewList.get(position).getList();

				recyleAllRes(list);
			}
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titleList.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position), 0);

			return viewList.get(position);
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The page index is used directly as the map key.
			viewList.get(position).setDataList(StartActivity.gNativeTplMap.get(position));
		}
	}

	/**
	 * 回收资源
	 */
	// 根据给定的list删除所有的资源
	private void recyleAllRes(ArrayList<NativeTplBean> list) {
		// A null or empty list leaves the cache untouched.
		if (list == null || list.size() <= 0) {
			return;
		}

		int num1 = list.size();
		for (int j = 0; j < num1; j++) {
			NativeTplBean ntb = list.get(j);

			// The cache key has the form typeid/preview.png, the same form checkList builds, so
			// the two must keep this format.
			String name1 = ntb.getTypeid() + File.separator + ntb.getPreview() + ".png";
			// checkList returns true when no recent template has this key, so previews still shown
			// on the recent page are not recycled.
			if (checkList(name1)) {
				// 不存在
				Bitmap b = MyGridView.HM_TEMPLATE.get(name1);
				if (b != null && !b.isRecycled()) {
					b.recycle();
					MyGridView.HM_TEMPLATE.remove(name1);
					// The key stays in the cache with a null value after recycling, so a later
					// lookup gets null rather than a recycled bitmap.
					MyGridView.HM_TEMPLATE.put(name1, null);
				}

			}
		}
	}

	/**
	 * 检查集合中是否存在该模板
	 */
	private boolean checkList(String name) {
		// Starts true, meaning the template is not in the recent list, and becomes false at the
		// first matching key.
		boolean b = true;

		ArrayList<NativeTplBean> list2 = new ArrayList<NativeTplBean>();
		ArrayList<NativeTplBean> tempList = StartActivity.gNativeTplMap.get(0);
		int num = tempList.size();
		for (int i = 0; i < num; i++) {
			NativeTplBean tempntb = tempList.get(i);
			String tempname = tempntb.getTypeid() + File.separator + tempntb.getPreview() + ".png";
			if (tempname.equals(name)) {
				Log.e("qqqq", tempname + "==");
				b = false;
				break;
			}
		}

		return b;
	}

	@Override
	protected void onDestroy() {
		// Every non-null bitmap not yet recycled is recycled, then the cache is emptied, so later
		// grids must load their previews again.
		if (MyGridView.HM_TEMPLATE != null) {
			int num = MyGridView.HM_TEMPLATE.size();
			for (int j = 0; j < num; j++) {
				Iterator<Map.Entry<String, Bitmap>> iter = MyGridView.HM_TEMPLATE.entrySet().iterator();
				while (iter.hasNext()) {
					Map.Entry<String, Bitmap> entry = iter.next();
					Bitmap bitmap = entry.getValue();
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
				}
			}
			MyGridView.HM_TEMPLATE.clear();
		}

		super.onDestroy();
	}

}
