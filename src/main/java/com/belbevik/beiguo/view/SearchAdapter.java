/*
 * Binds a list of user records to rows of a list view, one inflated a_user_item row per user, and
 * reuses row views through a ViewHolder kept in each view's tag. Callers supply the users with
 * setList or addList and the highlight term with setKeywords; getView reads both on every bind, so
 * a change shows on the next redraw. The constructor loads the logged-in user from serialized
 * storage and, when hosted by UserInfoActivity, takes the profile that page shows. getView
 * compares those two users with each row to decide whether the follow button appears, and a tap on
 * it starts a GuanzhuThread for that row's uid.
 */
package com.belbevik.beiguo.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.UserInfoActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.GuanzhuThread;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DateTime;
import com.belbevik.beiguo.util.MyHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter{
	
	private static String TAG="SearchAdapter";
	
	Context mContext=null;
	ArrayList<UserInfoBean> mList=new ArrayList<UserInfoBean>();
	String keywords;
	
	UserInfoBean currentUser;//登录用户
	UserInfoBean showingUser;//本页面信息指定显示的用户
	
	MyHttpClient httpClient=new MyHttpClient();
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The default avatar appears while an image loads, when the URL is empty and when loading
	 * fails. Loaded images are cached in memory and on disk.
	 */
	DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .imageScaleType(ImageScaleType.NONE)
    .showStubImage(R.drawable.pic_dongtai_avatat)
    .showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
    .showImageOnFail(R.drawable.pic_dongtai_avatat)
    .cacheInMemory()
    .cacheOnDisc()
    .build();
	
	public SearchAdapter(Context context){
		this.mContext=context;
		this.currentUser=(UserInfoBean)Globle.readSerializeData(context, Globle.USER_INFO_SERIALIZE);
		// For any other host, showingUser stays null, so the first branch of the follow-button
		// check in getView never applies.
		if(context instanceof UserInfoActivity){
			UserInfoActivity userActivity=(UserInfoActivity)context;
			if(userActivity!=null){
				this.showingUser=userActivity.userInfo;
			}
		}
	}
	
	/**
	 * A null list is ignored and the current list is kept. The given list is held by reference, so
	 * the caller's later changes to it show up here.
	 */
	public void setList(ArrayList<UserInfoBean> list){
		if(list!=null){mList=list;}
	}
	
	/**
	 * Appends to the held list, which may be the same object a caller passed to setList.
	 */
	public void addList(ArrayList<UserInfoBean> list){
		if(mList!=null&&list!=null){mList.addAll(list);}
	}
	
	/**
	 * Returns the live backing list, not a copy.
	 */
	public ArrayList<UserInfoBean> getList(){
		return mList;
	}
	
	public void setKeywords(String _key){
		this.keywords=_key;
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
	 * Linear scan that returns the first row whose uid matches. It returns null when uid is zero
	 * or negative, when the list is empty, or when nothing matches.
	 */
	public UserInfoBean getItemById(int uid) {
		// 查找相应ID
		if (uid > 0 && mList != null && mList.size() > 0) {
			// 循环寻找ID
			for (int i = 0; i < getCount(); i++) {
				UserInfoBean item = this.getItem(i);
				if (item != null && item.getUid() == uid){
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// Inflates and looks up the child views once per new row. Recycled rows take their holder
		// from the tag instead.
		if (convertView == null) {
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
			viewHolder.btnGuanzhu = (Button) convertView.findViewById(R.id.btn_guanzhu);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 从数据源中获取数据
		final UserInfoBean contactsItem = mList.get(position);

		// 设置用户昵称
		viewHolder.txtName.setText(contactsItem.getUsername());
		// With no keywords, the whole name is orange. Otherwise the name turns black and only the
		// match turns orange: for name "lily" and keywords "li", characters 0 to 2 are orange.
		if(TextUtils.isEmpty(keywords)){
			viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.orange));
		}else{
			viewHolder.txtName.setTextColor(mContext.getResources().getColor(R.color.black));
			highlight(viewHolder.txtName, keywords,mContext.getResources().getColor(R.color.orange));
		}

		// 设置用户性别
		if (contactsItem.getSex() > 2) {
			contactsItem.setSex(0);// 保密
		}
		int gender = contactsItem.getSex();
		// Only 1 and 2 index gender_array. Zero and negative values hide the gender view.
		if (gender == 1 || gender == 2) {
			viewHolder.txtGender.setText(mContext.getResources().getStringArray(
					R.array.gender_array)[gender]);
			viewHolder.txtGender.setVisibility(View.VISIBLE);
		} else {
			viewHolder.txtGender.setVisibility(View.GONE);
		}

		// 设置用户年龄
		int age = DateTime.getAgeSimple(contactsItem.getBirthday());
		viewHolder.txtAge.setText(age + "岁");

		// 设置用户状态
		String babyInfo = "";
		// Only babyinfo values 1 to 3 select a label from babyinfo_array. Any other value leaves
		// the status text empty.
		if (contactsItem.getBabyinfo() < 1 || contactsItem.getBabyinfo() > 3) {// 保密
		} else {
			babyInfo = mContext.getResources().getStringArray(R.array.babyinfo_array)[contactsItem
					.getBabyinfo()];
			int[] babyAge = DateTime.getAge(contactsItem.getBabybirthday());
			String sBabyAge = "";
			// Shows the first nonzero of the three age fields, with the year, month or day suffix.
			// For example, {0, 5, 12} gives "5个月".
			if (babyAge[0] > 0) {
				sBabyAge = babyAge[0] + "岁";
			} else if (babyAge[1] > 0) {
				sBabyAge = babyAge[1] + "个月";
			} else if (babyAge[2] > 0) {
				sBabyAge = babyAge[2] + "天";
			}
			if (!TextUtils.isEmpty(sBabyAge)) {
				// A nonempty baby age replaces the babyinfo label entirely. If all three fields
				// are zero, the label is kept.
				babyInfo = "宝宝" + sBabyAge + "了";
			}
		}
		viewHolder.txtStatus.setText(babyInfo);

		// 设置最近动态
		DongTaiItem.DataInfo lastAction = contactsItem.getLastaction();
		// Hidden first so that a recycled row never keeps the previous user's last action.
		viewHolder.layoutDongtai.setVisibility(View.GONE);
		if (lastAction != null) {
			String text = "";
			// The title is preferred over the message. If both are empty, a default text chosen by
			// whether the action has images is shown.
			if (!TextUtils.isEmpty(lastAction.getTitle())) {
				text = lastAction.getTitle();
			} else if (!TextUtils.isEmpty(lastAction.getMessage())) {
				text = lastAction.getMessage();
			}
			ArrayList<DongTaiItem.ImageInfo> imgs = lastAction.getImgs();
			if (imgs != null && imgs.size() > 0) {// 该动态中有图片
				viewHolder.imgType.setImageResource(R.drawable.bt_x_camera_a);
				viewHolder.txtDongtai
						.setText(TextUtils.isEmpty(text) ? mContext
								.getString(R.string.user_publish_zhaopian_default)
								: text);
				viewHolder.layoutDongtai.setVisibility(View.VISIBLE);
			} else {//无图片
				viewHolder.imgType.setImageResource(R.drawable.bt_writer_a);
				viewHolder.txtDongtai
						.setText(TextUtils.isEmpty(text) ? mContext
								.getString(R.string.user_publish_riji_default)
								: text);
				viewHolder.layoutDongtai.setVisibility(View.VISIBLE);
			}
		} 

		// 设置是否关注
		if (currentUser != null && showingUser != null
				&& !TextUtils.equals(currentUser.getUsername(),
						showingUser.getUsername()))//其他用户的页面
		{viewHolder.btnGuanzhu.setVisibility(View.GONE);}// 不显示本按钮
		else if(currentUser != null && contactsItem != null && TextUtils.equals(currentUser.getUsername(), contactsItem.getUsername())){
			viewHolder.btnGuanzhu.setVisibility(View.GONE);// 不显示本按钮
		}else {
			// Shown only when no other user's profile is in view and the row is not the logged-in
			// user. No profile is in view when the host is not UserInfoActivity, when no logged-in
			// user was read, or when the shown profile is the logged-in user's.
			viewHolder.btnGuanzhu.setVisibility(View.VISIBLE);// 显示本按钮
		}
		// 设置关注状态
		if (contactsItem.isFocus() && contactsItem.isInfocus()) {// 双方互相关注
			viewHolder.btnGuanzhu
					.setBackgroundResource(R.drawable.bt_attention_eachother);
		} else if (contactsItem.isFocus()) {
			viewHolder.btnGuanzhu.setBackgroundResource(R.drawable.bt_unattention);
		} else {
			// isInfocus alone, without isFocus, still gets the plain follow background.
			viewHolder.btnGuanzhu.setBackgroundResource(R.drawable.bt_attention);
		}

		String avatarUrl = contactsItem.getAvatar();
		imageLoader.displayImage(avatarUrl,viewHolder.imgAvatar,imageOptions);
		
		// 设置关注按钮的点击事件
		viewHolder.btnGuanzhu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The listener is set again on every bind, so a recycled button acts on this row's
				// uid. Each tap starts a new thread.
				new GuanzhuThread(mContext,contactsItem.getUid()).start();
			}
		});

		return convertView;
	}
	
	/**
	 * Works on the text already set in the view and colors only the first case-sensitive
	 * occurrence. If the keywords are absent, the text is left unchanged.
	 */
	private void highlight(TextView textview,String keywords,int color){
		String source=textview.getText().toString();
		if(!TextUtils.isEmpty(source)&&!TextUtils.isEmpty(keywords)){
			if(source.contains(keywords)){
				int index=source.indexOf(keywords);
				int end=index+keywords.length();
				SpannableStringBuilder style = new SpannableStringBuilder(source);  
				style.setSpan(new ForegroundColorSpan(color),index,end,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE); 
				textview.setText(style);  
			}
		}
	}

	/**
	 * Holds the child views of one row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView imgAvatar;// 头像
		TextView txtName;// 名字
		TextView txtGender;// 性别
		TextView txtAge;// 年龄
		TextView txtStatus;// 用户状态
		LinearLayout layoutDongtai;// 动态容器
		ImageView imgType;// 动态类型（日记、照片）
		TextView txtDongtai;// 动态具体内容
		Button btnGuanzhu;// 关注按钮
	}

}
