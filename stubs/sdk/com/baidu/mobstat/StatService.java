/*
 * Stand-in for the Baidu statistics SDK, for runs and tests here (the vendor's SDK is not
 * available). Written from the app's calls only. Nothing is sent anywhere: onResume notes when a
 * page became visible and onPause logs how long it was shown.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;

public class StatService {

	private static final String TAG = "StatService";
	private static final HashMap<String, Long> sResumeTimes = new HashMap<String, Long>();

	public static void onResume(Context context) {
		sResumeTimes.put(context.getClass().getName(), SystemClock.elapsedRealtime());
	}

	public static void onPause(Context context) {
		Long resumed = sResumeTimes.remove(context.getClass().getName());
		if (resumed != null) {
			Log.d(TAG, context.getClass().getName() + " shown for "
					+ (SystemClock.elapsedRealtime() - resumed) + " ms");
		}
	}
}
