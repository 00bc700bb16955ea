package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.MyHttpClient;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {

	@Before
	public void setUp() {
		// What the launcher does before any screen of the app shows
		StartActivity.initImageLoader(RuntimeEnvironment.getApplication());
	}

	/** Own profile from the main menu: no uid, the server answers for the session user, edit button only there. */
	@Test
	public void ownProfileFromMainMenuHasNoUid() {
		UserInfoBean me = Host.signUp("me");
		Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_info", me));
		main.findViewById(R.id.linear_main_setting_username).performClick();
		Intent intent = Host.nextStarted();
		assertTrue(!intent.hasExtra("uid"));
		Activity profile = Host.launch(intent);
		Host.waitFor(() -> me.getUsername().equals(text(profile, R.id.txt_name)));
		assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_userinfo_change).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.btn_guanzhu).getVisibility());
	}

	/** Job 1: another user's profile (here from the friends list): header, then posts, fans and following. */
	@Test
	public void profileShowsUserAndTabsPageByPage() {
		UserInfoBean c = Host.signUp("c");
		UserInfoBean b = Host.signUp("b");
		for (int i = 0; i < 11; i++) {
			post("post " + i);
		}
		call("focus/?uid=" + c.getUid());
		UserInfoBean a = Host.signUp("a");
		call("focus/?uid=" + b.getUid());
		FriendsActivity friends = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class));
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getCount() == 1);
		shadowOf(friendList).performItemClick(0);
		Activity profile = Host.launch(Host.nextStarted());

		Host.waitFor(() -> b.getUsername().equals(text(profile, R.id.txt_name)));
		assertEquals("女", text(profile, R.id.txt_gender));
		assertEquals(Period.between(LocalDate.of(1990, 5, 1), LocalDate.now()).getYears() + "岁", text(profile, R.id.txt_age));
		assertEquals("怀孕中", text(profile, R.id.txt_status));
		assertEquals("照片 0　日记 11", text(profile, R.id.txt_summary));
		assertEquals(View.GONE, profile.findViewById(R.id.btn_userinfo_change).getVisibility());
		ListView posts = profile.findViewById(R.id.list_dongtai);
		Host.waitFor(() -> rows(posts) == 10);
		posts.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(posts) == 11);
		assertEquals("post 0", shown(posts, 10, R.id.tv_dongtai_content));

		profile.findViewById(R.id.rb_fensi).performClick();
		ListView fans = profile.findViewById(R.id.list_fensi);
		Host.waitFor(() -> fans.isShown() && rows(fans) == 1);
		assertEquals(a.getUsername(), shown(fans, 0, R.id.txt_name));
		profile.findViewById(R.id.rb_guanzhu).performClick();
		ListView following = profile.findViewById(R.id.list_guanzhu);
		Host.waitFor(() -> following.isShown() && !posts.isShown() && rows(following) == 1);
		assertEquals(c.getUsername(), shown(following, 0, R.id.txt_name));
	}

	/** Job 2: follow and unfollow from a profile, the search list and the friends list; every screen follows the broadcast. */
	@Test
	public void followTogglesOnEveryScreen() {
		UserInfoBean b = Host.signUp("f");
		Host.signUp("g");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity_.class).putExtra("uid", b.getUid());
		Activity profile = Host.launch(open);
		View button = profile.findViewById(R.id.btn_guanzhu);
		Host.waitFor(() -> b.getUsername().equals(text(profile, R.id.txt_name)));
		assertEquals(R.drawable.bt_attention, background(button));
		button.performClick();
		Host.waitFor(() -> background(button) == R.drawable.bt_unattention);

		SearchActivity search = Host.launch(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
		((TextView) search.findViewById(R.id.txt_keywords)).setText(b.getUsername());
		Host.waitFor(() -> rows(search.listView) == 1 && row(search.listView, 0) != null);
		View searchButton = row(search.listView, 0).findViewById(R.id.btn_guanzhu);
		assertEquals(R.drawable.bt_unattention, background(searchButton));
		FriendsActivity friends = Host.launch(new Intent(RuntimeEnvironment.getApplication(), FriendsActivity.class));
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getChildCount() == 1);
		View friendButton = friendList.getChildAt(0).findViewById(R.id.btn_guanzhu);
		assertEquals(R.drawable.bt_unattention, background(friendButton));

		friendButton.performClick();
		Host.waitFor(() -> background(friendList.getChildAt(0).findViewById(R.id.btn_guanzhu)) == R.drawable.bt_attention);
		Host.waitFor(() -> background(row(search.listView, 0).findViewById(R.id.btn_guanzhu)) == R.drawable.bt_attention);
		assertEquals(R.drawable.bt_attention, background(button));
		assertEquals(false, call("get_userinfo/?uid=" + b.getUid()).optJSONObject("values").optBoolean("focus"));
		row(search.listView, 0).findViewById(R.id.btn_guanzhu).performClick();
		Host.waitFor(() -> background(button) == R.drawable.bt_unattention);
	}

	/** Job 3: edit my profile from my own profile: a field through InfoEditActivity, the avatar, the stored user, the profile. */
	@Test
	public void editMyProfile() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoBean me = Host.signUp("e");
		Activity profile = Host.launch(new Intent(app, UserInfoActivity_.class));
		Host.waitFor(() -> me.getUsername().equals(text(profile, R.id.txt_name)));
		profile.findViewById(R.id.btn_userinfo_change).performClick();
		Intent openChange = Host.nextStarted();
		Activity change = Host.launch(openChange);
		assertEquals(me.getUsername(), text(change, R.id.tv_change_nickname));

		change.findViewById(R.id.relative_change_username).performClick();
		Intent openEdit = Host.nextStarted();
		assertEquals("填写昵称", openEdit.getStringExtra("edit_flag"));
		Activity edit = Host.launch(openEdit);
		String name = "n" + System.nanoTime() % 100000000;
		((TextView) edit.findViewById(R.id.edit_info)).setText(name);
		edit.findViewById(R.id.img_topbar_back).performClick();
		shadowOf(change).receiveResult(openEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.waitFor(() -> name.equals(text(change, R.id.tv_change_nickname)));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(name, stored().getUsername());

		change.findViewById(R.id.relative_change_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = Host.nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(change).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = Host.nextStarted();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(change).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		Host.waitFor(() -> !stored().getAvatar().isEmpty());
		JSONObject server = call("get_userinfo/").optJSONObject("values");
		assertEquals(name, server.optString("username"));
		assertEquals(stored().getAvatar(), server.optString("avatar"));

		shadowOf(profile).receiveResult(openChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
		Host.waitFor(() -> name.equals(text(profile, R.id.txt_name)));
		profile.findViewById(R.id.btn_userinfo_change).performClick();
		assertEquals(UserInfoChangeActivity.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Job 3's other ways in: a choice dialog (the state, which shows the baby rows) and the baby's name (code 4). */
	@Test
	public void editStateAndBabyName() {
		Application app = RuntimeEnvironment.getApplication();
		Host.signUp("v");
		Activity change = Host.launch(new Intent(app, UserInfoChangeActivity.class));
		assertEquals(View.VISIBLE, change.findViewById(R.id.relative_change_edd).getVisibility());
		assertEquals(View.GONE, change.findViewById(R.id.relative_change_baby_name).getVisibility());
		change.findViewById(R.id.relative_change_state).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.waitFor(() -> "宝宝已出生".equals(text(change, R.id.tv_change_state)));
		assertEquals(View.GONE, change.findViewById(R.id.relative_change_edd).getVisibility());
		assertEquals(View.VISIBLE, change.findViewById(R.id.relative_change_baby_name).getVisibility());

		change.findViewById(R.id.relative_change_baby_name).performClick();
		Intent openEdit = Host.nextStarted();
		Activity edit = Host.launch(openEdit);
		((TextView) edit.findViewById(R.id.edit_info)).setText("豆豆");
		edit.findViewById(R.id.img_topbar_back).performClick();
		shadowOf(change).receiveResult(openEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		Host.waitFor(() -> "豆豆".equals(text(change, R.id.tv_change_baby_name)));
		assertEquals(1, stored().getBabyinfo());
		assertEquals("豆豆", call("get_userinfo/").optJSONObject("values").optString("babyname"));
	}

	/** Job 4: the friends list from the discover list; its search icon (users by name, page by page) and its tip row. */
	@Test
	public void friendsSearchAndInviteRow() {
		String prefix = "s" + System.nanoTime() % 1000000;
		UserInfoBean newest = null;
		for (int i = 0; i < 11; i++) {
			newest = Host.signUp(prefix);
		}
		int friendUid = newest.getUid();
		UserInfoBean me = Host.signUp("h");
		call("focus/?uid=" + friendUid);
		FriendsActivity friends = discover(me, 1);
		ListView friendList = friends.findViewById(R.id.list_friends);
		Host.waitFor(() -> friendList.getCount() == 1);
		assertEquals(newest.getUsername(), shown(friendList, 0, R.id.tv_contacts_username));

		friends.findViewById(R.id.img_friends_search).performClick();
		SearchActivity search = Host.launch(Host.nextStarted());
		((TextView) search.findViewById(R.id.txt_keywords)).setText(prefix);
		Host.waitFor(() -> rows(search.listView) == 10);
		search.listView.findViewById(R.id.xlistview_footer_content).performClick();
		Host.waitFor(() -> rows(search.listView) == 11);
		shadowOf(search.listView).performItemClick(1);
		assertEquals(friendUid, Host.nextStarted().getIntExtra("uid", 0));

		friends.findViewById(R.id.relative_friends_search_tip).performClick();
		assertEquals(InviteActivity_.class.getName(), Host.nextStarted().getComponent().getClassName());
	}

	/** Job 5: my code from the server, copy, share, and another user's code: the two now follow each other. */
	@Test
	public void inviteCodeCopyShareAndVerify() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoBean inviter = Host.signUp("i");
		String code = call("get_invitation/").optString("values");
		Host.signUp("j");
		Activity invite = Host.launch(new Intent(app, InviteActivity_.class));
		String mine = call("get_invitation/").optString("values");
		Host.waitFor(() -> mine.equals(text(invite, R.id.txt_invite_code)));

		invite.findViewById(R.id.btn_copy).performClick();
		assertEquals(mine, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("邀请码已复制", ShadowToast.getTextOfLatestToast());
		invite.findViewById(R.id.btn_invite_wechat).performClick();
		HashMap<String, Object> shared = ShareSDK.getPlatform(app, Wechat.NAME).getLastShareParams();
		assertEquals("我的贝果邀请码：" + mine, shared.get("title"));
		assertEquals(DataUrl.DOWNLOAD_WAP_URL, shared.get("url"));

		((TextView) invite.findViewById(R.id.edit_invite_code)).setText(code);
		invite.findViewById(R.id.btn_verify).performClick();
		Host.waitFor(() -> "验证成功，你们已互相关注".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject seen = call("get_userinfo/?uid=" + inviter.getUid()).optJSONObject("values");
		assertTrue(seen.optBoolean("focus") && seen.optBoolean("infocus"));
	}

	/** Job 6: the location stand-in's position goes to the server; users come back nearest first with their distance. */
	@Test
	public void nearbyUsersNearestFirst() {
		long lat = -40000000 - (System.nanoTime() % 5000) * 1000, lng = 150000000;
		UserInfoBean far = Host.signUp("y");
		call("get_userlist/?lng=" + lng + "&lat=" + (lat + 50000));
		UserInfoBean near = Host.signUp("x");
		call("get_userlist/?lng=" + lng + "&lat=" + (lat + 10000));
		UserInfoBean me = Host.signUp("w");
		System.setProperty("stub.location.lat", String.valueOf(lat / 1e6));
		System.setProperty("stub.location.lng", String.valueOf(lng / 1e6));
		try {
			NearbyActivity nearby = discover(me, 2);
			Host.waitFor(() -> rows(nearby.listView) >= 2);
			assertEquals(near.getUsername(), shown(nearby.listView, 0, R.id.txt_name));
			assertEquals("1.11km", shown(nearby.listView, 0, R.id.txt_distance));
			assertEquals(far.getUsername(), shown(nearby.listView, 1, R.id.txt_name));
			assertEquals("5.56km", shown(nearby.listView, 1, R.id.txt_distance));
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
		int postId = post("my diary");
		UserInfoBean fan = Host.signUp("o");
		call("focus/?uid=" + me.getUid());
		ArrayList<NameValuePair> comment = new ArrayList<NameValuePair>();
		comment.add(new BasicNameValuePair("id", String.valueOf(postId)));
		comment.add(new BasicNameValuePair("message", "nice"));
		new MyHttpClient().requestJson(DataUrl.PUBLISH_COMMENTS, comment);
		call("agree/?id=" + postId);
		switchTo(me);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_info", me)).setup();
		View badge = main.get().findViewById(R.id.img_message_num_tip);
		ListView discover = main.get().findViewById(R.id.listview_faxian);
		Host.waitFor(() -> badge.getVisibility() == View.VISIBLE && "3".equals(shown(discover, 0, R.id.tv_faxian_message_num_tip)));

		shadowOf(discover).performItemClick(0);
		MessageActivity messages = Host.launch(Host.nextStarted());
		ListView list = messages.listView;
		Host.waitFor(() -> rows(list) == 3);
		assertEquals("赞了你的日记：my diary", shown(list, 0, R.id.txt_content));
		assertEquals("评论了你的日记：my diary", shown(list, 1, R.id.txt_content));
		assertEquals("关注了你", shown(list, 2, R.id.txt_content));
		shadowOf(list).performItemClick(3);
		Intent profile = Host.nextStarted();
		assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(fan.getUid(), profile.getIntExtra("uid", 0));
		Host.waitFor(() -> rows(list) == 2);
		shadowOf(list).performItemClick(2);
		Intent article = Host.nextStarted();
		assertEquals(DescriptionActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(postId, article.getIntExtra("id", 0));
		Host.waitFor(() -> rows(list) == 1);
		assertEquals(1, call("count_notification/").optInt("values"));

		messages.findViewById(R.id.btn_title_right).performClick();
		Host.waitFor(() -> rows(list) == 0);
		assertEquals(0, call("count_notification/").optInt("values"));
		main.pause().resume();
		Host.waitFor(() -> badge.getVisibility() == View.GONE && "0".equals(shown(discover, 0, R.id.tv_faxian_message_num_tip)));
	}

	/** Rule: the focus call toggles, and answers doublefocus when the other already follows; the button shows each. */
	@Test
	public void followToggleAndDoublefocus() {
		UserInfoBean a = Host.signUp("p");
		UserInfoBean b = Host.signUp("q");
		assertEquals("add", call("focus/?uid=" + a.getUid()).optString("values"));
		switchTo(a);
		Activity profile = Host.launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoActivity_.class).putExtra("uid", b.getUid()));
		View button = profile.findViewById(R.id.btn_guanzhu);
		Host.waitFor(() -> b.getUsername().equals(text(profile, R.id.txt_name)));
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(R.drawable.bt_attention, background(button));
		button.performClick();
		Host.waitFor(() -> background(button) == R.drawable.bt_attention_eachother);
		button.performClick();
		Host.waitFor(() -> background(button) == R.drawable.bt_attention);
		assertEquals("doublefocus", call("focus/?uid=" + b.getUid()).optString("values"));
		assertEquals("remove", call("focus/?uid=" + b.getUid()).optString("values"));
	}

	/** Rule: invite code checks on both screens: empty, wrong, one's own; AddFriendActivity, started, takes a good code too. */
	@Test
	public void inviteCodeChecks() {
		Application app = RuntimeEnvironment.getApplication();
		UserInfoBean inviter = Host.signUp("r");
		String other = call("get_invitation/").optString("values");
		Host.signUp("t");
		String mine = call("get_invitation/").optString("values");
		Activity invite = Host.launch(new Intent(app, InviteActivity_.class));
		Activity add = Host.launch(new Intent(app, AddFriendActivity_.class));
		String[][] cases = { { "", "请输入邀请码" }, { "XYZ", "邀请码无效" }, { mine, "不能使用自己的邀请码" } };
		for (Activity screen : new Activity[] { invite, add }) {
			TextView field = screen.findViewById(screen == invite ? R.id.edit_invite_code : R.id.txt_invite_code);
			for (String[] c : cases) {
				ShadowToast.reset();
				field.setText(c[0]);
				screen.findViewById(R.id.btn_verify).performClick();
				Host.waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
			}
		}
		assertEquals("验证邀请码", text(add, R.id.txt_title));
		((TextView) add.findViewById(R.id.txt_invite_code)).setText(other);
		add.findViewById(R.id.btn_verify).performClick();
		Host.waitFor(() -> "验证成功，你们已互相关注".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject seen = call("get_userinfo/?uid=" + inviter.getUid()).optJSONObject("values");
		assertTrue(seen.optBoolean("focus") && seen.optBoolean("infocus"));
	}

	/** Opens a row of the discover list on the main screen, as the user does. */
	private static <T extends Activity> T discover(UserInfoBean me, int row) {
		Activity main = Host.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("user_info", me));
		shadowOf((ListView) main.findViewById(R.id.listview_faxian)).performItemClick(row);
		return Host.launch(Host.nextStarted());
	}

	private static UserInfoBean stored() {
		return (UserInfoBean) Globle.readSerializeData(RuntimeEnvironment.getApplication(), Globle.USER_INFO_SERIALIZE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row on screen that shows item i of a list with a header. */
	private static View row(ListView list, int i) {
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** A text of item i as the list draws its row. */
	private static String shown(ListView list, int i, int id) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Publishes a post as the session's user, as the publish screen sends it; its id. */
	private static int post(String message) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("message", message));
		return new MyHttpClient().requestJson(DataUrl.PICTURE_UPLOAD, params).optJSONObject("values").optJSONObject("datainfo").optInt("id");
	}

	/** A call to the server as the session's user, through the app's http client. */
	private static JSONObject call(String path) {
		return new MyHttpClient().requestJson(DataUrl.BASE_URL + "/api/" + path);
	}

	/** Signs the user in again, as the login screen does: the session and the stored user. */
	private static void switchTo(UserInfoBean u) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", u.getUsername()));
		params.add(new BasicNameValuePair("password", u.getPassword()));
		assertEquals(1, new MyHttpClient().requestJson(DataUrl.LOGIN_URL, params).optInt("code"));
		Globle.serializeData(RuntimeEnvironment.getApplication(), u, Globle.USER_INFO_SERIALIZE);
	}
}
