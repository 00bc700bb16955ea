/*
 * Feeds an array of drawable resource IDs to a Gallery, one full-cell image per entry, cropped to
 * fill. setList must be called first: until then, getCount reports zero.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public class UserGuideAdapter extends BaseAdapter {
	
	private Context context = null;
	private Integer[] pathList = null;
	
	public UserGuideAdapter(Context context){
		this.context = context;
	}
	
	public void setList(Integer[] pathList){
		this.pathList = pathList;
	}

	@Override
	public int getCount() {
		// A null array counts as zero items.
		return pathList!=null?pathList.length:0;
	}
	
	@Override
	public Object getItem(int position) {
		return pathList[position];
	}
	
	@Override
	public long getItemId(int position) {
		// For any position below the array length, this equals the position itself.
		return position % pathList.length;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img = null;
		if(convertView == null){
			img = new ImageView(context);
			convertView = img;
			// The tag holds the ImageView itself, so recycled cells return the same view.
			convertView.setTag(img);
		}else{
			img = (ImageView)convertView.getTag();
		}
		// Each image fills its gallery cell.
		Gallery.LayoutParams lp = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT);
		img.setLayoutParams(lp);
		img.setImageResource(pathList[position]);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return convertView;
	}
}
