/*
 * Runs the login screen. It checks that both fields are filled, stores the credentials, the saved
 * push user id and the OS in one UserInfoBean, and posts them to the server through
 * DownLoadDataLib, which reports back to mHandlerLogin. On code 1 with a profile, the handler
 * merges the profile into the same bean, starts a background avatar download, stores the bean and
 * opens StartActivity with it and with every push extra gathered in pushIntent. All other replies
 * show a failure toast, except code 1 without values, which does nothing.
 */
package com.belbevik.beiguo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.ImageUtil;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	public final static String TAG = "Login";
	/**
	 * Each LoginActivity adds itself in onCreate, and the list is emptied only after a successful
	 * login.
	 */
	public static ArrayList<Context> gActivityList = new ArrayList<Context>();

	RelativeLayout mRelativeLogin = null;
	EditText mEditLoginUsername = null;
	EditText mEditLoginPassword = null;
	Button mBtnLoginOk = null;
	ImageView mImageToRegister = null;
	ImageView mImageFindPass = null;
	/**
	 * One instance is built up in turn by checkLoginInfo, the login handler and the avatar thread,
	 * and that same instance is stored and handed to StartActivity.
	 */
	UserInfoBean mUserInfoBean = new UserInfoBean();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_login);
		// Extras from the launching intent are kept so they can be forwarded to StartActivity
		// after login.
		pushIntent.putExtras(getIntent());
		gActivityList.add(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mRelativeLogin = (RelativeLayout) findViewById(R.id.relative_login);
		mEditLoginUsername = (EditText) findViewById(R.id.et_login_username);
		mEditLoginPassword = (EditText) findViewById(R.id.et_login_password);
		mBtnLoginOk = (Button) findViewById(R.id.btn_login_ok);
		mImageToRegister = (ImageView) findViewById(R.id.img_login_into_register);
		mImageFindPass = (ImageView) findViewById(R.id.btn_into_find_password);

		mBtnLoginOk.setOnClickListener(this);
		mImageToRegister.setOnClickListener(this);
		mImageFindPass.setOnClickListener(this);
	}

	/**
	 * Never started itself; it only carries extras, and putExtras keeps adding to it, so a key
	 * from an earlier intent stays until a later intent overwrites it.
	 */
	Intent pushIntent = new Intent();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The extras from the launching intent are merged into the new intent's extras, so a key
		// present in both takes the new value before being merged into pushIntent.
		intent.replaceExtras(new Intent(getIntent()).putExtras(intent).getExtras());
		Log.i(TAG, "onNewIntent");
		Log.i(TAG, "intent=" + intent.toUri(0));
		pushIntent.putExtras(intent);
		Log.i(TAG, "pushIntent=" + pushIntent.toUri(0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login_ok:
			// Field text is passed untrimmed, so only a field with no characters at all counts as
			// empty.
			checkLoginInfo(mEditLoginUsername.getText().toString(), mEditLoginPassword.getText().toString());
			break;
		case R.id.img_login_into_register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_into_find_password:
			Intent intent1 = new Intent(this, FindPasswordActivity_.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	/**
	 * 校验登陆信息
	 */
	public void checkLoginInfo(String username, String password) {
		// The username is checked first, so when both fields are empty only the username toast
		// appears.
		if ("".equals(username)) {
			Toast.makeText(this, getResources().getString(R.string.username_null), Toast.LENGTH_SHORT).show();
		} else if ("".equals(password)) {
			Toast.makeText(this, getResources().getString(R.string.password_null), Toast.LENGTH_SHORT).show();
		} else {
			mUserInfoBean.setUsername(username);
			mUserInfoBean.setPassword(password);
			// With no saved push user id, an empty string is sent.
			mUserInfoBean.setPushUserid(Globle.getPref(LoginActivity.this, "push_user_id", ""));
			mUserInfoBean.setOs("android");
			// 保存数据，以便传递给服务器
			login();
		}
	}

	/**
	 * 它继承自Handler类，将UI线程所需要完成的操作都封装在Handler的子类中。
	 */
	Handler mHandlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			UserInfoBean.UserReturnInfo info = (UserInfoBean.UserReturnInfo) msg.obj;
			if (info != null) {
				if (info.getCode() == 1) {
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
						// The push id is read from preferences again rather than taken from the
						// reply.
						mUserInfoBean.setPushUserid(Globle.getPref(LoginActivity.this, "push_user_id", ""));
						mUserInfoBean.setAvatar(data.getAvatar());
						// 下载头像
						downLoadAvatar();
						Globle.serializeData(LoginActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);
						Intent intent = new Intent(LoginActivity.this, StartActivity.class);
						intent.putExtra("user_info", mUserInfoBean);
						intent.putExtras(pushIntent);
						startActivity(intent);
						// The list is cleared and this screen finished only after StartActivity
						// has been started.
						gActivityList.clear();
						finish();
					}
				} else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failure_info), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_failure_info), Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 往服务器发送，登陆请求
	 */
	public void login() {
		ArrayList<NameValuePair> mList = new ArrayList<NameValuePair>();
		mList.add(new BasicNameValuePair("username", mUserInfoBean.getUsername()));
		mList.add(new BasicNameValuePair("password", mUserInfoBean.getPassword()));
		mList.add(new BasicNameValuePair("push_userid", mUserInfoBean.getPushUserid()));
		mList.add(new BasicNameValuePair("os", "android"));
		// setHandler returns the same DownLoadDataLib, and the login reply reaches mHandlerLogin
		// as a message whose obj is a UserReturnInfo.
		new DownLoadDataLib(this, "post").setHandler(mHandlerLogin).userLogin(mList);
	}

	/**
	 * 下载头像
	 */
	private void downLoadAvatar() {
		new Thread() {

			@Override
			public void run() {

				String path = mUserInfoBean.getUser_avatar();
				// The download is skipped only when the bean already holds a non-empty path to a
				// file that exists.
				if (path == null || "".equals(path) || !new File(path).exists()) {
					// Fetches the avatar URL from the server reply into the directory from
					// Globle.getPath, and the returned local path becomes the bean's user_avatar.
					path = ImageUtil.downloadBitmap(LoginActivity.this, mUserInfoBean.getAvatar(), Globle.getPath(LoginActivity.this), Globle.THUMB);
					mUserInfoBean.setUser_avatar(path);
					// The user was stored before the path was known: store it again, on the main
					// thread, unless it has been signed out since.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getFileStreamPath(Globle.USER_INFO_SERIALIZE).exists())
								Globle.serializeData(LoginActivity.this, mUserInfoBean, Globle.USER_INFO_SERIALIZE);
						}
					});
				}
			}

		}.start();
	}

}
