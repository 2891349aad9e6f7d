/*
 * Checks the image section's gallery lists and the PicInfoActivity viewer: paging, opening and
 * read colouring, retry after a failed load and later loading from the cache, swiping, zooming by
 * double tap and pinch, recreation, bar toggling, favouriting, sharing and saving. Gestures are
 * synthetic MotionEvents sent to the activity window. After each drag or pinch, settle draws
 * frames until the pager rests, and it returns the image view of the page shown. Network failure
 * is staged by stopping StubServer on port 80, and every such test restarts it in finally. Other
 * section tests reuse the static helpers.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.utils.FileUtils;

import stubserver.StubServer;

/** The image section of MainActivity and the picture viewer. */
public class ImageSectionTest extends AppTestBase {
	@Before
	public void freshViewerCache() {
		// The image worker is static and would otherwise keep the pictures of the previous test in
		// the same process.
		PicInfoActivity.mImageWorker = null; // static, would keep the last test's pictures
	}

	/** Splash, MainActivity, then the section picked from the path menu as a user does. */
	static MainActivity section(int button) {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
		MainActivity main = launch(nextStarted(init));
		// Closes the featured article shown at start, so that it does not cover the path menu.
		if (main.findViewById(R.id.hotnews_close_btn).isShown())
			main.findViewById(R.id.hotnews_close_btn).performClick(); // the featured article shown at start
		main.findViewById(R.id.path_button_select).performClick();
		View b = main.findViewById(button);
		// The path menu animates open, so its button is only clicked once it is shown.
		idleUntil("menu open", b::isShown);
		b.performClick();
		return main;
	}

	/** The user leaves for another screen and comes back; the fragments resume on a posted message. */
	static void comeBack(MainActivity main) {
		new Instrumentation().callActivityOnPause(main);
		new Instrumentation().callActivityOnResume(main);
		// Idling the main looper runs the posted message on which the fragments resume.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The shown TextView containing the text, or null. */
	static TextView text(View v, String s) {
		// The first shown TextView found depth first whose text contains s; hidden views are
		// skipped.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(s))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = text(((ViewGroup) v).getChildAt(i), s);
			if (t != null)
				return t;
		}
		return null;
	}

	static TextView await(Activity a, String s) {
		idleUntil(s, () -> text(a.getWindow().getDecorView(), s) != null);
		// Searches again after the wait so that the view can be returned.
		return text(a.getWindow().getDecorView(), s);
	}

	/** Text of the latest toast, plain or with the app's toast layout. */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView v = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		// String.valueOf turns "no toast" into "null", so callers can call equals on the result.
		return v != null ? v.getText().toString() : String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** The viewer opened as TukuFragment opens it, on a gallery of tab ct. */
	static PicInfoActivity viewer(String gid, String title) {
		Listitem g = new Listitem();
		g.sa = "ct";
		g.nid = gid;
		g.title = title;
		// The gallery icon path is made from the id. For example, gid 501 gives /upload/g/501.jpg.
		g.icon = "/upload/g/" + gid + ".jpg";
		g.getMark();
		return launch(action(R.string.activity_image_detail).putExtra("item", g)
				.putExtra("items", new ArrayList<>(List.of(g))).putExtra("position", 0));
	}

	/** Gallery 501 open on its first picture. */
	static PicInfoActivity audi() {
		PicInfoActivity v = viewer("501", "奥迪A4L实拍图集");
		// "(1/3)" in the caption means the first of three pictures is shown.
		await(v, "车头(1/3)");
		return v;
	}

	static void tap(Activity a) {
		View p = a.findViewById(R.id.view_pager);
		// A tap is a drag that starts and ends at the pager's centre 20 ms apart; two in a row
		// make a double tap.
		drag(a, p.getWidth() / 2f, p.getHeight() / 2f, p.getWidth() / 2f, p.getHeight() / 2f);
	}

	/** A finger moving from right to left over the middle of the pager. */
	static void swipe(Activity a, float... xs) {
		View p = a.findViewById(R.id.view_pager);
		float[] xy = new float[xs.length * 2];
		for (int i = 0; i < xs.length; i++) {
			// Each value is a fraction of the pager's width. For example, .8 .6 .4 .2 on a 1000 px
			// pager gives x 800, 600, 400 and 200, all at half the height.
			xy[2 * i] = xs[i] * p.getWidth();
			xy[2 * i + 1] = p.getHeight() / 2f;
		}
		drag(a, xy);
	}

