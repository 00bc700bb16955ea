package com.belbevik.beiguo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
