/*
 * Backs a Gallery whose items are image-path strings, producing one full-preview-sized ImageView
 * per item. A name without a path separator is loaded from the app's assets, and anything else is
 * decoded as a file path, both with the shared options. Decoded bitmaps are cached by string in
 * mHsahBitmap, and this class never removes them.
 */
package com.belbevik.beiguo.camera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.belbevik.beiguo.camera.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class OriginalGalleryAdapter extends BaseAdapter {
	Context mContext =null;
	private ArrayList<String> list = new ArrayList<String>();
	int width=0;
	int height=0;
	/**
	 * Cache keyed by the list string. A decode that returned null is stored as null, and the get
	 * check treats it as absent, so that item is decoded again next time.
	 */
	public HashMap<String,Bitmap> mHsahBitmap = new HashMap<String,Bitmap>();
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	public OriginalGalleryAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		options.inPreferredConfig = Bitmap.Config.RGB_565;//采用565，减少内存
		options.inPurgeable = true;//与inInputShareable一起才起作用
		options.inInputShareable = true;
	}

	public void setSize(int width,int height){
		this.height=height;
		this.width=width;
	}
	
	public void setList(ArrayList<String> list) {
		// Replaces the list reference without clearing the bitmap cache; entries for strings no
		// longer listed stay in the map.
		this.list = list;
	}

	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a fresh ImageView on every call without using convertView; only the bitmaps are
		// reused.
		ImageView img=new ImageView(mContext);
		Bitmap b;
		if(mHsahBitmap.get(list.get(position))!=null){
			b=mHsahBitmap.get(list.get(position));
		} else {
			if(!list.get(position).contains(File.separator)) {
				b= ImageUtil.getImageFromAssetsFile(mContext, list.get(position),options);
			}else{
				b=BitmapFactory.decodeFile(list.get(position),options);
			}
			mHsahBitmap.put(list.get(position), b);
		}
		img.setTag(list.get(position));
		img.setBackgroundDrawable(new BitmapDrawable(b));
		// Every item takes the camera preview's static size, so items are zero-sized until that
		// size has been set.
		Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(MyCameraActivity.gSurfaceViewWidth,MyCameraActivity.gSurfaceViewHeight);
		img.setLayoutParams(layoutParams);
		return img;
	}
}
