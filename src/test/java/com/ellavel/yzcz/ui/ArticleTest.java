/*
 * Exercises the article screen after the splash, started with items, item and position extras as
 * the lists start it. page() fetches the first page of a list type from the stub server and orders
 * it with head items first. open() runs the splash and launches the article screen on one entry.
 * current(), url(), badge() and drawable() read, respectively, the pager's current fragment, its
 * WebView's last URL, the comment count badge and background resource ids. The tests cover loaded
 * URLs, paging, ad entries, double tap, favourites, sharing, comment counts and the intents the
 * screen starts.
 */
package com.ellavel.yzcz.ui;

import static com.ellavel.yzcz.ui.NewsSectionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.MyAraticleFragment;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.utils.PerfHelper;

/** The article screen after a first run, started as the lists start it (items, item, position). */
public class ArticleTest extends AppTestBase {
	/** The first page of a list as the server gives it, head items first (as SinglerListFragment sends it). */
	static ArrayList<Listitem> page(String type) throws Exception {
		// parseJson gives a Data whose obj holds the head items and whose list holds the rest.
		// Head items come first, so index 2 of the "cp" page is the article with id 1003, as the
		// URL checks show.
		Data d = MyJsonDao.parseJson(JsonDao.getInfo(Urls.list_url + "&sa=" + type), type);
		ArrayList<Listitem> l = new ArrayList<>((List<Listitem>) d.obj);
		l.addAll(d.list);
		return l;
	}

	static AnimArticleActivity open(ArrayList<Listitem> items, int position) {
		// splash() runs first so the user id and settings the article screen reads are stored.
		splash();
		return launch(action(R.string.activity_article).putExtra("items", items).putExtra("item", items.get(position)).putExtra("position", position));
	}

