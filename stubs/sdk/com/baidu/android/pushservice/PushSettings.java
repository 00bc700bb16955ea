/*
 * Stand-in for the Baidu push SDK, for runs and tests here (the vendor's SDK is not available).
 * Written from the app's calls only. Debug mode only makes the stand-in PushManager log what it
 * was asked to do.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

	static boolean sDebugMode = false;

	public static void enableDebugMode(Context context, boolean debugEnabled) {
		sDebugMode = debugEnabled;
	}
}
