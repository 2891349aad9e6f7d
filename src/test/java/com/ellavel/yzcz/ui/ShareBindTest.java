/*
 * Checks sharing an article to bound accounts and binding an account, by driving
 * WeibofenxiangActivity and WeiboBangdingActivity under Robolectric. Toasts, stored preferences
 * and the stub server's request record are checked through SettingSectionTest's helpers. uid()
 * stores a fresh user id so that bindings made on the server by one test do not show in another.
 * share() opens with an empty short link and waits until one has been filled into the comment box.
 * bindScreen waits for the bind page to load, and redirect hands a URL to the screen's
 * WebViewClient as a page start, which is where the screen reacts to the bind result.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.setting.SettingSectionTest;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/** Sharing an article to the bound accounts, and binding an account. */
public class ShareBindTest extends AppTestBase {

	static String uid() {
		// nanoTime makes each user id unique; the stored value is read back so callers get exactly
		// what was saved.
		PerfHelper.setInfo("p_user_setting", "t11u" + System.nanoTime());
		return PerfHelper.getStringData("p_user_setting");
	}

	/** The share screen as the article screen opens it, without a short link yet. */
	static WeibofenxiangActivity share() {
		// The empty shorturl makes the screen fetch a short link for aid 1003; the empty picurl
		// leaves no picture.
		WeibofenxiangActivity s = launch(action(R.string.activity_share).putExtra("sname", "").putExtra("shorturl", "").putExtra("aid", "1003")
				.putExtra("title", "长安CS35试驾").putExtra("picurl", "").putExtra("comment", "小型SUV").putExtra("isArticle", true));
		// The box is filled as two spaces, the title, two spaces and then the short link.
		idleUntil("short link", () -> comment(s).startsWith("  长安CS35试驾  http://push.cms.example/s/"));
		return s;
	}

	static String comment(WeibofenxiangActivity s) {
		return ((TextView) s.findViewById(R.id.share_conmment)).getText().toString();
	}

