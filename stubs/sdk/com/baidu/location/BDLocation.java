/*
 * Stand-in for the Baidu location SDK, for runs and tests here (the vendor's SDK is not
 * available). Written from the app's calls only. A fix made by the stand-in LocationClient from
 * the stub.location.* system properties.
 */
package com.baidu.location;

public class BDLocation {

	private final double latitude;
	private final double longitude;
	private final String city;

	BDLocation(double latitude, double longitude, String city) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The city name, e.g. "北京市"; null when the option did not ask for addresses (addrType "all"). */
	public String getCity() {
		return city;
	}
}