	/** A finger moving over the window, from point i to i+1 every 20 ms. */
	static void drag(Activity a, float... xy) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			// The first point goes down, the last goes up and the points between move. A single
			// point sends only a DOWN.
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Event times are t plus i times 10, and i steps by two, so the points are 20 ms
			// apart.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, act, xy[i], xy[i + 1], 0));
		}
		settle(a);
	}

	/** Two fingers on the window at (x, y), each moving 3 px a step, from gap to gap + 60 apart on each side. */
	static void pinch(Activity a, float x, float y, float gap) {
		long t = SystemClock.uptimeMillis();
		PointerProperties[] pp = { new PointerProperties(), new PointerProperties() };
		pp[1].id = 1;
		for (int i = 0; i <= 23; i++) {
			// The half gap holds at gap for steps 0 and 1, grows 3 px a step up to gap + 60 at
			// step 21, then holds. With gap 90, the fingers start 180 px apart and end 300 px
			// apart.
			float g = gap + 3 * Math.max(0, Math.min(20, i - 1));
			PointerCoords[] pc = { new PointerCoords(), new PointerCoords() };
			pc[0].x = x - g;
			pc[1].x = x + g;
			pc[0].y = pc[1].y = y;
			// Step 0 puts the first finger down and step 1 adds the second. Step 22 lifts the
			// second finger and step 23 lifts the last one; all other steps are moves.
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == 23 ? MotionEvent.ACTION_UP : i == 1 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
					: i == 22 ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
			// Steps 0 and 23 report one pointer, so only the first coordinates count; pointer ids
			// are 0 and 1.
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, act, i == 0 || i == 23 ? 1 : 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		}
		settle(a);
	}

	/** Frames drawn until the pager's pages stand still; returns the image of the page shown. */
	static ImageView settle(Activity a) {
		ViewGroup p = a.findViewById(R.id.view_pager);
		View root = a.getWindow().getDecorView();
		// Frames are drawn into an off-screen bitmap the size of the window.
		Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// A one-element array lets the lambda keep the page it found between rounds.
		View[] page = new View[1];
		idleUntil("pages settled", () -> {
			// The pager counts as still only when the page aligned in the previous round is still
			// aligned before this round's frame, which takes two rounds in a row with no scroll
			// left.
			boolean still = page[0] != null && page[0].getLeft() == p.getScrollX();
			root.draw(frame); // drawing a frame moves the pager's scroll on, and ends it
			for (int i = 0; i < p.getChildCount(); i++)
				if (p.getChildAt(i).getLeft() == p.getScrollX())
					page[0] = p.getChildAt(i);
			return still;
		});
		return page[0].findViewById(R.id.imageView);
	}

	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		// The horizontal scale of the image matrix; tests compare it with the fit scale, not with
		// fixed numbers.
		return m[Matrix.MSCALE_X];
	}

	@Test
	public void galleries() {
		MainActivity main = section(R.id.path_button_image);
		TextView t = await(main, "奥迪A4L实拍图集");
		ListView list = main.findViewById(R.id.list_id_list);
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Each list row holds two galleries, so two galleries fill a single row.
		assertEquals(2, row.getChildCount());
		assertNotNull(text(row, "长安CS35官方图"));
		assertNotNull(text(row, "共 3 张"));
		// A gallery not yet opened is drawn in the unread colour.
		assertEquals(main.getColor(R.color.list_read_n), t.getCurrentTextColor());
		assertEquals(2, list.getAdapter().getCount());
		main.findViewById(R.id.m_part_3).performClick(); // 车模: 21 galleries, 20 a page
		await(main, "上海车展车模风采");
		ListView cm = main.findViewById(R.id.list_id_list);
		// 21 galleries at 20 per page give ten rows of two plus the footer row.
		assertEquals(10 + 1, cm.getAdapter().getCount());
		((View) main.findViewById(R.id.footer_text).getParent()).performClick();
		idleUntil("page 2, the last", () -> cm.getFooterViewsCount() == 0);
		// Page 2 adds the 21st gallery as an eleventh row, and the footer is removed because
		// nothing is left to load.
		assertEquals(11, cm.getAdapter().getCount());
	}

	@Test
	public void openGallery() {
		MainActivity main = section(R.id.path_button_image);
		TextView t = await(main, "上海车展新车图集");
		((View) t.getParent()).findViewById(R.id.image_icon).performClick();
		Intent open = nextStarted(main);
		assertEquals(main.getString(R.string.activity_image_detail), open.getAction());
		assertEquals("503", ((Listitem) open.getSerializableExtra("item")).nid);
		assertEquals(3, ((List<?>) open.getSerializableExtra("items")).size());
		// The viewer gets every gallery of the list, with position 2 for the one tapped.
		assertEquals(2, open.getIntExtra("position", -1));
		PicInfoActivity v = launch(open);
		await(v, "展台(1/3)");
		await(v, "车展现场。");
		await(v, "2013-05-08");
		comeBack(main); // back from the viewer
		// After returning from the viewer, the gallery's title turns the read colour.
		idleUntil("shown read", () -> main.getColor(R.color.list_read_y) == await(main, "上海车展新车图集").getCurrentTextColor());
	}

	@Test
	public void failedLoadIsRetried() {
		// The server is stopped, so the first load fails and the reload text appears.
		StubServer.start(80).stop();
		try {
			PicInfoActivity v = viewer("502", "长安CS35官方图");
			TextView reload = await(v, "点击重新加载");
			StubServer.start(80);
			reload.performClick();
			await(v, "外观(1/2)");
			// Stopped again, so the second viewer can only show its picture from the cache.
			StubServer.start(80).stop(); // now from the cache
			await(viewer("502", "长安CS35官方图"), "外观(1/2)");
		} finally {
			// Restarted even on failure, since later tests need the server.
			StubServer.start(80);
		}
	}

	@Test
	public void swipeAndZoom() {
		PicInfoActivity v = audi();
		// A right-to-left swipe over the pager moves on to the second picture.
		swipe(v, .8f, .6f, .4f, .2f);
		await(v, "侧面(2/3)");
		await(v, "腰线流畅。");
		ImageView img = settle(v);
		idleUntil("picture", () -> img.getDrawable() != null);
		// The fit scale is the baseline for all zoom checks.
		float fit = scale(img);
		tap(v); // double tap
		tap(v);
		// A double tap doubles the scale.
		assertEquals(2 * fit, scale(img), 0.01);
		swipe(v, .7f, .2f, .1f); // zoomed: the drag pans, the page stays
		await(v, "侧面(2/3)");
		tap(v);
		tap(v);
		assertEquals(fit, scale(img), 0.01);
		// The fingers spread from 90 to 150 px on each side of the image's centre, which must zoom
		// past 1.3 times the fit scale.
		pinch(v, img.getWidth() / 2f, img.getHeight() / 2f, 90);
		assertTrue(scale(img) > 1.3 * fit);
	}

	@Test
	public void rotatedViewerKeepsItsPictures() {
		// The viewer is recreated as on a rotation, and it must still show and swipe its pictures.
		PicInfoActivity v = recreate(audi());
		await(v, "车头(1/3)");
		swipe(v, .8f, .6f, .4f, .2f);
		await(v, "侧面(2/3)");
	}

	/** The older picture screen (no list opens it), shared before its pictures are in. */
	@Test
	public void detailScreenSharedAtOnce() {
		Listitem g = new Listitem();
		g.sa = "ct";
		g.nid = "501";
		g.title = "奥迪A4L实拍图集";
		g.getMark();
		// ImageDetailActivity is built directly and shared at once, before its pictures load, so
		// shorturl holds the gallery title rather than a picture caption.
		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, action(R.string.activity_image_detail).putExtra("item", g)
				.putExtra("items", new ArrayList<>(List.of(g)))).setup().get();
		d.findViewById(R.id.title_share).performClick();
		Intent share = nextStarted(d);
		assertEquals(d.getString(R.string.activity_share), share.getAction());
		assertEquals("奥迪A4L实拍图集", share.getStringExtra("shorturl"));
	}

	@Test
	public void tapHidesAndShowsBars() {
		PicInfoActivity v = audi();
		tap(v);
		// One tap hides both the title bar and the caption area; the next tap shows them again.
		idleUntil("bars hidden", () -> !v.findViewById(R.id.title).isShown() && !v.findViewById(R.id.layout_content).isShown());
		tap(v);
		idleUntil("bars shown", () -> v.findViewById(R.id.title).isShown() && v.findViewById(R.id.layout_content).isShown());
	}

	@Test
	public void favourite() {
		PicInfoActivity v = audi();
		// Gallery favourites are stored with show_type '1', and a second tap removes the row.
		String fav = "nid='501' and show_type='1'";
		v.findViewById(R.id.title_fav).performClick();
		idleUntil("faved", () -> toast().equals("已成功收藏"));
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", fav));
		v.findViewById(R.id.title_fav).performClick();
		idleUntil("unfaved", () -> toast().equals("已取消收藏"));
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", fav));
	}

	@Test
	public void share() {
		PicInfoActivity v = audi();
		v.findViewById(R.id.title_share).performClick();
		Intent share = nextStarted(v);
		assertEquals(v.getString(R.string.activity_share), share.getAction());
		assertEquals("501", share.getStringExtra("aid"));
		assertEquals("奥迪A4L实拍图集", share.getStringExtra("title"));
		// picurl is the current picture's path, and shorturl is its caption rather than the
		// gallery title.
		assertEquals("/upload/g/501/1.jpg", share.getStringExtra("picurl"));
		assertEquals("车头", share.getStringExtra("shorturl"));
		assertFalse(share.getBooleanExtra("isArticle", true));
		// The share screen must stay open when it is launched with this intent.
		assertFalse(launch(share).isFinishing());
	}

	@Test
	public void savePicture() {
		PicInfoActivity v = audi();
		ImageView img = settle(v);
		// Saving needs the picture loaded, so the test waits for its drawable first.
		idleUntil("picture", () -> img.getDrawable() != null);
		v.findViewById(R.id.title_download).performClick();
		idleUntil("saved", () -> toast().equals("已保存到/download/image/下"));
		// The file goes under sdPath's image folder, named by converPathToName from the picture's
		// path.
		assertTrue(new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName("/upload/g/501/1.jpg")).length() > 0);
		// With the server stopped, the third picture cannot load, so saving it only reports that
		// it is still downloading.
		StubServer.start(80).stop(); // the third picture cannot come now
		try {
			swipe(v, .8f, .6f, .4f, .2f);
			swipe(v, .8f, .6f, .4f, .2f);
			await(v, "内饰(3/3)");
			v.findViewById(R.id.title_download).performClick();
			idleUntil("not loaded yet", () -> toast().equals("正在下载..."));
		} finally {
			StubServer.start(80);
		}
	}
}