	static MyAraticleFragment current(AnimArticleActivity a) {
		ViewPager pager = a.findViewById(R.id.view_pager);
		// instantiateItem returns the fragment the adapter already holds for that position if
		// there is one, so this reads the page shown rather than building a new one.
		return (MyAraticleFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
	}

	static String url(AnimArticleActivity a) {
		// String.valueOf turns a null URL into "null", so the polls keep waiting instead of
		// throwing.
		return String.valueOf(shadowOf(current(a).mWebView).getLastLoadedUrl());
	}

	static String badge(AnimArticleActivity a) {
		return ((TextView) a.findViewById(R.id.title_comment_num)).getText().toString();
	}

	static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void pageLoadsArticleUrl() throws Exception {
		AnimArticleActivity a = open(page("cp"), 2);
		// The default font size "m", day mode and the stored uid go in the URL. An item whose
		// other3 is "qa" loads the faq page instead and hides the comment bar.
		idleUntil("article url", () -> url(a).startsWith("http://localhost/article.php?id=1003&fontsize=m&mode=day&uid=" + PerfHelper.getStringData("p_user_setting")));
		Listitem qa = new Listitem();
		qa.nid = "77";
		qa.other3 = "qa";
		AnimArticleActivity q = open(new ArrayList<>(List.of(qa)), 0);
		idleUntil("qa url", () -> url(q).startsWith("http://localhost/faq.php?action=show&id=77&fontsize=m&mode=day"));
		assertEquals(View.GONE, q.findViewById(R.id.comment_layout).getVisibility());
	}

	@Test
	public void swipeToNextArticle() throws Exception {
		ArrayList<Listitem> items = page("cp");
		AnimArticleActivity a = open(items, 2);
		// Item 3 is stored as a favourite before the pager reaches it, so its page shows the
		// favourite button, while item 1 does not. Waiting for the first badge lets the opened
		// article's count load before paging.
		items.get(3).show_type = "0";
		DBHelper.getDBHelper().insertObject(items.get(3), "listitemfa");
		idleUntil("count of 1003", () -> "0".equals(badge(a)));
		ViewPager pager = a.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		idleUntil("count of 1002", () -> badge(a).matches("[1-9][0-9]*"));
		// Showing item 1 marks its readitem row read='true', and this row must be its only one.
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='" + items.get(1).n_mark + "' and read='true'"));
		assertEquals(R.drawable.article_unfav_btn, drawable(a.findViewById(R.id.title_fav)));
		pager.setCurrentItem(2);
		pager.setCurrentItem(3);
		assertEquals(R.drawable.article_fav_btn, drawable(a.findViewById(R.id.title_fav)));
	}

	/** An ad entry of the list after the opened article takes nothing from its place. */
	@Test
	public void adAfterTheArticle() throws Exception {
		ArrayList<Listitem> items = page("cp");
		Listitem ad = new Listitem();
		ad.isad = "true";
		// The ad goes after the opened position 1, so the pager still opens at 1 and loads 1002.
		// The copy keeps the list as passed in, and ArticleActivity given it also keeps position
		// 1.
		items.add(3, ad);
		ArrayList<Listitem> copy = new ArrayList<>(items);
		AnimArticleActivity a = open(items, 1);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
		idleUntil("article 1002", () -> url(a).contains("id=1002"));
		ArticleActivity older = Robolectric.buildActivity(ArticleActivity.class, action(R.string.activity_article).putExtra("items", copy).putExtra("position", 1)).setup().get();
		assertEquals(1, older.position);
	}

	@Test
	public void doubleTapTogglesTitleBar() throws Exception {
		AnimArticleActivity a = open(page("cp"), 2);
		View title = a.findViewById(R.id.title);
		doubleTap(a);
		idleUntil("title hidden", () -> title.getVisibility() == View.GONE);
		doubleTap(a);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	static void doubleTap(AnimArticleActivity a) {
		long t = SystemClock.uptimeMillis();
		// The events are down at 0, up at 50, down at 150 and up at 200 ms after t, all at (100,
		// 100), with a 100 ms gap between taps, so they form a double tap. Idling one second of
		// looper time runs any delayed callbacks.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 50 }, { MotionEvent.ACTION_DOWN, 150 }, { MotionEvent.ACTION_UP, 200 } })
			a.findViewById(R.id.view_pager).dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, 100, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void favouriteAddAndRemove() throws Exception {
		// Position 1 of the "cx" page is nid 1102. Each click stores the change and shows its
		// toast at once, so no wait is needed.
		View fav = open(page("cx"), 1).findViewById(R.id.title_fav);
		fav.performClick();
		assertEquals("已成功收藏", toast());
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='1102' and show_type='0'"));
		assertEquals(R.drawable.article_fav_btn, drawable(fav));
		fav.performClick();
		assertEquals("已取消收藏", toast());
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='1102'"));
		assertEquals(R.drawable.article_unfav_btn, drawable(fav));
	}

	@Test
	public void shareOpensShareScreen() throws Exception {
		ArrayList<Listitem> items = page("cp");
		AnimArticleActivity a = open(items, 2);
		String[] mark = { items.get(2).n_mark };
		// The share intent's short link is read from the article's readitem row, so the test waits
		// until that row holds one before tapping share.
		idleUntil("short link", () -> String.valueOf(DBHelper.getDBHelper().select("readitem", "shorturl", "n_mark=?", mark)).contains("http"));
		a.findViewById(R.id.title_share).performClick();
		Intent share = nextStarted(a);
		assertEquals(a.getString(R.string.activity_share), share.getAction());
		// The extras are joined with spaces so one assertion checks aid, title, comment, picture
		// path and isArticle together.
		assertEquals("1003 长安CS35试驾：小型SUV的新选择 十万元级别的小型SUV，做工令人惊喜。 /upload/a/1003.jpg true", share.getStringExtra("aid") + " "
				+ share.getStringExtra("title") + " " + share.getStringExtra("comment") + " " + share.getStringExtra("picurl") + " " + share.getBooleanExtra("isArticle", false));
		assertTrue(share.getStringExtra("shorturl").startsWith("  长安CS35试驾：小型SUV的新选择 http://"));
	}

	@Test
	public void commentCountBadge() throws Exception {
		ArrayList<Listitem> items = page("cp");
		// 1001 comments are posted on the last item of the page, so its badge is capped at "999+".
		// The first item shows a positive count and 1003 shows "0".
		for (int i = 0; i < 1001; i++) {
			HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/api_v2.php?action=comment").openConnection();
			c.setDoOutput(true);
			try (OutputStream o = c.getOutputStream()) {
				o.write(("id=" + items.get(items.size() - 1).nid + "&content=t7").getBytes());
			}
			assertEquals(200, c.getResponseCode());
		}
		AnimArticleActivity a = open(items, 0);
		idleUntil("count of 1001", () -> badge(a).matches("[1-9][0-9]*"));
		a.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(2);
		idleUntil("none for 1003", () -> "0".equals(badge(a)));
		AnimArticleActivity b = open(items, items.size() - 1);
		idleUntil("999+ for the last", () -> "999+".equals(badge(b)));
	}

	@Test
	public void commentButtonOpensComments() throws Exception {
		AnimArticleActivity a = open(page("cp"), 2);
		a.findViewById(R.id.title_comment).performClick();
		Intent comments = nextStarted(a);
		assertEquals(a.getString(R.string.activity_article_comment_list), comments.getAction());
		assertEquals("1003", comments.getStringExtra("id"));
	}

	@Test
	public void pictureOpensImageViewer() throws Exception {
		AnimArticleActivity a = open(page("cp"), 2);
		// The object the WebView exposes under "article" is fetched, and its showImage is called
		// by reflection with setAccessible. Idling runs the work it posts before the started
		// intent is read.
		Object js = shadowOf(current(a).mWebView).getJavascriptInterface("article"); // what the page's script calls on a tap
		Method show = js.getClass().getDeclaredMethod("showImage", String.class, String.class);
		show.setAccessible(true);
		show.invoke(js, "/upload/a/1003.jpg", "http://localhost/upload/a/1003.jpg");
		shadowOf(Looper.getMainLooper()).idle();
		Intent image = nextStarted(a);
		assertEquals(a.getString(R.string.activity_wb_showiamge), image.getAction());
		assertEquals("/upload/a/1003.jpg", image.getStringExtra("path"));
		assertTrue(image.getBooleanExtra("isArticle", false));
	}
}
