/*
 * Stand-in for the Baidu location SDK, for runs and tests here (the vendor's SDK is not
 * available). Written from the app's calls only. It is a device stand-in: start() makes one fix
 * and hands it to every registered listener on the main thread (a start() while already started
 * does nothing; stop() drops a fix not yet delivered). The scan span is not repeated: each
 * start() gives one fix. The position is read from the Java system properties
 * stub.location.lat, stub.location.lng and stub.location.city (defaults: Beijing,
 * 39.915 / 116.404, "北京市"); the city is given only when the option's addrType is "all".
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Handler mHandler;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted = false;

	private final Runnable mReport = new Runnable() {
		@Override
		public void run() {
			if (!mStarted) {
				return;
			}
			double lat = Double.parseDouble(System.getProperty("stub.location.lat", "39.915"));
			double lng = Double.parseDouble(System.getProperty("stub.location.lng", "116.404"));
			String city = "all".equals(mOption.addrType) ? System.getProperty("stub.location.city", "北京市") : null;
			BDLocation location = new BDLocation(lat, lng, city);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		mHandler = new Handler(context.getMainLooper());
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			mHandler.post(mReport);
		}
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mReport);
	}
}
