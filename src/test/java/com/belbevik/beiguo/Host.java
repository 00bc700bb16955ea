package com.belbevik.beiguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.activity.MainActivity;
import com.belbevik.beiguo.activity.StartActivity;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.util.MyDateTime;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UploadPictureBean;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.MyHttpClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the device does for the tests: runs the main looper while background work and the server answer. */
public final class Host {

	private Host() {
	}

	/** Runs the main looper (its clock too) until the condition holds; fails after 30 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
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

	/** Waits for a toast with this text; fails showing the latest toast. */
	public static void waitForToast(String text) {
		try {
			waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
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

	/** The launcher's intent: the manifest's launcher activity. */
	public static Intent launcher() {
		Application app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
	}

	/** Starts the app from the launcher as on every launch after the first (no guide pages). */
	public static StartActivity launchApp() {
		Globle.setPref(RuntimeEnvironment.getApplication(), "app_first_time", false);
		return launch(launcher());
	}

	/** What the launcher (StartActivity.start) sets up before any screen: the image loader and the screen size. */
	public static void launcherSetUp() {
		StartActivity.initImageLoader(RuntimeEnvironment.getApplication());
		Globle.getScreenWH(Robolectric.buildActivity(Activity.class).get());
	}

	/** The main screen for the user, opened as the start screen opens it once the launcher has set up. */
	public static ActivityController<MainActivity> openMain(UserInfoBean user) {
		launcherSetUp();
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_info", user)).setup();
	}

	/** Opens the main screen for the user, clicks the discover list's row and returns what it starts. */
	public static Intent discoverRow(UserInfoBean user, int row) {
		ListView rows = openMain(user).get().findViewById(R.id.listview_faxian);
		rows.performItemClick(item(rows, row), row, row);
		return nextStarted();
	}

	/** The name with a number that makes it unique. */
	public static String unique(String name) {
		return name + System.nanoTime() % 100000000;
	}

	/**
	 * A new user made through the app's own register call (which logs in: later calls act for this
	 * user) and stored as the app stores the signed-in user. The name is made unique per call.
	 */
	public static UserInfoBean signUp(String name) {
		UserInfoBean user = new UserInfoBean();
		user.setUsername(unique(name));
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
		// no born baby: the register screen sends the unset birthday 0 as its date
		params.add(new BasicNameValuePair("babybirthday", MyDateTime.getDateFormated("yyyy-MM-dd", 0)));
		params.add(new BasicNameValuePair("os", "android"));
		UserInfoBean.UserReturnInfo info = new DownLoadDataLib(RuntimeEnvironment.getApplication(), "")
				.userRegister(DataUrl.REGISTER_URL, null, params);
		user.setUid(info.getValues().getUid());
		user.setBabyinfo(2);
		Globle.serializeData(RuntimeEnvironment.getApplication(), user, Globle.USER_INFO_SERIALIZE);
		return user;
	}

	/** Logs this user in again through the app's login call and stores it as the signed-in user. */
	public static void logIn(UserInfoBean user) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", user.getUsername()));
		params.add(new BasicNameValuePair("password", user.getPassword()));
		params.add(new BasicNameValuePair("os", "android"));
		Object info = answer(new DownLoadDataLib(RuntimeEnvironment.getApplication(), "post"), d -> d.userLogin(params));
		assertEquals(1, ((UserInfoBean.UserReturnInfo) info).getCode());
		Globle.serializeData(RuntimeEnvironment.getApplication(), user, Globle.USER_INFO_SERIALIZE);
	}

	/** The session user's baby was born on this day (yyyy-MM-dd), saved through the app's profile call. */
	public static void babyBorn(String day) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("babyinfo", "1"));
		params.add(new BasicNameValuePair("babybirthday", day));
		answer(new DownLoadDataLib(RuntimeEnvironment.getApplication(), "post"), d -> d.changeUserInfo(params));
	}

	/** The user the app has stored as signed in, or null. */
	public static UserInfoBean storedUser() {
		return (UserInfoBean) Globle.readSerializeData(RuntimeEnvironment.getApplication(), Globle.USER_INFO_SERIALIZE);
	}

	/** A server call (path below /api/, name-value pairs) as the session's user, through the app's http client. */
	public static JSONObject call(String path, String... params) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			list.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		return new MyHttpClient().requestJson(DataUrl.BASE_URL + "/api/" + path, list);
	}

	/** What the server answers, as the app parses it, to an app call made on the given DownLoadDataLib. */
	public static Object answer(DownLoadDataLib call, Consumer<DownLoadDataLib> request) {
		Object[] answer = new Object[1];
		call.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.obj;
			}
		});
		request.accept(call);
		waitFor(() -> answer[0] != null);
		return answer[0];
	}

	/** A post made through the app's own publish call, as the session's user; returns its id. */
	public static int publish(String message, String photoPath) {
		UploadPictureBean bean = new UploadPictureBean();
		bean.setContent(message);
		bean.setPicturePath(photoPath == null ? "" : photoPath);
		return new DownLoadDataLib(RuntimeEnvironment.getApplication(), "").publishArticle(DataUrl.PICTURE_UPLOAD, bean)
				.getValues().getDatainfo().getId();
	}

	/** A comment on the post, made through the app's own comment call as the session's user. */
	public static void comment(int id, String message) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("message", message));
		answer(new DownLoadDataLib(RuntimeEnvironment.getApplication(), "post"), d -> d.publishComments(params));
	}

	/** The text a TextView below the root shows. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Types into the field as a user does: the field has the focus (Robolectric keeps the activity's own). */
	public static void type(Activity screen, int id, String text) {
		TextView field = screen.findViewById(id);
		shadowOf(screen).setCurrentFocus(field);
		field.setText(text);
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	/** Picks the item of the dialog's list shown last. */
	public static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** The drawable resource an ImageView below the root shows. */
	public static int image(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	public static int image(Activity screen, int id) {
		return image(screen.getWindow().getDecorView(), id);
	}

	/** The drawable resource a view's background was made from. */
	public static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	/** How many items a list shows, its header and footer rows not counted. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Item i of a list (after its header rows) as the list's adapter draws it. */
	public static View item(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** The row of item i (after the list's header rows) if it is on screen, else null. */
	public static View onScreen(ListView list, int i) {
		int child = list.getHeaderViewsCount() + i - list.getFirstVisiblePosition();
		return child >= 0 && child < list.getChildCount() ? list.getChildAt(child) : null;
	}

	/** The row of item i (after the list's header rows), scrolled into view as a user would. */
	public static View scrollTo(ListView list, int i) {
		list.setSelection(list.getHeaderViewsCount() + i);
		waitFor(() -> !list.isLayoutRequested() && onScreen(list, i) != null);
		return onScreen(list, i);
	}

	/** Taps the list's footer, as a user asks for the next page. */
	public static void loadMore(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
	}

	/** A finger drawn down (or up) the view from fromY to toY, as a user pulls a list. */
	public static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int s = 1; s <= 5; s++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * s / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}
}
