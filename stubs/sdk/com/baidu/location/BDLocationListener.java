/*
 * Stand-in for the Baidu location SDK, for runs and tests here (the vendor's SDK is not
 * available). Written from the app's calls only. LocationClient calls this on the main thread.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
