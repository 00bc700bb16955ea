/*
 * Robolectric tests for profiles, following, profile editing, the friends list and user search,
 * invitation codes, nearby users and notifications, run against a shared server. Each test builds
 * server state by signing up users and calling endpoints with Host.call as whichever user last
 * signed up or logged in. The order of signUp, logIn and call lines therefore decides who follows,
 * posts or likes whom. Screens are then launched from intents Host catches or builds, and checked
 * after Host.waitFor sees the asynchronous result. Two helpers read the session user's invitation
 * code and check that a good code made two users follow each other.
 */
package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.Device;
import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.GuanzhuThread;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Runs before every test so each starts from the same launcher state.
		Host.launcherSetUp();
	}

	/** Own profile from the main menu: no uid, the server answers for the session user, edit button only there; a failed next page. */
	@Test
	public void ownProfileFromMainMenuHasNoUid() {
		UserInfoBean me = Host.signUp("me");
		// Eleven posts fill the first page of 10 and leave one for a second page.
		for (int i = 0; i < 11; i++) {
			Host.publish("mine " + i, null);
		}
		Host.click(Host.openMain(me).get(), R.id.linear_main_setting_username);
		Intent intent = Host.nextStarted();
		// Opened from the main menu without a uid, the profile loads the session user and shows
		// the edit button.
		assertTrue(!intent.hasExtra("uid"));
		Activity profile = Host.launch(intent);
		Host.waitFor(() -> me.getUsername().equals(Host.text(profile, R.id.txt_name)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_userinfo_change).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.btn_guanzhu).getVisibility());

		// the next page fails (the session has ended): said, the footer free again, the same page asked next time
		ListView posts = profile.findViewById(R.id.list_dongtai);
		Host.waitFor(() -> Host.rows(posts) == 10);
		Host.call("logout/");
		Host.loadMore(posts);
		Host.waitForToast("数据加载失败，请检查网络");
		Host.logIn(me);
		Host.loadMore(posts);
		// The retry asks for the same second page and gets the eleventh post, so the failed
		// request did not move the page on.
		Host.waitFor(() -> Host.rows(posts) == 11);
	}

	/** Job 1: another user's profile (here from the friends list): header, then posts, fans and following. */
	@Test
	public void profileShowsUserAndTabsPageByPage() {
		// b publishes 11 posts and follows c, then a follows b, so b has one fan (a), one followee
		// (c), and is a's only friend.
		UserInfoBean c = Host.signUp("c");
		UserInfoBean b = Host.signUp("b");
		for (int i = 0; i < 11; i++) {
			Host.publish("post " + i, null);
		}
		Host.call("focus/?uid=" + c.getUid());
		UserInfoBean a = Host.signUp("a");
		Host.call("focus/?uid=" + b.getUid());
		FriendsActivity friends = Host.launch(new Intent(app, FriendsActivity.class));
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getCount() == 1);
		shadowOf(friendList).performItemClick(0);
		Activity profile = Host.launch(Host.nextStarted());

		Host.waitFor(() -> b.getUsername().equals(Host.text(profile, R.id.txt_name)));
		assertEquals("女", Host.text(profile, R.id.txt_gender));
		// Age is whole years from 1990-05-01 to today; for example on 2024-04-30 that is 33, the
		// day after it is 34.
		assertEquals(Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears() + "岁", Host.text(profile, R.id.txt_age));
		assertEquals("怀孕中", Host.text(profile, R.id.txt_status));
		// Zero photos and the 11 diaries published above.
		assertEquals("照片 0　日记 11", Host.text(profile, R.id.txt_summary));
		assertEquals(View.GONE, profile.findViewById(R.id.btn_userinfo_change).getVisibility());
		ListView posts = profile.findViewById(R.id.list_dongtai);
		Host.waitFor(() -> Host.rows(posts) == 10);
		Host.loadMore(posts);
		Host.waitFor(() -> Host.rows(posts) == 11);
		// The last row is post 0, the oldest, so posts run newest first.
		assertEquals("post 0", Host.text(Host.item(posts, 10), R.id.tv_dongtai_content));

		Host.click(profile, R.id.rb_fensi);
		ListView fans = profile.findViewById(R.id.list_fensi);
		Host.waitFor(() -> fans.isShown() && Host.rows(fans) == 1);
		assertEquals(a.getUsername(), Host.text(Host.item(fans, 0), R.id.txt_name));
		Host.click(profile, R.id.rb_guanzhu);
		ListView following = profile.findViewById(R.id.list_guanzhu);
		// Switching tabs shows the following list and hides the posts list.
		Host.waitFor(() -> following.isShown() && !posts.isShown() && Host.rows(following) == 1);
		assertEquals(c.getUsername(), Host.text(Host.item(following, 0), R.id.txt_name));
	}

	/** Job 2: follow and unfollow from a profile, the search list and the friends list; every screen follows the broadcast. */
	@Test
	public void followTogglesOnEveryScreen() {
		UserInfoBean b = Host.signUp("f");
		Host.signUp("g");
		// Kept, because the same intent opens a second, unresumed profile further down.
		Intent open = new Intent(app, UserInfoActivity_.class).putExtra("uid", b.getUid());
		Activity profile = Host.launch(open);
		View button = profile.findViewById(R.id.btn_guanzhu);
		Host.waitFor(() -> b.getUsername().equals(Host.text(profile, R.id.txt_name)));
		assertEquals(R.drawable.bt_attention, Host.background(button));
		button.performClick();
		// Following swaps the button from bt_attention to bt_unattention once the server replies.
		Host.waitFor(() -> Host.background(button) == R.drawable.bt_unattention);

		SearchActivity search = Host.launch(new Intent(app, SearchActivity.class));
		Host.type(search, R.id.txt_keywords, b.getUsername());
		Host.waitFor(() -> Host.rows(search.listView) == 1 && Host.onScreen(search.listView, 0) != null);
		View searchButton = Host.onScreen(search.listView, 0).findViewById(R.id.btn_guanzhu);
		assertEquals(R.drawable.bt_unattention, Host.background(searchButton));
		FriendsActivity friends = Host.launch(new Intent(app, FriendsActivity.class));
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getChildCount() == 1);
		View friendButton = friendList.getChildAt(0).findViewById(R.id.btn_guanzhu);
		assertEquals(R.drawable.bt_unattention, Host.background(friendButton));

		// Unfollowing from the friends row must update the search row and the open profile too,
		// and the server's focus flag turns false.
		friendButton.performClick();
		Host.waitFor(() -> Host.background(friendList.getChildAt(0).findViewById(R.id.btn_guanzhu)) == R.drawable.bt_attention);
		Host.waitFor(() -> Host.background(Host.onScreen(search.listView, 0).findViewById(R.id.btn_guanzhu)) == R.drawable.bt_attention);
		assertEquals(R.drawable.bt_attention, Host.background(button));
		assertEquals(false, Host.call("get_userinfo/?uid=" + b.getUid()).optJSONObject("values").optBoolean("focus"));
		Host.onScreen(search.listView, 0).findViewById(R.id.btn_guanzhu).performClick();
		Host.waitFor(() -> Host.background(button) == R.drawable.bt_unattention);

		// a follow made elsewhere that ends while a profile still loads, and one on a profile that failed to load
		Activity loading = Robolectric.buildActivity(UserInfoActivity_.class, open).create().get();
		app.sendBroadcast(new Intent(GuanzhuThread.ACTION_GUANZHU_COMPLETE).putExtra("uid", b.getUid()).putExtra("result", "add"));
		Host.waitFor(() -> b.getUsername().equals(Host.text(loading, R.id.txt_name)));
		// No user has uid Integer.MAX_VALUE, so loading fails with a toast; clicking follow still
		// sends a broadcast for that uid while the button stays bt_attention.
		Activity unknown = Host.launch(new Intent(app, UserInfoActivity_.class).putExtra("uid", Integer.MAX_VALUE));
		Host.waitFor(() -> ShadowToast.showedToast("获取用户信息失败"));
		Host.click(unknown, R.id.btn_guanzhu);
		Host.waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("uid", 0) == Integer.MAX_VALUE));
		assertEquals(R.drawable.bt_attention, Host.background(unknown.findViewById(R.id.btn_guanzhu)));
	}

	/** Job 3: edit my profile from my own profile: a field through InfoEditActivity, the avatar, the stored user, the profile. */
	@Test
	public void editMyProfile() {
		UserInfoBean me = Host.signUp("e");
		// No uid extra means the session user's own profile.
		Activity profile = Host.launch(new Intent(app, UserInfoActivity_.class));
		Host.waitFor(() -> me.getUsername().equals(Host.text(profile, R.id.txt_name)));
		Host.click(profile, R.id.btn_userinfo_change);
		Intent openChange = Host.nextStarted();
		Activity change = Host.launch(openChange);
		assertEquals(me.getUsername(), Host.text(change, R.id.tv_change_nickname));

		Host.click(change, R.id.relative_change_username);
		Intent openEdit = Host.nextStarted();
		assertEquals("填写昵称", openEdit.getStringExtra("edit_flag"));
		Activity edit = Host.launch(openEdit);
		String name = Host.unique("n");
		Host.type(edit, R.id.edit_info, name);
		Host.click(edit, R.id.img_topbar_back);
		// Robolectric delivers no activity results by itself, so the edit screen's result is
		// handed to the change screen by hand.
		shadowOf(change).receiveResult(openEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.waitFor(() -> name.equals(Host.text(change, R.id.tv_change_nickname)));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// The new nickname is saved on the server and in the stored user.
		assertEquals(name, Host.storedUser().getUsername());

		Host.click(change, R.id.relative_change_avatar);
		// Item 1 of the avatar dialog starts a gallery pick; the picked content Uri leads to a
		// crop intent, and the crop's 100 by 100 bitmap in "data" is uploaded.
		Host.chooseItem(1);
		Intent gallery = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(change).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = Host.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(change).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// Waits for the upload to store an avatar; the server must then report the same avatar and
		// the new name.
		Host.waitFor(() -> !Host.storedUser().getAvatar().isEmpty());
		JSONObject server = Host.call("get_userinfo/").optJSONObject("values");
		assertEquals(name, server.optString("username"));
		assertEquals(Host.storedUser().getAvatar(), server.optString("avatar"));

		// The change screen's result reaches the profile, which then shows the new name.
		shadowOf(profile).receiveResult(openChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		Host.waitFor(() -> name.equals(Host.text(profile, R.id.txt_name)));
		Host.click(profile, R.id.btn_userinfo_change);
		assertEquals(UserInfoChangeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Job 3's other ways in: a choice dialog (the state, which shows the baby rows) and the baby's name (code 4). */
	@Test
	public void editStateAndBabyName() {
		Host.signUp("v");
		Activity change = Host.launch(new Intent(app, UserInfoChangeActivity.class));
		// A new user starts as pregnant: the due-date row shows and the baby-name row is hidden.
		assertEquals(View.VISIBLE, change.findViewById(R.id.relative_change_edd).getVisibility());
		assertEquals(View.GONE, change.findViewById(R.id.relative_change_baby_name).getVisibility());
		Host.click(change, R.id.relative_change_state);
		// Choice 0 sets the state to the baby being born, which swaps which of the two rows is
		// visible.
		Host.chooseItem(0);
		Host.waitFor(() -> "宝宝已出生".equals(Host.text(change, R.id.tv_change_state)));
		assertEquals(View.GONE, change.findViewById(R.id.relative_change_edd).getVisibility());
		assertEquals(View.VISIBLE, change.findViewById(R.id.relative_change_baby_name).getVisibility());

		Host.click(change, R.id.relative_change_baby_name);
		Intent openEdit = Host.nextStarted();
		Activity edit = Host.launch(openEdit);
		Host.type(edit, R.id.edit_info, "豆豆");
		Host.click(edit, R.id.img_topbar_back);
		shadowOf(change).receiveResult(openEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.waitFor(() -> "豆豆".equals(Host.text(change, R.id.tv_change_baby_name)));
		// After the baby's name is saved, the stored user has babyinfo 1 and the server holds the
		// name.
		assertEquals(1, Host.storedUser().getBabyinfo());
		assertEquals("豆豆", Host.call("get_userinfo/").optJSONObject("values").optString("babyname"));
	}

	/** Job 4: the friends list from the discover list, all of it; its search icon (users by name, page by page, with their state) and its tip row. */
	@Test
	public void friendsSearchAndInviteRow() throws InterruptedException {
		// A per-run prefix such as s123456, so a search finds this run's users and not those from
		// earlier runs.
		String prefix = "s" + System.nanoTime() % 1000000;
		List<UserInfoBean> users = new ArrayList<UserInfoBean>();
		for (int i = 0; i < 12; i++) {
			users.add(Host.signUp(prefix));
			if (i == 0) {
				// Only the first user uploads an avatar, just after signing up.
				new DownLoadDataLib(app, "").uploadUserAvatar(DataUrl.UPLOAD_AVATAR_URL, Device.photo(40, 30).getPath(), new ArrayList<NameValuePair>());
			}
		}
		UserInfoBean newest = users.get(11);
		// Applies to newest, the session user at this point, so its status reads 宝宝5个月了 (5 months
		// and 3 days rounds down to 5).
		Host.babyBorn(LocalDate.now().minusMonths(5).minusDays(3).toString());
		int friendUid = newest.getUid();
		UserInfoBean me = Host.signUp("h");
		// me follows all 12, and the first three follow me back.
		for (UserInfoBean u : users) {
			Host.call("focus/?uid=" + u.getUid());
		}
		for (int i = 0; i < 3; i++) {
			Host.logIn(users.get(i));
			Host.call("focus/?uid=" + me.getUid());
		}
		Host.logIn(me);
		FriendsActivity friends = Host.launch(Host.discoverRow(me, 1));
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getCount() > 0);
		assertEquals(12, friendList.getCount());
		// The newest friend comes first.
		assertEquals(newest.getUsername(), Host.text(Host.item(friendList, 0), R.id.tv_contacts_username));
		// the last row (the first user, with an avatar) reused for one without while that avatar still loads
		ListAdapter rows = friendList.getAdapter();
		// Threads started by getView are found by diffing thread sets taken before and after the
		// two calls.
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		View row = rows.getView(11, null, friendList);
		// Reuses the avatar row's view for row 10 while its avatar is still loading; once those
		// loads finish and the main looper runs, the reused row must hold no bitmap.
		rows.getView(10, row, friendList);
		Set<Thread> loads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		loads.removeAll(running);
		Host.waitFor(() -> loads.stream().noneMatch(Thread::isAlive));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.img_contacts_avatar)).getDrawable()).getBitmap());

		Host.click(friends, R.id.img_friends_search);
		SearchActivity search = Host.launch(Host.nextStarted());
		// Dropping the last letter, for example s12345, matches at least a full first page of 10.
		Host.type(search, R.id.txt_keywords, prefix.substring(0, prefix.length() - 1));
		Host.waitFor(() -> Host.rows(search.listView) == 10);
		Host.loadMore(search.listView);
		// Spins until the next-page request is under way, so the new text lands while that page is
		// in flight.
		while (!search.loadDataThead.isRunning) {
			Thread.sleep(1);
		}
		// the last letter, typed while the next page for the shorter text is on its way
		Host.type(search, R.id.txt_keywords, prefix);
		View footer = search.listView.findViewById(R.id.xlistview_footer_content);
		// The late page for the shorter text is dropped: the list shows the new search's first 10
		// rows, with the footer ready for more.
		Host.waitFor(() -> footer.getVisibility() == View.VISIBLE && Host.rows(search.listView) == 10);
		Host.loadMore(search.listView);
		// The second page brings the total to this run's 12 users.
		Host.waitFor(() -> Host.rows(search.listView) == 12);
		assertEquals("宝宝5个月了", Host.text(Host.item(search.listView, 0), R.id.txt_status));
		assertEquals("怀孕中", Host.text(Host.item(search.listView, 1), R.id.txt_status));
		shadowOf(search.listView).performItemClick(1);
		// Position 1 is the first row under the header, the newest user, whose uid is friendUid.
		assertEquals(friendUid, Host.nextStarted().getIntExtra("uid", 0));

		Host.click(friends, R.id.relative_friends_search_tip);
		assertEquals(InviteActivity_.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Job 5: my code from the server, copy, share, and another user's code: the two now follow each other. */
	@Test
	public void inviteCodeCopyShareAndVerify() {
		UserInfoBean inviter = Host.signUp("i");
		// Read while the inviter is the session user; the next signUp makes mine the new user's
		// own code.
		String code = invitationCode();
		Host.signUp("j");
		Activity invite = Host.launch(new Intent(app, InviteActivity_.class));
		String mine = invitationCode();
		Host.waitFor(() -> mine.equals(Host.text(invite, R.id.txt_invite_code)));

		Host.click(invite, R.id.btn_copy);
		// Copying puts the code on the clipboard and shows a toast.
		assertEquals(mine, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
		Host.click(invite, R.id.btn_invite_wechat);
		// The share button hands the share platform a title with the code and the download page
		// address.
		HashMap<String, Object> shared = ShareSDK.getPlatform(app, Wechat.NAME).getLastShareParams();
		assertEquals("我的贝果邀请码：" + mine, shared.get("title"));
		assertEquals(DataUrl.DOWNLOAD_WAP_URL, shared.get("url"));

		Host.type(invite, R.id.edit_invite_code, code);
		Host.click(invite, R.id.btn_verify);
		assertFollowEachOther(inviter);
	}

	/** Job 6: the location stand-in's position goes to the server; users come back nearest first with their distance. */
	@Test
	public void nearbyUsersNearestFirst() {
		// A place of this run's own, on a grid 0.2° apart (over 11 km, farther than the far user), so that users
		// an earlier run placed on the shared server are never nearer than this run's two.
		int cell = ThreadLocalRandom.current().nextInt(20000);
		// cell picks a row (cell / 200, 0 to 99) and a column (cell % 200, 0 to 199) in
		// microdegrees. For example, cell 401 gives lat -40400000 and lng 100200000, that is
		// -40.4° and 100.2°.
		long lat = -40000000 - cell / 200 * 200000L, lng = 100000000 + cell % 200 * 200000L;
		UserInfoBean far = Host.signUp("y");
		Host.babyBorn(LocalDate.now().minusMonths(5).minusDays(3).toString());
		// far reports a point 0.05° north of this run's place and near one 0.01° north; 0.01° of
		// latitude is about 1.11 km, and 0.05° about 5.56 km.
		Host.call("get_userlist/?lng=" + lng + "&lat=" + (lat + 50000));
		UserInfoBean near = Host.signUp("x");
		Host.call("get_userlist/?lng=" + lng + "&lat=" + (lat + 10000));
		UserInfoBean me = Host.signUp("w");
		// The app's location is read from these properties during the test; finally clears them so
		// later tests do not see them.
		System.setProperty("stub.location.lat", String.valueOf(lat / 1e6));
		System.setProperty("stub.location.lng", String.valueOf(lng / 1e6));
		try {
			NearbyActivity nearby = Host.launch(Host.discoverRow(me, 2));
			Host.waitFor(() -> Host.rows(nearby.listView) >= 2);
			assertEquals(near.getUsername(), Host.text(Host.item(nearby.listView, 0), R.id.txt_name));
			assertEquals("1.11km", Host.text(Host.item(nearby.listView, 0), R.id.txt_distance));
			assertEquals("怀孕中", Host.text(Host.item(nearby.listView, 0), R.id.txt_status));
			assertEquals(far.getUsername(), Host.text(Host.item(nearby.listView, 1), R.id.txt_name));
			assertEquals("5.56km", Host.text(Host.item(nearby.listView, 1), R.id.txt_distance));
			assertEquals("宝宝5个月了", Host.text(Host.item(nearby.listView, 1), R.id.txt_status));
			// Position 1 is the first row under the header, the nearest user.
			shadowOf(nearby.listView).performItemClick(1);
			assertEquals(near.getUid(), Host.nextStarted().getIntExtra("uid", 0));
		} finally {
			System.clearProperty("stub.location.lat");
			System.clearProperty("stub.location.lng");
		}
	}

	/** Job 7: notifications made by a follow, a comment and a like; tap opens and marks read; read all; the badges. */
	@Test
	public void messagesFromFollowCommentAndLike() {
		UserInfoBean me = Host.signUp("m");
		int postId = Host.publish("my diary", null);
		int photoId = Host.publish("my photo", Device.photo(40, 30).getPath());
		UserInfoBean fan = Host.signUp("o");
		// fan likes the photo, follows, comments on the diary and likes it, giving four
		// notifications that are listed newest first.
		Host.call("agree/?id=" + photoId);
		Host.call("focus/?uid=" + me.getUid());
		Host.comment(postId, "nice");
		Host.call("agree/?id=" + postId);
		Host.logIn(me);
		ActivityController<MainActivity> main = Host.openMain(me);
		View badge = main.get().findViewById(R.id.img_message_num_tip);
		ListView discover = main.get().findViewById(R.id.listview_faxian);
		Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "4".equals(Host.text(Host.item(discover, 0), R.id.tv_faxian_message_num_tip)));

		shadowOf(discover).performItemClick(0);
		MessageActivity messages = Host.launch(Host.nextStarted());
		ListView list = messages.listView;
		Host.waitFor(() -> Host.rows(list) == 4);
		assertEquals("赞了你的日记：my diary", Host.text(Host.item(list, 0), R.id.txt_content));
		assertEquals("评论了你的日记：my diary", Host.text(Host.item(list, 1), R.id.txt_content));
		assertEquals("关注了你", Host.text(Host.item(list, 2), R.id.txt_content));
		View photoRow = Host.item(list, 3);
		assertEquals("赞了你的照片", Host.text(photoRow, R.id.txt_content));
		assertEquals(View.VISIBLE, photoRow.findViewById(R.id.img_photo).getVisibility());
		// the photo row reused for the follow: no photo
		View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 2, photoRow, list);
		assertEquals(View.GONE, reused.findViewById(R.id.img_photo).getVisibility());
		// Position 3 is the follow row; tapping it opens fan's profile and marks it read, leaving
		// 3 rows.
		shadowOf(list).performItemClick(3);
		Intent profile = Host.nextStarted();
		assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(fan.getUid(), profile.getIntExtra("uid", 0));
		Host.waitFor(() -> Host.rows(list) == 3);
		// Of the remaining three, position 2 is the comment, which opens the diary by postId; two
		// unread notifications are left on the server.
		shadowOf(list).performItemClick(2);
		Intent article = Host.nextStarted();
		assertEquals(DescriptionActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(postId, article.getIntExtra("id", 0));
		Host.waitFor(() -> Host.rows(list) == 2);
		assertEquals(2, Host.call("count_notification/").optInt("values"));

		// Read-all empties the list, and the server count drops to 0.
		Host.click(messages, R.id.btn_title_right);
		Host.waitFor(() -> Host.rows(list) == 0);
		assertEquals(0, Host.call("count_notification/").optInt("values"));
		// Pausing and resuming the main screen refreshes the badge and the discover count.
		main.pause().resume();
		Host.waitFor(() -> badge.getVisibility() == View.GONE && "0".equals(Host.text(Host.item(discover, 0), R.id.tv_faxian_message_num_tip)));
	}

	/** Rule: the focus call toggles, and answers doublefocus when the other already follows; the button shows each. */
	@Test
	public void followToggleAndDoublefocus() {
		UserInfoBean a = Host.signUp("p");
		UserInfoBean b = Host.signUp("q");
		// b follows a first, so a's own follow of b shows as mutual.
		assertEquals("add", Host.call("focus/?uid=" + a.getUid()).optString("values"));
		Host.logIn(a);
		Activity profile = Host.launch(new Intent(app, UserInfoActivity_.class).putExtra("uid", b.getUid()));
		View button = profile.findViewById(R.id.btn_guanzhu);
		Host.waitFor(() -> b.getUsername().equals(Host.text(profile, R.id.txt_name)));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.bt_attention, Host.background(button));
		button.performClick();
		// Following b, who already follows a, shows the mutual button; a second click unfollows.
		Host.waitFor(() -> Host.background(button) == R.drawable.bt_attention_eachother);
		button.performClick();
		Host.waitFor(() -> Host.background(button) == R.drawable.bt_attention);
		// The session is still a's: following b again answers doublefocus, and the next call
		// removes it.
		assertEquals("doublefocus", Host.call("focus/?uid=" + b.getUid()).optString("values"));
		assertEquals("remove", Host.call("focus/?uid=" + b.getUid()).optString("values"));
	}

	/** Rule: invite code checks on both screens: empty, wrong, one's own; AddFriendActivity, started, takes a good code too. */
	@Test
	public void inviteCodeChecks() {
		UserInfoBean inviter = Host.signUp("r");
		String other = invitationCode();
		Host.signUp("t");
		String mine = invitationCode();
		Activity invite = Host.launch(new Intent(app, InviteActivity_.class));
		Activity add = Host.launch(new Intent(app, AddFriendActivity_.class));
		String[][] cases = { { "", "请输入邀请码" }, { "XYZ", "邀请码无效" }, { mine, "不能使用自己的邀请码" } };
		for (Activity screen : new Activity[] { invite, add }) {
			// The invite screen reads edit_invite_code, and the add-friend screen reads
			// txt_invite_code.
			TextView field = screen.findViewById(screen == invite ? R.id.edit_invite_code : R.id.txt_invite_code);
			for (String[] c : cases) {
				// Reset so each wait sees the toast for this case, not one left from the last.
				ShadowToast.reset();
				field.setText(c[0]);
				Host.click(screen, R.id.btn_verify);
				Host.waitForToast(c[1]);
			}
		}
		assertEquals("验证邀请码", Host.text(add, R.id.txt_title));
		// A good code from another user works on the add-friend screen too.
		Host.type(add, R.id.txt_invite_code, other);
		Host.click(add, R.id.btn_verify);
		assertFollowEachOther(inviter);
	}

	/** The session user's invitation code, as the server gives it. */
	private static String invitationCode() {
		return Host.call("get_invitation/").optString("values");
	}

	/** A good code's answer: the app says so, and the server has the inviter and the session user follow each other. */
	private static void assertFollowEachOther(UserInfoBean inviter) {
		Host.waitForToast("验证成功，你们已互相关注");
		JSONObject seen = Host.call("get_userinfo/?uid=" + inviter.getUid()).optJSONObject("values");
		// Both flags must be true, one for each direction of following.
		assertTrue(seen.optBoolean("focus") && seen.optBoolean("infocus"));
	}
}
