/*
 * Collects a new user's avatar, sex, birthday and city on top of the UserInfoBean passed in under
 * "user_info", then registers that user. An avatar comes from the camera or gallery, goes through
 * a 100x100 square crop, and is written to avatar_temp.jpg. Its local path is then stored in the
 * bean. The city is filled in from location results of the application-wide location client, which
 * is started in onResume and stopped in onDestroy, or picked by hand from province and city lists.
 * On a successful registration the bean is serialized and StartActivity is opened. Then every
 * activity tracked in LoginActivity.gActivityList is finished.
 */
package com.belbevik.beiguo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.belbevik.beiguo.Location;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.CityList;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.camera.view.TopBarView;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 添加用户信息，主要包括 头像、性别、生日、所在地
 */
public class AddUserInfoActivity extends BaseActivity implements View.OnClickListener {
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

	TopBarView					mTopBar			= null;
	ImageView					mImageAvatar	= null;
	ImageView 					mImageAvatarCamera = null;
	TextView					mTxtUserSex		= null;
	TextView					mTxtUserBirthday= null;
	TextView					mTxtUserCity	= null;
	Button						mBtnComplete	= null;

	/**
	 * Replaced in onCreate by the bean read from the "user_info" extra, so this initial instance
	 * is never used for registration.
	 */
	UserInfoBean				mUserInfoBean	= new UserInfoBean();
	DateFormat					fmtDateAndTime	= DateFormat.getDateInstance();
	/**
	 * Holds the last chosen birthday, so each reopening of the picker starts on that date rather
	 * than today.
	 */
	Calendar					dateAndTime		= Calendar.getInstance(Locale.CHINA);

	private LocationClient		mLocClient;

	/**
	 * Index of the sex option last chosen. The bean stores position + 1, so the first item gives
	 * sex 1 and the second gives 2.
	 */
	int							mCurrentSelect	= 0;
	CityList					cityList;

