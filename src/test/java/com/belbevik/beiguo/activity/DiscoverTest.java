/*
 * Robolectric tests that drive the knowledge, article, activity and shop web pages, and feedback
 * screens against a live server through the Host helpers. Each test signs up a fresh user and
 * opens a screen from an intent Host builds or catches. It waits on asynchronous replies with
 * Host.waitFor, then acts on views and checks list rows, loaded HTML, toasts or web view history.
 * Private helpers read row titles, simulate drags and pull the HTML the article screen last
 * loaded.
 */
package com.belbevik.beiguo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.belbevik.beiguo.Host;
import com.belbevik.beiguo.R;
import com.belbevik.beiguo.data.UserInfoBean;
import com.belbevik.beiguo.util.PushUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Type 1's articles on the server, in its order. */
	private static final List<String> EARLY = Arrays.asList("孕早期的营养", "第一次产检", "孕吐", "孕早期运动", "孕早期用药",
			"孕早期睡眠", "孕早期出血", "孕早期饮食禁忌", "孕早期情绪", "孕早期工作", "孕早期体重", "孕早期尿频");

	@Test
	public void knowledgeBaseShowsTheServersTypesAndOpensAnArticle() {
		// Discover row 3 opens the knowledge screen; the first type's first page holds 10 of
		// EARLY's 12 titles.
		KnowledgeActivity k = Host.launch(Host.discoverRow(Host.signUp("kb"), 3));
		ListView list = k.findViewById(R.id.listview_knowledge);
		Host.waitFor(() -> rows(list).size() == 10);
		assertEquals("孕早期", k.mTxtMiddle.getText().toString());

		((View) k.mTxtMiddle.getParent()).performClick();
		ShadowAlertDialog types = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertArrayEquals(new CharSequence[] {"孕早期", "孕中期", "孕晚期"}, types.getItems());
		// Item 1 is the second type. The dialog is cancelled and the list scrolled before the
		// reply, and the list must still end up holding only that type's single article.
		types.clickOnItem(1);
		scrollWhileLoading(list);
		Host.waitFor(() -> rows(list).equals(List.of("胎动")));
		assertEquals("孕中期", k.mTxtMiddle.getText().toString());

		// Position 1, not 0, because the list keeps a header row at position 0.
		list.performItemClick(null, 1, 1);
		WebActivity web = Host.launch(Host.nextStarted());
		assertEquals("<p>多数准妈妈在孕 18 到 20 周感到第一次胎动。</p>", html(web));

		ShadowWebView shadow = shadowOf(web.webView);
		shadow.pushEntryToHistory("about:blank"); // the article, then a link the user followed in it
		shadow.pushEntryToHistory("http://www.sample-site.example/app/");
		// With two history entries, back goes back inside the web view and the activity stays
		// open; once only one entry is left, the next back finishes it.
		Host.click(web, R.id.img_back);
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(web.isFinishing());
		Host.click(web, R.id.img_back);
		assertTrue(web.isFinishing());
	}

	@Test
	public void knowledgePagesFollowOnWithoutGapsOrRepeats() {
		// Built step by step so a pull-down can happen after create but before the types load;
		// that early refresh must not leave extra or missing rows once the screen resumes.
		ActivityController<KnowledgeActivity> screen = Robolectric.buildActivity(KnowledgeActivity.class,
				Host.discoverRow(Host.signUp("kbpage"), 3)).create();
		ListView list = screen.get().findViewById(R.id.listview_knowledge);
		pullDown(list); // before the types have come
		screen.start().resume().visible();
		Host.waitFor(() -> rows(list).size() == 10);
		assertEquals(EARLY.subList(0, 10), rows(list));

		// The second page appends the last 2 titles, giving all 12 in server order with none
		// repeated.
		Host.loadMore(list);
		Host.waitFor(() -> rows(list).size() > 10);
		assertEquals(EARLY, rows(list));

		// A refresh drops the appended page and shows the first 10 again.
		pullDown(list);
		scrollWhileLoading(list);
		Host.waitFor(() -> rows(list).size() == 10);
		assertEquals(EARLY.subList(0, 10), rows(list));
	}

	@Test
	public void articleNamedOnlyByItsAidIsFetchedFromTheServer() {
		UserInfoBean user = Host.signUp("aid");
		WebActivity web = Host.launch(pushedArticle(user, "4"));
		Host.waitFor(() -> shadowOf(web.webView).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>证件、产妇用品、宝宝衣物和尿布。</p>", html(web));

		// Aid 999 yields the no-data toast, and nothing is ever loaded into the web view.
		WebActivity missing = Host.launch(pushedArticle(user, "999"));
		Host.waitForToast("无数据");
		assertNull(shadowOf(missing.webView).getLastLoadDataWithBaseURL());
	}

	/** What the main screen starts for a push that names an article by its aid alone. */
	private Intent pushedArticle(UserInfoBean user, String aid) {
		// The main screen gets the push extras naming WebActivity and an aid; the intent it then
		// starts is what the caller launches.
		Host.launch(new Intent(app, MainActivity.class).putExtra("user_info", user)
				.putExtra(PushUtils.PUSH_OPEN_ACTIVITY, WebActivity.class.getName()).putExtra("aid", aid));
		return Host.nextStarted();
	}

	@Test
	public void knowledgeSearchPagesThroughMatchesAndTellsWhenNothingIsFound() {
		KnowledgeActivity k = Host.launch(Host.discoverRow(Host.signUp("kbsearch"), 3));
		Host.click(k, R.id.img_knowledge_search);
		assertEquals(View.VISIBLE, k.mSearchView.getVisibility());
		EditText key = k.mSearchView.findViewById(R.id.edit_search_panle);
		ListView list = k.mSearchView.findViewById(R.id.listview_search);
		View tip = k.mSearchView.findViewById(R.id.linear_search_result_tip);

		// Searching 孕早期 gives 11 matches, EARLY without 第一次产检: 10 on the first page, 1 on the
		// second.
		key.setText("孕早期");
		k.mSearchView.findViewById(R.id.img_search_knowledge).performClick();
		Host.waitFor(() -> rows(list).size() == 10);
		key.setText("孕"); // edited, not searched yet: the next page still follows 孕早期
		Host.loadMore(list);
		Host.waitFor(() -> rows(list).size() > 10);
		List<String> expected = new ArrayList<>(EARLY);
		expected.remove("第一次产检");
		assertEquals(expected, rows(list));
		assertEquals(View.GONE, tip.getVisibility());

		// Position 11 is the 11th match under the header, 孕早期尿频, the only row of the second page.
		list.performItemClick(null, 11, 11);
		assertEquals("<p>孕早期子宫增大压迫膀胱，尿频是正常现象。</p>", html(Host.launch(Host.nextStarted())));
		// Refreshing search results must reuse the last searched key, not the edited text, so the
		// first 10 matches return.
		pullDown(list);
		scrollWhileLoading(list);
		Host.waitFor(() -> rows(list).size() == 10);
		assertEquals(expected.subList(0, 10), rows(list));

		key.setText("B 超");
		k.mSearchView.findViewById(R.id.img_search_knowledge).performClick();
		scrollWhileLoading(list);
		// The key B 超 matches a single article.
		Host.waitFor(() -> rows(list).equals(List.of("第一次产检")));

		key.setText("火星");
		k.mSearchView.findViewById(R.id.img_search_knowledge).performClick();
		// A key with no match shows the result tip instead of rows.
		Host.waitFor(() -> tip.getVisibility() == View.VISIBLE);
	}

	@Test
	public void activityShopAndExpertPagesOpenWithTheUsersIdAndNavigate() throws Exception {
		UserInfoBean user = Host.signUp("web");
		String[] pages = {"huodong", "shangpin", "zhuanjia"};
		String[] greets = {"本期活动，欢迎 ", "为 ", "专家在线，"};
		// Rows 4 to 6 map to pages[row - 4]; for example row 5 opens the shangpin page on
		// ShoppingActivity and greets with 为 followed by the username.
		for (int row = 4; row <= 6; row++) {
			Intent intent = Host.discoverRow(user, row);
			assertEquals(row == 4 ? HuoDongWebActivity.class.getName() : ShoppingActivity.class.getName(),
					intent.getComponent().getClassName());
			Activity page = Host.launch(intent);
			WebView web = page.findViewById(R.id.web_huodong);
			String url = "http://www.sample-site.example/app/" + pages[row - 4] + "/?uid-" + user.getUid();
			assertEquals(url, web.getUrl());
			// Fetching the same URL directly checks that the server's page greets this user by
			// name.
			assertTrue(fetch(url).contains(greets[row - 4] + user.getUsername()));

			ShadowWebView shadow = shadowOf(web);
			shadow.pushEntryToHistory(url); // the engine has shown the page; the user follows a link on it
			// Passing the link through the client's override makes the view load it itself;
			// pushing its URL gives back and forward two entries to move between.
			shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://www.sample-site.example/app/");
			shadow.pushEntryToHistory(web.getUrl());
			Host.click(page, R.id.img_huodong_left);
			assertEquals(url, web.getUrl());
			Host.click(page, R.id.img_huodong_right);
			assertEquals("http://www.sample-site.example/app/", web.getUrl());
			Host.click(page, R.id.img_huodong_refresh);
			assertEquals(1, shadow.getReloadInvocations());
			Host.click(page, R.id.img_huodong_back);
			assertTrue(page.isFinishing());
		}
	}

	@Test
	public void feedbackFromTheMainMenuReachesTheServer() {
		MainActivity main = Host.openMain(Host.signUp("fb")).get();
		main.mImageRight.performClick();
		Host.click(main, R.id.linear_main_setting_suggest);
		FeedbackActivity_ fb = Host.launch(Host.nextStarted());
		assertEquals("意见反馈", Host.text(fb, R.id.txt_title));
		EditText text = fb.findViewById(R.id.txt_content);
		View submit = fb.findViewById(R.id.btn_feedback_submit);

		// Empty text is refused at once with a toast, without waiting for a reply.
		submit.performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());

		// Whitespace-only text gets past that check; the server's reply fails and the text is kept
		// for another try.
		text.setText("   ");
		submit.performClick();
		Host.waitForToast("提交失败");
		assertEquals("   ", text.getText().toString());

		// On success the field is cleared.
		text.setText("希望多一些孕晚期的文章");
		submit.performClick();
		Host.waitForToast("提交成功，谢谢您的反馈");
		assertEquals("", text.getText().toString());
	}

	/** The titles the list shows, below its header row. */
	private static List<String> rows(ListView list) {
		List<String> titles = new ArrayList<>();
		// Host.rows counts data rows and Host.item indexes them past the header.
		for (int i = 0; i < Host.rows(list); i++) {
			titles.add(Host.text(Host.item(list, i), R.id.tv_knowledge_title));
		}
		return titles;
	}

	/** Drags the list down from its top and lets go, as a user asks to refresh it. */
	private static void pullDown(ListView list) {
		// From y 0 to 500, far enough to start a refresh.
		Host.drag(list, 0, 500);
	}

	/** Closes the loading dialog and scrolls the list on a row while the reply is still to come. */
	private static void scrollWhileLoading(ListView list) {
		// Cancels the latest dialog, so the drag reaches the list while the request is still
		// pending.
		ShadowDialog.getLatestDialog().cancel();
		Host.drag(list, 200, 110); // short of a pull for more
	}

	private static String html(WebActivity web) {
		// Callers wait for a load or assert one happened first; with no load yet this value is
		// null.
		return shadowOf(web.webView).getLastLoadDataWithBaseURL().data;
	}

	private static String fetch(String url) throws Exception {
		// Reads the whole body as UTF-8; try-with-resources closes the stream even when the read
		// fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
