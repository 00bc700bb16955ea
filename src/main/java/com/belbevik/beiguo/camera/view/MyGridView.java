/*
 * Shows a two-column grid of template previews, each cell being an image plus a selection flag.
 * setDataList stores the list and installs a new adapter, so it must be called before the grid
 * shows anything. For each cell, getView looks up the preview in the static HM_TEMPLATE cache by
 * its asset path. On a hit it shows the cached bitmap at once. On a miss it hides the image and
 * starts a LoadBitmapThread, which reads the asset, scales it to the column width and stores it in
 * the cache.
 */
package com.belbevik.beiguo.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.activity.TemplateSelectActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.util.MyThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MyGridView extends GridView{

	Context mContext;
	ArrayList<NativeTplBean> mTemplateList;
	TemplateAdapter mAdapter;
	
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		AbsListView.LayoutParams lp=new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		setLayoutParams(lp);
		// Each column is half the screen less 10 px, so with the 10 px horizontal spacing two
		// columns fit. For example, a 720 px screen gives 350 + 10 + 350 = 710.
		setColumnWidth(Globle.gScreenWidth/2-10);
	    setVerticalSpacing(10);//设置间距
	    setHorizontalSpacing(10);
	    setNumColumns(2);
	}

	public void setDataList(ArrayList<NativeTplBean> list){
		mTemplateList=list;
		mAdapter=new TemplateAdapter();
		setAdapter(mAdapter);
	}
	
	public ArrayList<NativeTplBean> getList(){
		return mTemplateList;
	}

	/**
	 * This cache is static, so it is shared by every grid and adapter and outlives setDataList. It
	 * is keyed by the asset path built in getView, and nothing in this file removes entries.
	 */
	public static HashMap<String,Bitmap> HM_TEMPLATE=new HashMap<String, Bitmap>();
	
	public class TemplateAdapter extends BaseAdapter{

		public TemplateAdapter(){
			// The field initializer for options runs before this constructor body, so options is
			// already non-null here.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inPurgeable = true;
			options.inInputShareable = true;
		}
		
		/**
		 * These are the decode options shared by every load this adapter starts. RGB_565 uses 2
		 * bytes per pixel instead of 4.
		 */
		BitmapFactory.Options options = new BitmapFactory.Options();

		@Override
		public int getCount() {
			// This needs the list given to setDataList to be non-null; a null list throws here.
			return mTemplateList.size();
		}

		@Override
		public Object getItem(int position) {
			// This returns the position, not the bean; callers that want the bean use
			// getList().get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * This holder is a field reassigned on every getView call, not one holder per cell; each
		 * cell's own holder lives in its tag.
		 */
		ViewHolder viewHolder=null;
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if(convertView==null){
				viewHolder=new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.a_select_template, null);
				viewHolder.mImageSelect=(ImageView) convertView.findViewById(R.id.img_select_template);
				viewHolder.mImageFlag=(ImageView) convertView.findViewById(R.id.img_select_flag);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
				
			 NativeTplBean ntb=mTemplateList.get(position);
			
			// The test is by reference (==), so an equal but distinct bean instance does not show
			// the flag.
			if(TemplateSelectActivity.gCurrSelectedTemplate==ntb){
				viewHolder.mImageFlag.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mImageFlag.setVisibility(View.GONE);
			}
			
			 // The key and asset path is typeid/preview.png; for example, typeid "3" and preview
			 // "a" give "3/a.png" with the '/' separator.
			 String filename=ntb.getTypeid()+File.separator+ntb.getPreview()+".png";
			 
			 // The tag records which bean this image is now bound to, so that complete can tell
			 // whether the cell was recycled meanwhile.
			 viewHolder.mImageSelect.setTag(ntb);
			 
			 Bitmap b=HM_TEMPLATE.get(filename);
			 
			 // The image stays hidden until a load fills it. If a cell is rebound before its load
			 // finishes, the same key can be loaded twice; the later put simply overwrites the
			 // earlier one.
			 if(b==null){
				 viewHolder.mImageSelect.setVisibility(View.GONE);
				 new LoadBitmapThread(filename,viewHolder.mImageSelect).start();
			 }else{
				 viewHolder.mImageSelect.setVisibility(View.VISIBLE);
				 viewHolder.mImageSelect.setImageBitmap(b);
			 }
			 
			 return convertView;
		}
		
		
	public class ViewHolder{
		public ImageView mImageSelect=null;
		public ImageView mImageFlag=null;
	}

		
		
		class LoadBitmapThread extends MyThread{

			 String name="";
			 ImageView image;
			
			 public LoadBitmapThread(String name,ImageView image){
				 this.name=name;
				 this.image=image;
			 }
			 
			@Override
			public void prepare() {
			}

			@Override
			public Object run() {
				Bitmap b=ImageUtil.getImageFromAssetsFile(mContext,name,options);
				// The scale target is the same width as the column set in the constructor.
				return ImageUtil.getScaleImgByWidth(b, Globle.gScreenWidth/2-10);
			}

			@Override
			public void complete(Object obj) {
				Bitmap b=(Bitmap) obj;
				// A cell rebound to another template meanwhile keeps that template's picture.
				NativeTplBean ntb=(NativeTplBean) image.getTag();
				if(name.equals(ntb.getTypeid()+File.separator+ntb.getPreview()+".png")){
					image.setVisibility(View.VISIBLE);
					image.setImageBitmap(b);
				}
				// The bitmap is cached even when the cell has moved on, so the next getView for
				// this template hits the cache.
				HM_TEMPLATE.put(name, b);
			}
		}
	}
}
