/*
 * Drives the account screens end to end through the app's own calls to its server: login, sign-up
 * over the register, baby-info and user-info screens, password recovery and change, logout, the
 * settings rows, and the user guide. Each test either makes a user with Host.signUp, which gives a
 * unique name and leaves the session logged in as that user, or starts with none. It moves between
 * screens by taking the intent the app starts next and launching it. Results are checked in three
 * places: on screen, in the user the app has stored, and in the server's own record via Host.call.
 * Dialog helpers act on the latest dialog, so each step must come after the dialog it drives is
 * shown.
 */
package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.Device;
import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DateTime;
import com.belbevik.beiguo.util.DownLoadDataLib;
import com.belbevik.beiguo.util.DownLoadDataThread;
import com.belbevik.beiguo.view.MyGallery;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The Robolectric application; screens, preferences, the stored user and resource strings are
	 * all reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The login screen as a launch with no stored user reaches it. */
	private LoginActivity loginScreen() {
		// The stored user is deleted first so the launch goes on to the login screen, which is
		// then the next activity started. launchApp has already turned off the first-launch guide
		// pages.
		Globle.deleteSerializeData(app, Globle.USER_INFO_SERIALIZE);
		Host.launchApp();
		return Host.launch(Host.nextStarted());
	}

	/** The sign-up screen, opened from the login screen. */
	private RegisterActivity registerScreen() {
		// The register image on the login screen starts the sign-up screen, which is then
		// launched.
		Host.click(loginScreen(), R.id.img_login_into_register);
		return Host.launch(Host.nextStarted());
	}

	/** Fills in the sign-up form for a new user of this name, picks the role's image and goes on. */
	private static void signUpAs(RegisterActivity register, String name, int role) {
		// The role is the id of one of the register screen's role images: img_register_2 leads on
		// to the baby-info screen, and img_register_3 skips straight to user info.
		Host.type(register, R.id.edit_register_username, name);
		Host.type(register, R.id.edit_register_password1, "secret1");
		Host.type(register, R.id.edit_register_email, name + "@mail.example");
		Host.click(register, role);
		Host.click(register, R.id.btn_register_next);
	}

	/**
	 * DatePickerDialog months count from 0, so pickDate(2027, 2, 1) shows 2027-03-01. Idling the
	 * main looper afterwards runs whatever the OK click posted before the caller checks the field.
	 */
	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a settings row and returns the view the list shows for it. */
	private static View settingsRow(SettingActivity2 settings, int position) {
		// The row view comes from the adapter itself rather than the laid-out list, so its texts
		// show the adapter's state at that moment. The rows used are 0 password, 1 version, 2
		// cache, 3 about and 4 logout.
		ListView list = settings.findViewById(R.id.listview_setting);
		View row = Host.item(list, position);
		list.performItemClick(row, position, position);
		return row;
	}

	/**
	 * The avatar is uploaded for the new user before logging in, so the login answer refers to an
	 * avatar that the app must fetch.
	 */
	@Test
	public void logInOpensStartWithTheStoredUserAndThenTheMainScreen() {
		UserInfoBean user = Host.signUp("login");
		new DownLoadDataLib(app, "").uploadUserAvatar(DataUrl.UPLOAD_AVATAR_URL, Device.photo(40, 30).getPath(), new ArrayList<>());
		LoginActivity login = loginScreen();

		Host.type(login, R.id.et_login_username, user.getUsername());
		Host.type(login, R.id.et_login_password, "secret1");
		Host.click(login, R.id.btn_login_ok);

		Intent start = Host.nextStarted();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserInfoBean stored = Host.storedUser();
		assertEquals(user.getUid(), stored.getUid());
		assertEquals(user.getEmail(), stored.getEmail());
		// signUp sent 1990-05-01 as the birthday; the stored user gets it back from the server's
		// login answer.
		assertEquals("1990-05-01", DateTime.getDateFormated("yyyy-MM-dd", stored.getBirthday()));
		// The avatar arrives in the background, so the test polls until the stored path names an
		// existing file.
		Host.waitFor(() -> Host.storedUser().getUser_avatar() != null && new File(Host.storedUser().getUser_avatar()).isFile());
		Host.launch(start);
		// Launching the start screen with the intent from login must move straight on to
		// StartBgActivity.
		assertEquals(StartBgActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/**
	 * The checks come in a fixed order: empty username, then empty password, both refused at once
	 * by a toast, then a wrong password refused by the server. The server case needs waitForToast
	 * because its answer comes later.
	 */
	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		UserInfoBean user = Host.signUp("badlogin");
		LoginActivity login = loginScreen();

		Host.click(login, R.id.btn_login_ok);
		assertEquals(app.getString(R.string.username_null), ShadowToast.getTextOfLatestToast());
		Host.type(login, R.id.et_login_username, user.getUsername());
		Host.click(login, R.id.btn_login_ok);
		assertEquals(app.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		Host.type(login, R.id.et_login_password, "secret2");
		Host.click(login, R.id.btn_login_ok);
		Host.waitForToast(app.getString(R.string.login_failure_info));
		assertFalse(login.isFinishing());
		assertNull(Host.storedUser());
	}

	/**
	 * FileImageDecoder lets images be decoded from a file descriptor. mediaStore registers the
	 * fake provider, so the camera's output uri maps to a file in the cache.
	 */
	@Test
	@Config(shadows = Device.FileImageDecoder.class)
	public void registerAnExpectingMotherWithCameraAvatarAndLocatedCity() throws IOException {
		Device.mediaStore();
		RegisterActivity register = registerScreen();
		String name = Host.unique("mum");
		signUpAs(register, name, R.id.img_register_2);

		AddBabyInfoActivity baby = Host.launch(Host.nextStarted());
		Host.click(baby, R.id.tv_baby_info_yuchanqi);
		pickDate(2027, 2, 1);
		assertEquals("2027-03-01", Host.text(baby, R.id.tv_baby_info_yuchanqi));
		Host.click(baby, R.id.btn_baby_info_next);

		AddUserInfoActivity info = Host.launch(Host.nextStarted());
		// The city is filled in some time after the screen opens, so the test polls until it reads
		// 北京.
		Host.waitFor(() -> "北京".equals(Host.text(info, R.id.tv_user_info_city)));
		Host.click(info, R.id.img_add_user_info_avatar_camera);
		// In the avatar dialog, item 0 is the camera and item 1 the gallery.
		Host.chooseItem(0);
		Intent camera = Host.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Plays the camera: it writes a 40×30 JPEG into the uri the app asked the camera to fill.
		try (OutputStream photo = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.write(Device.jpeg(40, 30));
		}
		// The camera returns no data intent; the app must go on to crop the uri it handed out.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Host.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop input decodes to the 30-pixel-high picture, which shows the crop step got the
		// camera's file.
		assertEquals(30, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(crop.getData())).getHeight());
		File cropped = Device.photo(40, 30);
		// The crop screen hands back its result as a bitmap in the "data" extra.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(cropped.getPath())));
		Host.click(info, R.id.tv_user_info_sex);
		// Sex item 1 is saved as 2 on the server, as checked below; item 0 becomes 1 in the next
		// test.
		Host.chooseItem(1);
		Host.click(info, R.id.tv_user_info_birthday);
		pickDate(1992, 6, 15);
		Host.click(info, R.id.btn_user_info_complete);

		Intent start = Host.nextStarted();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		// Finishing sign-up closes all three sign-up screens and opens the start screen.
		assertTrue(register.isFinishing() && baby.isFinishing() && info.isFinishing());
		UserInfoBean stored = Host.storedUser();
		// get_userinfo answers for the session user, which the register call logged in.
		JSONObject made = Host.call("get_userinfo/").optJSONObject("values");
		assertEquals(stored.getUid(), made.optInt("uid"));
		assertEquals(name, made.optString("username"));
		assertEquals("北京", made.optString("city"));
		assertEquals(2, made.optInt("sex"));
		// Role image 2 gives babyinfo 2; the "other" role in the next test gives 4.
		assertEquals(2, made.optInt("babyinfo"));
		assertTrue(made.optLong("edd") > 0 && made.optLong("birthday") > 0);
		assertFalse(made.optString("avatar").isEmpty());
		assertEquals(made.optString("avatar"), stored.getAvatar());
	}

	@Test
	public void registerAsOtherGoesStraightToUserInfoWithGalleryAvatarAndListedCity() throws IOException {
		RegisterActivity register = registerScreen();
		String name = Host.unique("other");
		signUpAs(register, name, R.id.img_register_3);

		Intent next = Host.nextStarted();
		assertEquals(AddUserInfoActivity.class.getName(), next.getComponent().getClassName());
		AddUserInfoActivity info = Host.launch(next);
		Host.click(info, R.id.img_add_user_info_avatar_camera);
		Host.chooseItem(1);
		Intent gallery = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = Device.photo(40, 30);
		// The gallery returns a file uri, and the crop request must carry that same uri.
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = Host.nextStarted();
		assertEquals(Uri.fromFile(picked), crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("other", 1)); // no bitmap: ignored
		// avatar_temp.jpg in the THUMB folder is where the cropped bitmap is written.
		File avatar = new File(Globle.getPath(app), Globle.THUMB + "/avatar_temp.jpg");
		avatar.mkdirs(); // the avatar file cannot be opened: not taken
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
		// The delete only succeeds if the directory is still empty, which proves the refused crop
		// wrote nothing there; with it gone, the next crop result can be taken.
		assertTrue(avatar.delete());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
		// The city is chosen from two lists shown one after another; items 2 then 1 end on 深圳.
		Host.click(info, R.id.tv_user_info_city);
		Host.chooseItem(2);
		Host.chooseItem(1);
		assertEquals("深圳", Host.text(info, R.id.tv_user_info_city));
		Host.click(info, R.id.tv_user_info_sex);
		Host.chooseItem(0);
		Host.click(info, R.id.tv_user_info_birthday);
		// Month 0 is January, so this is 1985-01-02.
		pickDate(1985, 0, 2);
		Host.click(info, R.id.btn_user_info_complete);

		assertEquals(StartActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		JSONObject made = Host.call("get_userinfo/").optJSONObject("values");
		assertEquals(name, made.optString("username"));
		assertEquals("深圳", made.optString("city"));
		assertEquals(1, made.optInt("sex"));
		assertEquals(4, made.optInt("babyinfo"));
		assertFalse(made.optString("avatar").isEmpty());
	}

	/**
	 * Validation runs in screen order: empty fields, a taken name (the server's answer), then the
	 * baby screen's birthday and nickname, then the user-info screen's sex and birthday.
	 */
	@Test
	public void registerRefusesEmptyFieldsAndATakenName() {
		UserInfoBean taken = Host.signUp("taken");
		RegisterActivity register = registerScreen();

		Host.click(register, R.id.btn_register_next);
		assertEquals(app.getString(R.string.is_null), ShadowToast.getTextOfLatestToast());
		Host.type(register, R.id.edit_register_username, taken.getUsername());
		Host.type(register, R.id.edit_register_password1, "secret1");
		Host.type(register, R.id.edit_register_email, Host.unique("fresh") + "@mail.example");
		Host.click(register, R.id.btn_register_next);
		Host.waitForToast("用户名已被注册");

		// Only the username changes; the password and a fresh email stay from before.
		Host.type(register, R.id.edit_register_username, Host.unique("fresh"));
		Host.click(register, R.id.btn_register_next);
		AddBabyInfoActivity baby = Host.launch(Host.nextStarted());
		Host.click(baby, R.id.btn_baby_info_next);
		assertEquals(app.getString(R.string.add_baby_birthday_error), ShadowToast.getTextOfLatestToast());
		Host.click(baby, R.id.tv_baby_info_birthday);
		pickDate(2024, 0, 5);
		Host.click(baby, R.id.btn_baby_info_next);
		assertEquals(app.getString(R.string.add_baby_nickname_error), ShadowToast.getTextOfLatestToast());
		Host.type(baby, R.id.edit_baby_info_nickname, "豆豆");
		Host.click(baby, R.id.btn_baby_info_next);

		AddUserInfoActivity info = Host.launch(Host.nextStarted());
		Host.click(info, R.id.btn_user_info_complete);
		assertEquals(app.getString(R.string.add_user_sex_error), ShadowToast.getTextOfLatestToast());
		Host.click(info, R.id.tv_user_info_sex);
		Host.chooseItem(1);
		Host.click(info, R.id.btn_user_info_complete);
		assertEquals(app.getString(R.string.add_user_birthday_error), ShadowToast.getTextOfLatestToast());
		// With the user-info form still incomplete, nothing further may be started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * After the server answers, a success text appears on the screen instead of a toast.
	 */
	@Test
	public void findPasswordShowsTheServersAnswer() {
		UserInfoBean user = Host.signUp("forgot");
		LoginActivity login = loginScreen();
		Host.click(login, R.id.btn_into_find_password);
		Activity find = Host.launch(Host.nextStarted());

		Host.type(find, R.id.edit_input_1, user.getEmail());
		Host.click(find, R.id.btn_submit);

		String done = app.getString(R.string.find_password_success);
		Host.waitFor(() -> done.equals(Host.text(find, R.id.txt_result)));
	}

	@Test
	public void findPasswordRefusesAnEmptyAndAnUnknownEmail() {
		LoginActivity login = loginScreen();
		Host.click(login, R.id.btn_into_find_password);
		Activity find = Host.launch(Host.nextStarted());

		// An empty email is refused locally with a tip toast. An unknown one is refused by the
		// server's toast and leaves the result text empty.
		Host.click(find, R.id.btn_submit);
		assertEquals(app.getString(R.string.find_password_tips), ShadowToast.getTextOfLatestToast());
		Host.type(find, R.id.edit_input_1, Host.unique("nobody") + "@mail.example");
		Host.click(find, R.id.btn_submit);
		Host.waitForToast("该邮箱未注册");
		assertEquals("", Host.text(find, R.id.txt_result));
	}

	/**
	 * Settings row 0 opens the password screen. The caller must have signed up first, since the
	 * change runs as the session user.
	 */
	private PasswordChangeActivity passwordScreen() {
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));
		settingsRow(settings, 0);
		return Host.launch(Host.nextStarted());
	}

	@Test
	public void changePasswordSavesItOnTheServerAndInTheStoredUser() {
		UserInfoBean user = Host.signUp("chpw");
		PasswordChangeActivity change = passwordScreen();

		Host.type(change, R.id.et_pswchange_currpsw, "secret1");
		Host.type(change, R.id.et_pswchange_newpsw1, "secret9");
		Host.type(change, R.id.et_pswchange_newpsw2, "secret9");
		Host.click(change, R.id.btn_changepsw_confirm);

		Host.waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		// The new password must reach both the stored user and the server: a login with the old
		// one answers code 0 and one with the new one code 1.
		assertEquals("secret9", Host.storedUser().getPassword());
		assertEquals(0, Host.call("login/", "username", user.getUsername(), "password", "secret1").optInt("code"));
		assertEquals(1, Host.call("login/", "username", user.getUsername(), "password", "secret9").optInt("code"));
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
		Host.signUp("chpwbad");
		PasswordChangeActivity change = passwordScreen();

		// Checks run in field order, then the two new passwords are compared, all before any
		// server call.
		Host.click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.psw_is_null), ShadowToast.getTextOfLatestToast());
		Host.type(change, R.id.et_pswchange_currpsw, "secret1");
		Host.click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.new1_is_null), ShadowToast.getTextOfLatestToast());
		Host.type(change, R.id.et_pswchange_newpsw1, "secret9");
		Host.click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.new2_is_null), ShadowToast.getTextOfLatestToast());
		Host.type(change, R.id.et_pswchange_newpsw2, "secret8");
		Host.click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.psw_change_inconformity), ShadowToast.getTextOfLatestToast());
		// Once the new passwords match, a wrong current password reaches the server. The server
		// refuses it, and the stored password stays secret1.
		Host.type(change, R.id.et_pswchange_currpsw, "secret2");
		Host.type(change, R.id.et_pswchange_newpsw2, "secret9");
		Host.click(change, R.id.btn_changepsw_confirm);
		Host.waitForToast("原密码不正确");
		assertFalse(change.isFinishing());
		assertEquals("secret1", Host.storedUser().getPassword());
	}

	/**
	 * count_notification answers code 1 while a session is signed in, as logOutFromSettings checks
	 * first, and 0 once it has ended.
	 */
	private void assertLoggedOut() {
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertNull(Host.storedUser());
		assertEquals(0, Host.call("count_notification/").optInt("code"));
	}

	@Test
	public void logOutFromSettings() {
		Host.signUp("bye");
		assertEquals(1, Host.call("count_notification/").optInt("code"));
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));
		String logout = DataUrl.LOGINOUT_URL;
		// LOGINOUT_URL is a static field shared with every later test, so the finally block puts
		// it back even if a step fails.
		DataUrl.LOGINOUT_URL = logout + "failed/"; // the server answers 404
		try {
			settingsRow(settings, 4);
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The failed call runs on DownLoadDataThread threads. Once none is alive its answer
			// has been posted, and idling the looper then delivers it; the settings screen must
			// stay open.
			Host.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof DownLoadDataThread));
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			DataUrl.LOGINOUT_URL = logout;
		}
		assertFalse(settings.isFinishing());

		// The second logout uses the real URL and must end the session.
		settingsRow(settings, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertLoggedOut();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logOutFromTheMainMenu() {
		UserInfoBean user = Host.signUp("menubye");
		MainActivity main = Host.openMain(user).get();

		Host.click(main, R.id.linear_main_setting_loginout);
		// The menu item starts one screen, which is launched here; the login screen must be the
		// next one started after it.
		Host.launch(Host.nextStarted());

		assertLoggedOut();
		assertTrue(main.isFinishing());
	}

	@Test
	public void clearCacheShowsItsSizeThenRemovesTheFiles() throws IOException {
		File cached = new File(Globle.getPath(app), Globle.THUMB + "/old.jpg");
		cached.getParentFile().mkdirs();
		// 3072 bytes is 3072 / 1024 = 3 KB, shown as "3.00K"; after clearing, a freshly drawn row
		// must read "0B".
		java.nio.file.Files.write(cached.toPath(), new byte[3072]);
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		View row = settingsRow(settings, 2);
		assertEquals("3.00K", Host.text(row, R.id.tv_setting_sub));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		Host.waitForToast("成功清除缓存");
		assertFalse(cached.exists());
		ListView list = settings.findViewById(R.id.listview_setting);
		assertEquals("0B", Host.text(Host.item(list, 2), R.id.tv_setting_sub));
	}

	@Test
	public void checkVersionOffersTheServersNewerVersionAndOtherwiseSaysLatest() throws Exception {
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		// The server's version is not newer than the installed one, so the app says it is already
		// the latest.
		settingsRow(settings, 1);
		Host.waitForToast("已是最新版本");

		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		// Setting the installed versionCode to 0 through Robolectric's mutable package info makes
		// the server's version newer. The app must then show the update dialog with its title,
		// message and change log.
		installed.versionCode = 0;
		settingsRow(settings, 1);
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本更新", shadowOf(update).getTitle().toString());
		assertEquals("发现新版本1.0，请更新！", shadowOf(update).getMessage().toString());
		assertEquals("更新日志：\n首个版本。\n孕期知识、妈妈电台、动态分享。",
				((TextView) update.findViewById(R.id.txt_change_log)).getText().toString());
	}

	@Test
	public void aboutOpensFromSettings() {
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		// Row 3 opens the about screen, titled 关于.
		settingsRow(settings, 3);
		Activity about = Host.launch(Host.nextStarted());

		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("关于", Host.text(about, R.id.tv_topbar_title));
	}

	@Test
	public void userGuideShowsItsPagesAndFromStartOpensTheMainScreen() {
		UserGuideActivity guide = Host.launch(new Intent(app, UserGuideActivity.class).putExtra("FROM", "start"));
		MyGallery pages = guide.findViewById(R.id.mygallery);
		Button start = guide.findViewById(R.id.btn_start);
		assertEquals(3, pages.getAdapter().getCount());

		// Selecting the last of the three pages (index 2) shows the start button; the button's
		// appearance is waited for.
		pages.setSelection(2);
		Host.waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();

		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The "start" origin passed to the guide is handed on to the main screen it opens.
		assertEquals("start", main.getStringExtra("FROM"));
		assertTrue(guide.isFinishing());
	}
}
