package com.belbevik.beiguo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the device does for the tests: runs the main looper while background work and the server answer. */
public final class Host {

	private Host() {
	}

	/** Runs the main looper (its clock too) until the condition holds; fails after 10 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity the app starts, waiting for it. */
	public static Intent nextStarted() {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	public static <T extends Activity> T launch(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A new user made through the app's own register call (which logs in: later calls act for this
	 * user) and stored as the app stores the signed-in user. The name is made unique per call.
	 */
	public static UserInfoBean signUp(String name) {
		UserInfoBean user = new UserInfoBean();
		user.setUsername(name + System.nanoTime() % 100000000);
		user.setPassword("secret1");
		user.setEmail(user.getUsername() + "@mail.example");
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", user.getUsername()));
		params.add(new BasicNameValuePair("password", user.getPassword()));
		params.add(new BasicNameValuePair("email", user.getEmail()));
		params.add(new BasicNameValuePair("sex", "2"));
		params.add(new BasicNameValuePair("birthday", "1990-05-01"));
		params.add(new BasicNameValuePair("city", "北京"));
		params.add(new BasicNameValuePair("babyinfo", "2"));
		params.add(new BasicNameValuePair("edd", "2027-03-01"));
		params.add(new BasicNameValuePair("os", "android"));
		UserInfoBean.UserReturnInfo info = new DownLoadDataLib(RuntimeEnvironment.getApplication(), "")
				.userRegister(DataUrl.REGISTER_URL, null, params);
		user.setUid(info.getValues().getUid());
		user.setBabyinfo(2);
		Globle.serializeData(RuntimeEnvironment.getApplication(), user, Globle.USER_INFO_SERIALIZE);
		return user;
	}
}