	/** The bind screen as the share manager opens it for sname. */
	static WeiboBangdingActivity bindScreen(String sname, String uid) {
		// The URL is built the way the share manager builds it, from pid, cid=3, the user id and
		// the account name.
		String url = "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=" + uid + "&sname=" + sname;
		WeiboBangdingActivity b = launch(action(R.string.activity_share_bind).putExtra("m_mainurl", url).putExtra("sname", sname));
		WebView web = b.findViewById(R.id.wb_bangding_webview);
		// The screen appends a date parameter to the given URL; String.valueOf turns a
		// not-yet-loaded null into text that cannot match.
		idleUntil("bind page", () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith(url + "&date="));
		// After the date come the user id, an empty e, platform=a and pid.
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("&uid=" + uid + "&e=&platform=a&pid="));
		return b;
	}

	static void redirect(WeiboBangdingActivity b, String url) {
		WebView web = b.findViewById(R.id.wb_bangding_webview);
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
	}

	@Test
	public void shareToBoth() throws Exception {
		uid();
		WeibofenxiangActivity s = share();
		// With no picture URL, the picture view is hidden.
		assertEquals(View.GONE, s.findViewById(R.id.share_image).getVisibility());
		s.findViewById(R.id.fenxiang_sina).performClick();
		Intent bind = nextStarted(s);
		// Ticking an account that is not bound opens its bind screen instead; the action and the
		// account name are compared as one string.
		assertEquals(s.getString(R.string.activity_share_bind) + "sina", bind.getAction() + bind.getStringExtra("sname"));
		s.findViewById(R.id.fenxiang_wx_icon).performClick();
		// No messaging app is installed in the test environment, so its icon only raises a toast.
		idleUntil("no WeChat", () -> "尚未安装“微信”，无法使用此功能。".equals(SettingSectionTest.toast()));

		SettingSectionTest.bound("sina", "车友丙");
		SettingSectionTest.bound("qq", "车友丁");
		// onResume is called by hand so the screen reads the two bindings set just above.
		s.onResume(); // back from the bind screen
		s.findViewById(R.id.share_btn).performClick();
		// Sharing with no account ticked is refused with a toast.
		idleUntil("nothing ticked", () -> "请在下面勾选需分享的微博".equals(SettingSectionTest.toast()));
		s.findViewById(R.id.fenxiang_sina).performClick();
		s.findViewById(R.id.fenxiang_qq_icon).performClick();
		// The nanoTime suffix makes this share's text unique, so the request log can be matched to
		// it.
		String text = comment(s) + " " + System.nanoTime();
		((EditText) s.findViewById(R.id.share_conmment)).setText(text);
		s.findViewById(R.id.share_btn).performClick();
		idleUntil("shared", () -> "分享成功".equals(SettingSectionTest.toast()));
		idleUntil("closed", s::isFinishing);
		String seen = SettingSectionTest.seen("/wb/api_v2.php");
		// The logged request must carry the share action and the unique suffix of the edited text.
		assertTrue(seen, seen.contains("[\"share\"]") && seen.contains(text.substring(text.lastIndexOf(' ') + 1)));
	}

	@Test
	public void shareChecks() {
		WeibofenxiangActivity s = share();
		EditText box = s.findViewById(R.id.share_conmment);
		box.setText("   ");
		s.findViewById(R.id.share_btn).performClick();
		idleUntil("empty", () -> "分享内容不能为空".equals(SettingSectionTest.toast()));
		// 150 characters, 10 over the 140 limit; a zeroed char array's NULs are each replaced by
		// one character.
		box.setText(new String(new char[150]).replace('\0', '车'));
		s.findViewById(R.id.share_btn).performClick();
		idleUntil("too long", () -> "字数不能超过140个字，请编辑后再进行分享".equals(SettingSectionTest.toast()));
		// Failed checks leave the screen open so the text can be edited.
		assertFalse(s.isFinishing());

		// no short link for an article the server does not know: no share took place
		WeibofenxiangActivity gone = launch(action(R.string.activity_share).putExtra("shorturl", "").putExtra("aid", "9999")
				.putExtra("title", "没有的文章").putExtra("isArticle", true));
		idleUntil("no short link", () -> "文章不存在".equals(SettingSectionTest.toast()));
		// Three more seconds of idle show the screen does not close later on its own.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(gone.isFinishing());
	}

	@Test
	public void bind() throws Exception {
		String uid = uid();
		WeiboBangdingActivity b = bindScreen("sina", uid);
		assertEquals("新浪微博绑定", ((TextView) b.findViewById(R.id.bind_bangding_titletext)).getText().toString());
		// signIn gives the location the server redirects to after a successful sign-in.
		String loc = SettingSectionTest.signIn("sina", "车友乙");
		assertTrue(loc, loc.startsWith("http://weibo_binded/"));
		redirect(b, loc);
		assertEquals("file:///android_asset/bangdingsuccess.html", shadowOf((WebView) b.findViewById(R.id.wb_bangding_webview)).getLastLoadedUrl());
		idleUntil("bound", () -> "绑定成功".equals(SettingSectionTest.toast()) && b.isFinishing());
		// On success the screen sets result code 10000 for its caller.
		assertEquals(10000, shadowOf(b).getResultCode());
		assertTrue(PerfHelper.getBooleanData("p_share_state_settingsina"));
		// The account id is the text after the last '=' in the redirect; name, id and picture path
		// are stored per account name.
		String id = loc.substring(loc.lastIndexOf('=') + 1);
		assertEquals("车友乙" + id, PerfHelper.getStringData("p_share_name_settingsina") + PerfHelper.getStringData("p_share_user_id_settingsina"));
		assertTrue(PerfHelper.getStringData("p_share_user_image_settingsina").endsWith("/upload/wb/u/" + id));
		// Opening the asset throws if the success page is missing from the assets.
		b.getAssets().open("bangdingsuccess.html").close();
	}

	@Test
	public void bindFailsOrCancels() throws Exception {
		String uid = uid();
		WeiboBangdingActivity b = bindScreen("qq", uid);
		// The server knows no account for uid 404, so binding fails and nothing is stored.
		redirect(b, "http://weibo_binded/?uid=404");
		idleUntil("failed", () -> "没有找到绑定的帐号,绑定失败".equals(SettingSectionTest.toast()) && b.isFinishing());
		assertFalse(PerfHelper.getBooleanData("p_share_state_settingqq"));
		assertEquals("", PerfHelper.getStringData("p_share_name_settingqq"));
		WeiboBangdingActivity c = bindScreen("qq", uid);
		// A cancel redirect closes the screen at once, without any toast to wait for.
		redirect(c, "http://weibo_bind_canceled");
		assertTrue(c.isFinishing());
	}
}
