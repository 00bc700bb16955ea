/*
 * Supplies the rows of a short list from a FaXianItem: each row shows an icon decoded from a
 * resource id and a title, and only row 0 shows the messageNum tip. setData and setMessageNum only
 * store their value, and rows pick it up on the next getView.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.view.FaXianView.FaXianItem;

public class FaXianAdapter extends BaseAdapter
{
	Context mContext = null;
	FaXianItem mItemData = new FaXianItem();
	int messageNum = 0;
	ViewHolder viewHodler = null;
	
	class ViewHolder
	{
		public RelativeLayout relativeFaXianItem = null;
		public ImageView imageFaXianIcon = null;
		public TextView txtFaXianTitle = null;
		public TextView txtFaXianTip = null;
	}
	
	public FaXianAdapter(Context context)
	{
		mContext = context;
	}

	public void setData(FaXianItem data)
	{
		mItemData = data;
	}
	
	public void setMessageNum(int messageNum)
	{
		this.messageNum = messageNum;
	}
	
	@Override
	public int getCount()
	{
		// The row count comes from the title list, so the image-resource list needs at least as
		// many entries or getView throws for the extra rows.
		return mItemData.getmTitle().size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent)
	{
		if(view == null)
		{
			viewHodler = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.a_faxian_item, null);
			viewHodler.relativeFaXianItem = (RelativeLayout)view.findViewById(R.id.relative_faxian_);
			viewHodler.imageFaXianIcon = (ImageView)view.findViewById(R.id.img_faxian_icon);
			viewHodler.txtFaXianTitle = (TextView)view.findViewById(R.id.tv_faxian_title);
			viewHodler.txtFaXianTip = (TextView)view.findViewById(R.id.tv_faxian_message_num_tip);
			view.setTag(viewHodler);
		}
		else
		{
			viewHodler = (ViewHolder)view.getTag();
		}
		
		// Set on both branches because a recycled view may come from row 0 with the tip still
		// visible.
		if(position == 0)
		{
			viewHodler.txtFaXianTip.setVisibility(View.VISIBLE);
			viewHodler.txtFaXianTip.setText(messageNum+"");
		}
		else
		{
			viewHodler.txtFaXianTip.setVisibility(View.GONE);
		}
		
		// Decoded from the resource on every bind; no bitmap is kept between calls.
		Bitmap b = BitmapFactory.decodeResource(mContext.getResources(), mItemData.getmImageRes().get(position));
		viewHodler.imageFaXianIcon.setImageBitmap(b);
		viewHodler.txtFaXianTitle.setText(mItemData.getmTitle().get(position));
		
		return view;
	}
}
