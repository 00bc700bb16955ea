/*
 * Stand-in for the Baidu push SDK, for runs and tests here (the vendor's SDK is not available).
 * Written from the app's calls only. Behaves like a device without the push service: starting
 * work binds nothing and no message or push user id ever arrives; in debug mode (PushSettings)
 * the start is logged.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		if (PushSettings.sDebugMode) {
			Log.d(TAG, "startWork(loginType=" + loginType + ", apiKey=" + apiKey
					+ "): no push service here, nothing will arrive");
		}
	}
}
