/*
 * Drives the app's radio feature under Robolectric: the radio tab's programme list, a programme's
 * page with its comments, the player screen and AudioService. Each test first calls openRadioTab,
 * then works through the helpers below, which keep the shared state (main, list, adapter, page,
 * service) that close() tears down. The test plays the system's part for the service: startService
 * creates it and registers its binder for bind requests, and deliverStart hands it the app's next
 * start intent. startService therefore has to run before deliverStart and before any play that is
 * expected to connect. Before any play, media() declares the sources the player can open.
 */
package com.belbevik.beiguo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.MainActivity;
import com.belbevik.beiguo.activity.MamiDetailsActivity;
import com.belbevik.beiguo.activity.PlayerActivity_;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.CommentBean;
import com.belbevik.beiguo.data.MamiBean;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.jar.Info;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.service.AudioService;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RadioTest {

	/**
	 * Base address of the served MP3s; media() and the failure case build a source as MEDIA + name
	 * + ".mp3", so "r101" gives MEDIA + "r101.mp3".
	 */
	private static final String MEDIA = "http://service.example/media/";

	private final Application app = RuntimeEnvironment.getApplication();
	private UserInfoBean user;
	private ActivityController<MainActivity> main;
	private XListView list;
	private MamiAdapter adapter;
	/**
	 * The last activity opened by playFromRow or openPage; comment() reads its views, and close()
	 * destroys it before main.
	 */
	private ActivityController<?> page;
	private ServiceController<AudioService> service;
	/**
	 * Start ids for startCommand; deliverStart pre-increments it, so the first start in a test
	 * gets id 1 and each later one a new id.
	 */
	private int startId;

	@Before
	public void freshProcess() {
		// Each test is a new process: the service's static state as at the app's start.
		AudioService.reset();
		// Clears the static radioInfo by reflection, so no programme from an earlier test is left
		// in it.
		ReflectionHelpers.setStaticField(AudioService.class, "radioInfo", null);
	}

	@After
	public void close() {
		// page goes before main; a controller never opened (null) or already destroyed by the test
		// is skipped.
		for (ActivityController<?> c : new ActivityController<?>[] {page, main}) {
			if (c != null && !c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// null when startService was never called, or when the test has destroyed the service
		// itself and cleared the field.
		if (service != null) {
			service.destroy();
		}
	}

	@Test
	public void radioTabListsProgrammesAndRowButtonsDriveTheService() {
		openRadioTab();
		ImageView banner = main.get().findViewById(R.id.img_banner);
		// The banner is scaled to the screen's width, as the launcher recorded it.
		assertEquals(Globle.gScreenWidth, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		// A programme still to come has its play button disabled; the live one has it enabled.
		View later = row("稍后直播：宝宝辅食");
		assertFalse(later.findViewById(R.id.btn_play).isEnabled());
		View live = row("今晚直播：新生儿护理");
		assertTrue(live.findViewById(R.id.btn_play).isEnabled());
		// A row the programme still to come leaves, taken again by the live one, plays.
		View reused = adapter.getView(adapter.getList().indexOf(programme("稍后直播：宝宝辅食")) + 1, null, list);
		// Passing the reused row as convertView checks that getView sets the enabled state again
		// rather than keeping the old one.
		adapter.getView(adapter.getList().indexOf(programme("今晚直播：新生儿护理")) + 1, reused, list);
		assertTrue(reused.findViewById(R.id.btn_play).isEnabled());
		assertEquals(R.drawable.pic_radio_190_yuanxiao, Host.image(live, R.id.img_thumb));
		assertEquals("李医生", Host.text(row("产前焦虑"), R.id.txt_specialist));
		// The next page is empty: the list is complete.
		Host.loadMore(list);
		Host.waitFor(() -> "已加载完毕".equals(Host.text(list, R.id.xlistview_footer_hint_textview)));
		// Loading more added nothing, so the list still holds its four programmes.
		assertEquals(4, adapter.getList().size());

		startService();
		// r101 is declared as 30 s long and ready at once (0 ms to prepare).
		media("r101", 30, 0);
		ActivityController<PlayerActivity_> player = playFromRow("孕期睡眠");
		assertEquals(101, ((MamiBean) player.getIntent().getSerializableExtra("mamiBean")).getId());
		deliverStart();
		Host.waitFor(() -> AudioService.getState() == AudioService.PLAYING);
		// Leaving the player and destroying it does not stop playback, so the row then shows the
		// pause drawable.
		Host.click(player.get(), R.id.btn_back);
		player.pause().stop().destroy();

		View button = row("孕期睡眠").findViewById(R.id.btn_play);
		Host.waitFor(() -> Host.background(button) == R.drawable.bt_radio_pause);
		// From the row, a tap while playing pauses without opening the player; a tap while paused
		// opens the player and resumes.
		button.performClick();
		Host.waitFor(() -> AudioService.getState() == AudioService.PAUSE);
		assertEquals(R.drawable.bt_radio_play_orange, Host.background(button));
		button.performClick();
		assertEquals(PlayerActivity_.class.getName(), Host.nextStarted().getComponent().getClassName());
		Host.waitFor(() -> AudioService.getState() == AudioService.PLAYING);
	}

	@Test
	public void programmePageShowsDetailsTakesCommentsAndRepliesAndPlays() {
		openRadioTab();
		String before = Host.text(row("产前焦虑"), R.id.txt_comment);
		ListView comments = openPage("产前焦虑");
		View head = Host.scrollTo(comments, 0);
		assertEquals("和专家聊聊产前焦虑。", Host.text(head, R.id.txt_content));
		assertEquals("心理咨询师", Host.text(head, R.id.txt_zhuanjia_touxian));

		// The nanoTime suffix makes each message unique, so the waits below match only the
		// comments sent by this run.
		String tag = " " + System.nanoTime();
		comment("第一条" + tag);
		View first = Host.scrollTo(comments, 1);
		Host.waitFor(() -> ("第一条" + tag).equals(Host.text(first, R.id.txt_content)));
		// The first comment's own comment button makes the next message a reply, which shows as
		// "回复<username>：<text>".
		first.findViewById(R.id.btn_comment).performClick();
		TextView input = page.get().findViewById(R.id.txt_comment_content);
		assertEquals("回复" + user.getUsername(), input.getHint().toString());
		comment("谢谢" + tag);
		Host.waitFor(() -> Host.onScreen(comments, 1) != null
				&& ("回复" + user.getUsername() + "：谢谢" + tag).equals(Host.text(Host.onScreen(comments, 1), R.id.txt_content)));
		// Comments come ten to a page: the first of eleven is on the second page.
		for (int i = 3; i <= 11; i++) {
			comment("第" + i + "条" + tag);
		}
		MamiDetailsAdapter replies = (MamiDetailsAdapter) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		assertEquals(10, replies.getList().size());
		Host.loadMore(comments);
		Host.waitFor(() -> replies.getList().size() > 10);
		assertEquals("第一条" + tag, replies.getList().get(10).getMessage());
		// The radio list heard each comment too.
		Host.waitFor(() -> String.valueOf(Integer.parseInt(before) + 11).equals(Host.text(row("产前焦虑"), R.id.txt_comment)));

		// The page's header carries its own play button, which opens the player for this
		// programme.
		Host.scrollTo(comments, 0).findViewById(R.id.btn_play).performClick();
		Intent player = Host.nextStarted();
		assertEquals(PlayerActivity_.class.getName(), player.getComponent().getClassName());
		assertEquals(102, ((MamiBean) player.getSerializableExtra("mamiBean")).getId());
	}

	@Test
	public void playerPlaysPausesSeeksNotifiesAndStopsWhenTheAppExits() {
		openRadioTab();
		startService();
		media("r102", 20, 0);
		ActivityController<PlayerActivity_> player = playFromRow("产前焦虑");
		deliverStart();
		PlayerActivity_ screen = player.get();
		// The update loop moving txt_current past "00:00" shows playback has begun.
		Host.waitFor(() -> !"00:00".equals(Host.text(screen, R.id.txt_current)));
		assertEquals("产前焦虑", Host.text(screen, R.id.txt_radio_title));
		assertEquals("小绒", Host.text(screen, R.id.txt_presenter));
		assertEquals(R.drawable.pic_xiaorong, Host.image(screen, R.id.img_photo));
		// The source was declared as 20 s, which shows as "00:20".
		assertEquals("00:20", Host.text(screen, R.id.txt_duration));
		Notification shown = shadowOf(service.get()).getLastForegroundNotification();
		assertEquals("妈咪电台", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("正在播放：产前焦虑", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The notification is ongoing, and tapping it opens the player.
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(PlayerActivity_.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

		Host.click(screen, R.id.btn_play);
		assertEquals(AudioService.PAUSE, AudioService.getState());
		assertEquals(R.drawable.bt_player_play, Host.background(screen.findViewById(R.id.btn_play)));
		Host.click(screen, R.id.btn_play);
		assertEquals(AudioService.PLAYING, AudioService.getState());
		// A tap at half the bar of a 20 s track should land near 10 s; reaching "00:1x" within 5 s
		// of uptime shows a seek, not plain playback.
		long seeked = SystemClock.uptimeMillis();
		touch(screen.findViewById(R.id.seekbar), 0.5f);
		Host.waitFor(() -> Host.text(screen, R.id.txt_current).startsWith("00:1"));
		assertTrue("played on to the middle instead of seeking", SystemClock.uptimeMillis() - seeked < 5000);

		Host.click(screen, R.id.btn_back);
		player.pause().stop().destroy();
		// Back on the main screen raises the exit dialog; its positive button stops the service.
		main.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] stopped = new Intent[1];
		// The array lets the lambda hand the stopped intent out of the wait.
		Host.waitFor(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		assertEquals(AudioService.class.getName(), stopped[0].getComponent().getClassName());
		// The test destroys the service as the system would once it is stopped, then clears the
		// field so close() does not destroy it twice.
		service.destroy();
		assertTrue(shadowOf(service.get()).isForegroundStopped());
		service = null;
	}

	@Test
	public void liveProgrammePlaysTheStreamTheGatewayNames() {
		openRadioTab();
		startService();
		media("fm986", 60, 0);
		// The programme's media value is the gateway page, not the stream itself.
		String gateway = programme("今晚直播：新生儿护理").getMedia();
		ActivityController<PlayerActivity_> player = playFromRow("今晚直播：新生儿护理");
		deliverStart();
		Host.waitFor(() -> AudioService.getState() == AudioService.PLAYING);
		// The service resolved the gateway page to the stream's address; the stream was declared
		// as 60 s, shown as "01:00".
		assertEquals(MEDIA + "fm986.mp3", AudioService.getRadioInfo().getMedia());
		Host.waitFor(() -> "01:00".equals(Host.text(player.get(), R.id.txt_duration)));
		// The gateway's own answer gives the stream; a page that is no gateway answer gives none.
		assertEquals(MEDIA + "fm986.mp3", new Info().getUrl(gateway));
		assertEquals("", new Info().getUrl("http://service.example/"));
		player.pause().stop().destroy();
	}

	@Test
	public void playerShowsTheServiceState() {
		openRadioTab();
		startService();
		// A source the device cannot open leaves the service idle: the player shows its tip.
		ShadowMediaPlayer.addException(DataSource.toDataSource(MEDIA + "r101.mp3"), new IOException("unreachable"));
		ActivityController<PlayerActivity_> player = playFromRow("孕期睡眠");
		deliverStart();
		TextView tip = player.get().findViewById(R.id.txt_radio_state);
		// The state is read only after the player's update loop has had time to run.
		waitForUpdates();
		assertEquals(AudioService.IDLE, AudioService.getState());
		assertEquals(View.VISIBLE, tip.getVisibility());
		player.pause().stop().destroy();
		// A live programme given no address: the service is asked, has nothing to open, and the tip shows.
		programme("今晚直播：新生儿护理").setMedia(null);
		player = playFromRow("今晚直播：新生儿护理");
		deliverStart();
		waitForUpdates();
		assertEquals(103, AudioService.getRadioInfo().getId());
		assertEquals(View.VISIBLE, player.get().findViewById(R.id.txt_radio_state).getVisibility());
		player.pause().stop().destroy();

		// Preparing: no tip; then it plays to its end, stops, and plays again from the start.
		media("r102", 20, 5000);
		player = playFromRow("产前焦虑");
		deliverStart();
		PlayerActivity_ screen = player.get();
		waitForUpdates();
		assertEquals(AudioService.PREPARE, AudioService.getState());
		assertEquals(View.GONE, screen.findViewById(R.id.txt_radio_state).getVisibility());
		Host.waitFor(() -> AudioService.getState() == AudioService.STOP);
		Host.waitFor(() -> Host.background(screen.findViewById(R.id.btn_play)) == R.drawable.bt_player_play);
		Host.click(screen, R.id.btn_play);
		// Play after STOP prepares again before it reaches PLAYING.
		assertEquals(AudioService.PREPARE, AudioService.getState());
		Host.waitFor(() -> AudioService.getState() == AudioService.PLAYING);
		player.pause().stop().destroy();

		// The player asked to bind, but the system has not connected it yet: a drag of the seek bar waits.
		shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioService.class));
		player = playFromRow("孕期睡眠");
		// The start request is sent but, with the component unbindable, no connection comes; the
		// drag must not fail while unbound.
		Host.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		touch(player.get().findViewById(R.id.seekbar), 0.5f);
		player.pause().stop().destroy();
	}

	@Test
	public void programmeWithNoMediaShowsItsMessage() {
		openRadioTab();
		ListView comments = openPage("稍后直播：宝宝辅食");
		View head = Host.scrollTo(comments, 0);
		assertFalse(head.findViewById(R.id.btn_play).isEnabled());
		// Tapping the header of a programme with no audio shows a toast and starts no activity.
		comments.performItemClick(head, 1, 1);
		assertEquals("该节目暂无音频", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** Signs a user up, opens the main screen as the start screen does, and turns to the radio tab. */
	private void openRadioTab() {
		user = Host.signUp("radio");
		main = Host.openMain(user);
		Host.click(main.get(), R.id.text3);
		list = main.get().findViewById(R.id.listview_radio);
		adapter = (MamiAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		Host.waitFor(() -> adapter.getList().size() == 4);
		ImageView banner = main.get().findViewById(R.id.img_banner);
		Host.waitFor(() -> banner.getDrawable() instanceof BitmapDrawable);
	}

	/** The radio list's row of the programme with this title, scrolled into view. */
	private View row(String title) {
		// The wait covers a row view that is still bound to another programme until the list lays
		// it out again.
		View row = Host.scrollTo(list, adapter.getList().indexOf(programme(title)) + 1);
		Host.waitFor(() -> title.equals(Host.text(row, R.id.txt_title)));
		return row;
	}

	/**
	 * Linear search by title over the adapter's list; an unknown title fails the test with that
	 * title.
	 */
	private MamiBean programme(String title) {
		for (MamiBean p : adapter.getList()) {
			if (p.getTitle().equals(title)) {
				return p;
			}
		}
		throw new AssertionError("no programme " + title);
	}

	/** The player the app opens from a programme row's play button. */
	private ActivityController<PlayerActivity_> playFromRow(String title) {
		row(title).findViewById(R.id.btn_play).performClick();
		// Builds the player from the intent the button click started, and records it in page so
		// close() destroys it.
		ActivityController<PlayerActivity_> player = Robolectric.buildActivity(PlayerActivity_.class, Host.nextStarted()).setup();
		page = player;
		return player;
	}

	/** The programme's page, opened by tapping its row; returns its list once the comments loaded. */
	private ListView openPage(String title) {
		View row = row(title);
		// performItemClick needs the row's current list position, which depends on scrolling.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, position);
		ActivityController<MamiDetailsActivity> details = Robolectric.buildActivity(MamiDetailsActivity.class, Host.nextStarted()).setup();
		page = details;
		ListView comments = details.get().findViewById(R.id.listview);
		// Waits until the loading dialog is closed and the header row shows this programme's
		// title.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && Host.onScreen(comments, 0) != null
				&& title.equals(Host.text(Host.onScreen(comments, 0), R.id.txt_title)));
		return comments;
	}

	/** Sends a comment from the programme's page and waits for the page to show it on top. */
	private void comment(String message) {
		TextView input = page.get().findViewById(R.id.txt_comment_content);
		input.setText(message);
		// The count taken before submitting lets the wait see the new toast, not an older one.
		int toasts = ShadowToast.shownToastCount();
		Host.click(page.get(), R.id.btn_comment_submit);
		Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals("", input.getText().toString());
		ListView comments = page.get().findViewById(R.id.listview);
		MamiDetailsAdapter replies = (MamiDetailsAdapter) ((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter();
		// The page puts the newest comment first, at index 0.
		Host.waitFor(() -> {
			List<CommentBean> shown = replies.getList();
			return !shown.isEmpty() && message.equals(shown.get(0).getMessage());
		});
	}

	/** The system's part: creates AudioService for the app's bind and start requests. */
	private void startService() {
		service = Robolectric.buildService(AudioService.class).create();
		// Registers this instance's binder for the service's component, so the app's bindService
		// connects to it.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
				service.get().onBind(null));
		// As on a device, a client's own unbinding does not call its onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
	}

	/** The system hands the app's next start request to the service. */
	private void deliverStart() {
		// The array lets the lambda hand the matched intent out of the wait.
		Intent[] started = new Intent[1];
		Host.waitFor(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& started[0].getComponent().getClassName().equals(AudioService.class.getName()));
		// The same intent also asked to bind: that request is the bind's, not another start.
		shadowOf(app).clearStartedServices();
		// Flags 0; each call gets a new start id from startId.
		service.withIntent(started[0]).startCommand(0, ++startId);
	}

	/** The host's player knows this served MP3: its length, and how long it takes to prepare. */
	private static void media(String name, int seconds, int prepareMillis) {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + name + ".mp3"),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, prepareMillis));
	}

	/** Lets the player's update loop run a few rounds. */
	private static void waitForUpdates() {
		// 500 ms of wall-clock time; the wait only ends once it has passed.
		long until = System.currentTimeMillis() + 500;
		Host.waitFor(() -> System.currentTimeMillis() > until);
	}

	private static void touch(View view, float fraction) {
		// x is the given fraction across the padded content width: width 200, padding 10 on each
		// side, fraction 0.5 gives 10 + 180 × 0.5 = 100; y is mid-height.
		float x = view.getPaddingLeft() + (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) * fraction;
		float y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make a tap at that spot.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
