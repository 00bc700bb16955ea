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
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DateTime;
import com.belbevik.beiguo.util.MyHttpClient;
import com.belbevik.beiguo.view.MyGallery;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The login screen as a launch with no stored user reaches it. */
	private LoginActivity loginScreen() {
		Globle.setPref(app, "app_first_time", false);
		Globle.deleteSerializeData(app, Globle.USER_INFO_SERIALIZE);
		Host.launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		return Host.launch(Host.nextStarted());
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static void waitForToast(String text) {
		try {
			Host.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		} catch (AssertionError e) {
			assertEquals(text, ShadowToast.getTextOfLatestToast());
		}
	}

	private static void pickDate(int year, int month, int day) {
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void chooseItem(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	/** Taps a settings row and returns the view the list shows for it. */
	private static View settingsRow(SettingActivity2 settings, int position) {
		ListView list = settings.findViewById(R.id.listview_setting);
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
		return row;
	}

	private static JSONObject server(String call, String... params) {
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < params.length; i += 2) {
			list.add(new BasicNameValuePair(params[i], params[i + 1]));
		}
		return new MyHttpClient().requestJson(DataUrl.BASE_URL + "/api/" + call + "/", list);
	}

	private static File image(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** The device's media store as the camera path uses it: scanned and inserted images, each kept in a file. */
	public static class MediaProvider extends ContentProvider {
		private final ArrayList<File> files = new ArrayList<File>();

		private Uri add(File file) {
			files.add(file);
			Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			resolver.registerOutputStreamSupplier(uri, () -> stream(() -> new FileOutputStream(file)));
			resolver.registerInputStreamSupplier(uri, () -> stream(() -> new FileInputStream(file)));
			return uri;
		}

		private static <T> T stream(Callable<T> open) {
			try {
				return open.call();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(path)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return add(new File(getContext().getCacheDir(), "media" + files.size() + ".jpg"));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** Reads an image file as the device does (Robolectric's own decoder reads streams only). */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated, ImageDecoder.Source src) {
			return nCreate(new FileInputStream(fd), new byte[4096], animated, src);
		}
	}

	private static String name(String prefix) {
		return prefix + System.nanoTime() % 100000000;
	}

	@Test
	public void logInOpensStartWithTheStoredUserAndThenTheMainScreen() {
		UserInfoBean user = Host.signUp("login");
		LoginActivity login = loginScreen();

		type(login, R.id.et_login_username, user.getUsername());
		type(login, R.id.et_login_password, "secret1");
		click(login, R.id.btn_login_ok);

		Intent start = Host.nextStarted();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(login.isFinishing());
		UserInfoBean stored = (UserInfoBean) Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE);
		assertEquals(user.getUid(), stored.getUid());
		assertEquals(user.getEmail(), stored.getEmail());
		assertEquals("1990-05-01", DateTime.getDateFormated("yyyy-MM-dd", stored.getBirthday()));
		Host.launch(start);
		assertEquals(StartBgActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	@Test
	public void logInRefusesEmptyFieldsAndAWrongPassword() {
		UserInfoBean user = Host.signUp("badlogin");
		LoginActivity login = loginScreen();

		click(login, R.id.btn_login_ok);
		assertEquals(app.getString(R.string.username_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_username, user.getUsername());
		click(login, R.id.btn_login_ok);
		assertEquals(app.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
		type(login, R.id.et_login_password, "secret2");
		click(login, R.id.btn_login_ok);
		waitForToast(app.getString(R.string.login_failure_info));
		assertFalse(login.isFinishing());
		assertNull(Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE));
	}

	@Test
	@Config(shadows = FileImageDecoder.class)
	public void registerAnExpectingMotherWithCameraAvatarAndLocatedCity() throws IOException {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		LoginActivity login = loginScreen();
		click(login, R.id.img_login_into_register);
		RegisterActivity register = Host.launch(Host.nextStarted());
		String name = name("mum");
		type(register, R.id.edit_register_username, name);
		type(register, R.id.edit_register_password1, "secret1");
		type(register, R.id.edit_register_email, name + "@mail.example");
		click(register, R.id.img_register_2);
		click(register, R.id.btn_register_next);

		AddBabyInfoActivity baby = Host.launch(Host.nextStarted());
		click(baby, R.id.tv_baby_info_yuchanqi);
		pickDate(2027, 2, 1);
		assertEquals("2027-03-01", text(baby, R.id.tv_baby_info_yuchanqi));
		click(baby, R.id.btn_baby_info_next);

		AddUserInfoActivity info = Host.launch(Host.nextStarted());
		Host.waitFor(() -> "北京".equals(text(info, R.id.tv_user_info_city)));
		click(info, R.id.img_add_user_info_avatar_camera);
		chooseItem(0);
		Intent camera = Host.nextStarted();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		try (OutputStream photo = app.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		}
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = Host.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(30, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(crop.getData())).getHeight());
		File cropped = image(new File(app.getCacheDir(), "cropped.jpg"));
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(cropped.getPath())));
		click(info, R.id.tv_user_info_sex);
		chooseItem(1);
		click(info, R.id.tv_user_info_birthday);
		pickDate(1992, 6, 15);
		click(info, R.id.btn_user_info_complete);

		Intent start = Host.nextStarted();
		assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
		assertTrue(register.isFinishing() && baby.isFinishing() && info.isFinishing());
		UserInfoBean stored = (UserInfoBean) Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE);
		JSONObject made = server("get_userinfo").optJSONObject("values");
		assertEquals(stored.getUid(), made.optInt("uid"));
		assertEquals(name, made.optString("username"));
		assertEquals("北京", made.optString("city"));
		assertEquals(2, made.optInt("sex"));
		assertEquals(2, made.optInt("babyinfo"));
		assertTrue(made.optLong("edd") > 0 && made.optLong("birthday") > 0);
		assertFalse(made.optString("avatar").isEmpty());
		assertEquals(made.optString("avatar"), stored.getAvatar());
	}

	@Test
	public void registerAsOtherGoesStraightToUserInfoWithGalleryAvatarAndListedCity() throws IOException {
		LoginActivity login = loginScreen();
		click(login, R.id.img_login_into_register);
		RegisterActivity register = Host.launch(Host.nextStarted());
		String name = name("other");
		type(register, R.id.edit_register_username, name);
		type(register, R.id.edit_register_password1, "secret1");
		type(register, R.id.edit_register_email, name + "@mail.example");
		click(register, R.id.img_register_3);
		click(register, R.id.btn_register_next);

		Intent next = Host.nextStarted();
		assertEquals(AddUserInfoActivity.class.getName(), next.getComponent().getClassName());
		AddUserInfoActivity info = Host.launch(next);
		click(info, R.id.img_add_user_info_avatar_camera);
		chooseItem(1);
		Intent gallery = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picked = image(new File(app.getCacheDir(), "picked.jpg"));
		shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = Host.nextStarted();
		assertEquals(Uri.fromFile(picked), crop.getData());
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
		click(info, R.id.tv_user_info_city);
		chooseItem(2);
		chooseItem(1);
		assertEquals("深圳", text(info, R.id.tv_user_info_city));
		click(info, R.id.tv_user_info_sex);
		chooseItem(0);
		click(info, R.id.tv_user_info_birthday);
		pickDate(1985, 0, 2);
		click(info, R.id.btn_user_info_complete);

		assertEquals(StartActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		JSONObject made = server("get_userinfo").optJSONObject("values");
		assertEquals(name, made.optString("username"));
		assertEquals("深圳", made.optString("city"));
		assertEquals(1, made.optInt("sex"));
		assertEquals(4, made.optInt("babyinfo"));
		assertFalse(made.optString("avatar").isEmpty());
	}

	@Test
	public void registerRefusesEmptyFieldsAndATakenName() {
		UserInfoBean taken = Host.signUp("taken");
		LoginActivity login = loginScreen();
		click(login, R.id.img_login_into_register);
		RegisterActivity register = Host.launch(Host.nextStarted());

		click(register, R.id.btn_register_next);
		assertEquals(app.getString(R.string.is_null), ShadowToast.getTextOfLatestToast());
		type(register, R.id.edit_register_username, taken.getUsername());
		type(register, R.id.edit_register_password1, "secret1");
		type(register, R.id.edit_register_email, name("fresh") + "@mail.example");
		click(register, R.id.btn_register_next);
		waitForToast("用户名已被注册");

		type(register, R.id.edit_register_username, name("fresh"));
		click(register, R.id.btn_register_next);
		AddBabyInfoActivity baby = Host.launch(Host.nextStarted());
		click(baby, R.id.btn_baby_info_next);
		assertEquals(app.getString(R.string.add_baby_birthday_error), ShadowToast.getTextOfLatestToast());
		click(baby, R.id.tv_baby_info_birthday);
		pickDate(2024, 0, 5);
		click(baby, R.id.btn_baby_info_next);
		assertEquals(app.getString(R.string.add_baby_nickname_error), ShadowToast.getTextOfLatestToast());
		type(baby, R.id.edit_baby_info_nickname, "豆豆");
		click(baby, R.id.btn_baby_info_next);

		AddUserInfoActivity info = Host.launch(Host.nextStarted());
		click(info, R.id.btn_user_info_complete);
		assertEquals(app.getString(R.string.add_user_sex_error), ShadowToast.getTextOfLatestToast());
		click(info, R.id.tv_user_info_sex);
		chooseItem(1);
		click(info, R.id.btn_user_info_complete);
		assertEquals(app.getString(R.string.add_user_birthday_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void findPasswordShowsTheServersAnswer() {
		UserInfoBean user = Host.signUp("forgot");
		LoginActivity login = loginScreen();
		click(login, R.id.btn_into_find_password);
		Activity find = Host.launch(Host.nextStarted());

		type(find, R.id.edit_input_1, user.getEmail());
		shadowOf(find).setCurrentFocus(find.findViewById(R.id.edit_input_1));
		click(find, R.id.btn_submit);

		String done = app.getString(R.string.find_password_success);
		Host.waitFor(() -> done.equals(text(find, R.id.txt_result)));
	}

	@Test
	public void findPasswordRefusesAnEmptyAndAnUnknownEmail() {
		LoginActivity login = loginScreen();
		click(login, R.id.btn_into_find_password);
		Activity find = Host.launch(Host.nextStarted());

		click(find, R.id.btn_submit);
		assertEquals(app.getString(R.string.find_password_tips), ShadowToast.getTextOfLatestToast());
		type(find, R.id.edit_input_1, name("nobody") + "@mail.example");
		click(find, R.id.btn_submit);
		waitForToast("该邮箱未注册");
		assertEquals("", text(find, R.id.txt_result));
	}

	private PasswordChangeActivity passwordScreen() {
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));
		settingsRow(settings, 0);
		return Host.launch(Host.nextStarted());
	}

	@Test
	public void changePasswordSavesItOnTheServerAndInTheStoredUser() {
		UserInfoBean user = Host.signUp("chpw");
		PasswordChangeActivity change = passwordScreen();

		type(change, R.id.et_pswchange_currpsw, "secret1");
		type(change, R.id.et_pswchange_newpsw1, "secret9");
		type(change, R.id.et_pswchange_newpsw2, "secret9");
		click(change, R.id.btn_changepsw_confirm);

		waitForToast("密码修改成功");
		assertTrue(change.isFinishing());
		assertEquals("secret9",
				((UserInfoBean) Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE)).getPassword());
		assertEquals(0, server("login", "username", user.getUsername(), "password", "secret1").optInt("code"));
		assertEquals(1, server("login", "username", user.getUsername(), "password", "secret9").optInt("code"));
	}

	@Test
	public void changePasswordRefusesEmptyFieldsAMismatchAndAWrongOldPassword() {
		Host.signUp("chpwbad");
		PasswordChangeActivity change = passwordScreen();

		click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.psw_is_null), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_pswchange_currpsw, "secret1");
		click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.new1_is_null), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_pswchange_newpsw1, "secret9");
		click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.new2_is_null), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_pswchange_newpsw2, "secret8");
		click(change, R.id.btn_changepsw_confirm);
		assertEquals(app.getString(R.string.psw_change_inconformity), ShadowToast.getTextOfLatestToast());
		type(change, R.id.et_pswchange_currpsw, "secret2");
		type(change, R.id.et_pswchange_newpsw2, "secret9");
		click(change, R.id.btn_changepsw_confirm);
		waitForToast("原密码不正确");
		assertFalse(change.isFinishing());
		assertEquals("secret1",
				((UserInfoBean) Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE)).getPassword());
	}

	private void assertLoggedOut() {
		assertEquals(LoginActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
		assertNull(Globle.readSerializeData(app, Globle.USER_INFO_SERIALIZE));
		assertEquals(0, server("count_notification").optInt("code"));
	}

	@Test
	public void logOutFromSettings() {
		Host.signUp("bye");
		assertEquals(1, server("count_notification").optInt("code"));
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		settingsRow(settings, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertLoggedOut();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logOutFromTheMainMenu() {
		UserInfoBean user = Host.signUp("menubye");
		MainActivity main = Host.launch(new Intent(app, MainActivity.class).putExtra("user_info", user));

		click(main, R.id.linear_main_setting_loginout);
		Host.launch(Host.nextStarted());

		assertLoggedOut();
		assertTrue(main.isFinishing());
	}

	@Test
	public void clearCacheShowsItsSizeThenRemovesTheFiles() throws IOException {
		File cached = new File(Globle.getPath(app), Globle.THUMB + "/old.jpg");
		cached.getParentFile().mkdirs();
		java.nio.file.Files.write(cached.toPath(), new byte[3072]);
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		View row = settingsRow(settings, 2);
		assertEquals("3.00K", ((TextView) row.findViewById(R.id.tv_setting_sub)).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitForToast("成功清除缓存");
		assertFalse(cached.exists());
		ListView list = settings.findViewById(R.id.listview_setting);
		View fresh = list.getAdapter().getView(2, null, list);
		assertEquals("0B", ((TextView) fresh.findViewById(R.id.tv_setting_sub)).getText().toString());
	}

	@Test
	public void checkVersionOffersTheServersNewerVersionAndOtherwiseSaysLatest() throws Exception {
		SettingActivity2 settings = Host.launch(new Intent(app, SettingActivity2.class));

		settingsRow(settings, 1);
		waitForToast("已是最新版本");

		PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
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

		settingsRow(settings, 3);
		Activity about = Host.launch(Host.nextStarted());

		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("关于", text(about, R.id.tv_topbar_title));
	}

	@Test
	public void userGuideShowsItsPagesAndFromStartOpensTheMainScreen() {
		UserGuideActivity guide = Host.launch(new Intent(app, UserGuideActivity.class).putExtra("FROM", "start"));
		MyGallery pages = guide.findViewById(R.id.mygallery);
		Button start = guide.findViewById(R.id.btn_start);
		assertEquals(3, pages.getAdapter().getCount());

		pages.setSelection(2);
		Host.waitFor(() -> start.getVisibility() == View.VISIBLE);
		start.performClick();

		Intent main = Host.nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("start", main.getStringExtra("FROM"));
		assertTrue(guide.isFinishing());
	}
}
