package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.camera.data.Globle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void launcherWithNoStoredUserOpensLogin() {
		Application app = RuntimeEnvironment.getApplication();
		Globle.setPref(app, "app_first_time", false);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());

		Host.launch(launch);

		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}
}
