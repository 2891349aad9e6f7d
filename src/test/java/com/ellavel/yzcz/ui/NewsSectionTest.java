/*
 * Checks the news section: columns filtered by author tab, the latest list with its head gallery,
 * read colouring and paging, a reload that leaves fewer head items, and the waterfall wall with
 * retry, paging and pull to refresh. Most checks read the texts that adapters build, through
 * texts, which walks rows scrolled out of sight as well. Each test opens MainActivity from the
 * intent that the splash started.
 */
package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.SinglerListFragment;

/** The news section of MainActivity. Its helpers serve ArticleTest and CommentsTest too. */
public class NewsSectionTest extends AppTestBase {
	/** A first run: the splash registers and stores the defaults; gives the intent it starts MainActivity with. */
	static Intent splash() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
		return nextStarted(init);
	}

	/** Texts of the views with this id (any TextView for 0) under v, or in the rows of a list. */
	static List<String> texts(View v, int id) {
		List<String> r = new ArrayList<>();
		// A ListView is read through its adapter's rows instead of its child views; the loop below
		// skips ListView children, so rows are never counted twice. A ListView without an adapter
		// gives an empty list.
		if (v instanceof ListView && ((ListView) v).getAdapter() != null)
			for (int i = 0; i < ((ListView) v).getAdapter().getCount(); i++)
				r.addAll(texts(((ListView) v).getAdapter().getView(i, null, (ListView) v), id));
		else if (v instanceof TextView && (id == 0 || v.getId() == id))
			r.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && !(v instanceof ListView) && i < ((ViewGroup) v).getChildCount(); i++)
			r.addAll(texts(((ViewGroup) v).getChildAt(i), id));
		return r;
	}

	static View find(View v, String text) {
		ArrayList<View> r = new ArrayList<>();
		// Returns the first view whose text contains text, or null.
		v.findViewsWithText(r, text, View.FIND_VIEWS_WITH_TEXT);
		return r.isEmpty() ? null : r.get(0);
	}

	static String toast() {
		// The looper is idled first so that a toast posted by the last action exists. With no
		// toast at all, this throws instead of returning null.
		shadowOf(Looper.getMainLooper()).idle();
		View v = ShadowToast.getLatestToast().getView();
		return v == null ? ShadowToast.getTextOfLatestToast() : ((TextView) v.findViewById(R.id.toast_text)).getText().toString();
	}

	/** The article the started intent opens: items[position].title. */
	static String opened(Intent article) {
		// The article shown is the element of the "items" list at "position".
		return ((List<Listitem>) article.getSerializableExtra("items")).get(article.getIntExtra("position", -1)).title;
	}

	static void click(AdapterView<?> list, int pos) {
		// The position is passed as the item id as well.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void cheyuColumns() {
		MainActivity main = launch(splash());
		main.findViewById(R.id.m_part_1).performClick();
		idleUntil("all columns", () -> texts(main.findViewById(R.id.list_id_list), R.id.listitem_title).contains("驾校教不会你的那些事"));
		// Tapping an author tab narrows the list to that author's articles, and tapping it again
		// shows all columns.
		View tab = find(main.findViewById(R.id.second_items), "李晨");
		tab.performClick();
		idleUntil("李晨's list", () -> texts(main.findViewById(R.id.list_id_list), R.id.listitem_title).contains("为什么我更喜欢手动挡"));
		assertFalse(texts(main.findViewById(R.id.list_id_list), R.id.listitem_title).contains("驾校教不会你的那些事"));
		tab.performClick();
		idleUntil("all again", () -> texts(main.findViewById(R.id.list_id_list), R.id.listitem_title).contains("驾校教不会你的那些事"));
	}

	@Test
	public void latestList() {
		MainActivity main = launch(splash());
		ListView list = main.findViewById(R.id.list_id_list);
		idleUntil("cp rows", () -> texts(list, R.id.listitem_title).size() > 3);
		View head = list.getAdapter().getView(0, null, list);
		// Two dots in the head row mean two head items.
		assertEquals(2, ((ViewGroup) head.findViewById(R.id.yuandian)).getChildCount());
		assertEquals("[2013款奥迪A4L深度试驾：稳健中见锋芒, 来源： 壹周车志    作者： 张伟]", texts(head, 0).toString());
		View row = list.getAdapter().getView(1, null, list);
		// A list row yields its title, summary and date, in that order.
		assertEquals("[长安CS35试驾：小型SUV的新选择, 十万元级别的小型SUV，做工令人惊喜。, 2013-05-10 09:00]", texts(row, 0).toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_icon).getVisibility());
		int unread = ((TextView) row.findViewById(R.id.listitem_title)).getCurrentTextColor();

		click(list, 1);
		Intent article = nextStarted(main);
		assertEquals(main.getString(R.string.activity_article), article.getAction());
		assertEquals("长安CS35试驾：小型SUV的新选择", opened(article));
		int read = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.listitem_title)).getCurrentTextColor();
		// Opening an article repaints its row in the read colour, which must differ from the
		// unread one.
		assertEquals(main.getResources().getColor(R.color.list_read_y), read);
		assertNotEquals(unread, read);

		// Item 1 of the head gallery opens the second head article.
		click((AdapterView<?>) head.findViewById(R.id.gallery), 1);
		assertEquals("大众帕萨特对比丰田凯美瑞 中级车谁更值", opened(nextStarted(main)));

		int before = texts(list, R.id.listitem_title).size();
		((View) main.findViewById(R.id.footer_text).getParent()).performClick(); // load more
		// The next page is confirmed by a larger count of row titles.
		idleUntil("next page", () -> texts(list, R.id.listitem_title).size() > before);
	}

	/** The list loads again while the second head item is shown, and the server now has one. */
	@Test
	public void fewerHeadItemsAfterARefresh() throws Exception {
		MainActivity main = launch(splash());
		ListView list = main.findViewById(R.id.list_id_list);
		idleUntil("cp rows", () -> texts(list, R.id.listitem_title).size() > 3);
		View head = list.getAdapter().getView(0, null, list);
		// The latest list's fragment is tagged "news" followed by m_part_2's id.
		SinglerListFragment latest = (SinglerListFragment) main.getSupportFragmentManager().findFragmentByTag("news" + R.id.m_part_2);
		latest.changeIndex(1); // the gallery rests on the second head item
		assertEquals("[大众帕萨特对比丰田凯美瑞 中级车谁更值]", texts(head, R.id.head_title).toString());
		// serverRows gives the stub server's live rows, so a change to them alters what the server
		// returns next.
		Map<String, String> second = serverRows("article").stream().filter(a -> a.get("id").equals("1002")).findFirst().get();
		// Taking article 1002 out of the head leaves one head item while the gallery rests on the
		// second.
		second.put("head", "0");
		try {
			latest.initData();
			// After initData reloads, the head must show one dot and the first article.
			idleUntil("one head item", () -> ((ViewGroup) list.getAdapter().getView(0, null, list).findViewById(R.id.yuandian)).getChildCount() == 1);
			assertEquals("[2013款奥迪A4L深度试驾：稳健中见锋芒]", texts(list.getAdapter().getView(0, null, list), R.id.head_title).toString());
		} finally {
			// Restored so that later tests again see two head items.
			second.put("head", "1");
		}
	}

	@Test
	public void chequWall() {
		MainActivity main = launch(splash());
		main.findViewById(R.id.m_part_4).performClick();
		idleUntil("wall", () -> main.findViewById(R.id.container) != null);
		// A retry tap while the first load is still running must still end with tiles.
		main.findViewById(R.id.loading_text).performClick(); // a retry while the first load runs
		ViewGroup columns = main.findViewById(R.id.container);
		idleUntil("tiles", () -> count(columns) > 0);
		assertNotNull(find(columns.getChildAt(0), "世界上最长的豪华轿车有多长？"));
		// The first two tiles land one in each column.
		assertNotNull(find(columns.getChildAt(1), "老司机都知道的十个省油小窍门"));

		main.findViewById(R.id.loading_layout).performClick(); // load more
		// Page 2 brings more than 20 tiles.
		idleUntil("next page", () -> count(columns) > 20);

		View column = columns.getChildAt(0);
		ListView wall = main.findViewById(R.id.infomationlist);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 200 }, { MotionEvent.ACTION_MOVE, 1000 }, { MotionEvent.ACTION_UP, 1000 } })
			wall.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0)); // a long pull down
		// A refresh rebuilds the columns: the first column is a new view, and the count is back to
		// the first page's 20 tiles.
		idleUntil("refreshed", () -> columns.getChildAt(0) != column && count(columns) == 20);
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_lastUpdatedTextView).getVisibility());

		TextView tile = (TextView) find(columns, "世界上最长的豪华轿车有多长？");
		tile.performClick();
		assertEquals("世界上最长的豪华轿车有多长？", opened(nextStarted(main)));
		ImageSectionTest.comeBack(main);
		// After returning from the article, the tile shows the read colour.
		assertEquals(main.getResources().getColor(R.color.list_read_y), tile.getCurrentTextColor());
	}

	static int count(ViewGroup columns) {
		// Adds the tiles of the first two columns; with fewer than two columns it gives 0.
		return columns.getChildCount() < 2 ? 0 : ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount();
	}
}
