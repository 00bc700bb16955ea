/*
 * Stand-in for ShareSDK, for runs and tests here (the vendor's SDK is not available). Written
 * from the app's calls only. Nothing reaches any network or sharing app:
 * - share() records the parameters (getLastShareParams(), for tests) and then reports
 *   onComplete(platform, 9, <those parameters>) to the listener on the main thread;
 * - authorize() never really signs in: it simply succeeds, marking the platform valid and
 *   reporting onComplete(platform, 1, null) on the main thread. isValid() is false until then.
 */
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

	/** Share type for a web page link. */
	public static final int SHARE_WEBPAGE = 4;

	/** The action reported for a finished authorize(); PublishActivity re-checks its box on 1. */
	public static final int ACTION_AUTHORIZING = 1;
	/** The action reported for a finished share(). */
	private static final int ACTION_SHARE = 9;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private PlatformActionListener mListener;
	private boolean mValid = false;
	private HashMap<String, Object> mLastShareParams = null;

	public abstract String getName();

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	public boolean isValid() {
		return mValid;
	}

	public void authorize() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mValid = true;
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_AUTHORIZING, null);
				}
			}
		});
	}

	public void share(ShareParams params) {
		final HashMap<String, Object> shared = new HashMap<String, Object>(params.params);
		mLastShareParams = shared;
		if (ShareSDK.sDebug) {
			Log.d("ShareSDK", getName() + " share (not sent): " + shared);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>(shared));
				}
			}
		});
	}

	/**
	 * What the last share() on this platform would have sent (keys shareType, title, text,
	 * imagePath, url as set), or null before any share. For tests.
	 */
	public HashMap<String, Object> getLastShareParams() {
		return mLastShareParams;
	}

	public static class ShareParams {

		final HashMap<String, Object> params = new HashMap<String, Object>();

		public void setShareType(int shareType) {
			params.put("shareType", shareType);
		}

		public void setTitle(String title) {
			params.put("title", title);
		}

		public void setText(String text) {
			params.put("text", text);
		}

		public void setImagePath(String imagePath) {
			params.put("imagePath", imagePath);
		}

		public void setUrl(String url) {
			params.put("url", url);
		}
	}
}
