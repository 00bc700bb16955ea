package com.belbevik.beiguo.data;

/**
 * 应用版本信息: filled from the package manager for the installed app, or by Gson from the
 * "value" object of the version check.
 */
public class AppVersionInfo {

	private int versionCode;
	private String versionName;
	private String updateNotes;

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getUpdateNotes() {
		return updateNotes;
	}

	@Override
	public String toString() {
		// Used by the version log line in SettingPreference.
		return versionName + " (" + versionCode + ")";
	}
}
