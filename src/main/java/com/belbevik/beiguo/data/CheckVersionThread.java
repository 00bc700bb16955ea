/*
 * Checks for a newer app release. run reads the installed version from PackageManager and parses
 * the server's version from the JSON at UPDATE_URL, storing both in fields. complete then compares
 * their version codes and calls exactly one listener method. A failed request, a reply without a
 * "value" object or a failed package lookup leaves a field null and ends in onFindNothing.
 */
package com.belbevik.beiguo.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.util.MyThread;

import org.json.JSONObject;

public class CheckVersionThread extends MyThread {
	@SuppressWarnings("unused")
	private static final String TAG = CheckVersionThread.class.getSimpleName();

	private MyHttpClient httpClient = new MyHttpClient();
	private Context context;
	CheckVersionListener checkVersionListener;

	AppVersionInfo localVersion;
	AppVersionInfo serverVersion;

	public CheckVersionThread(Context context,
			CheckVersionListener checkVersionListener) {
		super();
		this.context = context;
		this.checkVersionListener = checkVersionListener;
	}

	@Override
	public Object run() {
		localVersion = getAppVersion(context);
		serverVersion = null;
		JSONObject joRoot = this.httpClient.requestJson(DataUrl.UPDATE_URL);
		if(null != joRoot){
			if (null != joRoot.optJSONObject("value")) {
				serverVersion = new Gson().fromJson(joRoot.optJSONObject("value").toString(),
						AppVersionInfo.class);
			}
		}
		
		// Results travel through localVersion and serverVersion, not through the return value.
		return null;
	}

	@Override
	public void complete(Object obj) {
		// Only a strictly greater server code counts: server 12 against local 11 reports a new
		// version, while 11 against 11 does not.
		if (null != serverVersion
				&& null != localVersion
				&& serverVersion.getVersionCode() > localVersion
						.getVersionCode()) {
			// 找到新版本
			checkVersionListener.onFindNewVersion(serverVersion, localVersion);
		} else {
			checkVersionListener.onFindNothing();
		}
	}

	/**
	 * Returns null if the lookup throws NameNotFoundException; otherwise it copies versionCode and
	 * versionName.
	 */
	public static AppVersionInfo getAppVersion(Context context) {

		AppVersionInfo appVersionInfo = null;

		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (null != packInfo) {

			appVersionInfo = new AppVersionInfo();

			appVersionInfo.setVersionCode(packInfo.versionCode);

			appVersionInfo.setVersionName(packInfo.versionName);
		}
		return appVersionInfo;
	}

	public interface CheckVersionListener {
		void onFindNewVersion(AppVersionInfo newVersionInfo,
				AppVersionInfo oldVersionInfo);

		void onFindNothing();
	}
}
