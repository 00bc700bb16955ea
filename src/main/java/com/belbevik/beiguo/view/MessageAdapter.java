/*
 * Binds MessageItem entries into rows that show an avatar, a username, a content line chosen by
 * the message's action type and, for some types, a thumbnail of the first attached image. Images
 * go through the shared ImageLoader with placeholder drawables and memory and disk caching.
 * setList replaces the backing list and addList appends to it; neither notifies the view, so the
 * caller must call notifyDataSetChanged. Inflated rows keep their ViewHolder in the view tag, so
 * recycled rows skip the findViewById lookups.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.MessageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

	Context context = null;
	/**
	 * Never null: it starts empty and setList ignores null.
	 */
	ArrayList<MessageItem> mList = new ArrayList<MessageItem>();

	ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * One drawable serves as stub, empty-URL and failure image, and ImageScaleType.NONE leaves the
	 * decoded size unscaled.
	 */
	DisplayImageOptions avatarOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.showStubImage(R.drawable.pic_dongtai_avatat)
	.showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
	.showImageOnFail(R.drawable.pic_dongtai_avatat)
	.cacheInMemory()
	.cacheOnDisc()
	.build();

	DisplayImageOptions photoOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.showStubImage(R.drawable.pic_dongtai_image_bg)
	.showImageForEmptyUri(R.drawable.pic_dongtai_image_bg)
	.showImageOnFail(R.drawable.pic_dongtai_image_bg)
	.cacheInMemory()
	.cacheOnDisc()
	.build();

	public MessageAdapter(Context context){
		this.context = context;
	}

	/**
	 * Keeps the caller's list object itself, so later changes to that list, including addList, are
	 * shared with the caller.
	 */
	public void setList(ArrayList<MessageItem> list) {
		if (list != null) {
			mList = list;
		}
	}

	/**
	 * Appends in place to the held list; a null argument is ignored.
	 */
	public void addList(ArrayList<MessageItem> list) {
		if (mList != null && list != null) {
			mList.addAll(list);
		}
	}

	public ArrayList<MessageItem> getList() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Holder of the row bound by the current getView call, reassigned on every call.
	 */
	ViewHolder viewHolder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder = new ViewHolder();
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.a_message_item, null);
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txtContent = (TextView) convertView.findViewById(R.id.txt_content);
			viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.img_photo);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		MessageItem messageItem = mList.get(position);
		viewHolder.txtName.setText(messageItem.getUsername());

		String content = "";
		boolean show = false;
		DongTaiItem.ImageInfo info = null;
		// Only the first image is used. show is true when at least one image exists.
		if(messageItem.getDataimgs()!=null&&messageItem.getDataimgs().size()>0){
			show = true;
			info = messageItem.getDataimgs().get(0);
		}
		
		// Hidden unless the action below shows a photo, so a recycled row keeps none of its old one.
		viewHolder.imgPhoto.setVisibility(View.GONE);
		// 101 uses a fixed string and shows no photo. 117 and 121 use the photo string and show
		// the first image when one exists, or else format their riji string with the title. Any
		// other type leaves the content empty. For example, type 121 with two images shows
		// msg_zan_zhaopian and the first image's thumb.
		switch (messageItem.getActiontype()) {
		case 101:
			content = context.getString(R.string.msg_guanzhu);
			break;
		case 117:
			if(show){
				content = context.getString(R.string.msg_pinglun_zhaopian);
				viewHolder.imgPhoto.setVisibility(View.VISIBLE);
			}else{
				content = String.format(context.getString(R.string.msg_pinglun_riji),messageItem.getTitle());
				viewHolder.imgPhoto.setVisibility(View.GONE);
			}
			break;
		case 121:
			if(show){
				content = context.getString(R.string.msg_zan_zhaopian);
				viewHolder.imgPhoto.setVisibility(View.VISIBLE);
			}else{
				content = String.format(context.getString(R.string.msg_zan_riji),messageItem.getTitle());
				viewHolder.imgPhoto.setVisibility(View.GONE);
			}
			break;
		}

		viewHolder.txtContent.setText(content);
		// The avatar loads on every bind, and its placeholder covers empty and failed URLs.
		imageLoader.displayImage(messageItem.getAvatar(), viewHolder.imgAvatar, avatarOptions);
		// No thumbnail load is started when the message has no image or the row shows none.
		if(info!=null && viewHolder.imgPhoto.getVisibility() == View.VISIBLE){
			imageLoader.displayImage(info.getThumb(), viewHolder.imgPhoto, photoOptions);
		}

		return convertView;
	}

	/**
	 * Cached child views of one inflated row, stored as that row's tag.
	 */
	class ViewHolder{

		ImageView imgAvatar;
		ImageView imgPhoto;
		TextView txtName;
		TextView txtContent;

	}
}
