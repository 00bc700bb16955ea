/*
 * Loads the saved user, shows each field, and turns a tap on a row into a dialog, date picker,
 * text editor or photo flow. Text and choice edits go through saveInfo, which posts one key/value
 * pair and hands the reply to mHandlerChange. The avatar goes from camera or gallery to the system
 * cropper, then saveAvatar and UploadAvatarThread. Both result paths share mUserInfo and
 * mProgress: on success they update mUserInfo, write it back to USER_INFO_SERIALIZE and set the
 * activity result. fillInfo must run after initView, since it writes into the views that initView
 * finds.
 */
package com.belbevik.beiguo.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.CityList;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改个人资料：头像、昵称、性别、生日、所在地、状态以及宝宝信息。
 * 每改一项就提交一项（save_selfinfo / save_avatar），成功后更新本地保存的用户，
 * 并把 uid 放在 "update_uid" 里返回给 UserInfoActivity 以刷新资料。
 */
public class UserInfoChangeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 没有拍照
	 */
	private final static int	NONE			= 0;
	/**
	 * 相机Activity的requestCode
	 */
	private final static int	CAMERA_CODE		= 1;
	/**
	 * 图库Activity的requestCode
	 */
	private final static int	GALLERY_CODE	= 2;
	/**
	 * 裁剪图片的requestCode
	 */
	private final static int	PHOTORESOULT	= 3;
	/**
	 * InfoEditActivity的requestCode；它以resultCode区分字段：昵称返回0，其它返回4
	 */
	private final static int	EDIT_CODE		= 4;

	/**
	 * InfoEditActivity 以这两个标题区分昵称和宝宝昵称，昵称的标题必须与它判断的一致
	 */
	private final static String	EDIT_NICKNAME	= "填写昵称";
	private final static String	EDIT_BABY_NAME	= "填写宝宝昵称";

	/**
	 * 状态可选的 babyinfo 值，与注册时的三种身份一致（RegisterActivity：1、2、4）
	 */
	private final static int[]	STATES			= { 1, 2, 4 };

	TopBarView					mTopBar			= null;
	RelativeLayout				mRelativeAvatar, mRelativeUsername, mRelativeSex, mRelativeBirthday,
								mRelativeCity, mRelativeState, mRelativeEdd, mRelativeBabyName, mRelativeBabyBirthday;
	ImageView					mImageAvatar	= null;
	TextView					mTxtNickname, mTxtSex, mTxtBirthday, mTxtCity, mTxtState, mTxtEdd,
								mTxtBabyName, mTxtBabyBirthday;

	/**
	 * The single in-memory copy of the user; every successful save changes it and writes it back
	 * to the same serialized file it was read from.
	 */
	UserInfoBean				mUserInfo		= null;
	/**
	 * Built in selectProvince and read again in selectCity's callback, so both dialogs use the
	 * same instance.
	 */
	CityList					cityList;
	/**
	 * Shown by saveInfo or UploadAvatarThread.prepare and cancelled by the matching result; only
	 * the latest dialog is held here.
	 */
	ProgressDialog				mProgress		= null;

	ImageLoader					imageLoader		= ImageLoader.getInstance();
	/**
	 * The same placeholder is used while loading, for an empty URL and on failure, so a user
	 * without an avatar still sees the default picture.
	 */
	DisplayImageOptions			imageOptions	= new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.NONE)
	.showStubImage(R.drawable.pic_dongtai_avatat)
	.showImageForEmptyUri(R.drawable.pic_dongtai_avatat)
	.showImageOnFail(R.drawable.pic_dongtai_avatat)
	.cacheInMemory()
	.cacheOnDisc()
	.build();

	/**
	 * which is the position in the choices array built in onClick: 0 is the camera, 1 the gallery,
	 * and any other value does nothing.
	 */
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent i;
			switch (which) {
			case 0:
				i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// startPhotoZoomCamera 读回同一个文件
				i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraPath())));
				startActivityForResult(i, CAMERA_CODE);
				break;
			case 1:
				i = new Intent(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				startActivityForResult(i, GALLERY_CODE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo_change);
		// 只有登录用户本人能打开本页（UserInfoActivity 已判断），所以这里一定有保存的用户
		mUserInfo = (UserInfoBean) Globle.readSerializeData(this, Globle.USER_INFO_SERIALIZE);
		initView();
		fillInfo();
	}

	private void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_change);
		mRelativeAvatar = (RelativeLayout) findViewById(R.id.relative_change_avatar);
		mRelativeUsername = (RelativeLayout) findViewById(R.id.relative_change_username);
		mRelativeSex = (RelativeLayout) findViewById(R.id.relative_change_sex);
		mRelativeBirthday = (RelativeLayout) findViewById(R.id.relative_change_birthday);
		mRelativeCity = (RelativeLayout) findViewById(R.id.relative_change_city);
		mRelativeState = (RelativeLayout) findViewById(R.id.relative_change_state);
		mRelativeEdd = (RelativeLayout) findViewById(R.id.relative_change_edd);
		mRelativeBabyName = (RelativeLayout) findViewById(R.id.relative_change_baby_name);
		mRelativeBabyBirthday = (RelativeLayout) findViewById(R.id.relative_change_baby_birthday);
		mImageAvatar = (ImageView) findViewById(R.id.img_change_avatar);
		mTxtNickname = (TextView) findViewById(R.id.tv_change_nickname);
		mTxtSex = (TextView) findViewById(R.id.tv_change_sex);
		mTxtBirthday = (TextView) findViewById(R.id.tv_change_birthday);
		mTxtCity = (TextView) findViewById(R.id.tv_change_city);
		mTxtState = (TextView) findViewById(R.id.tv_change_state);
		mTxtEdd = (TextView) findViewById(R.id.tv_change_edd);
		mTxtBabyName = (TextView) findViewById(R.id.tv_change_baby_name);
		mTxtBabyBirthday = (TextView) findViewById(R.id.tv_change_baby_birthday);

		mRelativeAvatar.setOnClickListener(this);
		mRelativeUsername.setOnClickListener(this);
		mRelativeSex.setOnClickListener(this);
		mRelativeBirthday.setOnClickListener(this);
		mRelativeCity.setOnClickListener(this);
		mRelativeState.setOnClickListener(this);
		mRelativeEdd.setOnClickListener(this);
		mRelativeBabyName.setOnClickListener(this);
		mRelativeBabyBirthday.setOnClickListener(this);

		mTopBar.setTitle("编辑资料");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 头像：拍照或从相册选择 */
		case R.id.relative_change_avatar:
			String[] choices = { getString(R.string.system_camera), getString(R.string.photo_gallery) };
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.choise_photo_tip))
					.setItems(choices, onselect).setCancelable(true).create().show();
			break;
		case R.id.relative_change_username:
			openEditor(EDIT_NICKNAME);
			break;
		case R.id.relative_change_sex:
			createSexDialog();
			break;
		case R.id.relative_change_birthday:
			// Each date row passes its server key and the stored time in milliseconds; openPicker
			// submits the picked date under that key.
			openPicker("birthday", mUserInfo.getBirthday());
			break;
		case R.id.relative_change_city:
			selectProvince();
			break;
		case R.id.relative_change_state:
			createStateDialog();
			break;
		case R.id.relative_change_edd:
			openPicker("edd", mUserInfo.getEdd());
			break;
		case R.id.relative_change_baby_name:
			openEditor(EDIT_BABY_NAME);
			break;
		case R.id.relative_change_baby_birthday:
			openPicker("babybirthday", mUserInfo.getBabybirthday());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editor results are handled before the NONE check, because the editor uses resultCode 0
		// for the nickname.
		if (requestCode == EDIT_CODE) {
			// 编辑页总会带回文字（返回键也会），所以resultCode为0也要处理
			if (data != null) {
				String info = data.getStringExtra("return_info");
				// Any resultCode other than 0, such as 4, is taken as the baby name.
				if (resultCode == 0) {
					saveText("username", info, mUserInfo.getUsername());
				} else {
					saveText("babyname", info, mUserInfo.getBabyname());
				}
			}
		} else if (resultCode != NONE) {
			// 相机把照片写进 EXTRA_OUTPUT 的文件，可能不返回 Intent
			if (requestCode == CAMERA_CODE) {
				// NONE is 0, the value of Activity.RESULT_CANCELED, so a cancelled camera, gallery
				// or crop reaches no branch. The camera case runs before the null check because
				// its photo is read from getCameraPath, not from data.
				startPhotoZoomCamera();
			}
			if (data == null) {
				return;
			}
			if (requestCode == GALLERY_CODE) {
				// The gallery puts the picked image's Uri in data, and it goes straight to the
				// cropper.
				startPhotoZoom(data.getData());
			}
			// 裁剪时 return-data 为 true，100x100 的图在 extras 的 "data" 里
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap bitmap = extras.getParcelable("data");
					// The cropped bitmap is shown at once and also written to avatar_temp.jpg,
					// whose path the upload thread sends; a failed upload only shows a toast.
					mImageAvatar.setImageBitmap(bitmap);
					new UploadAvatarThread(saveAvatar(bitmap)).start();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 把资料显示到界面上，并按状态显示宝宝信息：1 宝宝已出生显示宝宝昵称和生日，2 怀孕中显示预产期
	 */
	private void fillInfo() {
		mTxtNickname.setText(mUserInfo.getUsername());
		// 超出数组范围的值按“保密”显示，与 UserInfoActivity 一致
		int sex = mUserInfo.getSex() > 2 ? 0 : mUserInfo.getSex();
		mTxtSex.setText(getResources().getStringArray(R.array.gender_array)[sex]);
		mTxtBirthday.setText(MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfo.getBirthday()));
		mTxtCity.setText(mUserInfo.getCity());
		// The state uses the same clamp: 4 shows babyinfo_array[4] and 5 shows entry 0.
		int state = mUserInfo.getBabyinfo() > 4 ? 0 : mUserInfo.getBabyinfo();
		mTxtState.setText(getResources().getStringArray(R.array.babyinfo_array)[state]);
		mTxtEdd.setText(MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfo.getEdd()));
		mTxtBabyName.setText(mUserInfo.getBabyname());
		mTxtBabyBirthday.setText(MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfo.getBabybirthday()));

		// State 1 shows the baby name and birthday rows, state 2 shows the due-date row, and 0 or
		// 4 hides all three.
		mRelativeBabyName.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		mRelativeBabyBirthday.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
		mRelativeEdd.setVisibility(state == 2 ? View.VISIBLE : View.GONE);

		// Universal Image Loader loads the avatar URL asynchronously with the cached options
		// above.
		imageLoader.displayImage(mUserInfo.getAvatar(), mImageAvatar, imageOptions);
	}

	/**
	 * 把服务器返回的资料合并进本地用户；密码、推送id等只在本地的字段保持不变
	 */
	private void copyInfo(UserInfoBean data) {
		// Only these nine fields are copied; anything else in the server object is ignored.
		mUserInfo.setUsername(data.getUsername());
		mUserInfo.setSex(data.getSex());
		mUserInfo.setBirthday(data.getBirthday());
		mUserInfo.setCity(data.getCity());
		mUserInfo.setBabyinfo(data.getBabyinfo());
		mUserInfo.setEdd(data.getEdd());
		mUserInfo.setBabybirthday(data.getBabybirthday());
		mUserInfo.setBabyname(data.getBabyname());
		mUserInfo.setAvatar(data.getAvatar());
	}

	/**
	 * 保存成功后把 uid 交给 UserInfoActivity，它据此刷新资料
	 */
	private void setUpdateResult() {
		Intent intent = new Intent();
		intent.putExtra("update_uid", mUserInfo.getUid());
		setResult(RESULT_OK, intent);
	}

	private void openEditor(String flag) {
		Intent intent = new Intent(this, InfoEditActivity.class);
		// The flag is one of the two title constants, which InfoEditActivity compares against.
		intent.putExtra("edit_flag", flag);
		startActivityForResult(intent, EDIT_CODE);
	}

	/**
	 * 编辑页返回的文字：空的（没有输入就返回）或与原来相同的不提交
	 */
	private void saveText(String key, String info, String old) {
		// Both checks trim first. "  Lily " against an old name "Lily" sends nothing, and a blank
		// entry sends nothing.
		if (info == null || "".equals(info.trim()) || info.trim().equals(old)) {
			return;
		}
		saveInfo(key, info.trim());
	}

	/**
	 * 提交一项资料，服务器返回修改后的用户
	 */
	private void saveInfo(String key, String value) {
		// The dialog is indeterminate and cancelable; even if the user dismisses it,
		// mHandlerChange still cancels it and applies the reply.
		mProgress = ProgressDialog.show(this, "", "正在保存", true, true);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(key, value));
		// Each request carries one pair, and the reply reaches mHandlerChange with a
		// ChangeReturnData in msg.obj.
		new DownLoadDataLib(this, "post").setHandler(mHandlerChange).changeUserInfo(params);
	}

	/**
	 * 选择性别，保存的值从1开始：男 1，女 2
	 */
	private void createSexDialog() {
		final String[] items = { "男", "女" };
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, mUserInfo.getSex() - 1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						dialog.cancel();
						// Position 0 saves "1" and position 1 saves "2".
						saveInfo("sex", String.valueOf(position + 1));
					}
				}).show();
	}

	/**
	 * 选择状态，选项文字取自 babyinfo_array
	 */
	private void createStateDialog() {
		String[] names = getResources().getStringArray(R.array.babyinfo_array);
		String[] items = new String[STATES.length];
		int checked = -1;
		for (int i = 0; i < STATES.length; i++) {
			// Labels are looked up by state value, not by position, so items become names[1],
			// names[2] and names[4]; checked stays -1 when babyinfo is none of these.
			items[i] = names[STATES[i]];
			if (STATES[i] == mUserInfo.getBabyinfo()) {
				checked = i;
			}
		}
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int position) {
						dialog.cancel();
						// The list position is mapped back through STATES; for example, the third
						// item saves "4".
						saveInfo("babyinfo", String.valueOf(STATES[position]));
					}
				}).show();
	}

	/**
	 * 选择省份
	 */
	private void selectProvince() {
		// selectCity 从同一个实例读取城市
		cityList = new CityList(this);
		// Choosing a province only opens the city list; nothing is saved until a city is chosen.
		new AlertDialog.Builder(this).setTitle("请选择省份").setItems(cityList.getProvinces(), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectCity(which);
			}
		}).create().show();
	}

	/**
	 * 选择城市
	 */
	private void selectCity(int index) {
		new AlertDialog.Builder(this).setTitle("请选择城市").setItems(cityList.getCities(index), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the position within the chosen province's cities; the saved value is
				// the name CityList gives for it.
				saveInfo("city", cityList.getCityName(which));
			}
		}).create().show();
	}

	/**
	 * 日期选择器，打开在原来的日期上（没有时为今天），选好后以 yyyy-MM-dd 提交 key
	 */
	private void openPicker(final String key, long time) {
		// Without a stored date (time 0 or less) the picker opens on today.
		final Calendar dateAndTime = Calendar.getInstance(Locale.CHINA);
		if (time > 0) {
			dateAndTime.setTimeInMillis(time);
		}
		new DatePickerDialog(this,
				android.R.style.Theme_Holo_Light_Dialog,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months are zero-based like Calendar's, so they are set
						// unchanged: picking March gives 2.
						dateAndTime.set(year, monthOfYear, dayOfMonth);
						saveInfo(key, MyDateTime.convertDate(dateAndTime.getTime(), "yyyy-MM-dd"));
					}
				},
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH),
				dateAndTime.get(Calendar.DAY_OF_MONTH)).show();
	}

	private String getCameraPath() {
		// The name is fixed, so each capture replaces the previous photo.
		return Globle.getPath(this) + File.separator + "camera.jpg";
	}

	/**
	 * 通过图库或相机获取图片后剪切：1:1，100x100，结果在 PHOTORESOULT 的 Intent 里
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		// With return-data the cropper puts the bitmap itself in the result extras instead of
		// writing a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	/**
	 * 通过相机拍照图片剪切：照片先放进系统图库，剪切页读取它的 content Uri，之后删除本地的 camera.jpg
	 */
	private void startPhotoZoomCamera() {
		String path = getCameraPath();
		try {
			// insertImage copies the photo into MediaStore and returns its content Uri as a
			// string. The cropper reads that copy, which is why camera.jpg can be deleted right
			// after.
			startPhotoZoom(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), path, null, null)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		File camera = new File(path);
		if (camera.exists()) {
			camera.delete();
		}
	}

	/**
	 * 把剪切后的头像存为 THUMB 目录下的 avatar_temp.jpg，返回其路径
	 */
	private String saveAvatar(Bitmap bitmap) {
		File dir = new File(Globle.getPath(this) + File.separator + Globle.THUMB);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is fixed, so every new crop overwrites the previous file.
		File file = new File(dir, "avatar_temp.jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			// The 100x100 crop is written as JPEG at quality 80.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 修改资料的结果：成功时服务器返回修改后的用户，保存到本地
	 */
	Handler mHandlerChange = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed first, whatever the outcome.
			mProgress.cancel();
			ChangeReturnData info = (ChangeReturnData) msg.obj;
			// Success needs code 1 and a user object. Otherwise, including a null reply, the
			// failure toast is shown and nothing local changes.
			if (info != null && info.getCode() == 1 && info.getValues() != null) {
				copyInfo(info.getValues());
				// Order: merge, persist, redraw, then report the uid to the caller.
				Globle.serializeData(UserInfoChangeActivity.this, mUserInfo, Globle.USER_INFO_SERIALIZE);
				fillInfo();
				setUpdateResult();
				Toast.makeText(UserInfoChangeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserInfoChangeActivity.this, R.string.save_failure, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 上传头像（uploadUserAvatar 是同步的，放在后台线程）
	 */
	class UploadAvatarThread extends MyThread {
		/**
		 * Path of the saved crop, taken from saveAvatar before the thread starts.
		 */
		String path;

		UploadAvatarThread(String path) {
			this.path = path;
		}

		@Override
		public void prepare() {
			// Shown in prepare and cancelled in complete, so it covers the upload.
			mProgress = ProgressDialog.show(UserInfoChangeActivity.this, "", "正在上传头像", true, true);
		}

		@Override
		public Object run() {
			// An empty list of extra fields is passed, so the file at path is the only payload.
			return new DownLoadDataLib(UserInfoChangeActivity.this, "")
					.uploadUserAvatar(DataUrl.UPLOAD_AVATAR_URL, path, new ArrayList<NameValuePair>());
		}

		@Override
		public void complete(Object obj) {
			// Cancelled before the null check, so the dialog also closes on failure.
			mProgress.cancel();
			// uploadUserAvatar 只在 code 为 1 时返回数据
			AvatarReturnData data = (AvatarReturnData) obj;
			if (data != null) {
				// Only the avatar URL changes. The image view already shows the cropped bitmap, so
				// fillInfo is not called.
				mUserInfo.setAvatar(data.getValues());
				Globle.serializeData(UserInfoChangeActivity.this, mUserInfo, Globle.USER_INFO_SERIALIZE);
				setUpdateResult();
				Toast.makeText(UserInfoChangeActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(UserInfoChangeActivity.this, R.string.save_failure, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * save_selfinfo 的返回：values 为修改后的用户
	 */
	public static class ChangeReturnData implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * 1 means success, as checked in mHandlerChange.
		 */
		private int code;
		private UserInfoBean values;

		public int getCode() {
			return code;
		}

		public UserInfoBean getValues() {
			return values;
		}
	}

	/**
	 * save_avatar 的返回：values 为新头像的 URL
	 */
	public static class AvatarReturnData implements Serializable {
		private static final long serialVersionUID = 1L;
		private int code;
		private String values;

		public String getValues() {
			return values;
		}
	}
}
