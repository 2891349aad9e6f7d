/*
 * Checks the app's start under Robolectric: the splash and its first-run setup, the hot
 * recommendation over the main screen, the path menu switching among six sections, rotations, ads
 * and the back key. splash() runs InitAcitvity until it starts the next screen. startApp also
 * waits until hot_recommend_id matches, since that value is fetched last, and then launches the
 * started intent. Tests that change the stub server's rows through serverRows restore them in
 * finally blocks so that later tests see the original data. One test stops the server and starts
 * it again on port 80 before it returns.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import stubserver.StubServer;

/** The start: splash (InitAcitvity), first run, and the main screen (MainActivity) with its six sections. */
public class StartTest extends AppTestBase {

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The launcher's splash, run until it starts the next screen. */
	private static InitAcitvity splash() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		// The splash moves on by starting an activity, so a pending started activity marks the end
		// of its work.
		idleUntil("the splash to move on", () -> shadowOf(init).peekNextStartedActivity() != null);
		return init;
	}

	/** Splash, its data thread (the hot recommendation is fetched last) and then the main screen. */
	private static MainActivity startApp(String hotId) {
		Intent next = nextStarted(splash());
		// Waiting on the stored hot id, fetched last, makes sure the splash's data thread has
		// finished before main opens.
		idleUntil("hot recommendation " + hotId, () -> hotId.equals(PerfHelper.getStringData("hot_recommend_id")));
		return launch(next);
	}

	private static List<String> storedAuthors() throws Exception {
		List<String> names = new ArrayList<>();
		// Collects the names of stored part_list rows whose part_type is 'cy', in the order select
		// returns them.
		for (part p : DBHelper.getDBHelper().select("part_list", part.class, "part_type='cy'", 0, 100))
			names.add(p.part_name);
		return names;
	}

	private static JSONObject ask(String path) throws Exception {
		// Unlike the search test's stub helper, failures propagate as checked exceptions.
		try (InputStream in = new URL("http://localhost" + path).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		}
	}

	@Test
	public void splashShowsEveryTileThenOpensMain() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		assertNotNull(((ImageView) init.findViewById(R.id.welcome_logo)).getDrawable());
		GridView grid = (GridView) init.findViewById(R.id.grid);
		idleUntil("the splash to move on", () -> shadowOf(init).peekNextStartedActivity() != null);
		// it moves on only once the data is in and the animation has shown every frame
		assertFalse(PerfHelper.getStringData("p_user_setting").isEmpty());
		// At least 24 tiles must have been added before the splash moves on.
		assertTrue(grid.getChildCount() >= 24);
		int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W), h = PerfHelper.getIntData(PerfHelper.P_PHONE_H), per = Math.round(w / 4f);
		// Tiles are square with side per = round(w/4), and the last one takes what is left of the
		// height: with w=320 and h=470, per=80, rows=(470+79)/80=6, so the last is 470-80*5=70
		// high.
		assertEquals(h - per * ((h + per - 1) / per - 1), grid.getChildAt(grid.getChildCount() - 1).getLayoutParams().height);
		for (int i = 0; i < grid.getChildCount(); i++)
			assertTrue("tile " + i, ((ImageView) grid.getChildAt(i)).getDrawable() instanceof BitmapDrawable);
		assertEquals(str(R.string.activity_main), nextStarted(init).getAction());
		assertTrue(init.isFinishing());
	}

	@Test
	public void firstRunRegistersAndSetsDefaults() throws Exception {
		splash();
		assertTrue(PerfHelper.getStringData("p_user_setting").matches("\\d+"));
		assertTrue(PerfHelper.getBooleanData("p_push_setting"));
		assertEquals("m", PerfHelper.getStringData("p_text_setting"));
		assertEquals("day", PerfHelper.getStringData(PerfHelper.P_DATE_MODE));
		assertFalse(storedAuthors().isEmpty());
	}

	/** Without the server, the first run, and a later one with no authors stored, close with the network error. */
	@Test
	public void failedSetupClosesSplashWithNetworkError() throws Exception {
		// The running server is kept in the system properties under the StubServer class name, and
		// stop is called by reflection on that object.
		Object server = System.getProperties().get(StubServer.class.getName());
		server.getClass().getMethod("stop").invoke(server);
		try {
			// An empty user is the first run; "1001" is a later run. With no server, both must
			// fail.
			for (String user : new String[] { "", "1001" }) {
				PerfHelper.setInfo("p_user_setting", user);
				ShadowToast.reset();
				InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
				idleUntil("the splash to close", init::isFinishing);
				assertEquals(str(R.string.network_error), ShadowToast.getTextOfLatestToast());
				assertNull(shadowOf(init).getNextStartedActivity());
				// A failed start leaves the stored user id as it was.
				assertEquals(user, PerfHelper.getStringData("p_user_setting"));
			}
		} finally {
			// The server is started again on port 80 even if an assertion failed, so later tests
			// still have it.
			StubServer.start(80);
		}
	}

	@Test
	public void authorListKeepsServerOrderCachesAndRefreshes() throws Exception {
		List<String> served = new ArrayList<>();
		// The expected names are the server's reply in its own order.
		JSONArray list = ask("/authorlist.php?").getJSONArray("list");
		for (int i = 0; i < list.length(); i++)
			served.add(list.getJSONObject(i).getString("name"));
		splash();
		assertEquals(served, storedAuthors());

		List<Map<String, String>> authors = serverRows("author"), hot = serverRows("hot");
		// The live rows are edited in place, so copies are kept to restore them.
		List<Map<String, String>> oldAuthors = new ArrayList<>(authors), oldHot = new ArrayList<>(hot);
		try {
			// a later start goes on with the cached rows and takes the new list in the background
			Map<String, String> added = new HashMap<>(authors.get(0));
			added.put("sa", "t6new");
			added.put("name", "新作者t6");
			authors.add(0, added);
			served.add(0, "新作者t6");
			splash();
			// storedAuthors throws a checked exception, so a failure counts as not yet refreshed
			// and the wait goes on.
			idleUntil("the refreshed authors", () -> { try { return served.equals(storedAuthors()); } catch (Exception e) { return false; } });
			// an empty reply keeps them (the hot recommendation is fetched after the authors)
			authors.clear();
			// Only an id is served for the hot recommendation, enough to tell this start from the
			// previous one.
			hot.set(0, Map.of("id", "1003"));
			// Waiting for hot id 1003 ensures the empty author reply has been handled before the
			// check.
			startApp("1003");
			assertEquals(served, storedAuthors());
		} finally {
			authors.clear();
			authors.addAll(oldAuthors);
			hot.clear();
			hot.addAll(oldHot);
		}
	}

	@Test
	public void hotRecommendationShownOverMain() throws Exception {
		JSONObject hot1 = ask("/hot.php?");
		MainActivity main = startApp(hot1.getString("id"));
		View overlay = main.findViewById(R.id.hot_recomment);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(hot1.getString("title"), ((TextView) main.findViewById(R.id.hotnews_title)).getText().toString());
		assertEquals(hot1.getString("des"), ((TextView) main.findViewById(R.id.hotnews_content)).getText().toString());
		// The picture loads asynchronously after the text is shown.
		idleUntil("the picture", () -> ((ImageView) main.findViewById(R.id.hotnews_image)).getDrawable() != null);
		main.findViewById(R.id.hotnews_close_btn).performClick();
		assertEquals(View.GONE, overlay.getVisibility());

		List<Map<String, String>> hot = serverRows("hot");
		List<Map<String, String>> old = new ArrayList<>(hot);
		try {
			// a new id is shown once; Read opens it
			hot.set(0, Map.of("id", "1002"));
			MainActivity again = startApp("1002");
			again.findViewById(R.id.hotnews_read_btn).performClick();
			Intent article = nextStarted(again);
			assertEquals(str(R.string.activity_article), article.getAction());
			assertEquals("1002", ((Listitem) article.getSerializableExtra("item")).nid);
			assertEquals(View.GONE, again.findViewById(R.id.hot_recomment).getVisibility());
			// "0": none
			hot.clear();
			// The stored id is still 1002 from the previous start, so no new recommendation is
			// shown.
			MainActivity none = startApp("1002");
			assertEquals(View.GONE, none.findViewById(R.id.hot_recomment).getVisibility());
		} finally {
			hot.clear();
			hot.addAll(old);
		}
	}

	/** Opens the path menu and taps one of its buttons; waits until the menu is still again. */
	private static void pick(MainActivity main, int button) {
		View mask = main.findViewById(R.id.hide_layout);
		main.findViewById(R.id.path_button_select).performClick();
		idleUntil("the menu to open", () -> mask.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, main.findViewById(button).getVisibility());
		main.findViewById(button).performClick();
		idleUntil("the menu to fold", () -> mask.getVisibility() != View.VISIBLE);
	}

	private static void waitForSection(MainActivity main, Class<?> section, int logo) {
		// The section is identified by the fragment class in part_content, and the title
		// background by the drawable resource it was created from.
		idleUntil(section.getSimpleName(), () -> section.isInstance(main.getSupportFragmentManager().findFragmentById(R.id.part_content)));
		assertEquals(logo, shadowOf(main.findViewById(R.id.title_title).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pathMenuShowsEachSection() {
		MainActivity main = startApp("1001");
		waitForSection(main, NewsActivity.class, R.drawable.title_logo_news);
		// buttons, sections and logos are parallel arrays: index i of each belongs to the same
		// section.
		int[] buttons = { R.id.path_button_image, R.id.path_button_helper, R.id.path_button_search,
				R.id.path_button_fav, R.id.path_button_setting, R.id.path_button_news };
		Class<?>[] sections = { ImageActivity.class, HelperActivity.class, SearchActivity.class,
				FavoriteActivity.class, SettingActivty.class, NewsActivity.class };
		int[] logos = { R.drawable.title_logo_image, R.drawable.title_logo_helper, R.drawable.title_logo_search,
				R.drawable.title_logo_fav, R.drawable.title_logo_setting, R.drawable.title_logo_news };
		for (int i = 0; i < buttons.length; i++) {
			pick(main, buttons[i]);
			waitForSection(main, sections[i], logos[i]);
		}
		// the shown one again: the menu folds, the section stays
		Object shown = main.getSupportFragmentManager().findFragmentById(R.id.part_content);
		pick(main, R.id.path_button_news);
		assertSame(shown, main.getSupportFragmentManager().findFragmentById(R.id.part_content));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.path_button_news).getVisibility());
	}

	@Test
	public void mainOpenedOnAnotherSectionSwitchesBackToNews() {
		nextStarted(splash());
		// Main is launched straight onto the image section, as the search test does with
		// current_key.
		MainActivity main = launch(action(R.string.activity_main).putExtra("current_key", R.id.path_button_image));
		waitForSection(main, ImageActivity.class, R.drawable.title_logo_image);
		pick(main, R.id.path_button_news);
		waitForSection(main, NewsActivity.class, R.drawable.title_logo_news);
	}

	/** A rotation keeps the section shown, with its one fragment, however often it comes. */
	@Test
	public void recreatedMainKeepsItsSection() {
		MainActivity main = recreate(launch(nextStarted(splash())));
		waitForSection(main, NewsActivity.class, R.drawable.title_logo_news);
		pick(main, R.id.path_button_image);
		waitForSection(main, ImageActivity.class, R.drawable.title_logo_image);
		main = recreate(main);
		waitForSection(main, ImageActivity.class, R.drawable.title_logo_image);
		// After recreation, part_content holds exactly one child.
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.part_content)).getChildCount());
		pick(main, R.id.path_button_setting);
		waitForSection(main, SettingActivty.class, R.drawable.title_logo_setting);
		main = recreate(main);
		waitForSection(main, SettingActivty.class, R.drawable.title_logo_setting);
	}

	/** Rotations of each section with tabs, on its first tab and then on another: one list is shown. */
	@Test
	public void recreatedSectionsShowOneList() {
		nextStarted(splash());
		// Five sections with tabs; the setting section is not among them.
		int[] sections = { R.id.path_button_news, R.id.path_button_image, R.id.path_button_helper, R.id.path_button_search, R.id.path_button_fav };
		for (int section : sections) {
			MainActivity main = recreate(launch(action(R.string.activity_main).putExtra("current_key", section)));
			ViewGroup tab = main.findViewById(R.id.part_content_new);
			View first = tab.getChildAt(0);
			main.findViewById(R.id.m_part_3).performClick();
			// The other tab has shown once the container holds one child that is not the first
			// tab's view.
			idleUntil("the other tab", () -> tab.getChildCount() == 1 && tab.getChildAt(0) != first);
			MainActivity again = recreate(main);
			idleUntil("a list", () -> ((ViewGroup) again.findViewById(R.id.part_content_new)).getChildCount() > 0);
			// The section's id is the failure message, so a failing section can be told apart.
			assertEquals(section + "", 1, ((ViewGroup) again.findViewById(R.id.part_content_new)).getChildCount());
		}
	}

	@Test
	public void adsServeNothing() {
		MainActivity main = startApp("1001");
		main.findViewById(R.id.hotnews_close_btn).performClick();
		pick(main, R.id.path_button_image);
		pick(main, R.id.path_button_helper);
		waitForSection(main, HelperActivity.class, R.drawable.title_logo_helper);
		long[] left = { 3000 };
		// A one-element array lets the lambda count down; each check takes 100, so the wait passes
		// on the thirtieth check.
		idleUntil("the ads' time", () -> (left[0] -= 100) <= 0);
		assertNull(ShadowDialog.getLatestDialog());
		// Neither a dialog nor a started activity came from the ads.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void backClosesRecommendationThenAsksToExit() {
		MainActivity main = startApp("1001");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// While the recommendation is shown, the first back only hides it and asks nothing.
		main.dispatchKeyEvent(back);
		assertEquals(View.GONE, main.findViewById(R.id.hot_recomment).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		main.dispatchKeyEvent(back);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The exit message is the exit_message format filled with the app name.
		assertEquals(String.format(str(R.string.exit_message), str(R.string.app_name)),
				shadowOf(exit).getMessage().toString());
		assertFalse(main.isFinishing());
		// Only the positive button ends the app; the dialog alone leaves main open.
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("the app to end", main::isFinishing);
	}
}
