/*
 * Stand-in for ShareSDK, for runs and tests here (the vendor's SDK is not available). Written
 * from the app's calls only. initSDK() makes the platform table; getPlatform() hands out one
 * Platform per name (so an authorize() is remembered until stopSDK()), or null before initSDK()
 * or for a name it does not know; stopSDK() drops the table. Debug output (what a share would
 * have sent) is logged until closeDebug().
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	static boolean sDebug = true;
	private static HashMap<String, Platform> sPlatforms = null;

	public static void initSDK(Context context) {
		if (sPlatforms == null) {
			sPlatforms = new HashMap<String, Platform>();
		}
	}

	public static void stopSDK(Context context) {
		sPlatforms = null;
	}

	public static void closeDebug() {
		sDebug = false;
	}

	public static Platform getPlatform(Context context, String name) {
		if (sPlatforms == null) {
			return null;
		}
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (QQ.NAME.equals(name)) {
				platform = new QQ();
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat();
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments();
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo();
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}
}
