/*
 * Launch screen that shows a three-page swipe guide on first run, or goes straight to startup
 * otherwise, then signs the user in and picks the next screen. start() sets up the image loader,
 * ShareSDK and Baidu push, then InitData configures the cameras. InitData's complete() then either
 * finishes (when launched with FROM=setting), opens LoginActivity, or calls login(). A successful
 * login stores the user, starts an avatar download and asks for a start background, whose result
 * picks StartBgActivity or MainActivity. Each hand-off forwards the launch extras held in
 * pushIntent and waits pauseTime milliseconds, while getList() fills the static gNativeTplMap on
 * its own.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.CameraConfig;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.data.StartBgData;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyThread;
import com.belbevik.beiguo.util.PushUtils;
import com.belbevik.beiguo.view.MyGallery;
import com.belbevik.beiguo.view.UserGuideAdapter;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

	public static final String TAG = "StartActivity";
	/**
	 * Shared camera settings, created in start() and configured by InitData for camera 0, and for
	 * camera 1 when there are two or more cameras.
	 */
	public static CameraConfig gCameraConfig = null;
	public static int gCameraCount = 0;
	/**
	 * Templates by group: key 0 holds the last-used or a default set, and keys 1..n hold the
	 * downloaded groups; rebuilt by mHandlerTpl.
	 */
	public static HashMap<Integer, ArrayList<NativeTplBean>> gNativeTplMap = new HashMap<Integer, ArrayList<NativeTplBean>>();

	private Button btn_start;

	Intent intent = null;
	/**
	 * Collects the extras this activity was launched with, plus any later onNewIntent extras, so
	 * they can be forwarded to whichever screen opens next.
	 */
	Intent pushIntent = new Intent();
	/**
	 * Replaced by the stored user in InitData.complete(), or set to null when none can be read;
	 * the login handler then copies server fields onto it.
	 */
	UserInfoBean mUserInfoBean = new UserInfoBean();

	MyGallery mygallery = null;
	UserGuideAdapter guideadapter = null;
	/**
	 * Guide pages; the start button appears only on the last one, at index 2.
	 */
	private Integer[] imageIds = { R.drawable.pic_begin_1, R.drawable.pic_begin_2, R.drawable.pic_begin_3 };

	/**
	 * Delay in milliseconds before each navigation to the next screen.
	 */
	long pauseTime = 1000;

	/**
	 * Local path of the downloaded start background; if it is empty, complete() sends the user to
	 * MainActivity instead of StartBgActivity.
	 */
	String mStartBgPath = "";

	/************************** life cycle start *************************/

	@SuppressWarnings("unused")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Copied first so the launch extras are available to every later hand-off.
		pushIntent.putExtras(this.getIntent());

		// isFirstTime() writes false to the stored flag on its first call, so the guide shows only
		// until that flag is set.
		if (isFirstTime()) {
			// 显示、跳转欢迎页。
			setContentView(R.layout.userguide);
			// Templates are requested on both branches, independently of start().
			getList();
			btn_start = (Button) findViewById(R.id.btn_start);
			mygallery = (MyGallery) findViewById(R.id.mygallery);
			mygallery.setOnItemSelectedListener(this);
			mygallery.setUnselectedAlpha(1.0f);
			mygallery.setFadingEdgeLength(0);
			// 构造对象
			guideadapter = new UserGuideAdapter(this);
			// 设置list
			guideadapter.setList(imageIds);
			mygallery.setAdapter(guideadapter);
			// On first run, startup work waits until the user taps the start button on the last
			// guide page.
			btn_start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start();
				}
			});
		} else {
			setContentView(R.layout.activity_start);
			getList();
			start();
		}


	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The original launch extras are merged into the new intent first. Keys present in both
		// take the new value when merged into pushIntent.
		intent.replaceExtras(new Intent(this.getIntent()).putExtras(intent).getExtras());
		pushIntent.putExtras(intent);
	}

	private void start() {
		initImageLoader(this);

		ShareSDK.closeDebug();
		ShareSDK.initSDK(this);

		PushSettings.enableDebugMode(this, true);
		// Registers with the push service using the "api_key" meta value; login() later sends
		// whatever is stored in preferences under "push_user_id".
		PushManager.startWork(getApplicationContext(), 0,
				PushUtils.getMetaValue(StartActivity.this, "api_key"));

		// Must exist before InitData runs, since InitData.run calls initConfig on it.
		gCameraConfig = new CameraConfig(this);
		// 图片处理的一些初始化.
		Globle.getScreenWH(this);
		new InitData().start();

	}

	/************************** life cycle end *************************/

	public void getList() {
		// The result arrives in mHandlerTpl.
		DownLoadDataLib down = new DownLoadDataLib(this, "native");
		down.setHandler(mHandlerTpl).getNativeTpl();
	}

	/**
	 * 登陆
	 */
	public void login() {
		// Credentials come from the stored user read in InitData.complete; the reply goes to
		// mHandlerLogin.
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("username", mUserInfoBean.getUsername()));
		postParameters.add(new BasicNameValuePair("password", mUserInfoBean.getPassword()));
		postParameters.add(new BasicNameValuePair("push_userid", Globle.getPref(this, "push_user_id", "")));
		postParameters.add(new BasicNameValuePair("os", "android"));

		DownLoadDataLib down = new DownLoadDataLib(this, "post");
		down.setHandler(mHandlerLogin).userLogin(postParameters);

	}

	/**
	 * Startup worker: run() configures the cameras, and complete() decides where the user goes
	 * next.
	 */
	class InitData extends MyThread {

		@Override
		public Object run() {
			// count the cameras

			gCameraCount = Camera.getNumberOfCameras();
			// Camera 1 is configured only when there are two or more cameras; camera 0 is
			// configured in every case.
			if (gCameraCount >= 2)
				gCameraConfig.initConfig(1);
			gCameraConfig.initConfig(0);

			return null;
		}

		public void complete(Object result) {

			// Launched with FROM=setting (in any letter case), the activity closes after the
			// camera setup and does not sign in or navigate.
			if ("setting".equalsIgnoreCase(getIntent().getStringExtra("FROM"))) {

				finish();
			} else {
				try {
					// A read failure is treated like having no stored user.
					mUserInfoBean = (UserInfoBean) Globle.readSerializeData(StartActivity.this,
							Globle.USER_INFO_SERIALIZE);
				} catch (Exception e1) {
					e1.printStackTrace();
					mUserInfoBean = null;
				}

				// With no stored user, or one that cannot be read, the login screen opens.
				if (mUserInfoBean == null) {
					intent = new Intent(StartActivity.this, LoginActivity.class);
					intent.putExtras(pushIntent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
							finish();
						}
					}, pauseTime);
				} else
					login();
			}


		}

	}

	/**
	 * Builds gNativeTplMap from a list of template groups. For example, 3 groups give num = 4: key
	 * 0 gets the saved last-used list (or the first template of each non-empty group), and keys 1,
	 * 2 and 3 get groups 0, 1 and 2. A null msg.obj leaves the map untouched.
	 */
	Handler mHandlerTpl = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<ArrayList<NativeTplBean>> list = (ArrayList<ArrayList<NativeTplBean>>) msg.obj;

			if (list != null) {
				int num = list.size() + 1;
				for (int i = 0; i < num; i++) {
					ArrayList<NativeTplBean> temp_list = new ArrayList<NativeTplBean>();
					if (i == 0) {
						ArrayList<NativeTplBean> list_serialize = (ArrayList<NativeTplBean>) Globle.readSerializeData(
								StartActivity.this, Globle.LAST_TEMPLATE_SERIALIZE);
						// A missing or empty saved list falls back to a default built from each
						// group's first template.
						if (list_serialize != null && list_serialize.size() > 0) {
							temp_list = list_serialize;
						} else {
							for (int j = 0; j < list.size(); j++) {
								ArrayList<NativeTplBean> list_temp = list.get(j);

								// Runs once, taking only the first template of each group and
								// skipping null or empty groups.
								for (int z = 0; z < 1; z++) {
									if (list_temp != null && list_temp.size() > 0)
										temp_list.add(list_temp.get(0));
								}

							}
						}
						gNativeTplMap.put(0, temp_list);
					} else {
						temp_list = list.get(i - 1);
						// A null group leaves its key unset, or holding an earlier value.
						if (temp_list != null)
							gNativeTplMap.put(i, temp_list);
					}

				}

			}
		}
	};

	/**
	 * Handles the login reply: a null reply or a code other than 1 shows the failure toast and
	 * opens LoginActivity, while code 1 with values updates the stored user and moves on.
	 */
	Handler mHandlerLogin = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserInfoBean.UserReturnInfo info = (UserInfoBean.UserReturnInfo) msg.obj;
			if (info != null) {
				if (info.getCode() != 1) {
					Toast.makeText(StartActivity.this, StartActivity.this.getResources().getString(R.string.login_failure_info), Toast.LENGTH_SHORT).show();
					final Intent intent = new Intent(StartActivity.this, LoginActivity.class);
					intent.putExtras(pushIntent);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(intent);
							finish();
						}
					}, pauseTime);
				} else {
					// Server values are copied field by field onto the existing bean, so its
					// stored username and password stay as they were; the push id is taken from
					// preferences.
					UserInfoBean data = info.getValues();
					if (data != null) {
						mUserInfoBean.setBabybirthday(data.getBabybirthday());
						mUserInfoBean.setBabyinfo(data.getBabyinfo());
						mUserInfoBean.setBabyname(data.getBabyname());
						mUserInfoBean.setCity(data.getCity());
						mUserInfoBean.setEdd(data.getEdd());
						mUserInfoBean.setCode(data.getCode());
						mUserInfoBean.setEmail(data.getEmail());
						mUserInfoBean.setSex(data.getSex());
						mUserInfoBean.setBirthday(data.getBirthday());
						mUserInfoBean.setUid(data.getUid());
						mUserInfoBean.setPushUserid(Globle.getPref(StartActivity.this, "push_user_id", ""));
						mUserInfoBean.setAvatar(data.getAvatar());

						downLoadAvatar();
						Globle.serializeData(StartActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);

						// The next screen is chosen once the start background request returns.
						getDownloadAndInto();
					}
				}
			} else {
				Toast.makeText(StartActivity.this, StartActivity.this.getResources().getString(R.string.login_failure_info), Toast.LENGTH_SHORT).show();
				final Intent intent = new Intent(StartActivity.this, LoginActivity.class);
				intent.putExtras(pushIntent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(intent);
						finish();
					}
				}, pauseTime);
			}

		}
	};

	/**
	 * 下载启动背景图
	 */
	private void getDownloadAndInto() {
		// The reply is handled by mHandlerStartBg.
		DownLoadDataLib down = new DownLoadDataLib(this, "post");
		down.setHandler(mHandlerStartBg).getStartBgUrl();
	}

	Handler mHandlerStartBg = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			StartBgData info = (StartBgData) msg.obj;
			// Only code 1 yields a background URL to download; any other reply, including null,
			// goes straight to MainActivity.
			if (info != null && info.getCode() == 1) {
				// 启动BG
				String url = info.getValues();

				new DownLoadStartBgThread(url).start();

			} else {
				intent = new Intent(StartActivity.this, MainActivity.class);
				intent.putExtra("user_info", mUserInfoBean);
				intent.putExtras(pushIntent);

				// Clears the shared activity list, which StartBgActivity also adds itself to.
				LoginActivity.gActivityList.clear();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						startActivity(intent);
						finish();
					}
				}, pauseTime);
			}
		}
	};

	/**
	 * Downloads the background image to the app's path, then opens StartBgActivity with it, or
	 * MainActivity when no path came back.
	 */
	class DownLoadStartBgThread extends MyThread {

		String url = "";

		public DownLoadStartBgThread(String url) {
			this.url = url;
		}

		public Object run() {
			// Writes the shared field mStartBgPath, which complete() reads.
			mStartBgPath = ImageUtil.downloadBitmap(StartActivity.this, url, Globle.getPath(StartActivity.this),
					Globle.THUMB);

			return null;
		};

		public void complete(Object result) {
			super.complete(result);
			if (!TextUtils.isEmpty(mStartBgPath)) {
				intent = new Intent(StartActivity.this, StartBgActivity.class);
				intent.putExtra("bg_path", mStartBgPath);
			} else {
				intent = new Intent(StartActivity.this, MainActivity.class);
			}
			intent.putExtra("user_info", mUserInfoBean);
			intent.putExtras(pushIntent);
			LoginActivity.gActivityList.clear();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(intent);
					finish();
				}
			}, pauseTime);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returns true only while the stored flag is unset or true, and writes false on every call, so
	 * a second call already returns false.
	 */
	private boolean isFirstTime() {
		String key = "app_first_time";
		boolean res = Globle.getPref(this, key, true);
		Globle.setPref(this, key, false);
		return res;
	}

	/**
	 * 头像下载
	 */
	private void downLoadAvatar() {
		new Thread() {
			public void run() {
				String user_avatar = mUserInfoBean.getUser_avatar();
				// Downloads only when no local avatar path is stored or the file it names no
				// longer exists.
				if (user_avatar == null || "".equals(user_avatar) || !new File(user_avatar).exists()) {
					String path = ImageUtil.downloadBitmap(StartActivity.this, mUserInfoBean.getAvatar(),
							Globle.getPath(StartActivity.this), Globle.THUMB);
					mUserInfoBean.setUser_avatar(path);
					// The user was stored before the path was known: store it again, on the main
					// thread, unless it has been signed out since.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getFileStreamPath(Globle.USER_INFO_SERIALIZE).exists())
								Globle.serializeData(StartActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Sets up the global ImageLoader. Images are kept unscaled and cached in memory and on disk,
	 * with MD5-based file names on disk and one size per image in memory. The newest requests load
	 * first (LIFO), at thread priority 3.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.cacheInMemory().cacheOnDisc().build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(3)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// With three pages, only position 2 shows the start button; any other page hides it.
		if (position == imageIds.length - 1) {
			btn_start.setVisibility(View.VISIBLE);
		} else {
			btn_start.setVisibility(View.GONE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
