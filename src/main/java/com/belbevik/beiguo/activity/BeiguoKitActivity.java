/*
 * Shows a fixed list of three tool titles and opens the matching tool screen when a row is tapped.
 * onCreate stores the activity as mContext, which both the click listener and the inner adapter
 * use. The adapter gets its titles through setData before it is attached to the list. Each getView
 * call inflates a new row, hides its icon and shows the title for that position.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.view.TopBarView;

public class BeiguoKitActivity extends BaseActivity {

	Context mContext = null;

	TopBarView mTopbar = null;

	ListView mListView = null;
	/**
	 * Created with no titles; getCount reads mTitle.length, so setData must run before the list
	 * first asks for its count.
	 */
	BeiguoKitAdapter mAdapter = new BeiguoKitAdapter();
	String[] mStrTitle = { "宝宝血型测试", "体重指数计算器", "预测宝宝身高" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_beiguo_kit);
		mContext = this;
		mTopbar = (TopBarView) this.findViewById(R.id.topbar_beiguo_kit);

		mListView = (ListView) this.findViewById(R.id.listview_beiguo_kit);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Positions map one-to-one onto the entries of mStrTitle, so reordering or adding
				// titles needs a matching change to these cases.
				switch (position) {
				case 0:
					mContext.startActivity(new Intent(mContext,
							ToolsBloodTypeActivity_.class));
					break;
				case 1:
					mContext.startActivity(new Intent(mContext,
							ToolsBmiActivity_.class));
					break;
				case 2:
					mContext.startActivity(new Intent(mContext,
							ToolsHeightActivity_.class));
					break;
				default:
					break;
				}
			}
		});

		mTopbar.setTitle("小工具");
		// Must come before setAdapter, because attaching the adapter makes the list call getCount
		// on mTitle.
		mAdapter.setData(mStrTitle);
		mListView.setAdapter(mAdapter);

	}

	public class BeiguoKitAdapter extends BaseAdapter {

		String[] mTitle = null;
		ViewHolder viewHolder = null;

		public void setData(String[] str) {
			mTitle = str;
		}

		@Override
		public int getCount() {
			return mTitle.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the title string, so callers get an Integer from
			// getItem.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The holder field is replaced on every call and is not stored on the row, so it only
			// groups the two views while this row is filled.
			viewHolder = new ViewHolder();
			View kitView = LayoutInflater.from(mContext).inflate(
					R.layout.a_faxian_item, null);

			viewHolder.imageKitIcon = (ImageView) kitView
					.findViewById(R.id.img_faxian_icon);
			viewHolder.txtKitTitle = (TextView) kitView
					.findViewById(R.id.tv_faxian_title);
			// Rows show text only; the icon view from the shared row layout is hidden.
			viewHolder.imageKitIcon.setVisibility(View.GONE);
			viewHolder.txtKitTitle.setText("" + mTitle[position]);

			return kitView;
		}

		class ViewHolder {
			public ImageView imageKitIcon = null;
			public TextView txtKitTitle = null;

		}
	}

}
