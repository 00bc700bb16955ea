/*
 * Stand-in for ShareSDK, for runs and tests here (the vendor's SDK is not available). Written
 * from the app's calls only. See cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	@Override
	public String getName() {
		return NAME;
	}
}
