/*
 * Shows the settings screen built from the settings XML and reacts to taps on its logout,
 * update-check and about entries. Logout asks for confirmation, then sends a logout request
 * through DownLoadDataLib, whose reply is handled by mHandlerLoginout. On code 1 the handler
 * deletes the stored user info, opens the login screen, and finishes every activity in
 * MainActivity.gActivity as well as this one. The update entry starts a CheckVersionThread. Its
 * listener either shows an update dialog that opens the download address or shows a toast saying
 * the app is current. The about entry has no action.
 */
package com.belbevik.beiguo.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.LoginActivity;
import com.belbevik.beiguo.activity.MainActivity;
import com.belbevik.beiguo.activity.SettingActivity2;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.AppVersionInfo;
import com.belbevik.beiguo.data.CheckVersionThread;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.util.DownLoadDataLib;

public class SettingPreference extends PreferenceActivity implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	private static final String TAG = "SettingPreference";

	Intent intent = null;

	/**
	 * Looked up once in onCreate and used as click sources; the key strings below are what
	 * onPreferenceClick compares against.
	 */
	Preference unregisterPre, updatePre, aboutPre;
	String setting_unregister_key, setting_update_key, setting_about_key;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings);

		// Each key is read from string resources so it matches a key in the settings XML;
		// findPreference returns null for a key not in that XML, and the listener calls below
		// would then throw.
		setting_unregister_key = getResources().getString(
				R.string.setting_unregister_key);
		unregisterPre = findPreference(setting_unregister_key);
		setting_update_key = getResources().getString(
				R.string.setting_update_key);
		updatePre = findPreference(setting_update_key);
		setting_about_key = getResources()
				.getString(R.string.setting_about_key);
		aboutPre = findPreference(setting_about_key);

		unregisterPre.setOnPreferenceClickListener(this);
		updatePre.setOnPreferenceClickListener(this);
		aboutPre.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Accepts every new value as given.
		return true;
	}

	/**
	 * 点击事件
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// Keys are compared with equals against the resource strings; a tap on any other
		// preference falls through and is still reported as handled by returning true.
		if (preference.getKey().equals(setting_unregister_key)) {
			// unregister
			AlertDialog checkDialog = new AlertDialog.Builder(SettingPreference.this)
					.setMessage("退出登录？")
					.setPositiveButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									loginout();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();// 创建
			checkDialog.show();

		} else if (preference.getKey().equals(setting_update_key)) {
			// The check runs on its own thread; its outcome comes back through
			// checkVersionListener.
			new CheckVersionThread(SettingPreference.this, checkVersionListener).start();

		} else if (preference.getKey().equals(setting_about_key)) {

		}
		return true;
	}
	
	// 检测版本监听
	CheckVersionThread.CheckVersionListener checkVersionListener = new CheckVersionThread.CheckVersionListener() {
		
		@Override
		public void onFindNewVersion(AppVersionInfo app, AppVersionInfo loc) {
			Log.i(TAG, String.format("检测到新版本。localVersion: %s, serverVersion: %s", loc, app));
			
			// The custom view carries the change log; when the server gives no notes the text view
			// is hidden, so the dialog shows only the message.
			View contentView = LayoutInflater.from(SettingPreference.this).inflate(R.layout.view_dialog_update, null);
			TextView txt_change_log = (TextView) contentView.findViewById(R.id.txt_change_log);
			if (!TextUtils.isEmpty(app.getUpdateNotes())) {
				txt_change_log.setText("更新日志：\n" + app.getUpdateNotes());
			} else {
				txt_change_log.setVisibility(View.GONE);
			}
			
			// Dialog
			AlertDialog dialog = new AlertDialog.Builder(SettingPreference.this)
					.setTitle("版本更新").setMessage("发现新版本" + app.getVersionName() + "，请更新！").setView(contentView)
			.setPositiveButton("更新版本",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Opens the download address in whatever app handles ACTION_VIEW for
							// that URI, usually a browser.
							Uri uri = Uri.parse(DataUrl.DOWNLOAD_URL);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						}
					})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					}).create();// 创建
			
			// Taps outside the dialog don't dismiss it; only the two buttons close it.
			dialog.setCanceledOnTouchOutside(false);
			// Showing a dialog for an activity that is finishing fails because its window is going
			// away, so the dialog is skipped in that case.
			if (! SettingPreference.this.isFinishing()) {
				dialog.show();
			}
		}
		
		@Override
		public void onFindNothing() {
			Toast.makeText(SettingPreference.this, "已是最新版本", Toast.LENGTH_LONG).show();
		}
	};
	
	/**
	 * Created while the activity is constructed, so it runs on that thread's looper; msg.obj must
	 * be a SettingActivity2.LoginoutReturn or the cast throws.
	 */
	Handler mHandlerLoginout = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			SettingActivity2.LoginoutReturn return_info = (SettingActivity2.LoginoutReturn) msg.obj;
			// Only code 1 counts as logged out; any other code leaves the user on this screen with
			// no message.
			if (return_info.getCode() == 1) {// 登出
				Globle.deleteSerializeData(SettingPreference.this, Globle.USER_INFO_SERIALIZE);
				Intent intent = new Intent(SettingPreference.this, LoginActivity.class);
				startActivity(intent);

				// Finishes every activity in the shared list so that back navigation from the
				// login screen cannot return to a logged-in screen.
				if (MainActivity.gActivity != null) {
					int num = MainActivity.gActivity.size();
					for (int i = 0; i < num; i++) {
						((Activity) MainActivity.gActivity.get(i)).finish();
					}
				}

				SettingPreference.this.finish();
			}
		}

	};

	// 登出
	public void loginout() {
		// The handler is set before userLoginOut so that the reply has a target.
		DownLoadDataLib mDown = new DownLoadDataLib(SettingPreference.this, "get");
		mDown.setHandler(mHandlerLoginout);
		mDown.userLoginOut();
	}

	/**
	 * Holds a logout reply's result code and text; only getters are declared here.
	 */
	public static class LoginoutReturn {
		private int code;
		private String values;

		public int getCode() {
			return code;
		}

		public String getValues() {
			return values;
		}

	}

}
