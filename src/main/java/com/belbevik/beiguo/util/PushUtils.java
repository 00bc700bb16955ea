/*
 * Opens the activity named in a push message, passing the push's extras along, and reads string
 * meta-data from this app's own manifest.
 */
package com.belbevik.beiguo.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送相关：推送消息通过 PUSH_OPEN_ACTIVITY 指定要打开的页面
 */
public class PushUtils {

	/**
	 * Intent extra：推送要打开的 Activity 的完整类名
	 */
	public static final String PUSH_OPEN_ACTIVITY = "push_open_activity";

	/**
	 * 打开推送指定的页面（完整类名），把推送带来的参数一并传过去
	 */
	public static void startActivity(Context context, String activityName, Bundle extras) {
		Intent intent = new Intent();
		// The package is taken from context, so activityName must be a full class name in this
		// app's package.
		intent.setClassName(context, activityName);
		intent.putExtras(extras);
		context.startActivity(intent);
	}

	/**
	 * 读取 AndroidManifest.xml 中 application 节点下的 meta-data 值，没有时返回 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getString returns null when the key is absent or its value is not a
				// string, such as a numeric meta-data value.
				return ai.metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
