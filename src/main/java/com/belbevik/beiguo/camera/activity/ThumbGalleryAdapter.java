/*
 * Adapter that shows thumbnails from a list of ThumbInfo, with a check mark on the selected ones.
 * Each path is decoded at reduced size, scaled to the thumb size and kept in mHashMap by path, so
 * later getView calls reuse the bitmap. Call setThumbSize before the first getView, because cached
 * bitmaps keep the size they were scaled to.
 */
package com.belbevik.beiguo.camera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.FrameThumbInfoBean;
import com.belbevik.beiguo.camera.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ThumbGalleryAdapter extends BaseAdapter {

	Context mContext = null;

	private ArrayList<ThumbInfo> al = new ArrayList<ThumbInfo>();

	HashMap<String, Bitmap> mHashMap = new HashMap<String, Bitmap>();

	BitmapFactory.Options options = new BitmapFactory.Options();

	int mThumbWidth = 0;
	int mThumbHeight = 0;

	public ThumbGalleryAdapter(Context context) {
		mContext = context;

		// RGB_565 takes 2 bytes per pixel instead of the 4 of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 表示16位位图
															// 565代表对应三原色占的位数
		options.inPurgeable = true;// 设置图片可以被回收
		options.inInputShareable = true;

		// A sample size of 4 decodes a quarter of each side: a 1600x1200 photo becomes 400x300,
		// one sixteenth of the pixels.
		options.inSampleSize = 4;// 图片长宽方向缩小倍数
	}

	public void setThumbSize(int w, int h) {
		mThumbWidth = w;
		mThumbHeight = h;
	}

	public void setList(ArrayList<ThumbInfo> al) {
		// The given list is stored as is, not copied; after changing it, callers must refresh the
		// adapter.
		this.al = al;
	}

	public ArrayList<ThumbInfo> getList() {
		return al;
	}

	/**
	 * Holds the holder from the latest getView call only; each view keeps its own holder in its
	 * tag.
	 */
	ViewHolder viewHodler;

	@Override
	public int getCount() {

		return al.size();
	}

	@Override
	public Object getItem(int position) {

		// Callers get null here and must use getList to reach the items.
		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		LayoutInflater layout = LayoutInflater.from(mContext);

		if (view == null) {
			viewHodler = new ViewHolder();

			view = layout.inflate(R.layout.a_thumb, null);

			viewHodler.thumb_image = (ImageView) view.findViewById(R.id.thumb_image);
			viewHodler.thumb_image.setBackgroundColor(Color.WHITE);
			viewHodler.thumb_check = (ImageView) view.findViewById(R.id.thumb_check);

			view.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) view.getTag();
		}

		Bitmap b = null;
		// A path is decoded only when its cache entry is missing or null, so a failed decode is
		// retried on the next call.
		if (mHashMap.get(al.get(position).path) == null) {
			// A path without a file separator is taken as a file name in the app's assets;
			// anything else is read from the file system.
			if (!al.get(position).path.contains(File.separator)) {
				b = ImageUtil.getImageFromAssetsFile(mContext, al.get(position).path, options);
			} else {
				b = BitmapFactory.decodeFile(al.get(position).path, options);
			}

			// When both sizes are set, the bitmap is scaled 10 pixels smaller each way, so 120x160
			// gives 110x150; otherwise getScaleImgBySize gets 0 and 0.
			if (mThumbWidth != 0 && mThumbHeight != 0) {
				b = ImageUtil.getScaleImgBySize(b, mThumbWidth - 10, mThumbHeight - 10);
			} else {
				b = ImageUtil.getScaleImgBySize(b, 0, 0);
			}

			mHashMap.put(al.get(position).path, b);
		} else {
			b = mHashMap.get(al.get(position).path);
		}

		viewHodler.thumb_image.setImageBitmap(b);

		// The check mark follows each item's isSelect flag, so changing a selection means editing
		// its ThumbInfo and refreshing the adapter.
		if (al.get(position).isSelect) {
			viewHodler.thumb_check.setVisibility(View.VISIBLE);
		} else {
			viewHodler.thumb_check.setVisibility(View.GONE);
		}

		return view;
	}

	class ViewHolder {
		ImageView thumb_image = null;
		ImageView thumb_check = null;
	}

	public static class ThumbInfo {
		public String path = "";
		public boolean isSelect = false;

		/**
		 * Copies the path and selection from the bean when constructed, so later changes to the
		 * bean are not seen.
		 */
		public ThumbInfo(FrameThumbInfoBean thumbInfo) {
			path = thumbInfo.getPath();
			isSelect = thumbInfo.isSelect();
		}
	}
}
