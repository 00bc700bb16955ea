/*
 * Stand-in for ShareSDK, for runs and tests here (the vendor's SDK is not available). Written
 * from the app's calls only. The stand-in Platform calls these on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable t);

	void onCancel(Platform platform, int action);
}
