/*
 * Drives the search section under Robolectric and checks the car brand list, car search, the brand
 * detail screen, model pictures, the official site and article search. Each scenario first runs
 * the splash and then opens the main screen or a search or detail screen. It checks results
 * through list adapters, started intents, stored preferences and the local database. The helpers
 * build rows straight from adapters, click or read cells of the grid inside a row, and ask the
 * stub server's control path how often a path was requested. The expected counts, ids and texts
 * are those of the stub server's fixed data.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_chexing;
import com.utils.PerfHelper;

/** The search section: car brands, car search, brand detail, model pictures, official site, article search. */
public class SearchSectionTest extends AppTestBase {

	/** The app starts at the splash (which sets up image loading); then the search section of the main screen. */
	static MainActivity section() {
		// The splash is built and set up only for its side effects; the activity itself is
		// discarded before main is launched.
		Robolectric.buildActivity(InitAcitvity.class).setup();
		// current_key picks the section main opens on, given as the id of that section's path
		// button.
		return launch(action(R.string.activity_main).putExtra("current_key", R.id.path_button_search));
	}

	static ListView brandList() {
		MainActivity main = section();
		// The lookup is scoped to part_content_new, the tab container, so the brand tab's list is
		// found and not another view with the same id.
		ListView list = main.findViewById(R.id.part_content_new).findViewById(R.id.list_id_list);
		// Brands arrive asynchronously, so the list is returned only once an adapter is set and
		// holds at least one row.
		idleUntil("brands", () -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	/** Row (of the list's adapter) at pos, and its grid's cell i clicked; returns the row. */
	static View clickCell(ListView list, int pos, int i) {
		// getView with a null convertView inflates a fresh row from the adapter, so rows can be
		// reached whether or not they are laid out on screen.
		View row = list.getAdapter().getView(pos, null, list);
		AdapterView<?> grid = row.findViewById(R.id.item_chexing_gridview);
		// The cell's position is passed as both position and id, so the grid's item listener sees
		// cell i either way.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		return row;
	}

	/**
	 * Builds the row and cell fresh from the adapters, as clickCell does, and reads the caption
	 * under the cell's image.
	 */
	static String cellText(ListView list, int pos, int i) {
		AdapterView<?> grid = list.getAdapter().getView(pos, null, list).findViewById(R.id.item_chexing_gridview);
		return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.image_text)).getText().toString();
	}

