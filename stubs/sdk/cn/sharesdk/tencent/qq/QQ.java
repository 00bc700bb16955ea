/*
 * Stand-in for ShareSDK, for runs and tests here (the vendor's SDK is not available). Written
 * from the app's calls only. See cn.sharesdk.framework.Platform for what it does.
 */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	@Override
	public String getName() {
		return NAME;
	}
}
