/*
 * Drives the settings section of the main screen and the screens it opens, with Robolectric as the
 * host and the stub server answering. settings() follows the splash into MainActivity opened on
 * that section, and open() taps a row, checks the action of the intent it started and launches the
 * screen the manifest gives for it. The tests then check what each screen shows and what it writes
 * to PerfHelper, the database or the stub server. toast(), text() and bg() read displayed state.
 * signIn(), bound() and seen() reach the stub server over HTTP and are public, so they can be
 * called from outside this class.
 */
package com.ellavel.yzcz.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.net.*;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.ui.InitAcitvity;
import com.ellavel.yzcz.ui.MainActivity;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/** The settings section and its screens. */
public class SettingSectionTest extends AppTestBase {

	/** Splash, then the main screen opened on the settings section. */
	static MainActivity settings() {
		// The splash is built directly, with no intent, and the looper is run until its data
		// thread's work has made it start the next activity.
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
		// The section button's id goes in the "current_key" extra of the intent the splash
		// started, so the main screen opens on settings; the wait below holds until that section's
		// text row exists.
		MainActivity main = launch(nextStarted(init).putExtra("current_key", R.id.path_button_setting));
		idleUntil("settings shown", () -> main.findViewById(R.id.setting_text) != null);
		return main;
	}

	/** Taps a row of the settings section and opens the screen it asks for. */
	static <T extends Activity> T open(MainActivity main, int row, int action) {
		// performClick runs the row's listener at once. nextStarted fails if nothing was started,
		// and the action check fails if the row opened a different screen, before launch resolves
		// and starts it.
		main.findViewById(row).performClick();
		Intent next = nextStarted(main);
		assertEquals(main.getString(action), next.getAction());
		return launch(next);
	}

