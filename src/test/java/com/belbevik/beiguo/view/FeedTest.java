package com.belbevik.beiguo.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.activity.DescriptionActivity;
import com.belbevik.beiguo.activity.DescriptionAdapter;
import com.belbevik.beiguo.activity.DisplayImageActivity;
import com.belbevik.beiguo.activity.MainActivity;
import com.belbevik.beiguo.activity.PublishActivity_;
import com.belbevik.beiguo.activity.UserInfoActivity_;
import com.belbevik.beiguo.camera.data.Globle;
import com.belbevik.beiguo.data.DataUrl;
import com.belbevik.beiguo.data.DeleteCommentBean;
import com.belbevik.beiguo.data.DongTaiItem;
import com.belbevik.beiguo.data.DongTaiLib;
import com.belbevik.beiguo.data.UploadPictureBean;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void feedShowsPostsNewestFirstRefreshesLoadsMoreAndOpensPostAndAuthor() throws Exception {
		UserInfoBean me = Host.signUp("feed");
		String tag = " " + me.getUsername();
		for (int i = 0; i < 20; i++) {
			publish("post " + i + tag, null);
		}
		publish("post 20" + tag, png(40, 30));
		XListView list = feed(openMain(me).get());
		Host.waitFor(() -> indexOf(list, "post 1" + tag) >= 0);

		List<String> mine = adapter(list).getList().stream().map(d -> d.getDatainfo().getMessage())
				.filter(m -> m.endsWith(tag)).collect(Collectors.toList());
		assertEquals(20, mine.size());
		for (int i = 0; i < 20; i++) {
			assertEquals("post " + (20 - i) + tag, mine.get(i));
		}
		View row = row(list, "post 20" + tag);
		assertEquals(me.getUsername(), text(row, R.id.tv_dongtai_username));
		assertEquals("刚刚", text(row, R.id.tv_dongtai_time));
		assertEquals("post 20" + tag, text(row, R.id.tv_dongtai_content));
		assertEquals("0", text(row, R.id.tv_dongtai_support_num));
		assertEquals("0", text(row, R.id.tv_dongtai_comment_num));
		ImageView photo = (ImageView) row.findViewById(R.id.img_dongtai_image);
		assertEquals(View.VISIBLE, photo.getVisibility());
		Host.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_dongtai_image_bg);

		// load more: the next page follows
		footer(list).performClick();
		Host.waitFor(() -> indexOf(list, "post 0" + tag) >= 0);
		assertEquals(indexOf(list, "post 1" + tag) + 1, indexOf(list, "post 0" + tag));
		// pull to refresh: page 1 again, with the post made since at its head
		String newer = "newer" + tag;
		publish(newer, null);
		drag(list, 100, 500);
		Host.waitFor(() -> indexOf(list, newer) >= 0);
		assertEquals(20, adapter(list).getCount());

		row(list, newer).findViewById(R.id.img_dongtai_avatar).performClick();
		Intent profile = Host.nextStarted();
		assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getUid(), profile.getIntExtra("uid", 0));

		// deleting one's own post from its row; a tap on the row now there opens that post
		int i = indexOf(list, newer);
		row(list, newer).findViewById(R.id.tv_dongtai_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> indexOf(list, newer) < 0);
		String shown = adapter(list).getList().get(i).getDatainfo().getMessage();
		Intent open = tapRow(list, shown);
		assertEquals(DescriptionActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(shown, ((DongTaiItem) open.getSerializableExtra("item_data")).getDatainfo().getMessage());
	}

	@Test
	public void likeFromFeedRowAndFromPostScreen() {
		UserInfoBean me = Host.signUp("like");
		String text = "like me " + me.getUsername();
		publish(text, null);
		ActivityController<MainActivity> main = openMain(me);
		XListView list = feed(main.get());
		Host.waitFor(() -> indexOf(list, text) >= 0);

		View row = row(list, text);
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> text(row, R.id.tv_dongtai_support_num).equals("1"));
		assertEquals(R.drawable.bt_dongtai_support, icon(row, R.id.img_dongtai_is_support));

		Intent open = tapRow(list, text);
		DescriptionActivity post = Host.launch(open);
		// the post screen reads the like back from the server
		Host.waitFor(() -> text(post, R.id.tv_description_support_num).equals("1"));
		assertEquals(R.drawable.bt_dongtai_support, icon(post, R.id.img_description_support));
		post.findViewById(R.id.relative_description_support).performClick();
		Host.waitFor(() -> text(post, R.id.tv_description_support_num).equals("0"));
		assertEquals(R.drawable.bt_dongtai_not_support, icon(post, R.id.img_description_support));

		post.findViewById(R.id.img_topbar_back).performClick();
		shadowOf(main.get()).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		View updated = row(list, text);
		assertEquals("0", text(updated, R.id.tv_dongtai_support_num));
		assertEquals(R.drawable.bt_dongtai_not_support, icon(updated, R.id.img_dongtai_is_support));
	}

	@Test
	public void likeIsAToggleKeptForEachUser() throws Exception {
		UserInfoBean author = Host.signUp("liked");
		String text = "liked by two " + author.getUsername();
		int id = publish(text, null);
		DownLoadDataLib like = new DownLoadDataLib(app, "get");
		like.setAgree(0, id);
		like.join();
		UserInfoBean other = Host.signUp("liker");
		XListView list = feed(openMain(other).get());
		Host.waitFor(() -> indexOf(list, text) >= 0);

		View row = row(list, text);
		assertEquals("1", text(row, R.id.tv_dongtai_support_num));
		assertEquals(R.drawable.bt_dongtai_not_support, icon(row, R.id.img_dongtai_is_support));
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> text(row, R.id.tv_dongtai_support_num).equals("2"));
		assertEquals(R.drawable.bt_dongtai_support, icon(row, R.id.img_dongtai_is_support));
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> text(row, R.id.tv_dongtai_support_num).equals("1"));
		assertEquals(R.drawable.bt_dongtai_not_support, icon(row, R.id.img_dongtai_is_support));
	}

	@Test
	public void publishTextAndPhotoPostsSharedWhenTickedHeadTheFeed() throws Exception {
		UserInfoBean me = Host.signUp("pub");
		ActivityController<MainActivity> main = openMain(me);
		XListView list = feed(main.get());
		Host.waitFor(() -> adapter(list) != null);

		((ViewGroup) main.get().findViewById(R.id.relative_topbar_middle_right)).getChildAt(0).performClick();
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.view_main_cover).getVisibility());
		main.get().findViewById(R.id.img_cover_publish_txt).performClick();
		Intent start = Host.nextStarted();
		assertEquals(PublishActivity_.class.getName(), start.getComponent().getClassName());
		main.pause();
		Activity pub = Host.launch(start);

		publishButton(pub).performClick();
		assertEquals(app.getString(R.string.publish_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());

		String text = "hello feed " + me.getUsername();
		((EditText) pub.findViewById(R.id.edit_publish_content)).setText(text);
		CheckBox moments = (CheckBox) pub.findViewById(R.id.chk_share_pengyouquan);
		CheckBox weibo = (CheckBox) pub.findViewById(R.id.chk_share_weibo);
		moments.performClick();
		weibo.performClick();
		Host.waitFor(() -> moments.isChecked() && weibo.isChecked());
		publishButton(pub).performClick();
		Host.waitFor(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		main.resume();
		assertEquals(text, text(rowAt(list, 0), R.id.tv_dongtai_content));
		DongTaiItem head = adapter(list).getList().get(0);
		String url = DataUrl.ARTICLE_URL + head.getDatainfo().getId();
		assertEquals(text, ShareSDK.getPlatform(app, WechatMoments.NAME).getLastShareParams().get("title"));
		assertEquals(url, ShareSDK.getPlatform(app, WechatMoments.NAME).getLastShareParams().get("url"));
		assertEquals(text + " " + url, ShareSDK.getPlatform(app, SinaWeibo.NAME).getLastShareParams().get("text"));

		// a photo post, as the camera hands its picture over
		main.pause();
		Activity photo = Host.launch(new Intent(app, PublishActivity_.class).putExtra("photo_path", png(40, 30)));
		Host.waitFor(() -> photo.findViewById(R.id.img_publish_image).getVisibility() == View.VISIBLE);
		publishButton(photo).performClick();
		Host.waitFor(photo::isFinishing);
		main.resume();
		DongTaiItem photoHead = adapter(list).getList().get(0);
		assertNotEquals(head.getDatainfo().getId(), photoHead.getDatainfo().getId());
		assertEquals("40", photoHead.getDatainfo().getImgs().get(0).getFilewidth());
		assertEquals(View.VISIBLE, rowAt(list, 0).findViewById(R.id.img_dongtai_image).getVisibility());
	}

	@Test
	public void postScreenShowsPhotoAndTakesCommentsRepliesAndDeletes() throws Exception {
		UserInfoBean author = Host.signUp("author");
		String png = png(40, 30);
		String text = "my photo " + author.getUsername();
		publish(text, png);
		int id = postId(text);
		UserInfoBean other = Host.signUp("other");
		comment(id, "nice one");
		logIn(author);
		ActivityController<MainActivity> main = openMain(author);
		XListView feed = feed(main.get());
		Intent open = tapRow(feed, text);
		DescriptionActivity post = Host.launch(open);
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> rows(list) == 2);

		View head = postRow(list, 0);
		assertEquals(author.getUsername(), text(head, R.id.tv_description_username));
		assertEquals(text, text(head, R.id.tv_description_content));
		assertEquals("nice one", text(postRow(list, 1), R.id.tv_description_comment));
		ImageView pic = (ImageView) head.findViewById(R.id.img_description_image);
		Host.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.pic_dongtai_image_bg);
		pic.performClick();
		Intent show = Host.nextStarted();
		assertEquals(DisplayImageActivity.class.getName(), show.getComponent().getClassName());
		Activity display = Host.launch(show);
		Host.waitFor(() -> ((ImageView) display.findViewById(R.id.img_display_bitmap)).getDrawable() != null);
		display.findViewById(R.id.img_display_save).performClick();
		File saved = new File(Globle.getPath(app) + "/" + Globle.BeiguoFile + "/" + new File(show.getStringExtra("display_path")).getName());
		assertEquals("图片保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(saved.toPath()));

		EditText edit = (EditText) post.findViewById(R.id.edit_description_add_comment);
		post.findViewById(R.id.relative_description_comment).performClick();
		edit.setText("thanks");
		post.findViewById(R.id.btn_add_comment_confirm).performClick();
		Host.waitFor(() -> rows(list) == 3);
		assertEquals("thanks", text(postRow(list, 1), R.id.tv_description_comment));
		assertEquals("2", text(post, R.id.tv_description_comment_num));
		// a tap on another's comment replies to its writer
		postRow(list, 2).findViewById(R.id.relative_description_comment_item).performClick();
		assertEquals("回复" + other.getUsername(), edit.getHint().toString());
		edit.setText("you too");
		post.findViewById(R.id.btn_add_comment_confirm).performClick();
		Host.waitFor(() -> rows(list) == 4);
		assertEquals("回复" + other.getUsername() + ":you too", text(postRow(list, 1), R.id.tv_description_comment));
		// a tap on one's own comment deletes it
		postRow(list, 1).findViewById(R.id.relative_description_comment_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> rows(list) == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("thanks", text(postRow(list, 1), R.id.tv_description_comment));

		// deleting one's own post closes the screen and the feed drops it
		postRow(list, 0).findViewById(R.id.img_description_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(post::isFinishing);
		shadowOf(main.get()).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		assertEquals(-1, indexOf(feed, text));
		assertEquals(-1, postId(text));
	}

	@Test
	public void aCommentAddedAfterLoadMoreIsShownOnce() throws Exception {
		UserInfoBean me = Host.signUp("paged");
		String text = "many comments " + me.getUsername();
		publish(text, null);
		int id = postId(text);
		for (int k = 0; k < 21; k++) {
			comment(id, "comment " + k);
		}
		XListView feed = feed(openMain(me).get());
		Host.waitFor(() -> indexOf(feed, text) >= 0);
		row(feed, text).findViewById(R.id.linear_dongtai_comment).performClick();
		DescriptionActivity post = Host.launch(Host.nextStarted());
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> rows(list) == 21);
		footer(list).performClick();
		Host.waitFor(() -> rows(list) == 22);
		assertEquals("comment 0", text(postRow(list, 21), R.id.tv_description_comment));

		// the comment box is open, as the row's comment button asks
		((EditText) post.findViewById(R.id.edit_description_add_comment)).setText("latest");
		post.findViewById(R.id.btn_add_comment_confirm).performClick();
		TextView count = (TextView) post.findViewById(R.id.tv_description_comment_num);
		Host.waitFor(() -> !count.getText().toString().equals("21"));
		assertEquals("22", count.getText().toString());
		assertEquals(23, rows(list));
		assertEquals("latest", text(postRow(list, 1), R.id.tv_description_comment));
	}

	@Test
	public void othersCannotDeleteAPostOrItsComments() throws Exception {
		UserInfoBean author = Host.signUp("owner");
		String text = "not yours " + author.getUsername();
		publish(text, null);
		int id = postId(text);
		comment(id, "mine");
		UserInfoBean other = Host.signUp("visitor");
		XListView feed = feed(openMain(other).get());
		Host.waitFor(() -> indexOf(feed, text) >= 0);
		assertEquals(View.GONE, row(feed, text).findViewById(R.id.tv_dongtai_delete).getVisibility());
		DescriptionActivity post = Host.launch(tapRow(feed, text));
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> rows(list) == 2);
		assertEquals(View.GONE, postRow(list, 0).findViewById(R.id.img_description_delete).getVisibility());
		// a tap on the author's comment opens a reply to them
		postRow(list, 1).findViewById(R.id.relative_description_comment_item).performClick();
		assertEquals("回复" + author.getUsername(), ((EditText) post.findViewById(R.id.edit_description_add_comment)).getHint().toString());

		// and the server refuses both deletions to anyone but their writer
		int commentId = ((DescriptionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getHeadData().getCommentList().getValues().get(0).getId();
		DongTaiAdapter.DeleteReturn refusedPost = (DongTaiAdapter.DeleteReturn) answer(new DownLoadDataLib(app, "get"), d -> d.deleteDongtai(0, id));
		DeleteCommentBean refusedComment = (DeleteCommentBean) answer(new DownLoadDataLib(app, "get"), d -> d.deleteComment(String.valueOf(commentId)));
		assertEquals(0, refusedPost.getCode());
		assertEquals(0, refusedComment.getCode());
		assertTrue(postId(text) > 0);
	}

	@Test
	public void reportAPostWithAReasonTheServerOffers() throws Exception {
		UserInfoBean author = Host.signUp("reported");
		String text = "report me " + author.getUsername();
		publish(text, null);
		UserInfoBean reporter = Host.signUp("reporter");
		XListView feed = feed(openMain(reporter).get());
		DescriptionActivity post = Host.launch(tapRow(feed, text));
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> rows(list) == 1);
		postRow(list, 0).findViewById(R.id.tv_description_inform).performClick();
		Activity inform = Host.launch(Host.nextStarted());

		List<String> reasons = Files.readAllLines(new File("stubs/server/data.txt").toPath()).stream()
				.filter(l -> l.startsWith("reason|")).map(l -> l.substring(7)).collect(Collectors.toList());
		ViewGroup table = (ViewGroup) inform.findViewById(R.id.tablelayout_inform_type);
		List<RadioButton> choices = new ArrayList<RadioButton>();
		Host.waitFor(() -> table.getChildCount() > 0);
		for (int r = 0; r < table.getChildCount(); r++) {
			for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++) {
				choices.add((RadioButton) ((ViewGroup) table.getChildAt(r)).getChildAt(c));
			}
		}
		assertEquals(reasons, choices.stream().map(b -> b.getText().toString()).collect(Collectors.toList()));
		assertEquals("举报" + author.getUsername() + "的文章：", text(inform, R.id.tv_inform_username));
		assertEquals(author.getUsername() + "：" + text, text(inform, R.id.tv_inform_content));

		choices.get(1).performClick();
		((EditText) inform.findViewById(R.id.edit_inform_reason)).setText("spam links");
		inform.findViewById(R.id.btn_inform_submit).performClick();
		Host.waitFor(inform::isFinishing);
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	private ActivityController<MainActivity> openMain(UserInfoBean user) {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(app, MainActivity.class).putExtra("user_info", user)).setup();
	}

	private static XListView feed(Activity main) {
		return (XListView) main.findViewById(R.id.listview_dongtai);
	}

	private static DongTaiAdapter adapter(XListView list) {
		return list.getAdapter() == null ? null
				: (DongTaiAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int indexOf(XListView list, String message) {
		ArrayList<DongTaiItem> items = adapter(list) == null ? new ArrayList<DongTaiItem>() : adapter(list).getList();
		for (int i = 0; i < items.size(); i++) {
			if (message.equals(items.get(i).getDatainfo().getMessage())) {
				return i;
			}
		}
		return -1;
	}

	/** The feed row of the post with this text, scrolled into view. */
	private static View row(XListView list, String message) {
		return rowAt(list, indexOf(list, message));
	}

	/** Taps the feed row of the post with this text; returns the intent the feed starts. */
	private static Intent tapRow(XListView feed, String message) {
		Host.waitFor(() -> indexOf(feed, message) >= 0);
		int i = indexOf(feed, message);
		feed.performItemClick(row(feed, message), i + 1, i + 1);
		return Host.nextStarted();
	}

	private static View rowAt(XListView list, int index) {
		list.setSelection(index + 1);
		Host.waitFor(() -> !list.isLayoutRequested() && list.getFirstVisiblePosition() <= index + 1
				&& index + 1 <= list.getLastVisiblePosition());
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	private static int rows(XListView list) {
		return list.getAdapter() == null ? 0 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row n of the post screen's list (0 the post, then its comments), as the list binds it. */
	private static View postRow(XListView list, int n) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(n, null, list);
	}

	/** The id of the session user's newest post with this text, read through the app's feed call; -1 if none. */
	private int postId(String message) throws Exception {
		DongTaiLib feed = (DongTaiLib) answer(new DownLoadDataLib(app, "get"), d -> d.getDongTai(1, 100));
		return feed.getValues().stream().filter(d -> d.getDatainfo().getMessage().equals(message))
				.mapToInt(d -> d.getDatainfo().getId()).findFirst().orElse(-1);
	}

	/** What the server answers to an app call made on the given DownLoadDataLib. */
	private static Object answer(DownLoadDataLib call, Consumer<DownLoadDataLib> request) {
		Object[] answer = new Object[1];
		call.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				answer[0] = msg.obj;
			}
		});
		request.accept(call);
		Host.waitFor(() -> answer[0] != null);
		return answer[0];
	}

	private void comment(int id, String message) throws InterruptedException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("message", message));
		DownLoadDataLib call = new DownLoadDataLib(app, "post");
		call.publishComments(params);
		call.join();
	}

	/** Logs this user in again through the app's login call and stores it as the signed-in user. */
	private void logIn(UserInfoBean user) throws InterruptedException {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("username", user.getUsername()));
		params.add(new BasicNameValuePair("password", user.getPassword()));
		params.add(new BasicNameValuePair("os", "android"));
		DownLoadDataLib call = new DownLoadDataLib(app, "post");
		call.userLogin(params);
		call.join();
		Globle.serializeData(app, user, Globle.USER_INFO_SERIALIZE);
	}

	private static View footer(XListView list) {
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)
				.findViewById(R.id.xlistview_footer_content);
	}

	private static View publishButton(Activity pub) {
		ViewGroup bar = (ViewGroup) pub.findViewById(R.id.topbar_publish).findViewById(R.id.relative_setting_topbar);
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static int icon(View root, int id) {
		return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int icon(Activity activity, int id) {
		return icon(activity.getWindow().getDecorView(), id);
	}

	private static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int s = 1; s <= 5; s++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + s * 20, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * s / 5, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** A post made through the app's own publish call, as the session's user; returns its id. */
	private int publish(String message, String photoPath) {
		UploadPictureBean bean = new UploadPictureBean();
		bean.setContent(message);
		bean.setPicturePath(photoPath == null ? "" : photoPath);
		return new DownLoadDataLib(app, "").publishArticle(DataUrl.PICTURE_UPLOAD, bean).getValues().getDatainfo().getId();
	}

	private String png(int width, int height) throws Exception {
		File file = File.createTempFile("photo", ".png", app.getCacheDir());
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getAbsolutePath();
	}
}