	DatePickerDialog.OnDateSetListener dataDialog = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// monthOfYear is zero-based, like Calendar.MONTH, so it passes straight through.
			// Picking 5 March 1990 gives monthOfYear 2 and the text "1990-03-05".
			dateAndTime.set(Calendar.YEAR, year);
			dateAndTime.set(Calendar.MONTH, monthOfYear);
			dateAndTime.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			String datetime = MyDateTime.convertDate(dateAndTime.getTime(), "yyyy-MM-dd");
			mTxtUserBirthday.setText(datetime);
		}
	};
	
	DialogInterface.OnClickListener onselect = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent i;
			// which follows the order of the choices array built in onClick: 0 is the camera, 1 is
			// the gallery.
			switch (which) {
			case 0:
				i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full image to this file. startPhotoZoomCamera reads it
				// back from the same path once the result arrives.
				File out = new File(Globle.getPath(AddUserInfoActivity.this) + File.separator + "camera.jpg");
				Uri uri = Uri.fromFile(out);
				i.putExtra(MediaStore.EXTRA_OUTPUT, uri);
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
		setContentView(R.layout.activity_add_user_info);
		LoginActivity.gActivityList.add(this);
		mUserInfoBean = (UserInfoBean) getIntent().getSerializableExtra("user_info");
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// NONE equals Activity.RESULT_CANCELED (0), so a cancelled camera, gallery or crop screen
		// is ignored.
		if (resultCode != NONE){
			// Runs before the null check because the photo is read from camera.jpg, not from data.
			if (requestCode == CAMERA_CODE) {
				startPhotoZoomCamera();
			}
			
			if(data == null){
				return;
			}
			
			if (requestCode == GALLERY_CODE) {
				startPhotoZoom(requestCode, data.getData());
			}
			
			 // The crop intents ask for "return-data", so the cropped bitmap arrives in the result
			 // extras under "data".
			 if(requestCode == PHOTORESOULT){
					
		            Bundle extras = data.getExtras();  
		            if(extras != null && extras.getParcelable("data") != null){
		            	 Bitmap bitmap = extras.getParcelable("data");
						 // fileName names a directory. It is created first so that avatar_temp.jpg
						 // can be written inside it.
						 String fileName = Globle.getPath(this) + File.separator + Globle.THUMB;
						 File f = new File(fileName);
						 if (!f.exists()) {
							 f.mkdirs();
						 }
						
						 File file = new File(fileName + File.separator + "avatar_temp.jpg");
						
						 if(!file.exists()){
							 try {
								file.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						 }
						
						 FileOutputStream fos = null;
						try {
							fos = new FileOutputStream(file.getAbsolutePath());
							bitmap.compress(Bitmap.CompressFormat.JPEG , 80, fos);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally{
							try {
								if (fos != null) {
									fos.flush();
									fos.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						// The returned bitmap is freed once it is written. The one shown on screen
						// is decoded again from the saved file.
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
						
						// The avatar keeps its current on-screen size.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mImageAvatar.getWidth(), mImageAvatar.getHeight());
						lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						mImageAvatar.setLayoutParams(lp);
						Bitmap b = BitmapFactory.decodeFile(file.getAbsolutePath());
						// Scales the decoded file to the width the avatar view already had, as
						// captured in lp.
						b = ImageUtil.getScaleImgByWidth(b, lp.width);
						Drawable d = new BitmapDrawable(b);
						mImageAvatar.setBackgroundDrawable(d);
						
						// This local path, once written, is the avatar that RegisterUser uploads;
						// downLoadAvatar skips its download while this file exists.
						if (fos != null) {
							mUserInfoBean.setUser_avatar(file.getAbsolutePath());
						}
		            }
		    }
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onResume() {
		// Options are built again on every resume before start, while onDestroy stops the client
		// once.
		setLocationOption();
		mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mTopBar = (TopBarView) findViewById(R.id.topbar_add_user_info);
		mImageAvatar = (ImageView) findViewById(R.id.img_add_user_info_avatar);
		mImageAvatarCamera = (ImageView) findViewById(R.id.img_add_user_info_avatar_camera);
		mTxtUserSex = (TextView) findViewById(R.id.tv_user_info_sex);
		mTxtUserBirthday = (TextView) findViewById(R.id.tv_user_info_birthday);
		mTxtUserCity = (TextView) findViewById(R.id.tv_user_info_city);
		mBtnComplete = (Button) findViewById(R.id.btn_user_info_complete);

		mImageAvatarCamera.setOnClickListener(this);
		mTxtUserSex.setOnClickListener(this);
		mTxtUserBirthday.setOnClickListener(this);
		mTxtUserCity.setOnClickListener(this);
		mBtnComplete.setOnClickListener(this);

		mTopBar.setTitle(getResources().getString(R.string.register));

		// The client belongs to the Application object, so this activity only configures, starts
		// and stops it. onResume relies on this assignment having been made in onCreate.
		mLocClient = ((Location) getApplication()).mLocationClient;

		locationCity();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 点击用户头像 */
		case R.id.img_add_user_info_avatar_camera:
			String[] choices = { getString(R.string.system_camera), getString(R.string.photo_gallery) };
			final AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.choise_photo_tip))
					.setItems(choices, onselect).setCancelable(true).create();
			dialog.show();
			break;
		/** 选择性别 */
		case R.id.tv_user_info_sex:
			createSingleDialog();
			break;
		/** 选择生日 */
		case R.id.tv_user_info_birthday:
			openPicker();
			break;
		/** 选择所在地 */
		case R.id.tv_user_info_city:
			selectProvince();
			break;
		/** 添加完成 */
		case R.id.btn_user_info_complete:
			checkInfo();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 定位当前城市
	 */
	private void locationCity(){
		((Location) getApplication()).setOnReceiveLocationListener(new Location.ReceiveLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				String city = location.getCity();
				if (city != null && !"".equals(city)) {
					// Removes every occurrence of that character from the reported city name. A
					// null or empty city leaves the current text as it is.
					mTxtUserCity.setText(city.replace("市", ""));
				}
			}
		});
	}

	/**
	 * 创建单选框选择性别
	 */
	private void createSingleDialog() {
		final String[] items = { "男", "女" };
		new AlertDialog.Builder(this)
				.setSingleChoiceItems(items, mCurrentSelect, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int position) {
						mTxtUserSex.setText(items[position]);
						mCurrentSelect = position;
						// The text view shows the chosen label, but checkInfo only checks that
						// text. The numeric sex saved here is what RegisterUser sends.
						mUserInfoBean.setSex(position + 1);
						dialog.cancel();
					}
				}).show();
	}

	/**
	 * 选择省份
	 */
	private void selectProvince() {
		// A new CityList is built on each tap. selectCity reads this field, so it depends on
		// selectProvince having run first.
		cityList = new CityList(this);
		String[] provinces = cityList.getProvinces();
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择省份").setItems(provinces, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				selectCity(which);
			}
		}).create();
		dialog.show();
		
	}

	/**
	 * 选择城市
	 */
	private void selectCity(int index) {
		// index is the tapped province's position. The same cityList instance then turns the
		// tapped city's position into the name shown.
		String[] cities = cityList.getCities(index);
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("请选择城市").setItems(cities, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String cityName = cityList.getCityName(which);
				mTxtUserCity.setText(cityName);
			}
		}).create();
		dialog.show();

	}

	/**
	 * 检查用户信息
	 */
	private void checkInfo() {
		// getText().toString() does not return null, so in practice the empty-string tests decide.
		// Fields are checked in the order sex, birthday, city, and the first empty one shows its
		// toast and stops.
		String sex = mTxtUserSex.getText().toString();
		String birthday = mTxtUserBirthday.getText().toString();
		String city = mTxtUserCity.getText().toString();
		
		if (sex == null || "".equals(sex)) {
			showToast(getResources().getString(R.string.add_user_sex_error));
			return;
		}
		
		if (birthday == null || "".equals(birthday)) {
			showToast(getResources().getString(R.string.add_user_birthday_error));
			return;
		}
		
		if (city == null || "".equals(city)) {
			showToast(getResources().getString(R.string.add_user_city_error));
			return;
		}
		
		// The "yyyy-MM-dd" text becomes a timestamp here. RegisterUser formats it back with the
		// same pattern before sending.
		mUserInfoBean.setBirthday(MyDateTime.getTimesTamp("yyyy-MM-dd", birthday));
		mUserInfoBean.setCity(city);
		new RegisterUser().start();
	}

	/**
	 * 下载头像到本地
	 */
	private void downLoadAvatar() {
		new Thread(){
			@Override
			public void run() {
				// A local avatar that still exists, such as the avatar_temp.jpg saved after a
				// crop, means nothing is downloaded.
				String path = mUserInfoBean.getUser_avatar();
				if (path == null || "".equals(path) || !new File(path).exists()) {
					// Fetches the avatar URL that the server returned into the thumbnail
					// directory, and keeps the local path that comes back.
					path = ImageUtil.downloadBitmap(AddUserInfoActivity.this, mUserInfoBean.getAvatar(), Globle.getPath(AddUserInfoActivity.this), Globle.THUMB);
					mUserInfoBean.setUser_avatar(path);
					// The user was stored before the path was known: store it again, on the main
					// thread, unless it has been signed out since.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getFileStreamPath(Globle.USER_INFO_SERIALIZE).exists())
								Globle.serializeData(AddUserInfoActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * 显示日期选择器
	 */
	private void openPicker() {
		// Opens on the date held in dateAndTime, which is today until a date has been picked.
		new DatePickerDialog(this, 
				android.R.style.Theme_Holo_Light_Dialog, 
				dataDialog, 
				dateAndTime.get(Calendar.YEAR),
				dateAndTime.get(Calendar.MONTH), 
				dateAndTime.get(Calendar.DATE)).show();
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 关闭所有activity
	 */
	private void closeAllActivity() {
		// The list also holds this activity, added in onCreate, so this finishes it as well.
		// Clearing afterwards leaves the list empty for later screens.
		for (int i = 0; i < LoginActivity.gActivityList.size(); i++) {
			((Activity) LoginActivity.gActivityList.get(i)).finish();
		}
		LoginActivity.gActivityList.clear();
	}

	/**
	 * 设置定位相关
	 */
	private void setLocationOption() {
		// Rebuilt on every onResume before mLocClient.start(), so a change here takes effect on
		// the next resume.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(false);
		option.setCoorType("bd09ll");
		option.setServiceName("com.baidu.location.service_v2.9");
		// 设置是否需要POI结果
		option.setPoiExtraInfo(false);
		option.setAddrType("all");
		option.setScanSpan(500);
		option.setPriority(1);
		option.setPoiNumber(10);
		option.disableCache(true);
		mLocClient.setLocOption(option);
	}
	
	
    /**
     * 通过图库获取图片剪切时候调用的方法
     * @param uri
     */
    public void startPhotoZoom(int requestCode, Uri uri) {
		// Asks for a square (1:1) crop scaled to 100x100 and returned inline. onActivityResult
		// handles it under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪切图片的宽高
        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
	}
	
    /**
     * 通过相机拍照图片剪切时候调用的方法
     */
    public void startPhotoZoomCamera() {
    	// Same path the camera intent in onselect was told to write to.
    	String path = Globle.getPath(AddUserInfoActivity.this) + File.separator + "camera.jpg";
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		// If camera.jpg decodes, it is re-encoded in place as JPEG at quality 80 before the crop
		// uses it. If it does not decode, the file is left as it is.
		if (bitmap != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fos != null) {
						fos.flush();
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		
		Intent intent = new Intent("com.android.camera.action.CROP");
		try {
			// The photo is registered with the media store, and the returned content URI becomes
			// the crop input. If that throws FileNotFoundException, the crop intent is sent
			// without data.
			intent.setData(Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), path, null, null)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
		
		// Deleting camera.jpg right after launching the crop relies on the crop reading the media
		// store copy rather than this file.
		File camera = new File(path);
		if(camera.exists()){
			camera.delete();
		}
	}

	/**
	 * Sends the registration in run and handles the result object in complete. complete reads the
	 * UserReturnInfo that run returned.
	 */
	class RegisterUser extends MyThread {
		@Override
		public void prepare() {
			super.prepare();
		}

		@Override
		public Object run() {
			// The baby fields and the account fields come from the bean as it arrived in the
			// intent. Only sex, birthday, city and the avatar are set on this screen.
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("username", mUserInfoBean.getUsername()));
			params.add(new BasicNameValuePair("password", mUserInfoBean.getPassword()));
			params.add(new BasicNameValuePair("email", mUserInfoBean.getEmail()));
			params.add(new BasicNameValuePair("sex", String.valueOf(mUserInfoBean.getSex())));
			params.add(new BasicNameValuePair("birthday", MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfoBean.getBirthday())));
			params.add(new BasicNameValuePair("city", mUserInfoBean.getCity()));
			params.add(new BasicNameValuePair("babyinfo", String.valueOf(mUserInfoBean.getBabyinfo())));
			params.add(new BasicNameValuePair("edd", MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfoBean.getEdd())));
			params.add(new BasicNameValuePair("babybirthday", MyDateTime.getDateFormated("yyyy-MM-dd", mUserInfoBean.getBabybirthday())));
			params.add(new BasicNameValuePair("babyname", mUserInfoBean.getBabyname()));
			params.add(new BasicNameValuePair("os", "android"));
			// The avatar argument is the bean's local path, which is the cropped avatar_temp.jpg
			// when one was saved.
			return new DownLoadDataLib(AddUserInfoActivity.this, "").userRegister(DataUrl.REGISTER_URL,  mUserInfoBean.getUser_avatar(), params);
		}

		@Override
		public void complete(Object obj) {
			UserInfoBean.UserReturnInfo info = (UserInfoBean.UserReturnInfo) obj;
			if (info != null) {
				// A code of 1 means success. Any other code, or a null result, shows the same
				// failure toast and leaves the user on this screen.
				if (info.getCode() != 1) {
					showToast(getResources().getString(R.string.register_failure_system));
				} else {
					UserInfoBean data = info.getValues();
					if (data != null) {
						
						mUserInfoBean.setUid(data.getUid());
						// The push id comes from saved preferences and is empty when none has been
						// stored under "push_user_id".
						mUserInfoBean.setPushUserid(Globle.getPref(
								AddUserInfoActivity.this, "push_user_id", ""));
						mUserInfoBean.setAvatar(data.getAvatar());
						// Started before the bean is serialized. Its own thread serializes the
						// bean again once the local avatar path is known.
						downLoadAvatar();
						//序列化
						Globle.serializeData(AddUserInfoActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);
						
						// The same bean, now carrying the uid and avatar URL, is handed to
						// StartActivity before the tracked activities are closed.
						Intent intent = new Intent(AddUserInfoActivity.this, StartActivity.class);
						intent.putExtra("user_info", mUserInfoBean);
						startActivity(intent);
						closeAllActivity();
						finish();
					}
				}
			} else {
				showToast(getResources().getString(R.string.register_failure_system));
			}
		}
	}

}
