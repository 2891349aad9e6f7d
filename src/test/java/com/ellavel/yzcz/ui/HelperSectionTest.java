/*
 * Checks the helper section: the paged Q&A list with its search and asking, the event cards with
 * their pull-to-reload, and the Sina and Tencent weibo feeds with account binding. The public
 * static helpers here serve other tests as well. They open the section from the splash, look up
 * tab fragments by tag, wait for list rows, collect the texts adapters build and bind a weibo
 * account. bind posts the relay's form to localhost and then writes the preferences that the bind
 * screen would store. Tests that need a bound account call bind before opening any screen.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.basefragment.ListFragment;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.WeiboItemInfo;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

/** The helper section: Q&A, its search, asking, events, the weibo tabs and feeds. */
public class HelperSectionTest extends AppTestBase {
	/**
	 * QA, EVENTS and WB are fragment tags made of "89" followed by the tab view's id. SINA and QQ
	 * tag the two weibo feed fragments, and QQ is also the view tag of the Tencent tab button
	 * inside WB's view.
	 */
	static final String QA = "89" + R.id.m_part_2, EVENTS = "89" + R.id.m_part_3, WB = "89" + R.id.m_part_4, SINA = "1889339641#0", QQ = "qichezhoukan#1";

	/** Splash, then the main screen on the helper section. */
	public static MainActivity helper() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
		// The splash's next intent gets current_key set to the helper button, so MainActivity
		// opens directly on the helper section.
		return launch(nextStarted(init).putExtra("current_key", R.id.path_button_helper));
	}

	public static Fragment frag(Activity a, String tag) {
		android.support.v4.app.FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager();
		// The fragment must be added and also have its view, because callers call getView or read
		// its list right away.
		idleUntil("fragment " + tag, () -> fm.findFragmentByTag(tag) != null && fm.findFragmentByTag(tag).getView() != null);
		return fm.findFragmentByTag(tag);
	}

	/** The list of the list fragment tagged tag, once it shows at least n data rows. */
	public static ListView rows(Activity a, String tag, int n) {
		ListView l = ((ListFragment<?>) frag(a, tag)).mListview;
		// Header and footer rows are subtracted from the count. For example, 22 adapter rows with
		// one head and one "more" footer count as 20. A null adapter means nothing has loaded yet.
		idleUntil(n + " rows of " + tag, () -> l.getAdapter() != null && l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() >= n);
		return l;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** All texts of a list's rows (head included), as its adapter builds them. */
	public static String shown(ListView l) {
		StringBuilder sb = new StringBuilder();
		// Each row is built fresh with a null convert view, so rows scrolled out of sight are
		// included too.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			texts(l.getAdapter().getView(i, null, l), sb);
		return sb.toString();
	}

	/**
	 * Walks the views depth first, parent before children, and appends each TextView's text
	 * followed by '|'.
	 */
	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The latest toast's text, plain or on the app's toast layout. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// A toast built on the app's layout has its text in toast_text; otherwise the plain toast
		// text is used, which is null when no toast was shown, so callers compare with
		// "x".equals(toast()).
		TextView tv = t == null || t.getView() == null ? null : t.getView().findViewById(R.id.toast_text);
		return tv != null ? tv.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	public static void click(Activity a, int id) {
		// performClick returns true only if a click listener handled the tap, so a view with no
		// listener fails the test here.
		assertTrue(a.findViewById(id).performClick());
	}

	/** The user signs in on the relay's bind page (its form); the bind screen then stores the account. */
	public static void bind(String sname) throws Exception {
		// The app's user id is reused, and when none is stored a new unique one is written first,
		// so the relay and the app agree on it.
		String uid = PerfHelper.getStringData("p_user_setting");
		if (uid.isEmpty())
			PerfHelper.setInfo("p_user_setting", uid = "9" + System.nanoTime());
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost/wb/bind_v2.php").openConnection();
		// Redirects are not followed, so the relay's Location header stays readable.
		c.setInstanceFollowRedirects(false);
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			// The form carries the user id, the service name and the nick "tester", written
			// without URL encoding.
			o.write(("uid=" + uid + "&sname=" + sname + "&nick=tester").getBytes());
		}
		String loc = c.getHeaderField("Location");
		PerfHelper.setInfo("p_share_state_setting" + sname, true);
		PerfHelper.setInfo("p_share_name_setting" + sname, "tester");
		// The account id is what follows the last '=' in the Location header. For example,
		// "…?id=42" stores "42". A response with no Location header fails here with a
		// NullPointerException.
		PerfHelper.setInfo("p_share_user_id_setting" + sname, loc.substring(loc.lastIndexOf('=') + 1));
	}

	/** Opens the weibo tab (and the Tencent one when qq), taps the first weibo and gives the intent it starts. */
	public static Intent weibo(boolean qq, int row) {
		MainActivity main = helper();
		click(main, R.id.m_part_4);
		// The Sina feed has to show four rows before the Tencent tab is tapped, so the tab bar
		// exists.
		ListView l = rows(main, SINA, 4);
		if (qq) {
			frag(main, WB).getView().findViewWithTag(QQ).performClick();
			l = rows(main, QQ, 4);
		}
		// The row view is built by the adapter and clicked with its index as the position.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, 0);
		return nextStarted(main);
	}

	@Test
	public void qaList() {
		MainActivity main = helper();
		// The first page must show at least twenty questions before the footer is used for page 2.
		ListView list = rows(main, QA, 20);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新车磨合期需要注意什么？", text(row, R.id.item_qa_question));
		assertTrue(text(row, R.id.item_qa_answer).startsWith("前一千公里"));
		android.widget.ImageView avatar = row.findViewById(R.id.item_qa_icon);
		// The avatar loads asynchronously, so the test waits until it has a drawable.
		idleUntil("avatar", () -> avatar.getDrawable() != null);
		((ListFragment<?>) frag(main, QA)).mList_footer.performClick();
		idleUntil("page 2", () -> shown(list).contains("定速巡航适合什么路况？"));
		// title_setting is the ask button; it shows only on the Q&A tab and is gone after
		// switching to events.
		View ask = main.findViewById(R.id.title_setting);
		assertEquals(View.VISIBLE, ask.getVisibility());
		ask.performClick();
		assertEquals(main.getString(R.string.activity_helper_question), nextStarted(main).getAction());
		list.performItemClick(row, 0, 0);
		Intent page = nextStarted(main);
		assertEquals(main.getString(R.string.activity_article), page.getAction());
		Listitem item = (Listitem) page.getSerializableExtra("item");
		// The article screen opens in Q&A mode: other3 is "qa" and nid is the question's id.
		assertEquals("qa", item.other3);
		assertEquals("77", item.nid);
		click(main, R.id.m_part_3);
		idleUntil("ask button hidden", () -> ask.getVisibility() == View.GONE);
	}

	@Test
	public void qaSearch() {
		MainActivity main = helper();
		// Q&A must be loaded before the search bar is used.
		rows(main, QA, 1);
		click(main, R.id.search_layout);
		SearchContentActivity s = launch(nextStarted(main));
		EditText edit = s.findViewById(R.id.edit_text);
		edit.setText("机油");
		click(s, R.id.search_btn);
		// Search results live in a fragment tagged with part_content's id as text.
		ListView l = rows(s, R.id.part_content + "", 1);
		assertEquals("机油多久换一次比较合适？", text(l.getAdapter().getView(0, null, l), R.id.item_qa_question));
		edit.setText("没有这个词xyz");
		click(s, R.id.search_btn);
		idleUntil("no data", () -> s.findViewById(R.id.text_no_data).getVisibility() == View.VISIBLE);
		click(s, R.id.text_clear);
		// Clearing empties the field and hides the clear button.
		assertEquals("", edit.getText().toString());
		assertEquals(View.GONE, s.findViewById(R.id.text_clear).getVisibility());
	}

	@Test
	public void qaSearchEmptyKeyword() {
		// The search screen is started directly with parttype search_qa, and search is tapped with
		// no keyword.
		SearchContentActivity s = launch(action(R.string.activity_helper_qa_search).putExtra("parttype", "search_qa"));
		click(s, R.id.search_btn);
		idleUntil("toast", () -> "请输入关键字".equals(toast()));
	}

	@Test
	public void askQuestion() throws Exception {
		// Asking needs a bound Sina account; without one, askUnbound shows the bind screen
		// instead.
		bind("sina");
		HelperQuestionActivity q = launch(action(R.string.activity_helper_question));
		// The nanoTime suffix makes the question unique, so the later list check can only match
		// this run's question.
		String text = "t9问题" + System.nanoTime();
		((EditText) q.findViewById(R.id.wb_pinglun_conmment)).setText(text);
		click(q, R.id.title_forword);
		idleUntil("sent", () -> "发送成功".equals(toast()));
		idleUntil("closed", q::isFinishing);
		// A fresh helper section must list the question that was just sent.
		ListView l = rows(helper(), QA, 1);
		assertTrue(shown(l).contains(text));
	}

	@Test
	public void askUnbound() {
		HelperQuestionActivity q = launch(action(R.string.activity_helper_question));
		((EditText) q.findViewById(R.id.wb_pinglun_conmment)).setText("一个问题");
		click(q, R.id.title_forword);
		// Without a bound account, sending opens the bind screen for sina.
		Intent b = nextStarted(q);
		assertEquals(q.getString(R.string.activity_share_bind), b.getAction());
		assertEquals("sina", b.getStringExtra("sname"));
		idleUntil("toast", () -> "请先绑定新浪微博，再进行提问".equals(toast()));
	}

	@Test
	public void askEmpty() {
		HelperQuestionActivity q = launch(action(R.string.activity_helper_question));
		click(q, R.id.title_forword);
		idleUntil("toast", () -> "请输入问题".equals(toast()));
		// An empty question only shows a toast and starts no screen.
		assertNull(shadowOf(q).getNextStartedActivity());
	}

	@Test
	public void events() {
		MainActivity main = helper();
		click(main, R.id.m_part_3);
		View v = frag(main, EVENTS).getView();
		Gallery g = v.findViewById(R.id.top_Gallery);
		// The gallery must hold three event cards.
		idleUntil("cards", () -> g.getAdapter() != null && g.getAdapter().getCount() == 3);
		View card = g.getAdapter().getView(0, null, g);
		assertEquals("夏季自驾游：环青海湖七日行", text(card, R.id.listitem_huodong_title));
		// The card shows one dot per card, three in all.
		assertEquals(3, ((ViewGroup) card.findViewById(R.id.yuandian)).getChildCount());
		// pull right on the first card: the refresh arrow shows; tapping it reloads
		g.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 50, 0));
		// The finger moves 140 px to the right in 50 ms on the first card, which brings up the
		// refresh arrow.
		g.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 150, 50, 0));
		View left = v.findViewById(R.id.left);
		assertEquals(View.VISIBLE, left.getVisibility());
		Object before = g.getAdapter();
		left.performClick();
		// A reload shows as a new adapter instance that again holds three cards.
		idleUntil("reloaded", () -> g.getAdapter() != before && g.getAdapter().getCount() == 3);
		g.performItemClick(card, 0, 0);
		Intent w = nextStarted(main);
		assertEquals(main.getString(R.string.activity_web_info), w.getAction());
		assertEquals("活动详情", w.getStringExtra("title"));
		// The event's id is carried in the web screen's url.
		assertTrue(w.getStringExtra("url").endsWith("/action.php?id=3"));
	}

	@Test
	public void weiboTabs() throws Exception {
		MainActivity main = helper();
		click(main, R.id.m_part_4);
		ListView sina = rows(main, SINA, 4);
		assertTrue(shown(sina).contains("【试驾】2013款奥迪A4L深度试驾"));
		frag(main, WB).getView().findViewWithTag(QQ).performClick();
		// Tapping the Tencent tab with no bound account asks first, in a dialog.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil("bind screen", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent b = nextStarted(main);
		assertEquals("qq", b.getStringExtra("sname"));
		// Until the bind finishes, the Tencent feed fragment is not created.
		assertNull(main.getSupportFragmentManager().findFragmentByTag(QQ));
		bind("qq");
		// Hands the bind screen's result back to the main screen, with request code 10000 and the
		// bind intent as data; after this the Tencent feed loads.
		shadowOf(main).receiveResult(b, 10000, b);
		assertTrue(shown(rows(main, QQ, 4)).contains("比亚迪秦静态体验"));
	}

	@Test
	public void qqFeed() throws Exception {
		// Binding before the section opens lets the Tencent tab load its feed straight away.
		bind("qq");
		MainActivity main = helper();
		click(main, R.id.m_part_4);
		rows(main, SINA, 1);
		frag(main, WB).getView().findViewWithTag(QQ).performClick();
		ListView l = rows(main, QQ, 20);
		View row = l.getAdapter().getView(0, null, l);
		assertEquals("壹周车志", text(row, R.id.wb_user_name));
		assertEquals("比亚迪秦静态体验，插电混动来了。", text(row, R.id.wb_text));
		assertTrue(text(row, R.id.wb_create_time).startsWith("2013-05-12"));
		assertEquals("7", text(row, R.id.wb_pinglun_count));
		assertEquals("5", text(row, R.id.wb_zhuanfa_count));
		assertEquals("来自腾讯微博", text(row, R.id.wb_source));
		// Row 2 is checked for its wb_zf_username text.
		assertEquals("汽车生活", text(l.getAdapter().getView(2, null, l), R.id.wb_zf_username));
		// the picture opens enlarged in a dialog
		row.findViewById(R.id.wb_myimageview_img).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		((ListFragment<?>) frag(main, QQ)).mList_footer.performClick();
		idleUntil("more", () -> shown(l).contains("停车入位的小技巧。"));
		l.performItemClick(row, 0, 0);
		Intent i = nextStarted(main);
		assertEquals("qq", i.getStringExtra("sname"));
		// The feed screen gets the service name and the tapped weibo's item.
		assertEquals("48001", ((WeiboItemInfo) i.getSerializableExtra("item")).getId());
	}
}
