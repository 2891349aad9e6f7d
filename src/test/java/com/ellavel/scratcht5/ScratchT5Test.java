package com.ellavel.scratcht5;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.ui.*;
import com.utils.PerfHelper;

public class ScratchT5Test extends AppTestBase {
	static MainActivity main() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("main started", () -> shadowOf(init).peekNextStartedActivity() != null);
		return launch(nextStarted(init));
	}
	static void dump(View v, String ind) {
		String t = v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "";
		String id = v.getId() > 0 ? safe(v) : "";
		System.out.println(ind + v.getClass().getSimpleName() + " " + id + t + (v.getVisibility() != 0 ? " vis=" + v.getVisibility() : "") + " " + v.getWidth() + "x" + v.getHeight());
		if (v instanceof ViewGroup && !(v instanceof ListView && ind.length() > 40))
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}
	static String safe(View v) { try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); } }

	@Test
	public void web() {
		Intent i = action(R.string.activity_web_info).putExtra("url", "http://localhost/x.html").putExtra("title", "标题X");
		WebInfoActivity a = launch(i);
		System.out.println("WEB title=" + ((TextView) a.findViewById(R.id.title)).getText() + " url=" + shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		Intent j = action(R.string.activity_article_showwebinfo).putExtra("url", "http://localhost/y.html");
		WebInfoActivity b = launch(j);
		System.out.println("WEB2 title=" + ((TextView) b.findViewById(R.id.title)).getText() + " url=" + shadowOf((WebView) b.findViewById(R.id.webview)).getLastLoadedUrl());
		b.findViewById(R.id.title_back).performClick();
		System.out.println("finishing " + b.isFinishing());
	}

	@Test
	public void cheyu() {
		MainActivity m = main();
		idleUntil("x", () -> false == false);
		m.findViewById(R.id.m_part_1).performClick();
		for (int k = 0; k < 30; k++) shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		dump(m.findViewById(R.id.part_content_new), "");
	}

	@Test
	public void chequ() {
		MainActivity m = main();
		m.findViewById(R.id.m_part_4).performClick();
		for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		ListView lv = m.findViewById(R.id.infomationlist);
		System.out.println("chequ lv=" + lv + " count=" + (lv == null ? -1 : lv.getCount()));
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 110; y <= 600; y += 40) lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		dump((View) lv.getChildAt(0), "HEAD ");
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		dump((View) lv.getChildAt(0), "HEAD2 ");
		for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		System.out.println("refresh time=" + PerfHelper.getStringData("p_refresh_time_cq") + " toast=" + ShadowToast.getTextOfLatestToast());
		dump((View) lv.getChildAt(0), "HEAD3 ");
	}

	@Test
	public void articlePager() {
		MainActivity m = main();
		idleUntil("list", () -> { ListView l = m.findViewById(R.id.list_id_list); return l != null && l.getAdapter() != null && l.getCount() > 3; });
		ListView l = m.findViewById(R.id.list_id_list);
		l.performItemClick(l.getChildAt(2), 2, 2);
		Intent i = nextStarted(m);
		System.out.println("ART " + i + " pos=" + i.getIntExtra("position", -9));
		AnimArticleActivity a = launch(i);
		for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		dump(a.getWindow().getDecorView(), "");
	}

	@Test
	public void weibo() {
		MainActivity m = main();
		m.findViewById(R.id.path_button_helper).performClick();
		for (int k = 0; k < 20; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		View p4 = m.findViewById(R.id.m_part_4);
		System.out.println("p4=" + p4);
		p4.performClick();
		for (int k = 0; k < 30; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		dump(m.findViewById(R.id.part_content_new), "");
		System.out.println("toast=" + ShadowToast.getTextOfLatestToast());
	}

	static void idle(int n) { for (int k = 0; k < n; k++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} } }
	static View byText(View v, String t) {
		if (v instanceof TextView && t.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = byText(((ViewGroup) v).getChildAt(i), t); if (r != null) return r; }
		return null;
	}
	static void swipe(View v, float x0, float x1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, 200, 0));
		for (int k = 1; k <= 10; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * k / 10, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x1, 200, 0));
	}
	static void tap(View v, int times) {
		for (int i = 0; i < times; i++) { long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 150, 200, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(120)); }
	}

	@Test
	public void cheyuAuthorTab() {
		MainActivity m = main();
		m.findViewById(R.id.m_part_1).performClick();
		idle(20);
		byText(m.findViewById(R.id.part_content_new), "李晨").performClick();
		idle(20);
		ListView lv = m.findViewById(R.id.list_id_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) sb.append(((com.ellavel.entity.Listitem) lv.getAdapter().getItem(i)).title).append('|');
		System.out.println("LICHEN " + sb);
		byText(m.findViewById(R.id.part_content_new), "李晨").performClick();
		idle(20);
		lv = m.findViewById(R.id.list_id_list);
		System.out.println("AGAIN count " + lv.getAdapter().getCount());
		byText(m.findViewById(R.id.part_content_new), "赵磊").performClick();
		idle(20);
		lv = m.findViewById(R.id.list_id_list);
		System.out.println("ZHAO " + ((com.ellavel.entity.Listitem) lv.getAdapter().getItem(0)).title + " frags=" + m.getSupportFragmentManager());
	}

	@Test
	public void weiboQq() {
		MainActivity m = main();
		m.findViewById(R.id.path_button_helper).performClick();
		idle(10);
		m.findViewById(R.id.m_part_4).performClick();
		idle(20);
		byText(m.findViewById(R.id.part_content_new), "腾讯微博").performClick();
		idle(30);
		System.out.println("QQFRAG " + m.getSupportFragmentManager().findFragmentById(R.id.second_content));
	}

	@Test
	public void articleGestures() {
		MainActivity m = main();
		idleUntil("list", () -> { ListView l = m.findViewById(R.id.list_id_list); return l != null && l.getAdapter() != null && l.getCount() > 3; });
		ListView l = m.findViewById(R.id.list_id_list);
		l.performItemClick(l.getChildAt(2), 2, 2);
		AnimArticleActivity a = launch(nextStarted(m));
		idle(10);
		android.support.v4.view.ViewPager vp = a.findViewById(R.id.view_pager);
		System.out.println("ART cur=" + vp.getCurrentItem() + " count=" + vp.getAdapter().getCount());
		swipe(vp, 300, 20); idle(10);
		System.out.println("ART after swipe left cur=" + vp.getCurrentItem());
		swipe(vp, 20, 300); idle(10);
		System.out.println("ART after swipe right cur=" + vp.getCurrentItem());
		((com.ellavel.baseview.ImageDetailViewPager) vp).setOnViewListener(new com.ellavel.baseview.ImageDetailViewPager.OnViewListener() {
			public void onSingleTapConfirmed() { System.out.println("ART single"); a.onSingleTapConfirmed(); }
			public void onDoubleTap() { System.out.println("ART double vis=" + a.findViewById(R.id.title).getVisibility()); a.onDoubleTap(); }
			public void onLongPress() { System.out.println("ART long"); }
			public void onLeftOption(boolean b) { System.out.println("ART left"); }
			public void onRightOption(boolean b) { System.out.println("ART right"); }
		});
		System.out.println("ART title vis before=" + a.findViewById(R.id.title).getVisibility());
		tap(vp, 2); System.out.println("ART right after=" + a.findViewById(R.id.title).getVisibility()); idle(10);
		System.out.println("ART title vis after double tap=" + a.findViewById(R.id.title).getVisibility());
		tap(vp, 2); System.out.println("ART right after2=" + a.findViewById(R.id.title).getVisibility()); idle(10);
		System.out.println("ART title vis after 2nd double tap=" + a.findViewById(R.id.title).getVisibility());
	}

	@Test
	public void picPager() {
		MainActivity m0 = main();
		com.ellavel.entity.Listitem it = new com.ellavel.entity.Listitem();
		it.nid = "501"; it.title = "奥迪A4L实拍图集"; it.getMark();
		java.util.ArrayList<com.ellavel.entity.Listitem> items = new java.util.ArrayList<>(); items.add(it);
		Intent i = action(R.string.activity_image_detail).putExtra("item", it).putExtra("items", items).putExtra("position", 0);
		PicInfoActivity a = launch(i);
		idle(30);
		android.support.v4.view.ViewPager vp = a.findViewById(R.id.view_pager);
		System.out.println("PIC count=" + vp.getAdapter().getCount() + " cur=" + vp.getCurrentItem());
		dump(a.getWindow().getDecorView(), "PIC ");
		swipe(vp, 300, 20); idle(10);
		System.out.println("PIC after swipe cur=" + vp.getCurrentItem());
		dump(a.getWindow().getDecorView(), "DES ");
		tap(vp, 1); idle(10);
		com.ellavel.zoom.GestureImageView gi = null;
		for (int k = 0; k < vp.getChildCount(); k++) { View c = vp.getChildAt(k); if (c.getLeft() - vp.getScrollX() == 0) gi = c.findViewById(R.id.imageView); }
		System.out.println("ZOOM drawable=" + gi.getDrawable() + " matrix0=" + gi.getImageMatrix());
		tap(vp, 2); idle(5);
		System.out.println("ZOOM after dbl matrix=" + gi.getImageMatrix() + " canScroll=" + gi.canScrollHorizontally(1) + " title vis=" + a.findViewById(R.id.title).getVisibility());
		swipe(vp, 250, 100); idle(10);
		System.out.println("ZOOM after swipe cur=" + vp.getCurrentItem() + " matrix=" + gi.getImageMatrix());
		tap(vp, 2); idle(5);
		System.out.println("ZOOM after 2nd dbl matrix=" + gi.getImageMatrix());
		swipe(vp, 300, 20); idle(10);
		System.out.println("ZOOM after swipe2 cur=" + vp.getCurrentItem());
	}

	@Test
	public void headGallery() {
		MainActivity m = main();
		idleUntil("list", () -> { ListView l = m.findViewById(R.id.list_id_list); return l != null && l.getAdapter() != null && l.getCount() > 3; });
		idle(5);
		android.widget.Gallery g = m.findViewById(R.id.gallery);
		TextView t = m.findViewById(R.id.head_title);
		System.out.println("GAL count=" + g.getCount() + " title=" + t.getText() + " w=" + g.getWidth() + "x" + g.getHeight());
		swipe(g, 300, 10); idle(15);
		System.out.println("GAL after fling sel=" + g.getSelectedItemPosition() + " title=" + t.getText());
		g.performItemClick(g.getSelectedView(), g.getSelectedItemPosition(), 0);
		Intent i = nextStarted(m);
		System.out.println("GAL click pos=" + i.getIntExtra("position", -1) + " item=" + ((com.ellavel.entity.Listitem) i.getSerializableExtra("item")).title);
	}
}