	/**
	 * Reads the toast_text view of a custom toast layout. When the latest toast is null, has no
	 * view or lacks that id, it falls back to the text Robolectric recorded for the latest toast.
	 */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Gives the resource id the view's background was inflated from, so the tests compare drawable
	 * ids rather than pixels.
	 */
	static int bg(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** The user signs in on the relay's bind page for sname; the platform uid it redirects to. */
	public static String signIn(String sname, String nick) throws Exception {
		// Redirects are turned off so the Location header of the relay's answer can be read. The
		// uid sent is the user id the app stored under p_user_setting.
		HttpURLConnection c = (HttpURLConnection) new URL("http://push.cms.example/wb/bind_v2.php").openConnection();
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("uid=" + PerfHelper.getStringData("p_user_setting") + "&sname=" + sname + "&nick=" + nick).getBytes());
		}
		// Reading the header sends the request. With redirects off, the header is the redirect
		// target itself, or null if the server sent none.
		return c.getHeaderField("Location");
	}

	/** An account signed in on the relay and stored as the bind screen stores it. */
	public static void bound(String sname, String nick) throws Exception {
		// The platform uid is whatever follows the last '=' of the redirect target, so a target
		// ending in "&uid=12345" stores "12345". All three keys end in sname, so "sina" writes
		// p_share_state_settingsina, p_share_name_settingsina and p_share_user_id_settingsina.
		String loc = signIn(sname, nick);
		PerfHelper.setInfo("p_share_state_setting" + sname, true);
		PerfHelper.setInfo("p_share_name_setting" + sname, nick);
		PerfHelper.setInfo("p_share_user_id_setting" + sname, loc.substring(loc.lastIndexOf('=') + 1));
	}

	/** What the stub server was last sent on path. */
	public static String seen(String path) throws Exception {
		// The "\A" delimiter matches only at the start of input, so next() returns the whole
		// response body as one token.
		try (Scanner s = new Scanner(new URL("http://localhost/stub/seen?path=" + path).openStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void textSize() {
		// The preview's size in sp is getTextSize (pixels) divided by scaledDensity. "big" stores
		// "b" and gives 19, and "samll" stores "s" and gives 15.
		TextSize ts = open(settings(), R.id.setting_text, R.string.activity_st_text);
		TextView preview = ts.findViewById(R.id.text);
		float sp = preview.getResources().getDisplayMetrics().scaledDensity;
		ts.findViewById(R.id.big).performClick();
		assertEquals("b", PerfHelper.getStringData("p_text_setting"));
		assertEquals(19f, preview.getTextSize() / sp, 0.01);
		ts.findViewById(R.id.samll).performClick();
		assertEquals("s", PerfHelper.getStringData("p_text_setting"));
		assertEquals(15f, preview.getTextSize() / sp, 0.01);

		// The next article must carry the last choice. Its WebView URL is polled for
		// "1003&fontsize=s&", which matches once "s" is passed to the page.
		Listitem item = new Listitem(); // the next article opened
		item.nid = "1003";
		Activity article = launch(action(R.string.activity_article).putExtra("items", new ArrayList<>(List.of(item))));
		idleUntil("article page", () -> article.findViewById(R.id.article_webvew) != null
				&& String.valueOf(shadowOf((WebView) article.findViewById(R.id.article_webvew)).getLastLoadedUrl()).contains("1003&fontsize=s&"));
	}

	@Test
	public void help() {
		HelpActivity help = open(settings(), R.id.setting_help, R.string.activity_st_help);
		AdapterView<?> gallery = help.findViewById(R.id.MyHomeGallery);
		// Each page is built with a null convertView, so every check inflates a fresh row. The
		// four backgrounds must be help1 to help4 in that order.
		assertEquals(4, gallery.getAdapter().getCount());
		int[] pages = { R.drawable.help1, R.drawable.help2, R.drawable.help3, R.drawable.help4 };
		for (int i = 0; i < 4; i++)
			assertEquals(pages[i], bg(gallery.getAdapter().getView(i, null, gallery).findViewById(R.id.help_item_image)));
	}

	@Test
	public void shareAccounts() throws Exception {
		MainActivity main = settings();
		// The account is bound before the share manager opens, so the screen reads it as bound
		// when it builds its rows. Rows are in a fixed order, with sina first and qq second, and
		// the last row has the bottom background.
		bound("sina", "车友甲");
		ST_ShareManager sm = open(main, R.id.setting_share, R.string.activity_st_share_manager);
		ViewGroup rows = sm.findViewById(R.id.manager_content);
		assertEquals(4, rows.getChildCount());
		View sina = rows.getChildAt(0), qq = rows.getChildAt(1);
		assertEquals("人人网开心网", text(rows.getChildAt(2), R.id.manager_title) + text(rows.getChildAt(3), R.id.manager_title));
		assertEquals(R.drawable.share_bottom_bg, bg(rows.getChildAt(3)));
		assertEquals("新浪微博@车友甲", text(sina, R.id.manager_title) + text(sina, R.id.manager_name));
		assertEquals(R.drawable.bind_tuijian_open, bg(sina.findViewById(R.id.manager_btn)));
		assertEquals("", text(qq, R.id.manager_name));
		assertEquals(R.drawable.bind_tuijian_close, bg(qq.findViewById(R.id.manager_btn)));

		// Tapping a bound account's switch unbinds it: after the success toast its state key is
		// false and the first row's switch shows the closed drawable.
		sina.findViewById(R.id.manager_btn).performClick();
		idleUntil("unbound", () -> "解除绑定成功".equals(toast()));
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingsina"));
		assertEquals(R.drawable.bind_tuijian_close, bg(rows.getChildAt(0).findViewById(R.id.manager_btn)));

		// Tapping an unbound account's switch starts the bind screen instead of binding. The
		// intent names the account and carries the bind page URL with pid, cid=3, the user id and
		// sname, in that order.
		rows.getChildAt(1).findViewById(R.id.manager_btn).performClick();
		Intent bind = nextStarted(sm);
		assertEquals(sm.getString(R.string.activity_share_bind), bind.getAction());
		assertEquals("qq", bind.getStringExtra("sname"));
		assertEquals("http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + PerfHelper.getStringData("p_user_setting")
				+ "&sname=qq", bind.getStringExtra("m_mainurl"));
	}

	@Test
	public void about() throws Exception {
		Version v = open(settings(), R.id.setting_about, R.string.activity_st_about);
		View root = v.getWindow().getDecorView();
		assertEquals("UID : " + PerfHelper.getStringData("p_user_setting"), text(root, R.id.version_uid));
		assertEquals("AM : 1.0.0", text(root, R.id.version_aid));
		assertEquals("版本 : " + ShareApplication.getVersion(), text(root, R.id.version_code));
		v.findViewById(R.id.version_info).performClick();
		VersionInfo info = launch(nextStarted(v));
		// The version info screen loads a bundled page. Opening the asset fails with an
		// IOException if that file is not packaged.
		assertEquals("file:///android_asset/yzcz_version_info.html", shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());
		info.getAssets().open("yzcz_version_info.html").close();
	}

	@Test
	public void feedback() throws Exception {
		FeedBack fb = open(settings(), R.id.setting_feedback, R.string.activity_st_feedback);
		// nanoTime makes the text unique, so the check on seen() cannot match a body sent by an
		// earlier run to the same stub server.
		String text = "刹车有异响" + System.nanoTime();
		((EditText) fb.findViewById(R.id.suggest_info)).setText(text);
		((EditText) fb.findViewById(R.id.qq_info)).setText("me@mail.example");
		fb.findViewById(R.id.title_send).performClick();
		idleUntil("sent", () -> "反馈成功".equals(toast()));
		idleUntil("closed", fb::isFinishing);
		String seen = seen("/feedback.php");
		// Each field is expected in the body as a one-element array, with the value in quotes
		// inside brackets.
		assertTrue(seen, seen.contains("[\"" + text + "\"]") && seen.contains("[\"me@mail.example\"]"));
	}

	@Test
	public void feedbackChecks() {
		// Launched without the splash, since no request is sent. An empty suggestion and a contact
		// value without a domain suffix each get a refusal toast, and the screen stays open.
		FeedBack fb = launch(action(R.string.activity_st_feedback));
		fb.findViewById(R.id.title_send).performClick();
		idleUntil("empty", () -> "请输入您的反馈意见".equals(toast()));
		((EditText) fb.findViewById(R.id.suggest_info)).setText("很好用");
		((EditText) fb.findViewById(R.id.qq_info)).setText("me@mail");
		fb.findViewById(R.id.title_send).performClick();
		idleUntil("bad e-mail", () -> "请输出正确邮箱地址".equals(toast()));
		assertFalse(fb.isFinishing());
	}

	@Test
	public void push() {
		MainActivity main = settings();
		View sw = main.findViewById(R.id.st_push_switcher);
		// Both the switch and the whole push row toggle the setting. Each toggle shows its own
		// toast and swaps the switch between the open and close drawables.
		assertTrue(PerfHelper.getBooleanData("p_push_setting")); // on from the first run
		sw.performClick();
		idleUntil("off", () -> "推送通知已关闭".equals(toast()));
		assertFalse(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_tuijian_close, bg(sw));
		main.findViewById(R.id.setting_push).performClick();
		idleUntil("on", () -> "推送通知已开启".equals(toast()));
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals(R.drawable.bind_tuijian_open, bg(sw));
	}

	@Test
	public void clearCache() throws Exception {
		// A 4096-byte file under the image directory and rows in readitem and listitemfa exist
		// before the settings screen opens, so the size it shows is not "0kb".
		File f = new File(FileUtils.sdPath + "image/cached.png");
		f.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(new byte[4096]);
		}
		DBHelper db = DBHelper.getDBHelper();
		db.getWritableDatabase().execSQL("INSERT INTO readitem (n_mark) VALUES (?)", new Object[] { "cp1003" });
		db.getWritableDatabase().execSQL("INSERT INTO listitemfa (nid, title) VALUES (?, ?)", new Object[] { "1001", "收藏" });
		MainActivity main = settings();
		assertNotEquals("0kb", text(main.getWindow().getDecorView(), R.id.st_clear_size));
		main.findViewById(R.id.setting_clear).performClick();
		// The positive button of the confirmation dialog starts the clearing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("cleared", () -> "0kb".equals(text(main.getWindow().getDecorView(), R.id.st_clear_size)) && "缓存清理完毕".equals(toast()));
		assertFalse(f.exists());
		// counts with a null condition counts every row. Clearing empties readitem and listinfo,
		// but listitemfa keeps its one row, and chexing_lastupdate_time is reset to "00".
		assertEquals("0 0 1", db.counts("readitem", null) + " " + db.counts("listinfo", null) + " " + db.counts("listitemfa", null));
		assertEquals("00", PerfHelper.getStringData("chexing_lastupdate_time"));
	}
}
