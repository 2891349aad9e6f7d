package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.ellavel.dao.DBHelper;
import com.ellavel.yzcz.fragment.MyAraticleFragment;
import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.utils.PerfHelper;

/** J4.1-J4.8: the article screen, started as the lists start it (items, item, position). */
public class ArticleTest extends AppTestBase {
	/** The first page of a list as the server gives it, head items first (as SinglerListFragment sends it). */
	static ArrayList<Listitem> page(String type) throws Exception {
		com.ellavel.entity.Data d = MyJsonDao.parseJson(JsonDao.getInfo(Urls.list_url + "&sa=" + type), type);
		ArrayList<Listitem> l = new ArrayList<>((java.util.List<Listitem>) d.obj);
		l.addAll(d.list);
		return l;
	}

	/** A first run: the splash stores the defaults (uid, text size, day mode). */
	static void splash() {
		InitAcitvity init = org.robolectric.Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
	}

	static AnimArticleActivity open(ArrayList<Listitem> items, int position) {
		Intent i = action(R.string.activity_article).putExtra("items", items).putExtra("item", items.get(position)).putExtra("position", position);
		return launch(i);
	}

	static ArrayList<String> urls(View v) {
		ArrayList<String> r = new ArrayList<>();
		if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null)
			r.add(shadowOf((WebView) v).getLastLoadedUrl());
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			r.addAll(urls(((android.view.ViewGroup) v).getChildAt(i)));
		return r;
	}

	static String badge(AnimArticleActivity a) {
		return ((TextView) a.findViewById(R.id.title_comment_num)).getText().toString();
	}

	@Test
	public void pageLoadsArticleUrl() throws Exception {
		splash();
		AnimArticleActivity a = open(page("cp"), 2);
		String url = "http://localhost/article.php?id=1003&fontsize=m&mode=day&uid=" + PerfHelper.getStringData("p_user_setting");
		idleUntil("article url", () -> urls(a.findViewById(R.id.view_pager)).stream().anyMatch(u -> u.startsWith(url)));
		Listitem qa = new Listitem();
		qa.nid = "77";
		qa.title = "新车磨合期需要注意什么？";
		qa.other3 = "qa";
		AnimArticleActivity q = open(new ArrayList<>(Collections.singletonList(qa)), 0);
		idleUntil("qa url", () -> urls(q.findViewById(R.id.view_pager)).stream().anyMatch(u -> u.startsWith("http://localhost/faq.php?action=show&id=77&fontsize=m&mode=day")));
		assertEquals(View.GONE, q.findViewById(R.id.comment_layout).getVisibility());
	}

	static MyAraticleFragment current(AnimArticleActivity a) {
		ViewPager pager = a.findViewById(R.id.view_pager);
		return (MyAraticleFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
	}

	static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void swipeToNextArticle() throws Exception {
		splash();
		ArrayList<Listitem> items = page("cp");
		AnimArticleActivity a = open(items, 2);
		DBHelper.getDBHelper().insertObject(fav(items.get(3)), "listitemfa");
		idleUntil("count of 1003", () -> "0".equals(badge(a)));
		ViewPager pager = a.findViewById(R.id.view_pager);
		pager.setCurrentItem(1);
		idleUntil("count of 1002", () -> !"0".equals(badge(a)) && !"".equals(badge(a)));
		assertEquals(1, DBHelper.getDBHelper().counts("readitem", "n_mark='" + items.get(1).n_mark + "' and read='true'"));
		assertEquals(R.drawable.article_unfav_btn, drawable(a.findViewById(R.id.title_fav)));
		pager.setCurrentItem(2);
		pager.setCurrentItem(3);
		assertEquals(R.drawable.article_fav_btn, drawable(a.findViewById(R.id.title_fav)));
	}

	static Listitem fav(Listitem i) {
		i.show_type = "0";
		return i;
	}

	@Test
	public void doubleTapTogglesTitleBar() throws Exception {
		splash();
		AnimArticleActivity a = open(page("cp"), 2);
		View title = a.findViewById(R.id.title);
		doubleTap(a);
		idleUntil("title hidden", () -> title.getVisibility() == View.GONE);
		doubleTap(a);
		assertEquals(View.VISIBLE, title.getVisibility());
	}

	static void doubleTap(AnimArticleActivity a) {
		View pager = a.findViewById(R.id.view_pager);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_UP, 50 }, { MotionEvent.ACTION_DOWN, 150 }, { MotionEvent.ACTION_UP, 200 } })
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + e[1], e[0], 100, 100, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
	}

	@Test
	public void favouriteAddAndRemove() throws Exception {
		splash();
		AnimArticleActivity a = open(page("cx"), 1);
		View fav = a.findViewById(R.id.title_fav);
		fav.performClick();
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='1102' and show_type='0'"));
		assertEquals(R.drawable.article_fav_btn, drawable(fav));
		assertEquals("已成功收藏", toastText());
		fav.performClick();
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='1102'"));
		assertEquals(R.drawable.article_unfav_btn, drawable(fav));
		assertEquals("已取消收藏", toastText());
	}

	static String toastText() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View v = ShadowToast.getLatestToast().getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void shareOpensShareScreen() throws Exception {
		splash();
		ArrayList<Listitem> items = page("cp");
		AnimArticleActivity a = open(items, 2);
		String mark = items.get(2).n_mark;
		idleUntil("short link", () -> !"".equals(String.valueOf(DBHelper.getDBHelper().select("readitem", "shorturl", "n_mark=?", new String[] { mark })).replace("null", "")));
		a.findViewById(R.id.title_share).performClick();
		Intent share = nextStarted(a);
		assertEquals(a.getString(R.string.activity_share), share.getAction());
		assertEquals("1003", share.getStringExtra("aid"));
		assertEquals("长安CS35试驾：小型SUV的新选择", share.getStringExtra("title"));
		assertEquals("十万元级别的小型SUV，做工令人惊喜。", share.getStringExtra("comment"));
		assertEquals("/upload/a/1003.jpg", share.getStringExtra("picurl"));
		assertTrue(share.getStringExtra("shorturl"), share.getStringExtra("shorturl").startsWith("  长安CS35试驾：小型SUV的新选择 http://"));
		assertTrue(share.getBooleanExtra("isArticle", false));
	}

	@Test
	public void commentCountBadge() throws Exception {
		splash();
		ArrayList<Listitem> items = page("cp");
		for (int i = 0; i < 1001; i++)
			post(items.get(items.size() - 1).nid, "t7 badge " + i);
		AnimArticleActivity a = open(items, 0);
		idleUntil("count of 1001", () -> badge(a).matches("[1-9][0-9]*"));
		a.<ViewPager>findViewById(R.id.view_pager).setCurrentItem(2);
		idleUntil("none for 1003", () -> "0".equals(badge(a)));
		AnimArticleActivity b = open(items, items.size() - 1);
		idleUntil("999+ for the last", () -> "999+".equals(badge(b)));
	}

	static void post(String id, String text) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/api_v2.php?action=comment").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("id=" + id + "&name=t7&content=" + java.net.URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	@Test
	public void commentButtonOpensComments() throws Exception {
		splash();
		AnimArticleActivity a = open(page("cp"), 2);
		a.findViewById(R.id.title_comment).performClick();
		Intent comments = nextStarted(a);
		assertEquals(a.getString(R.string.activity_article_comment_list), comments.getAction());
		assertEquals("1003", comments.getStringExtra("id"));
	}

	@Test
	public void pictureOpensImageViewer() throws Exception {
		splash();
		AnimArticleActivity a = open(page("cp"), 2);
		Object js = shadowOf(current(a).mWebView).getJavascriptInterface("article");
		Method show = js.getClass().getDeclaredMethod("showImage", String.class, String.class);
		show.setAccessible(true);
		show.invoke(js, "/upload/a/1003.jpg", "http://localhost/upload/a/1003.jpg");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent image = nextStarted(a);
		assertEquals(a.getString(R.string.activity_wb_showiamge), image.getAction());
		assertEquals("/upload/a/1003.jpg", image.getStringExtra("path"));
		assertTrue(image.getBooleanExtra("isArticle", false));
	}
}
