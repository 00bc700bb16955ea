package com.belbevik.beiguo.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbevik.beiguo.Device;
import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.LoginActivity;
import com.belbevik.beiguo.activity.MainActivity;
import com.belbevik.beiguo.activity.PublishActivity_;
import com.belbevik.beiguo.activity.StartActivity;
import com.belbevik.beiguo.camera.activity.DownLoadFrameActivity;
import com.belbevik.beiguo.camera.activity.MyCameraActivity;
import com.belbevik.beiguo.camera.activity.SettingActivity;
import com.belbevik.beiguo.camera.activity.TemplateSelectActivity;
import com.belbevik.beiguo.camera.data.DBHelper;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.camera.data.NativeTplBean;
import com.belbevik.beiguo.camera.data.TplBean;
import com.belbevik.beiguo.camera.view.MyGridView;
import com.belbevik.beiguo.camera.view.MySurfaceView;
import com.belbevik.beiguo.camera.view.RotateView;
import com.belbevik.beiguo.camera.view.TemplatePreviewItem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Device.ScaledBitmap.class, Device.SdkSandbox.class })
public class CameraTest {

	final Application app = RuntimeEnvironment.getApplication();
	Device.MediaProvider mediaStore;
	ShadowSensorManager sensors;

	/** The device: a back and a front camera, an accelerometer, and a media store. */
	@Before
	public void device() {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		mediaStore = Device.mediaStore();
		sensors = shadowOf(app.getSystemService(SensorManager.class));
		sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private static String day(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
	}

	/** A signed-in mother whose baby was born the given number of days ago (set through the app's profile call). */
	private static void signUpMother(int babyDays) {
		Host.signUp("cam");
		Host.babyBorn(day(System.currentTimeMillis() - babyDays * 86400000L));
	}

	/** The next activity the app starts for the given class, skipping others. */
	private static Intent next(Class<?> cls) {
		while (true) {
			Intent intent = Host.nextStarted();
			if (intent.getComponent().getClassName().equals(cls.getName())) {
				return intent;
			}
		}
	}

	/** Starts the app as its launcher does (its user signs in again) and returns the main screen. */
	private MainActivity startApp() {
		Host.launchApp();
		while (true) {
			Activity a = Host.launch(Host.nextStarted());
			if (a instanceof MainActivity) {
				return (MainActivity) a;
			}
		}
	}

	private static View withImage(View v, int drawable) {
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withImage(((ViewGroup) v).getChildAt(i), drawable);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Main screen "+", then the camera button; the system then creates and sizes the preview surface. */
	private static MyCameraActivity openCamera(MainActivity main) {
		withImage(main.getWindow().getDecorView(), R.drawable.pic_main_add).performClick();
		Host.click(main, R.id.img_cover_publish_camera);
		// as in a new run of the app, the preview's size is not known before its surface is made
		MyCameraActivity.gSurfaceViewWidth = 0;
		MyCameraActivity.gSurfaceViewHeight = 0;
		MyCameraActivity cam = Host.launch(next(MyCameraActivity.class));
		MySurfaceView surface = cam.findViewById(R.id.camera_preview);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, Globle.gScreenWidth, Globle.gScreenHeight);
		}
		View overlay = cam.findViewById(R.id.template_select);
		Host.waitFor(() -> camera(cam) != null && overlay.getLayoutParams() == surface.getLayoutParams());
		return cam;
	}

	private static Camera camera(MyCameraActivity cam) {
		return ReflectionHelpers.getField(cam.findViewById(R.id.camera_preview), "mCamera");
	}

	private static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	/** The shutter: the back camera focuses, then hands its picture to the app. */
	private static void shoot(MyCameraActivity cam) {
		Camera c = camera(cam);
		Host.click(cam, R.id.img_takepic);
		Host.waitFor(() -> shadowOf(c).hasRequestedAutoFocus());
		shadowOf(c).invokeAutoFocusCallback(true, c);
		Host.waitFor(() -> cam.findViewById(R.id.img_camera_confirm).getVisibility() == View.VISIBLE);
	}

