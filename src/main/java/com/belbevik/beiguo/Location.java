/*
 * Creates one shared Baidu LocationClient when the process starts and relays each fix from it to a
 * single replaceable ReceiveLocationListener. Pages set that listener, configure the client and
 * start or stop it.
 */
package com.belbevik.beiguo;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

/**
 * 应用入口（AndroidManifest 中 application 的 android:name）。
 * 持有全应用共用的定位客户端，把每次定位结果转给当前页面设置的监听。
 */
public class Location extends Application {

	/**
	 * 各页面自己设置定位参数并 start/stop
	 */
	public LocationClient mLocationClient = null;

	private ReceiveLocationListener mReceiveLocationListener = null;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationClient = new LocationClient(this);
		// Registered only here, so this forwarding listener is the one that receives the client's
		// fixes.
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * 设置定位结果的接收者，只保留最后设置的一个
	 */
	public void setOnReceiveLocationListener(ReceiveLocationListener listener) {
		mReceiveLocationListener = listener;
	}

	public interface ReceiveLocationListener {
		void onReceiveLocation(BDLocation location);
	}

	/**
	 * 定位客户端的回调，转给当前的 ReceiveLocationListener
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// With no listener set, or after null was set, the fix is dropped.
			if (mReceiveLocationListener != null) {
				mReceiveLocationListener.onReceiveLocation(location);
			}
		}
	}
}
