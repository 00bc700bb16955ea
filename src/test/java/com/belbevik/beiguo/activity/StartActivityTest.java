/*
 * Robolectric tests of the launcher screen that check, through the Host helpers, which screen it
 * starts next and with which extras. The outcome depends on whether a user is stored, whether that
 * user's login is accepted and whether the server has a start image. Two pieces of static state
 * are shared with other tests, the template map and the start image URL, so each test resets or
 * restores the one it touches.
 */
package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.PushUtils;
import com.belbevik.beiguo.view.MyGallery;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void launcherWithNoStoredUserOpensLogin() {
		Host.launchApp();

		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void firstLaunchShowsGuidePagesThenLoginWithTemplatesLoaded() {
		// The map is static, so it is emptied first; the checks at the end then count only what
		// this launch loaded.
		StartActivity.gNativeTplMap.clear();
		StartActivity start = Host.launch(Host.launcher());
		MyGallery pages = start.findViewById(R.id.mygallery);
		Button startButton = start.findViewById(R.id.btn_start);
		assertEquals(3, pages.getAdapter().getCount());
		// The guide has three pages, and the start button stays hidden until the last page, index
		// 2, is selected.
		Host.waitFor(() -> startButton.getVisibility() == View.GONE);

		pages.setSelection(2);
		Host.waitFor(() -> startButton.getVisibility() == View.VISIBLE);
		startButton.performClick();

		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertFalse(StartActivity.gNativeTplMap.get(0).isEmpty());
		// Group 0 must hold templates, and four groups are expected in all.
		assertEquals(4, StartActivity.gNativeTplMap.size());
	}

	@Test
	public void laterLaunchLogsTheStoredUserInShowsTheStartImageOnceThenMain() {
		UserInfoBean user = Host.signUp("auto");

		Host.launchApp();
		Intent bg = Host.nextStarted();

		assertEquals(StartBgActivity.class.getName(), bg.getComponent().getClassName());
		assertEquals(user.getUid(), ((UserInfoBean) bg.getSerializableExtra("user_info")).getUid());
		assertFalse(new File(bg.getStringExtra("bg_path")).length() == 0);
		// Idling three seconds of queued main-thread work and then finding no further start shows
		// that the launcher starts its next screen once only.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getNextStartedActivity());

		Host.launch(bg);
		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(user.getUsername(), ((UserInfoBean) main.getSerializableExtra("user_info")).getUsername());
	}

	@Test
	public void laterLaunchWithNoStartImageOpensMainOnce() {
		Host.signUp("nobg");
		String startBg = DataUrl.STARTBGURL;
		DataUrl.STARTBGURL = startBg + "none/"; // the server answers 404
		// STARTBGURL is a static field, so the finally block restores it even when the assertion
		// fails.
		try {
			Host.launchApp();
			assertEquals(MainActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		} finally {
			DataUrl.STARTBGURL = startBg;
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aPushOpenedWhileTheMainScreenIsUpKeepsItsOwnExtras() {
		Host.launcherSetUp();
		// Each delivery copies this base intent, so the first intent's "aid" never leaks into the
		// second.
		Intent push = new Intent(app, MainActivity.class).putExtra(PushUtils.PUSH_OPEN_ACTIVITY, WebActivity.class.getName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(push).putExtra("user_info", Host.signUp("push")).putExtra("aid", "4")).setup();
		assertEquals("4", Host.nextStarted().getStringExtra("aid"));

		// The second delivery reaches the running MainActivity through onNewIntent; the expected
		// "5" shows that it reads the new intent's extras.
		main.newIntent(new Intent(push).putExtra("aid", "5"));
		assertEquals("5", Host.nextStarted().getStringExtra("aid"));
	}

	@Test
	public void laterLaunchWithARefusedLoginOpensLoginWithItsMessage() {
		UserInfoBean user = Host.signUp("refused");
		// Writing the user back with a wrong password makes the stored login fail at the next
		// launch.
		user.setPassword("wrong-password");
		Globle.serializeData(app, user, Globle.USER_INFO_SERIALIZE);

		Host.launchApp();

		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertEquals(app.getString(R.string.login_failure_info), ShadowToast.getTextOfLatestToast());
	}
}