	/** Opens the template chooser from the camera; the tab strip's first child holds the tabs. */
	private static TemplateSelectActivity openChooser(MyCameraActivity cam, Intent[] request) {
		Host.click(cam, R.id.img_into_template);
		request[0] = next(TemplateSelectActivity.class);
		return Host.launch(request[0]);
	}

	private static ViewGroup tabs(TemplateSelectActivity chooser) {
		return (ViewGroup) ((ViewGroup) chooser.findViewById(R.id.pagertab)).getChildAt(0);
	}

	/** The page of the given tab, once its grid shows. */
	private static MyGridView page(TemplateSelectActivity chooser, int tab) {
		tabs(chooser).getChildAt(tab).performClick();
		ViewPager pager = chooser.findViewById(R.id.viewpager);
		MyGridView[] grid = new MyGridView[1];
		Host.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				MyGridView g = (MyGridView) pager.getChildAt(i);
				if (g.getList() == StartActivity.gNativeTplMap.get(tab) && g.getChildCount() > 0) {
					grid[0] = g;
				}
			}
			return grid[0] != null;
		});
		return grid[0];
	}

	/** Picks a template on a tab and hands the chooser's result back to the camera; returns it. */
	private static NativeTplBean choose(MyCameraActivity cam, int tab, int index) {
		Intent[] request = new Intent[1];
		TemplateSelectActivity chooser = openChooser(cam, request);
		MyGridView grid = page(chooser, tab);
		grid.performItemClick(grid.getChildAt(index), index, index);
		assertTrue(chooser.isFinishing());
		Intent data = shadowOf(chooser).getResultIntent();
		shadowOf(cam).receiveResult(request[0], shadowOf(chooser).getResultCode(), data);
		ImageView icon = cam.findViewById(R.id.img_icon);
		Host.waitFor(() -> icon.getDrawable() != null);
		return (NativeTplBean) data.getSerializableExtra("select_tpl");
	}

	@Test
	public void takePhotoWithTemplateRetakeAndPublish() throws Exception {
		signUpMother(100);
		MyCameraActivity cam = openCamera(startApp());
		Camera back = camera(cam);

		// flash: off -> on -> auto -> off -> on; the shot on the back camera uses it
		for (int icon : new int[] { R.drawable.bt_flash_open, R.drawable.bt_flash_auto, R.drawable.bt_flash_close,
				R.drawable.bt_flash_open }) {
			Host.click(cam, R.id.btn_flash);
			assertEquals(icon, Host.image(cam, R.id.btn_flash));
		}
		// two cameras: the switch shows, and turns to the front camera and back
		assertEquals(View.VISIBLE, cam.findViewById(R.id.btn_camera_switch).getVisibility());
		Host.click(cam, R.id.btn_camera_switch);
		Host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 1 && camera(cam) != null);
		assertTrue(shadowOf(back).isReleased());
		assertEquals(R.drawable.pic_camera_switch_front, Host.image(cam, R.id.btn_camera_switch));
		Host.click(cam, R.id.btn_camera_switch);
		Host.waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0 && camera(cam) != null);
		assertEquals(R.drawable.pic_camera_switch_back, Host.image(cam, R.id.btn_camera_switch));

		// a shot with the back camera (upright, flash on), retake, and another shot
		shoot(cam);
		// the orientation listener goes with each camera closed: one listens
		Host.waitFor(() -> !sensors.getListeners().isEmpty());
		assertEquals(1, sensors.getListeners().size());
		assertEquals("on", camera(cam).getParameters().getFlashMode());
		assertTrue(shadowOf(shown(cam, R.id.img_photo_preview)).getDescription().contains("rotate 90.0"));
		Host.click(cam, R.id.img_retakepic);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.img_takepic).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.img_photo_preview).getVisibility());
		shoot(cam);
		Bitmap photo = shown(cam, R.id.img_photo_preview);

		// the first template of "宝宝成长": the baby's age in days, today's date, bottom centre
		choose(cam, 1, 0);
		TemplatePreviewItem overlay = cam.findViewById(R.id.template_select);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("今天我100天喽！", Host.text(overlay, R.id.tv_template_title));
		assertEquals(day(System.currentTimeMillis()), Host.text(overlay, R.id.tv_template_subtitle));
		View tip = overlay.mRelativeTip;
		Host.waitFor(() -> tip.getBottom() == overlay.getHeight());
		assertEquals((overlay.getWidth() - tip.getWidth()) / 2, tip.getLeft());

		// drag it up and left by (40, 60)
		long t = SystemClock.uptimeMillis();
		tip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
		tip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 160, 240, 0));
		int left = tip.getLeft() - 40, top = tip.getTop() - 60;
		Host.waitFor(() -> tip.getLeft() == left && tip.getTop() == top);

		// confirm: the photo with the overlay where it shows, scaled to the photo, goes to the media store
		Host.click(cam, R.id.img_camera_confirm);
		Intent publish = next(PublishActivity_.class);
		File saved = mediaStore.files.get(mediaStore.files.size() - 1);
		assertEquals(saved.getPath(), publish.getStringExtra("photo_path"));
		assertTrue(saved.length() > 0);
		String merged = shadowOf(shown(cam, R.id.img_photo_preview)).getDescription();
		Matcher at = Pattern.compile("at \\((\\d+),(\\d+)\\) compressed").matcher(merged);
		assertTrue(merged, at.find());
		float scale = (float) photo.getWidth() / overlay.getWidth();
		assertEquals(Math.round(left * scale), Integer.parseInt(at.group(1)));
		assertEquals(Math.round(top * scale), Integer.parseInt(at.group(2)));
		assertTrue(cam.isFinishing());
	}

	@Test
	public void chooseTemplateFromGroupsAndRecent() throws Exception {
		signUpMother(10);
		MyCameraActivity cam = openCamera(startApp());
		shoot(cam);

		Intent[] request = new Intent[1];
		TemplateSelectActivity chooser = openChooser(cam, request);
		ViewGroup tabs = tabs(chooser);
		assertEquals(4, tabs.getChildCount());
		String[] titles = { "最近", "宝宝成长", "节日祝福", "心情日记" };
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
		}
		// a cell bound to another template before its own picture has come keeps the other's picture
		MyGridView growth = page(chooser, 1);
		String[] names = new String[2];
		for (int i = 0; i < 2; i++) {
			names[i] = growth.getList().get(i).getTypeid() + File.separator + growth.getList().get(i).getPreview() + ".png";
		}
		Host.waitFor(() -> MyGridView.HM_TEMPLATE.get(names[1]) != null);
		MyGridView.HM_TEMPLATE.remove(names[0]);
		View cell = growth.getAdapter().getView(1, growth.getAdapter().getView(0, null, growth), growth);
		Host.waitFor(() -> MyGridView.HM_TEMPLATE.get(names[0]) != null);
		ImageView image = cell.findViewById(R.id.img_select_template);
		assertSame(MyGridView.HM_TEMPLATE.get(names[1]), ((BitmapDrawable) image.getDrawable()).getBitmap());
		chooser.finish();

		// "节日祝福" 2: shown at 70% of the screen width in the centre; no age (not a growth template)
		NativeTplBean chosen = choose(cam, 2, 1);
		assertEquals("02", chosen.getTypeid());
		assertEquals("watermark2", chosen.getWatermark());
		TemplatePreviewItem overlay = cam.findViewById(R.id.template_select);
		assertEquals(Math.round(Globle.gScreenWidth * 0.7f), shown(cam, R.id.img_icon).getWidth());
		assertEquals(View.GONE, overlay.findViewById(R.id.linear_birthday_tip).getVisibility());
		View tip = overlay.mRelativeTip;
		Host.waitFor(() -> tip.getLeft() == (overlay.getWidth() - tip.getWidth()) / 2
				&& tip.getTop() == (overlay.getHeight() - tip.getHeight()) / 2);

		// the choice heads the recent tab, and is marked there
		chooser = openChooser(cam, request);
		MyGridView recent = page(chooser, 0);
		assertEquals(4, recent.getCount());
		assertSame(chosen, ((ImageView) recent.getChildAt(0).findViewById(R.id.img_select_template)).getTag());
		assertEquals(View.VISIBLE, recent.getChildAt(0).findViewById(R.id.img_select_flag).getVisibility());

		// after the process was restored no templates are loaded yet: the chooser opens with no tabs
		StartActivity.gNativeTplMap.clear();
		assertEquals(0, tabs(openChooser(cam, request)).getChildCount());
	}

	@Test
	public void galleryPhotoCroppedIsThePicture() throws Exception {
		signUpMother(30);
		MyCameraActivity cam = openCamera(startApp());

		Host.click(cam, R.id.img_sdcard_photo);
		Intent pick = Host.nextStarted();
		// a cancelled crop leaves the camera; a crop whose file cannot be read says so
		shadowOf(cam).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.img_takepic).getVisibility());
		Host.click(cam, R.id.img_sdcard_photo);
		pick = Host.nextStarted();
		// the crop wrote no file (one that an earlier run left on this machine goes)
		new File(MyCameraActivity.imageUri.getPath()).delete();
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent());
		assertEquals("保存失败，请重试...", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.img_takepic).getVisibility());

		Host.click(cam, R.id.img_sdcard_photo);
		pick = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		assertEquals(MyCameraActivity.gSurfaceViewWidth, pick.getIntExtra("outputX", 0));
		assertEquals(MyCameraActivity.gSurfaceViewHeight, pick.getIntExtra("outputY", 0));
		Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

		// the gallery crops a picture into the file the camera named
		byte[] jpeg = Device.jpeg(MyCameraActivity.gSurfaceViewWidth, MyCameraActivity.gSurfaceViewHeight);
		shadowOf(app.getContentResolver()).registerInputStream(output, new ByteArrayInputStream(jpeg));
		shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent());

		Bitmap photo = shown(cam, R.id.img_photo_preview);
		assertEquals(MyCameraActivity.gSurfaceViewWidth, photo.getWidth());
		assertEquals(MyCameraActivity.gSurfaceViewHeight, photo.getHeight());
		assertEquals(View.VISIBLE, cam.findViewById(R.id.img_camera_confirm).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.img_takepic).getVisibility());

		Host.click(cam, R.id.img_camera_confirm);
		String path = next(PublishActivity_.class).getStringExtra("photo_path");
		assertEquals(mediaStore.files.get(0).getPath(), path);
	}

	@Test
	public void downloadAndDeleteFrames() throws Exception {
		ReflectionHelpers.setStaticField(DBHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(DownLoadFrameActivity.class, "LIST_ISEXIST_FRAME", new HashSet<Integer>());
		signUpMother(30);
		MyCameraActivity cam = openCamera(startApp());

		// the camera's top bar opens the frames screen
		Host.click(cam, R.id.txt_download_frame);
		ShadowActivity.IntentForResult open = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(MyCameraActivity.FRAME_REQUEST, open.requestCode);
		// a touch on the list before its groups have come
		ActivityController<DownLoadFrameActivity> opening = Robolectric.buildActivity(DownLoadFrameActivity.class, open.intent).create();
		long t = SystemClock.uptimeMillis();
		opening.get().findViewById(R.id.scrollView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		DownLoadFrameActivity frames = opening.start().postCreate(null).resume().visible().get();
		ViewGroup groups = frames.findViewById(R.id.linear_main);
		Host.waitFor(() -> groups.getChildCount() == 2);
		assertEquals("生日", Host.text(groups.getChildAt(0), R.id.txt_group_title));
		assertEquals("节日", Host.text(groups.getChildAt(1), R.id.txt_group_title));
		ViewGroup birthday = groups.getChildAt(0).findViewById(R.id.gridview_download);
		Host.waitFor(() -> birthday.getChildCount() == 2);

		// download both birthday frames: their images and a row each
		for (int i = 0; i < 2; i++) {
			View download = birthday.getChildAt(i).findViewById(R.id.btn_download_frame);
			download.performClick();
			Host.waitFor(() -> download.getVisibility() == View.GONE);
			assertEquals(app.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
		}
		DBHelper db = DBHelper.getInstance(app);
		ArrayList<TplBean> rows = db.getTpls(1);
		assertEquals(2, rows.size());
		TplBean first = rows.get(0);
		assertEquals(11, first.getTplId());
		assertEquals("粉色相框", first.getName());
		assertEquals(100, first.getWidthRatio());
		assertTrue(new File(first.getWatermarkPath()).length() > 0);
		assertTrue(new File(first.getThumbPath()).length() > 0);
		assertEquals(View.VISIBLE, birthday.getChildAt(0).findViewById(R.id.btn_delete_frame).getVisibility());

		// delete the first again: files and row gone
		birthday.getChildAt(0).findViewById(R.id.btn_delete_frame).performClick();
		Host.waitFor(() -> birthday.getChildAt(0).findViewById(R.id.btn_download_frame).getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.delete_succeed), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(first.getWatermarkPath()).exists());
		assertFalse(new File(first.getThumbPath()).exists());
		rows = db.getAllTpls();
		assertEquals(1, rows.size());
		assertEquals(12, rows.get(0).getTplId());

		// back returns the downloaded and the deleted frames
		Host.click(frames, R.id.img_download_back);
		assertTrue(frames.isFinishing());
		assertEquals(1, shadowOf(frames).getResultCode());
		Intent result = shadowOf(frames).getResultIntent();
		ArrayList<TplBean> downloaded = (ArrayList<TplBean>) result.getSerializableExtra("downloadTpls");
		ArrayList<TplBean> deleted = (ArrayList<TplBean>) result.getSerializableExtra("deleteTpls");
		assertEquals(1, downloaded.size());
		assertEquals(12, downloaded.get(0).getTplId());
		assertEquals(1, deleted.size());
		assertEquals(11, deleted.get(0).getTplId());
		shadowOf(cam).receiveResult(open.intent, 1, result);

		// in a new run of the app the stored row marks frame 12 as downloaded
		ReflectionHelpers.setStaticField(DownLoadFrameActivity.class, "LIST_ISEXIST_FRAME", new HashSet<Integer>());
		Host.click(cam, R.id.txt_download_frame);
		frames = Host.launch(shadowOf(cam).getNextStartedActivityForResult().intent);
		ViewGroup again = frames.findViewById(R.id.linear_main);
		Host.waitFor(() -> again.getChildCount() == 2
				&& ((ViewGroup) again.getChildAt(0).findViewById(R.id.gridview_download)).getChildCount() == 2);
		ViewGroup grid = again.getChildAt(0).findViewById(R.id.gridview_download);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.btn_download_frame).getVisibility());
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.btn_delete_frame).getVisibility());
	}

	private static void clickPreference(PreferenceActivity settings, String title) {
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (title.equals(((android.preference.Preference) list.getAdapter().getItem(i)).getTitle().toString())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	@Test
	public void cameraSettingsVersionAboutAndLogout() throws Exception {
		signUpMother(30);
		MainActivity main = startApp();
		SettingActivity setting = Host.launch(new Intent(main, SettingActivity.class));
		assertEquals("设置", Host.text(setting, R.id.tv_topbar_title));
		PreferenceActivity settings = (PreferenceActivity) setting.getLocalActivityManager().getActivity("settings");

		clickPreference(settings, "检查新版本");
		Host.waitForToast("已是最新版本");

		// "about" opens nothing
		android.app.Dialog shown = ShadowDialog.getLatestDialog();
		clickPreference(settings, "关于");
		Host.waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertSame(shown, ShadowDialog.getLatestDialog());

		clickPreference(settings, "退出登录");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出登录？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(LoginActivity.class);
		assertNull(Host.storedUser());
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
		// the server's session has ended
		assertEquals(0, Host.call("count_notification/").optInt("code"));
	}

	private static String recentTypes(TemplateSelectActivity chooser) {
		MyGridView recent = page(chooser, 0);
		String types = "";
		for (int i = 0; i < recent.getChildCount(); i++) {
			types += ((NativeTplBean) ((ImageView) recent.getChildAt(i).findViewById(R.id.img_select_template)).getTag())
					.getTypeid() + " ";
		}
		return types.trim();
	}

	@Test
	public void recentTemplatesMoveToFrontAndComeBackOnNextStart() throws Exception {
		signUpMother(30);
		MyCameraActivity cam = openCamera(startApp());
		shoot(cam);
		Intent[] request = new Intent[1];
		// at first: the first template of each group
		assertEquals("01 02 03", recentTypes(openChooser(cam, request)));

		// a recent one chosen again moves to the front; the list keeps its length
		choose(cam, 0, 2);
		assertEquals("03 01 02", recentTypes(openChooser(cam, request)));

		// back closes the camera and keeps the list; the next start shows it again
		cam.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(cam.isFinishing());
		assertTrue(sensors.getListeners().isEmpty());
		StartActivity.gNativeTplMap.clear();
		cam = openCamera(startApp());
		shoot(cam);
		assertEquals("03 01 02", recentTypes(openChooser(cam, request)));
	}

	@Test
	public void rotateViewWithBitmapBackgroundListensWhileShown() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		// as a layout makes it, with a bitmap background
		RotateView view = new RotateView(screen.get(),
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.background, "@drawable/pic_main_add").build());
		RelativeLayout root = new RelativeLayout(screen.get());
		root.addView(view);
		screen.get().setContentView(root);
		view.openOrientationListener();
		assertEquals(1, sensors.getListeners().size());
		screen.pause().stop().destroy();
		assertTrue(sensors.getListeners().isEmpty());
	}

	@Test
	public void overlayTitleCountsTheBabysDaysOrAge() {
		Activity camera = Robolectric.buildActivity(Activity.class).setup().get();
		TemplatePreviewItem overlay = new TemplatePreviewItem(camera, null);
		TextView title = overlay.findViewById(R.id.tv_template_title);

		overlay.setTime("2026-01-01", "2026-01-01");
		overlay.setTitle();
		assertEquals("今天我0天喽！", title.getText().toString());
		overlay.setTime("2025-03-01", "2026-02-28");
		overlay.setTitle();
		assertEquals("今天我364天喽！", title.getText().toString());
		// a tap shows the age in months and days instead, another the days again
		title.performClick();
		assertEquals("今天我11个月27天喽！", title.getText().toString());
		title.performClick();
		assertEquals("今天我364天喽！", title.getText().toString());
		// a month is counted once the same day comes again: January 31 to March 1 is a month and a day
		overlay.setTime("2025-01-31", "2025-03-01");
		overlay.setTitle();
		title.performClick();
		assertEquals("今天我1个月1天喽！", title.getText().toString());
		title.performClick();

		// from a year on, the age; the days borrow from the month before (31 days in January)
		overlay.setTime("2024-12-16", "2026-02-03");
		overlay.setTitle();
		assertEquals("今天我1岁1个月18天喽！", title.getText().toString());
		title.performClick();
		assertEquals("今天我414天喽！", title.getText().toString());
		overlay.setTime("2025-02-03", "2026-02-03");
		overlay.setTitle();
		assertEquals("今天我1岁喽！", title.getText().toString());
	}
}