	/** The stub server's test controls: seen?path= (requests of a path). */
	static JSONObject stub(String query) {
		// Any failure, whether the connection or the JSON parse, becomes an AssertionError
		// carrying the cause, so the calling test fails at this point.
		try (InputStream in = new URL("http://localhost/stub/" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * The field and the button are looked up under root, because the main screen can hold more
	 * than one search field.
	 */
	static void search(View root, String word) {
		((EditText) root.findViewById(R.id.edit_text)).setText(word);
		root.findViewById(R.id.search_btn).performClick();
	}

	@Test
	public void brandsByLetter() {
		ListView list = brandList();
		// Four rows, one per first letter: row 0 is headed "A", and rows group several brands as
		// grid cells.
		assertEquals(4, list.getCount());
		assertEquals("A", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.item_chexing_first)).getText());
		assertEquals("奥迪Q5", cellText(list, 0, 1));
		assertEquals("大众帕萨特", cellText(list, 2, 0));
		// The stored last-update value is the one the second open must send back to the server.
		assertEquals("1368345600", PerfHelper.getStringData("chexing_lastupdate_time"));
		// The chexing table holds eight brands, more than the four letter rows that group them.
		assertEquals(8, DBHelper.getDBHelper().counts("chexing", null));

		// The letter bar is sized from the laid-out screen when the brands arrive; on a phone the
		// reply comes after the first layout, here it may come before, so the list is shown again.
		((ListFragment_chexing) ((MainActivity) list.getContext()).getSupportFragmentManager()
				.findFragmentByTag("search" + R.id.m_part_1)).update();
		View root = (View) list.getParent();
		ViewGroup bar = root.findViewById(R.id.chexing_select_layout);
		assertEquals(4, bar.getChildCount());
		// Four letters split the bar into quarters, so the third spans 4/8 to 6/8 of its height;
		// 5/8 lands in the middle of that slot.
		float y = bar.getMeasuredHeight() * 5 / 8f; // the third of four letters: D
		// The event has down time 0, x of 5 and meta state 0; only y decides which letter is hit.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		TextView letter = root.findViewById(R.id.chexing_selected_first);
		assertEquals("D", letter.getText().toString());
		assertEquals(View.VISIBLE, letter.getVisibility());
		// Touching a letter selects its group's row, here row 2.
		assertEquals(2, list.getSelectedItemPosition());

		clickCell(list, 3, 1);
		// Row 3, cell 1 opens the brand detail with that brand's item as a serializable extra.
		Intent detail = nextStarted((Activity) list.getContext());
		assertEquals(list.getContext().getString(R.string.activity_chexing_detail), detail.getAction());
		Listitem car = (Listitem) detail.getSerializableExtra("item");
		assertEquals("42", car.nid);
		assertEquals("丰田凯美瑞", car.title);
	}

	@Test
	public void secondOpenReadsStoredTableAndSendsLastupdate() {
		brandList();
		// a row that only the stored table has: shown on the next open, and kept, since the server has nothing newer
		DBHelper.getDBHelper().getWritableDatabase().execSQL("update chexing set title=? where nid=?", new Object[] { "本地奥迪", "17" });
		// The count is read before the second open so the wait below can detect exactly one new
		// request.
		int asked = stub("seen?path=/cardb.php").optInt("count");
		ListView list = brandList();
		idleUntil("the request", () -> stub("seen?path=/cardb.php").optInt("count") == asked + 1);
		JSONObject seen = stub("seen?path=/cardb.php");
		// params.lastupdate holds the value stored by the first open, so the server is told how
		// current the stored table is.
		assertEquals("[\"1368345600\"]", seen.optJSONObject("params").optJSONArray("lastupdate").toString());
		assertEquals("本地奥迪", cellText(list, 0, 0)); // nothing newer: the stored table stays
		assertEquals(4, list.getCount());
	}

	@Test
	public void carSearch() {
		ListView brands = brandList();
		((View) brands.getParent().getParent()).findViewById(R.id.search_layout).performClick();
		// The search bar is a sibling of the list's parent; clicking it starts the search screen
		// rather than searching in place.
		Intent open = nextStarted((Activity) brands.getContext());
		assertEquals("search_car", open.getStringExtra("parttype"));
		SearchContentActivity screen = launch(open);
		assertEquals("搜索车型", ((TextView) screen.findViewById(R.id.title_title)).getText());
		View root = screen.findViewById(R.id.part_content);
		ListView list = root.findViewById(R.id.list_id_list1);
		search(root, "大众");
		// Results load asynchronously and are grouped into rows with grid cells, like the brand
		// list.
		idleUntil("found", () -> list.getAdapter() != null && list.getCount() > 0);
		assertEquals("大众帕萨特", cellText(list, 0, 0));
		assertEquals("大众速腾", cellText(list, 0, 1));
		clickCell(list, 0, 1);
		assertEquals("32", ((Listitem) nextStarted(screen).getSerializableExtra("item")).nid);
		screen = recreate(screen); // a rotation keeps one list
		// A single child in part_content shows the recreated screen did not add a second list next
		// to the restored one.
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.part_content)).getChildCount());
		// The views of the screen before recreation are no longer shown, so root and the no-data
		// view are fetched again from the new screen.
		root = screen.findViewById(R.id.part_content);

		TextView none = root.findViewById(R.id.text_no_data);
		search(root, "不存在的车");
		idleUntil("none", () -> none.getVisibility() == View.VISIBLE);
		assertEquals("没有找到符合条件的车型", none.getText().toString());
	}

	@Test
	public void emptyKeywords() {
		SearchContentActivity screen = launch(action(R.string.activity_helper_qa_search).putExtra("parttype", "search_car"));
		// The keyword is only spaces, and the screen treats it the same as an empty keyword.
		search(screen.findViewById(R.id.part_content), "  ");
		idleUntil("toast", () -> "请输入关键字".equals(ShadowToast.getTextOfLatestToast()));
		// The toast record is reset so that the second wait can only pass on a new toast.
		ShadowToast.reset();
		MainActivity main = section();
		// m_part_3 switches to the article search tab; its search button exists only once that
		// tab's view is built.
		main.findViewById(R.id.m_part_3).performClick();
		idleUntil("article search", () -> main.findViewById(R.id.search_btn) != null);
		search(main.findViewById(R.id.part_content_new), "");
		idleUntil("toast", () -> "请输入关键字".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The brand detail screen as the brand list opens it (its item), loaded. */
	static ChexingDetailActivity detail() {
		// The splash runs first, as in section(), and the item carries nid, title, icon and the
		// letter in other, as the brand list would pass them.
		Robolectric.buildActivity(InitAcitvity.class).setup();
		Listitem car = new Listitem();
		car.nid = "17";
		car.title = "奥迪A4L";
		car.icon = "/upload/car/17.png";
		car.other = "A";
		ChexingDetailActivity screen = launch(action(R.string.activity_chexing_detail).putExtra("item", car));
		ListView list = screen.findViewById(R.id.list_id_list);
		// The list counts as loaded only with more than one row, since row 0 is the header.
		idleUntil("models", () -> list.getAdapter() != null && list.getCount() > 1);
		return screen;
	}

	@Test
	public void brandDetail() throws Exception {
		DBHelper.getDBHelper().insert("chexing_17old", "{}", "chexing_17"); // an old cached page of this brand
		ChexingDetailActivity screen = detail();
		assertEquals("奥迪A4L", ((TextView) screen.findViewById(R.id.title_title)).getText());
		assertEquals("中型豪华轿车，2.0T发动机，售价29.98万起。", ((TextView) screen.findViewById(R.id.chexing_text)).getText());
		ListView list = screen.findViewById(R.id.list_id_list);
		assertEquals(4, list.getCount()); // the header and three sections
		// Row 2 is the second section, because row 0 is the header.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("内饰", ((TextView) row.findViewById(R.id.item_chexing_first)).getText());
		AdapterView<?> grid = row.findViewById(R.id.item_chexing_gridview);
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("中控方向盘", ((TextView) cell.findViewById(R.id.image_text)).getText());
		assertEquals("4", ((TextView) cell.findViewById(R.id.image_num)).getText());
		DBHelper db = DBHelper.getDBHelper();
		// The loaded page is cached in listinfo under urlname chexing_170, and the stale
		// chexing_17old entry inserted above is gone.
		assertTrue(db.select("listinfo", "jsonstr", "urlname=?", new String[] { "chexing_170" }).contains("车身外观"));
		assertNull(db.select("listinfo", "jsonstr", "urlname=?", new String[] { "chexing_17old" }));
		screen = recreate(screen); // a rotation keeps one list
		assertEquals(1, ((ViewGroup) screen.findViewById(R.id.part_content)).getChildCount());
	}

	@Test
	public void modelPictures() {
		ChexingDetailActivity screen = detail();
		ListView list = screen.findViewById(R.id.list_id_list);
		// Row 1 is the first section; cell 0 is its first model.
		clickCell(list, 1, 0);
		Intent open = nextStarted(screen);
		assertTrue(open.getBooleanExtra("isFromCar", false));
		assertEquals("9001", ((Listitem) open.getSerializableExtra("item")).nid);
		assertEquals(0, open.getIntExtra("position", -1));
		// The viewer receives the one model as a one-item list and starts at position 0.
		assertEquals(1, ((ArrayList<?>) open.getSerializableExtra("items")).size());
		Activity viewer = launch(open);
		TextView title = viewer.findViewById(R.id.title_title);
		// The title shows the current picture and the count, so 1/6 means the model's six pictures
		// have loaded.
		idleUntil("pictures", () -> "1/6".equals(title.getText().toString()));
	}

	@Test
	public void officialSite() {
		ChexingDetailActivity screen = detail();
		screen.findViewById(R.id.chexing_guanwang).performClick();
		Intent open = nextStarted(screen);
		assertEquals("奥迪A4L官网", open.getStringExtra("title"));
		// The site link is built from the brand's nid, and the title is the brand's title followed
		// by a suffix.
		assertEquals("http://localhost/car.php?id=17", open.getStringExtra("url"));
		Activity web = launch(open);
		assertEquals("奥迪A4L官网", ((TextView) web.findViewById(R.id.title)).getText());
		assertEquals("http://localhost/car.php?id=17", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void articleSearch() {
		MainActivity main = section();
		main.findViewById(R.id.m_part_3).performClick();
		idleUntil("article search", () -> main.findViewById(R.id.search_btn) != null);
		View root = main.findViewById(R.id.part_content_new);
		ListView list = root.findViewById(R.id.list_id_list);
		search(root, "油耗");
		idleUntil("found", () -> list.getAdapter() != null && list.getCount() > 0);
		View row = list.getAdapter().getView(0, null, list);
		TextView title = row.findViewById(R.id.item_search_title);
		assertEquals("大众帕萨特对比丰田凯美瑞 中级车谁更值", title.getText().toString());
		assertEquals("2013-05-11 16:20", ((TextView) row.findViewById(R.id.item_search_date)).getText().toString());
		// Before it is opened, the row's title uses the unread colour list_read_n.
		assertEquals(main.getResources().getColor(R.color.list_read_n), title.getCurrentTextColor());
		// The position is offset by the header count, so the first data row is clicked.
		list.performItemClick(row, list.getHeaderViewsCount(), 0);
		Intent open = nextStarted(main);
		assertEquals(main.getString(R.string.activity_article), open.getAction());
		assertEquals("1002", ((Listitem) open.getSerializableExtra("item")).nid);
		// The row is built again from the adapter so it shows the state after the click; the title
		// then uses list_read_y, the read colour.
		title = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.item_search_title);
		assertEquals(main.getResources().getColor(R.color.list_read_y), title.getCurrentTextColor());

		TextView none = root.findViewById(R.id.text_no_data);
		search(root, "没有这样的文章");
		// An unknown keyword ends with the no-data view shown.
		idleUntil("none", () -> none.getVisibility() == View.VISIBLE);
	}
}
