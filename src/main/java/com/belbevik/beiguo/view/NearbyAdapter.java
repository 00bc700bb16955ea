/*
 * Binds UserInfoBean entries into user rows, deriving each display value in getView from the bean:
 * gender from the sex code, age from the birthday, a baby status from babyinfo and the baby's
 * birthday, the latest activity's text and icon, and the distance in kilometres. setList replaces
 * the backing list, addList appends to it, and the caller triggers the redraw. Recycled rows reset
 * every field that a user might lack, namely gender visibility, the status text and the activity
 * block, so nothing from a previous user is left showing.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DateTime;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class NearbyAdapter extends BaseAdapter {

	Context mContext = null;
	/**
	 * Never null: it starts empty and setList accepts only non-null lists.
	 */
	ArrayList<UserInfoBean> mList = new ArrayList<UserInfoBean>();
	
	ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.showStubImage(R.drawable.pic_dongtai_avatat)
	.showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
	.showImageOnFail(R.drawable.pic_dongtai_avatat)
	.cacheInMemory()
	.cacheOnDisc()
	.build();
	
	public NearbyAdapter(Context context){
		mContext = context;
	}
	
	/**
	 * Shares the caller's list object instead of copying it.
	 */
	public void setList(ArrayList<UserInfoBean> list) {
		if (list != null) {
			mList = list;
		}
	}

	/**
	 * Appends in place; null input is ignored.
	 */
	public void addList(ArrayList<UserInfoBean> list) {
		if (mList != null && list != null) {
			mList.addAll(list);
		}
	}
	
	public ArrayList<UserInfoBean> getList() {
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
	 * Holder of the row being bound in the current getView call.
	 */
	ViewHolder viewHolder = null;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.a_user_item, null);
			viewHolder.imgAvatar = (ImageView) convertView.findViewById(R.id.img_avatar);
			viewHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.txtGender = (TextView) convertView.findViewById(R.id.txt_gender);
			viewHolder.txtAge = (TextView) convertView.findViewById(R.id.txt_age);
			viewHolder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
			viewHolder.layoutDongtai = (LinearLayout) convertView.findViewById(R.id.layout_dongtai);
			viewHolder.imgType = (ImageView) convertView.findViewById(R.id.img_type);
			viewHolder.txtDongtai = (TextView) convertView.findViewById(R.id.txt_dongtai);
			viewHolder.txtDistance = (TextView) convertView.findViewById(R.id.txt_distance);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		UserInfoBean userInfoBean = mList.get(position);
		viewHolder.txtName.setText(userInfoBean.getUsername());
		// Writes 0 back into the bean, so later reads of any code above 2 see 0. Only 1 and 2 show
		// a gender label, and 0 or negative codes hide it.
		if(userInfoBean.getSex()>2)
			userInfoBean.setSex(0);
		int sex = userInfoBean.getSex();
		if(sex==1||sex==2){
			// sex indexes gender_array directly, so entry 0 is never shown here.
			viewHolder.txtGender.setText(mContext.getResources().getStringArray(R.array.gender_array)[sex]);
			viewHolder.txtGender.setVisibility(View.VISIBLE);
		}else{
			viewHolder.txtGender.setVisibility(View.GONE);
		}
		int age = DateTime.getAgeSimple(userInfoBean.getBirthday());
		viewHolder.txtAge.setText(age+"岁");
		String status = "";
		// babyinfo 1 to 3 indexes babyinfo_array directly. Other values leave status empty, which
		// clears a recycled row's text.
		if(userInfoBean.getBabyinfo()>=1&&userInfoBean.getBabyinfo()<=3){
			status = mContext.getResources().getStringArray(R.array.babyinfo_array)[userInfoBean.getBabyinfo()];
			// Elements 0, 1 and 2 are used as years, months and days, and the largest non-zero one
			// wins. For example, {0, 5, 12} gives "宝宝5个月了", while all zeros keep the plain
			// babyinfo_array label.
			int[] babyAge = DateTime.getAge(userInfoBean.getBabybirthday());
			String sBabyAge = "";
			if(babyAge[0]>0){
				sBabyAge = babyAge[0]+"岁";
			}
			else if(babyAge[1]>0){
				sBabyAge = babyAge[1]+"个月";
			}
			else if(babyAge[2]>0){
				sBabyAge = babyAge[2]+"天";
			}
			if(!TextUtils.isEmpty(sBabyAge))
				status = "宝宝" + sBabyAge + "了";
		}
		viewHolder.txtStatus.setText(status);
		//动态
		DongTaiItem.DataInfo dataInfo = userInfoBean.getLastaction();
		// Hidden first, so a user without a last action shows no activity block.
		viewHolder.layoutDongtai.setVisibility(View.GONE);
		if(dataInfo!=null){
			String content = "";
			// Title is preferred over message, and the default string is used only when both are
			// empty.
			if(!TextUtils.isEmpty(dataInfo.getTitle())){
				content = dataInfo.getTitle();
			}else if(!TextUtils.isEmpty(dataInfo.getMessage())){
				content = dataInfo.getMessage();
			}
			ArrayList<DongTaiItem.ImageInfo> imglist = dataInfo.getImgs();
			// With images the row gets the camera icon and the zhaopian default text; without them
			// it gets the writer icon and the riji default text.
			if(imglist!=null&&imglist.size()>0){
				viewHolder.imgType.setImageResource(R.drawable.bt_x_camera_a);
				viewHolder.txtDongtai.setText(TextUtils.isEmpty(content)?mContext.getString(R.string.user_publish_zhaopian_default):content);
				viewHolder.layoutDongtai.setVisibility(View.VISIBLE);
			}
			else{
				viewHolder.imgType.setImageResource(R.drawable.bt_writer_a);
				viewHolder.txtDongtai.setText(TextUtils.isEmpty(content)?mContext.getString(R.string.user_publish_riji_default):content);
				viewHolder.layoutDongtai.setVisibility(View.VISIBLE);
			}
		}
		viewHolder.txtDistance.setVisibility(View.VISIBLE);
		// Two decimals, so a distance of 1.234 shows as "1.23km".
		viewHolder.txtDistance.setText(String.format("%.2fkm", userInfoBean.getDistance()));
		String avatarUrl = userInfoBean.getAvatar();
		// The same placeholder drawable covers loading, empty and failed avatar URLs.
		imageLoader.displayImage(avatarUrl, viewHolder.imgAvatar, imageOptions);
		return convertView;
	}

	/**
	 * Cached child views of one inflated user row, stored as that row's tag.
	 */
	class ViewHolder{

		ImageView imgAvatar;
		TextView txtName;
		TextView txtGender;
		TextView txtDistance;
		TextView txtAge;
		TextView txtStatus;
		LinearLayout layoutDongtai;
		ImageView imgType;
		TextView txtDongtai;
	}
}
