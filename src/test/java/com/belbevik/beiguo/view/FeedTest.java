/*
 * Robolectric tests that drive the app's feed list, post screen, publishing, liking, commenting
 * and reporting against the server the Host helper talks to. Each test seeds server state with
 * Host.signUp, Host.publish and Host.comment, opens MainActivity, and polls with Host.waitFor
 * until the asynchronously loaded adapter holds the expected rows. It then clicks real views and
 * checks texts, drawables, toasts and started intents. The private helpers chain together: feed
 * finds the list, adapter unwraps it, indexOf searches the adapter's items, row scrolls to one,
 * and tapRow clicks it. Each test tags its posts with a fresh username, so posts left by other
 * tests are told apart.
 */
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

import com.belbevik.beiguo.Device;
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
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.listview.XListView;
import com.belbevik.beiguo.util.DownLoadDataLib;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/**
	 * Robolectric's application context, used to build DownLoadDataLib instances, resolve string
	 * resources, look up ShareSDK platforms and locate the image save folder.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void feedShowsPostsNewestFirstRefreshesLoadsMoreAndOpensPostAndAuthor() throws Exception {
		UserInfoBean me = Host.signUp("feed");
		// The leading space keeps the username a separate word, and filtering on endsWith(tag)
		// then picks out only this test's posts from a feed that other tests also fill.
		String tag = " " + me.getUsername();
		// Twenty text posts and then one photo post make 21 in total. With a page size of 20, as
		// the count check after the refresh shows, page one holds post 20 down to post 1 and post
		// 0 falls onto page two.
		for (int i = 0; i < 20; i++) {
			Host.publish("post " + i + tag, null);
		}
		Host.publish("post 20" + tag, Device.photo(40, 30).getPath());
		XListView list = feed(Host.openMain(me).get());
		// Post 1 is the oldest post on page one, so its arrival means the whole first page has
		// been bound.
		Host.waitFor(() -> indexOf(list, "post 1" + tag) >= 0);

		// Messages come out in adapter order, which is display order. Posts from other users are
		// dropped by the tag filter.
		List<String> mine = adapter(list).getList().stream().map(d -> d.getDatainfo().getMessage())
				.filter(m -> m.endsWith(tag)).collect(Collectors.toList());
		assertEquals(20, mine.size());
		// Newest first: index 0 holds post 20, and index 19 holds post 1.
		for (int i = 0; i < 20; i++) {
			assertEquals("post " + (20 - i) + tag, mine.get(i));
		}
		View row = row(list, "post 20" + tag);
		assertEquals(me.getUsername(), Host.text(row, R.id.tv_dongtai_username));
		assertEquals("刚刚", Host.text(row, R.id.tv_dongtai_time));
		assertEquals("post 20" + tag, Host.text(row, R.id.tv_dongtai_content));
		// A fresh post starts with zero likes and zero comments.
		assertEquals("0", Host.text(row, R.id.tv_dongtai_support_num));
		assertEquals("0", Host.text(row, R.id.tv_dongtai_comment_num));
		ImageView photo = (ImageView) row.findViewById(R.id.img_dongtai_image);
		assertEquals(View.VISIBLE, photo.getVisibility());
		// The photo loads asynchronously. The row first shows the pic_dongtai_image_bg
		// placeholder, and the wait ends once a different drawable replaces it.
		Host.waitFor(() -> shadowOf(photo.getDrawable()).getCreatedFromResId() != R.drawable.pic_dongtai_image_bg);

		// load more: the next page follows
		Host.loadMore(list);
		// Loading more appends page two, which holds only post 0.
		Host.waitFor(() -> indexOf(list, "post 0" + tag) >= 0);
		// Post 0 must sit directly after post 1, so the page boundary has neither a gap nor a
		// duplicate.
		assertEquals(indexOf(list, "post 1" + tag) + 1, indexOf(list, "post 0" + tag));
		// pull to refresh: page 1 again, with the post made since at its head
		String newer = "newer" + tag;
		// This post is published after page one was loaded, so only a refresh can bring it in.
		Host.publish(newer, null);
		Host.drag(list, 100, 500);
		Host.waitFor(() -> indexOf(list, newer) >= 0);
		// A refresh replaces the list with page one rather than appending to it. The count
		// therefore drops back to 20, from the 21 shown after load more.
		assertEquals(20, adapter(list).getCount());

		// Tapping the avatar must start the profile screen with the author's uid as an int extra.
		row(list, newer).findViewById(R.id.img_dongtai_avatar).performClick();
		Intent profile = Host.nextStarted();
		assertEquals(UserInfoActivity_.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.getUid(), profile.getIntExtra("uid", 0));

		// deleting one's own post from its row; a tap on the row now there opens that post
		int i = indexOf(list, newer);
		row(list, newer).findViewById(R.id.tv_dongtai_delete).performClick();
		// Deleting asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> indexOf(list, newer) < 0);
		// This is the message now at the deleted post's old index.
		String shown = adapter(list).getList().get(i).getDatainfo().getMessage();
		Intent open = tapRow(list, shown);
		assertEquals(DescriptionActivity.class.getName(), open.getComponent().getClassName());
		// The whole DongTaiItem travels to the post screen as a Serializable extra under
		// "item_data".
		assertEquals(shown, ((DongTaiItem) open.getSerializableExtra("item_data")).getDatainfo().getMessage());
	}

	@Test
	public void likeFromFeedRowAndFromPostScreen() {
		UserInfoBean me = Host.signUp("like");
		String text = "like me " + me.getUsername();
		Host.publish(text, null);
		ActivityController<MainActivity> main = Host.openMain(me);
		XListView list = feed(main.get());
		Host.waitFor(() -> indexOf(list, text) >= 0);

		View row = row(list, text);
		// The like area toggles the like: the count goes from 0 to 1 and the icon switches to
		// bt_dongtai_support.
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> Host.text(row, R.id.tv_dongtai_support_num).equals("1"));
		assertEquals(R.drawable.bt_dongtai_support, Host.image(row, R.id.img_dongtai_is_support));

		Intent open = tapRow(list, text);
		// Host.launch builds the post screen from the intent the feed row started.
		DescriptionActivity post = Host.launch(open);
		// the post screen reads the like back from the server
		Host.waitFor(() -> Host.text(post, R.id.tv_description_support_num).equals("1"));
		// The post screen must show both the server's like count and the liked icon.
		assertEquals(R.drawable.bt_dongtai_support, Host.image(post, R.id.img_description_support));
		// Tapping like again on the post screen removes the like, taking the count from 1 back to
		// 0.
		Host.click(post, R.id.relative_description_support);
		Host.waitFor(() -> Host.text(post, R.id.tv_description_support_num).equals("0"));
		assertEquals(R.drawable.bt_dongtai_not_support, Host.image(post, R.id.img_description_support));

		Host.click(post, R.id.img_topbar_back);
		// Robolectric does not deliver activity results on its own. The post screen's result code
		// and intent are therefore handed to the main activity for the request intent, after which
		// the feed row must show 0 and the not-liked icon.
		shadowOf(main.get()).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		View updated = row(list, text);
		assertEquals("0", Host.text(updated, R.id.tv_dongtai_support_num));
		assertEquals(R.drawable.bt_dongtai_not_support, Host.image(updated, R.id.img_dongtai_is_support));
	}

	@Test
	public void likeIsAToggleKeptForEachUser() throws Exception {
		UserInfoBean author = Host.signUp("liked");
		String text = "liked by two " + author.getUsername();
		int id = Host.publish(text, null);
		// Host.answer runs setAgree while the author is still the session user. The post therefore
		// starts with one like that is not the liker's.
		Host.answer(new DownLoadDataLib(app, "get"), d -> d.setAgree(0, id));
		UserInfoBean other = Host.signUp("liker");
		XListView list = feed(Host.openMain(other).get());
		Host.waitFor(() -> indexOf(list, text) >= 0);

		View row = row(list, text);
		// The other user sees a count of 1 but the not-liked icon, so the liked state is kept per
		// viewer. Two taps then go from 1 to 2 and back to 1.
		assertEquals("1", Host.text(row, R.id.tv_dongtai_support_num));
		assertEquals(R.drawable.bt_dongtai_not_support, Host.image(row, R.id.img_dongtai_is_support));
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> Host.text(row, R.id.tv_dongtai_support_num).equals("2"));
		assertEquals(R.drawable.bt_dongtai_support, Host.image(row, R.id.img_dongtai_is_support));
		row.findViewById(R.id.linear_dongtai_support).performClick();
		Host.waitFor(() -> Host.text(row, R.id.tv_dongtai_support_num).equals("1"));
		assertEquals(R.drawable.bt_dongtai_not_support, Host.image(row, R.id.img_dongtai_is_support));
	}

	@Test
	public void publishTextAndPhotoPostsSharedWhenTickedHeadTheFeed() throws Exception {
		UserInfoBean me = Host.signUp("pub");
		ActivityController<MainActivity> main = Host.openMain(me);
		XListView list = feed(main.get());
		// The feed's adapter exists only once its first load is under way, so the menu is used
		// after that.
		Host.waitFor(() -> adapter(list) != null);

		((ViewGroup) main.get().findViewById(R.id.relative_topbar_middle_right)).getChildAt(0).performClick();
		// The tap above, on the first child of the top bar's middle-right group, must show the
		// cover menu. Its text entry then starts PublishActivity_.
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.view_main_cover).getVisibility());
		Host.click(main.get(), R.id.img_cover_publish_txt);
		Intent start = Host.nextStarted();
		assertEquals(PublishActivity_.class.getName(), start.getComponent().getClassName());
		// The main activity is paused while the publish screen runs and resumed afterwards, as on
		// a device. The new post is checked at the feed's head only after the resume.
		main.pause();
		Activity pub = Host.launch(start);

		// Publishing with empty content shows the publish_failure toast and leaves the screen
		// open.
		publishButton(pub).performClick();
		assertEquals(app.getString(R.string.publish_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(pub.isFinishing());

		String text = "hello feed " + me.getUsername();
		Host.type(pub, R.id.edit_publish_content, text);
		CheckBox moments = (CheckBox) pub.findViewById(R.id.chk_share_pengyouquan);
		CheckBox weibo = (CheckBox) pub.findViewById(R.id.chk_share_weibo);
		moments.performClick();
		weibo.performClick();
		// Both share boxes must be ticked before publishing, or no share params would be recorded.
		Host.waitFor(() -> moments.isChecked() && weibo.isChecked());
		publishButton(pub).performClick();
		Host.waitFor(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		main.resume();
		assertEquals(text, Host.text(Host.scrollTo(list, 0), R.id.tv_dongtai_content));
		DongTaiItem head = adapter(list).getList().get(0);
		// The share link is ARTICLE_URL followed by the new post's id. Moments gets the text as
		// its title plus the link as its url, and Weibo gets the text, a space and the link.
		String url = DataUrl.ARTICLE_URL + head.getDatainfo().getId();
		assertEquals(text, ShareSDK.getPlatform(app, WechatMoments.NAME).getLastShareParams().get("title"));
		assertEquals(url, ShareSDK.getPlatform(app, WechatMoments.NAME).getLastShareParams().get("url"));
		assertEquals(text + " " + url, ShareSDK.getPlatform(app, SinaWeibo.NAME).getLastShareParams().get("text"));

		// a photo post, as the camera hands its picture over
		main.pause();
		// The photo path arrives as the "photo_path" extra. The preview image view turns visible
		// once the file is shown.
		Activity photo = Host.launch(new Intent(app, PublishActivity_.class).putExtra("photo_path", Device.photo(40, 30).getPath()));
		Host.waitFor(() -> photo.findViewById(R.id.img_publish_image).getVisibility() == View.VISIBLE);
		publishButton(photo).performClick();
		Host.waitFor(photo::isFinishing);
		main.resume();
		DongTaiItem photoHead = adapter(list).getList().get(0);
		// A different id at the head shows that a new post, not the text post, leads the feed.
		assertNotEquals(head.getDatainfo().getId(), photoHead.getDatainfo().getId());
		// The stored width "40" matches the 40 by 30 test photo.
		assertEquals("40", photoHead.getDatainfo().getImgs().get(0).getFilewidth());
		assertEquals(View.VISIBLE, Host.scrollTo(list, 0).findViewById(R.id.img_dongtai_image).getVisibility());
	}

	@Test
	public void postScreenShowsPhotoAndTakesCommentsRepliesAndDeletes() throws Exception {
		UserInfoBean author = Host.signUp("author");
		String png = Device.photo(40, 30).getPath();
		String text = "my photo " + author.getUsername();
		Host.publish(text, png);
		// postId asks the server, through the app's own feed call, for the id of this post.
		int id = postId(text);
		UserInfoBean other = Host.signUp("other");
		// The comment is written by the other user, who is the session user at this point. The
		// author then logs back in.
		Host.comment(id, "nice one");
		Host.logIn(author);
		ActivityController<MainActivity> main = Host.openMain(author);
		XListView feed = feed(main.get());
		Intent open = tapRow(feed, text);
		DescriptionActivity post = Host.launch(open);
		XListView list = (XListView) post.findViewById(R.id.list_description);
		// Row 0 is the post itself and each further row is a comment, so 2 rows means the post
		// with one comment.
		Host.waitFor(() -> Host.rows(list) == 2);

		View head = Host.item(list, 0);
		assertEquals(author.getUsername(), Host.text(head, R.id.tv_description_username));
		assertEquals(text, Host.text(head, R.id.tv_description_content));
		assertEquals("nice one", Host.text(Host.item(list, 1), R.id.tv_description_comment));
		ImageView pic = (ImageView) head.findViewById(R.id.img_description_image);
		// The same placeholder check as in the feed: the wait ends once the real photo replaces
		// pic_dongtai_image_bg.
		Host.waitFor(() -> shadowOf(pic.getDrawable()).getCreatedFromResId() != R.drawable.pic_dongtai_image_bg);
		pic.performClick();
		Intent show = Host.nextStarted();
		assertEquals(DisplayImageActivity.class.getName(), show.getComponent().getClassName());
		Activity display = Host.launch(show);
		Host.waitFor(() -> ((ImageView) display.findViewById(R.id.img_display_bitmap)).getDrawable() != null);
		// Saving the shown image writes it under the app path in the BeiguoFile folder, keeping
		// the file name of the "display_path" extra.
		Host.click(display, R.id.img_display_save);
		File saved = new File(Globle.getPath(app) + "/" + Globle.BeiguoFile + "/" + new File(show.getStringExtra("display_path")).getName());
		assertEquals("图片保存到" + saved.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
		// The saved bytes must equal the original photo's, so the save copies the image rather
		// than re-encoding it.
		assertArrayEquals(Files.readAllBytes(new File(png).toPath()), Files.readAllBytes(saved.toPath()));

		EditText edit = (EditText) post.findViewById(R.id.edit_description_add_comment);
		// Tapping the comment area opens the comment box.
		Host.click(post, R.id.relative_description_comment);
		edit.setText("thanks");
		Host.click(post, R.id.btn_add_comment_confirm);
		// A new comment appears at row 1, above older ones, and the post's comment count becomes
		// 2.
		Host.waitFor(() -> Host.rows(list) == 3);
		assertEquals("thanks", Host.text(Host.item(list, 1), R.id.tv_description_comment));
		assertEquals("2", Host.text(post, R.id.tv_description_comment_num));
		// a tap on another's comment replies to its writer
		Host.item(list, 2).findViewById(R.id.relative_description_comment_item).performClick();
		// Row 2 holds the other user's "nice one". Tapping a comment by someone else turns the box
		// into a reply to its writer, and the hint names that user.
		assertEquals("回复" + other.getUsername(), edit.getHint().toString());
		edit.setText("you too");
		Host.click(post, R.id.btn_add_comment_confirm);
		Host.waitFor(() -> Host.rows(list) == 4);
		// A reply is stored as the hint prefix and the username, then ":" and the text, and it
		// heads the comments.
		assertEquals("回复" + other.getUsername() + ":you too", Host.text(Host.item(list, 1), R.id.tv_description_comment));
		// a tap on one's own comment deletes it
		Host.item(list, 1).findViewById(R.id.relative_description_comment_item).performClick();
		// Row 1 is the author's own reply. Tapping it asks to delete it, and the confirm removes
		// it, taking the rows from 4 to 3.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(() -> Host.rows(list) == 3);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("thanks", Host.text(Host.item(list, 1), R.id.tv_description_comment));

		// deleting one's own post closes the screen and the feed drops it
		Host.item(list, 0).findViewById(R.id.img_description_delete).performClick();
		// The delete control on the post row is confirmed in the same way. The screen then
		// finishes, and its result is passed back so that the feed drops the row.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.waitFor(post::isFinishing);
		shadowOf(main.get()).receiveResult(open, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		assertEquals(-1, indexOf(feed, text));
		assertEquals(-1, postId(text));
	}

	@Test
	public void commentsAddedBeforeAndAfterLoadMoreAreEachShownOnce() throws Exception {
		UserInfoBean me = Host.signUp("paged");
		String text = "many comments " + me.getUsername();
		Host.publish(text, null);
		int id = postId(text);
		List<String> expected = new ArrayList<String>();
		// The 24 comments are inserted at index 0 of the expected list, so it ends newest first:
		// comment 23 down to comment 0.
		for (int k = 0; k < 24; k++) {
			Host.comment(id, "comment " + k);
			expected.add(0, "comment " + k);
		}
		XListView feed = feed(Host.openMain(me).get());
		Host.waitFor(() -> indexOf(feed, text) >= 0);
		row(feed, text).findViewById(R.id.linear_dongtai_comment).performClick();
		DescriptionActivity post = Host.launch(Host.nextStarted());
		XListView list = (XListView) post.findViewById(R.id.list_description);
		// 21 rows are the post plus a first page of 20 comments, which is comment 23 down to
		// comment 4.
		Host.waitFor(() -> Host.rows(list) == 21);

		// the comment box is open, as the row's comment button asks; a comment added now moves the next page by one
		Host.type(post, R.id.edit_description_add_comment, "latest");
		// The comment box is already open because the row's comment button was used. Adding
		// "latest" now shifts the server's order by one: page one becomes latest followed by
		// comment 23 down to comment 5. A plain fetch of page two would then begin at comment 4,
		// which is already shown, and the assertion below demands that it appear only once.
		Host.click(post, R.id.btn_add_comment_confirm);
		TextView count = (TextView) post.findViewById(R.id.tv_description_comment_num);
		Host.waitFor(() -> count.getText().toString().equals("25"));
		Host.loadMore(list);
		// More than 22 rows means the second page has arrived after the locally added row.
		Host.waitFor(() -> Host.rows(list) > 22);
		expected.add(0, "latest");
		assertEquals(expected, comments(list));

		// one added once all are shown heads the list
		Host.click(post, R.id.relative_description_comment);
		// With every comment loaded, a further comment must simply head the list, and the count
		// rises from 25 to 26.
		Host.type(post, R.id.edit_description_add_comment, "last");
		Host.click(post, R.id.btn_add_comment_confirm);
		Host.waitFor(() -> count.getText().toString().equals("26"));
		expected.add(0, "last");
		assertEquals(expected, comments(list));
	}

	@Test
	public void failedRefreshesAndPagesStopSpinningAndKeepWhatIsShown() throws Exception {
		UserInfoBean me = Host.signUp("failed");
		String text = "kept " + me.getUsername();
		int id = Host.publish(text, null);
		XListView list = feed(Host.openMain(me).get());
		Host.waitFor(() -> indexOf(list, text) >= 0);
		// The list sits inside DongTaiView, whose handlers receive the refresh and load-more
		// replies.
		DongTaiView view = (DongTaiView) list.getParent();
		View spinner = list.findViewById(R.id.xlistview_header_progressbar);
		View footerSpinner = list.findViewById(R.id.xlistview_footer_progressbar);

		// the feed's refresh answered with a code other than 1 (what the app makes of an unreadable reply)
		Host.drag(list, 100, 500);
		// The header spinner shows while the refresh is pending. The reply is then swapped for an
		// empty DongTaiLib, and the spinner must hide, a toast must appear and the old rows must
		// stay.
		assertEquals(View.VISIBLE, spinner.getVisibility());
		replyInstead(view.mHandlerDongTai, new DongTaiLib());
		assertEquals(View.GONE, spinner.getVisibility());
		assertEquals("数据加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
		assertTrue(indexOf(list, text) >= 0);
		// a next page lost on the network: said so, and the footer asks again
		ShadowToast.reset();
		Host.loadMore(list);
		// A null reply stands for a failed request on the load-more handler.
		replyInstead(view.mHandlerMore, null);
		assertEquals("数据加载失败，请检查网络", ShadowToast.getTextOfLatestToast());
		// A second load more must start the footer spinner again, and the spinner must stop once
		// the real reply comes.
		Host.loadMore(list);
		assertEquals(View.VISIBLE, footerSpinner.getVisibility());
		Host.waitFor(() -> footerSpinner.getVisibility() == View.GONE);

		// the post screen's refresh once the post is deleted elsewhere
		DescriptionActivity post = Host.launch(tapRow(list, text));
		XListView comments = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> Host.rows(comments) == 1);
		// The post is deleted on the server behind the screen's back. The refresh that follows
		// must still end with the header spinner gone.
		Host.answer(new DownLoadDataLib(app, "get"), d -> d.deleteDongtai(0, id));
		View postSpinner = comments.findViewById(R.id.xlistview_header_progressbar);
		Host.drag(comments, 100, 500);
		assertEquals(View.VISIBLE, postSpinner.getVisibility());
		Host.waitFor(() -> postSpinner.getVisibility() == View.GONE);
	}

	@Test
	public void aRowViewReboundBeforeItsAvatarCameShowsOnlyTheNewRowsAvatar() throws Exception {
		UserInfoBean pictured = Host.signUp("face");
		// The avatar is uploaded while "face" is the session user, so that user's posts carry a
		// picture and the other user's do not.
		new DownLoadDataLib(app, "").uploadUserAvatar(DataUrl.UPLOAD_AVATAR_URL, Device.photo(20, 20).getPath(), new ArrayList<>());
		String face = "face " + pictured.getUsername();
		Host.publish(face, null);
		UserInfoBean plain = Host.signUp("noface");
		String none = "no face " + plain.getUsername();
		Host.publish(none, null);
		XListView list = feed(Host.openMain(plain).get());
		Host.waitFor(() -> indexOf(list, face) >= 0);
		// A view built with no convertView for the pictured post. The wait ends once its avatar
		// replaces the default pic_dongtai_avatat.
		View row = adapter(list).getView(indexOf(list, face), null, list);
		Host.waitFor(() -> Host.image(row, R.id.img_dongtai_avatar) != R.drawable.pic_dongtai_avatat);

		// bound again, then to the row without an avatar before that load ends
		adapter(list).getView(indexOf(list, face), row, list);
		// The same view is bound to the pictured post again, which starts another avatar load.
		// Before that load ends, it is rebound to the post without an avatar.
		adapter(list).getView(indexOf(list, none), row, list);
		// A fresh view for the pictured post. Once its avatar arrives, the load started for the
		// rebound view has had time to finish as well.
		View other = adapter(list).getView(indexOf(list, face), null, list);
		Host.waitFor(() -> Host.image(other, R.id.img_dongtai_avatar) != R.drawable.pic_dongtai_avatat);
		// The rebound view must still show the default avatar, so a late load never lands on a row
		// that now shows another post.
		assertEquals(R.drawable.pic_dongtai_avatat, Host.image(row, R.id.img_dongtai_avatar));
	}

	@Test
	public void othersCannotDeleteAPostOrItsComments() throws Exception {
		UserInfoBean author = Host.signUp("owner");
		String text = "not yours " + author.getUsername();
		Host.publish(text, null);
		int id = postId(text);
		Host.comment(id, "mine");
		UserInfoBean other = Host.signUp("visitor");
		XListView feed = feed(Host.openMain(other).get());
		Host.waitFor(() -> indexOf(feed, text) >= 0);
		// The delete control is hidden on other users' posts, both in the feed and on the post
		// screen.
		assertEquals(View.GONE, row(feed, text).findViewById(R.id.tv_dongtai_delete).getVisibility());
		DescriptionActivity post = Host.launch(tapRow(feed, text));
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> Host.rows(list) == 2);
		assertEquals(View.GONE, Host.item(list, 0).findViewById(R.id.img_description_delete).getVisibility());
		// a tap on the author's comment opens a reply to them
		Host.item(list, 1).findViewById(R.id.relative_description_comment_item).performClick();
		// Row 1 is the author's comment. For a visitor, tapping it opens a reply to the author
		// instead of a delete prompt.
		assertEquals("回复" + author.getUsername(), ((EditText) post.findViewById(R.id.edit_description_add_comment)).getHint().toString());

		// and the server refuses both deletions to anyone but their writer
		int commentId = ((DescriptionAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter())
				.getHeadData().getCommentList().getValues().get(0).getId();
		// Host.answer returns each reply object. A code of 0 means the server refused, and the
		// post must still exist afterwards.
		DongTaiAdapter.DeleteReturn refusedPost = (DongTaiAdapter.DeleteReturn) Host.answer(new DownLoadDataLib(app, "get"), d -> d.deleteDongtai(0, id));
		DeleteCommentBean refusedComment = (DeleteCommentBean) Host.answer(new DownLoadDataLib(app, "get"), d -> d.deleteComment(String.valueOf(commentId)));
		assertEquals(0, refusedPost.getCode());
		assertEquals(0, refusedComment.getCode());
		assertTrue(postId(text) > 0);
	}

	@Test
	public void reportAPostWithAReasonTheServerOffers() throws Exception {
		UserInfoBean author = Host.signUp("reported");
		String text = "report me " + author.getUsername();
		Host.publish(text, null);
		UserInfoBean reporter = Host.signUp("reporter");
		XListView feed = feed(Host.openMain(reporter).get());
		DescriptionActivity post = Host.launch(tapRow(feed, text));
		XListView list = (XListView) post.findViewById(R.id.list_description);
		Host.waitFor(() -> Host.rows(list) == 1);
		Host.item(list, 0).findViewById(R.id.tv_description_inform).performClick();
		Activity inform = Host.launch(Host.nextStarted());

		// Reasons are the lines of the stub server's data file that begin with "reason|".
		// substring(7) drops that 7-character prefix.
		List<String> reasons = Files.readAllLines(new File("stubs/server/data.txt").toPath()).stream()
				.filter(l -> l.startsWith("reason|")).map(l -> l.substring(7)).collect(Collectors.toList());
		ViewGroup table = (ViewGroup) inform.findViewById(R.id.tablelayout_inform_type);
		List<RadioButton> choices = new ArrayList<RadioButton>();
		Host.waitFor(() -> table.getChildCount() > 0);
		// The radio buttons sit in rows of the table. They are flattened row by row so their order
		// can be compared with the file's order.
		for (int r = 0; r < table.getChildCount(); r++) {
			for (int c = 0; c < ((ViewGroup) table.getChildAt(r)).getChildCount(); c++) {
				choices.add((RadioButton) ((ViewGroup) table.getChildAt(r)).getChildAt(c));
			}
		}
		assertEquals(reasons, choices.stream().map(b -> b.getText().toString()).collect(Collectors.toList()));
		// The inform screen names the post's author and quotes the author's name followed by the
		// post text.
		assertEquals("举报" + author.getUsername() + "的文章：", Host.text(inform, R.id.tv_inform_username));
		assertEquals(author.getUsername() + "：" + text, Host.text(inform, R.id.tv_inform_content));

		// A reason choice plus free text is submitted, and success closes the screen with a toast.
		choices.get(1).performClick();
		Host.type(inform, R.id.edit_inform_reason, "spam links");
		Host.click(inform, R.id.btn_inform_submit);
		Host.waitFor(inform::isFinishing);
		assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
	}

	/** Puts this reply in place of the server's to the handler, once that has come; null is what a failed request gives. */
	private static void replyInstead(Handler handler, Object reply) throws InterruptedException {
		// Polls for up to 1500 times 20 ms, about 30 seconds, until a what-0 message, the reply,
		// is queued on the handler.
		for (int i = 0; i < 1500 && !handler.hasMessages(0); i++) {
			Thread.sleep(20);
		}
		assertTrue("no reply", handler.hasMessages(0));
		// The queued reply is removed and the given object is posted in its place. Idling the main
		// looper then runs the handler before the caller's asserts.
		handler.removeMessages(0);
		handler.obtainMessage(0, reply).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The comments a post screen shows, top to bottom. */
	private static List<String> comments(XListView list) {
		List<String> shown = new ArrayList<String>();
		// Starts at 1 because row 0 is the post itself.
		for (int i = 1; i < Host.rows(list); i++) {
			shown.add(Host.text(Host.item(list, i), R.id.tv_description_comment));
		}
		return shown;
	}

	private static XListView feed(Activity main) {
		return (XListView) main.findViewById(R.id.listview_dongtai);
	}

	private static DongTaiAdapter adapter(XListView list) {
		// Returns null until the feed has set an adapter. XListView wraps it in a
		// HeaderViewListAdapter for its header and footer, so the DongTaiAdapter is unwrapped.
		return list.getAdapter() == null ? null
				: (DongTaiAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int indexOf(XListView list, String message) {
		// With no adapter yet, the empty list makes the search return -1.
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
		// Host.scrollTo brings the row at this adapter index on screen and returns its view.
		return Host.scrollTo(list, indexOf(list, message));
	}

	/** Taps the feed row of the post with this text; returns the intent the feed starts. */
	private static Intent tapRow(XListView feed, String message) {
		Host.waitFor(() -> indexOf(feed, message) >= 0);
		int i = indexOf(feed, message);
		// Click positions are shifted by one because the list's header occupies position 0, while
		// the adapter index i does not count it.
		feed.performItemClick(row(feed, message), i + 1, i + 1);
		return Host.nextStarted();
	}

	/** The id of the session user's newest post with this text, read through the app's feed call; -1 if none. */
	private int postId(String message) throws Exception {
		// Asks the server for the feed through getDongTai(1, 100) and takes the first match, which
		// is the newest because the feed is newest first.
		DongTaiLib feed = (DongTaiLib) Host.answer(new DownLoadDataLib(app, "get"), d -> d.getDongTai(1, 100));
		return feed.getValues().stream().filter(d -> d.getDatainfo().getMessage().equals(message))
				.mapToInt(d -> d.getDatainfo().getId()).findFirst().orElse(-1);
	}

	private static View publishButton(Activity pub) {
		ViewGroup bar = (ViewGroup) pub.findViewById(R.id.topbar_publish).findViewById(R.id.relative_setting_topbar);
		// The publish action is the last child of the publish screen's top bar.
		return bar.getChildAt(bar.getChildCount() - 1);
	}
}
