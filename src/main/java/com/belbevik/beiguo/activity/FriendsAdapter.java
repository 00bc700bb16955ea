/*
 * Binds UserInfoBean entries to list rows that show a username, a follow button and an avatar.
 * Each bind reuses the row's ViewHolder from the view tag and picks the button background from
 * isFocus. A click on the button starts a GuanzhuThread for that user, and an avatar loader thread
 * starts on every bind. getItemById lets the activity find a row by uid, change it and call
 * notifyDataSetChanged.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.data.GuanzhuThread;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.MyThread;

import java.util.ArrayList;

public class FriendsAdapter extends BaseAdapter {

	Context mContext = null;
	public ArrayList<UserInfoBean> mList = new ArrayList<UserInfoBean>();
	/**
	 * Shared by all getView calls; it is valid only for the row being bound in the current call.
	 */
	ViewHolder viewHolder = null;

	public FriendsAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The adapter keeps its own list object and copies the given elements into it, so later
	 * changes to the caller's list are not seen.
	 */
	public void setList(ArrayList<UserInfoBean> list) {
		if (mList != null) {
			mList.clear();
		}
		mList.addAll(list);
	}

	public ArrayList<UserInfoBean> getList() {
		return mList;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public UserInfoBean getItem(int position) {

		return mList.get(position);
	}

	/**
	 * Linear scan that returns the first entry with a matching uid. An id of 0 or less, or an
	 * empty list, returns null at once.
	 */
	public UserInfoBean getItemById(int id) {
		UserInfoBean item = null;
		if (id > 0 && mList != null && mList.size() > 0) {
			for (int i = 0; i < getCount(); i++) {
				item = getItem(i);
				if (item != null && item.getUid() == id) {
					return item;
				}
			}
		}
		return null;

	}

	@Override
	public long getItemId(int position) {

		// The position is used as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserInfoBean contactsItem;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.a_friends_item, null);
			viewHolder.mImageAvatar = (ImageView) convertView.findViewById(R.id.img_contacts_avatar);
			viewHolder.mTxtUsername = (TextView) convertView.findViewById(R.id.tv_contacts_username);
			viewHolder.btnGuanzhu = (Button) convertView.findViewById(R.id.btn_guanzhu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		contactsItem = mList.get(position);
		viewHolder.mTxtUsername.setText(contactsItem.getUsername());// 加载用户名

		// A true isFocus gets bt_unattention, and false gets bt_attention; a refresh after a
		// follow broadcast swaps the image.
		viewHolder.btnGuanzhu.setBackgroundResource(contactsItem.isFocus() ? R.drawable.bt_unattention : R.drawable.bt_attention);
		// A new listener is set on every bind. A recycled row then acts on the user it shows now,
		// through the captured final contactsItem.
		viewHolder.btnGuanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 关注用户
				new GuanzhuThread(mContext, contactsItem.getUid()).start();
			}
		});

		// 加载头像
		String url = mList.get(position).getAvatar();
		// A new loader thread starts each time a row is bound, recycled rows included. The image
		// view keeps its latest one, so a load still running for the user the row showed before
		// leaves the image alone.
		LoadBitmapThread thread = new LoadBitmapThread(url, 0, viewHolder.mImageAvatar);
		viewHolder.mImageAvatar.setTag(thread);
		thread.start();

		return convertView;
	}

	/**
	 * run fetches a thumbnail with width 0 and the THUMB flag, and its result is passed to
	 * complete. complete applies the bitmap only if the view's tag is still this thread.
	 */
	class LoadBitmapThread extends MyThread {

		ImageView imageView = null;
		float width = 0;
		String url;

		public LoadBitmapThread(String url, float screen_width, ImageView img) {
			this.url = url;
			this.imageView = img;
			this.width = screen_width;
		}

		@Override
		public void prepare() {

		}

		@Override
		public Object run() {
			return ImageUtil.getBitmapFromUrl(mContext, url, width, Globle.THUMB);
		}

		@Override
		public void complete(Object obj) {
			Bitmap b = (Bitmap) obj;
			// This is an identity check against the tag set in getView. An older loader for a
			// recycled view fails it and is dropped.
			if (imageView.getTag() == this) {
				imageView.setImageBitmap(b);
			}
		}

	}

	class ViewHolder {
		ImageView mImageAvatar;
		TextView mTxtUsername;
		Button btnGuanzhu;
	}

}
