/*
 * Runs the article list fragment against a live server and the app database. A cached first page,
 * seeded under type + "0", is shown first and then replaced by the net page. Load more appends
 * pages until "def" is 0. An error reply keeps the cached rows and shows the server's message as a
 * toast.
 */
package com.ellavel.basefragment;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.SinglerListFragment;
import com.ellavel.yzcz.ui.InitAcitvity;

/** The paging and error rules of ListFragment, through the app's article list in a real activity. */
public class ListFragmentTest extends AppTestBase {

	private static ListView host(ListFragment<Listitem> frag) {
		Robolectric.buildActivity(InitAcitvity.class).setup(); // the app's start sets up the image loader
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, frag).commit();
		// Runs the commit at once, so that getView is not null on the next line.
		a.getSupportFragmentManager().executePendingTransactions();
		return (ListView) frag.getView().findViewById(R.id.list_id_list);
	}

	/**
	 * Joins the titles of Listitem rows only, each followed by '|', so head entries and other
	 * adapter entries are left out.
	 */
	private static String titles(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			if (o instanceof Listitem)
				sb.append(((Listitem) o).title).append('|');
		}
		return sb.toString();
	}

	private static void cache(String type, String title) throws Exception {
		// Stores a one-row first page with "def":1 under the same key the cached helper reads.
		DBHelper.getDBHelper().insert(type + "0", "{\"code\":1,\"def\":1,\"list\":[{\"id\":\"9\",\"title\":\"" + title + "\"}]}", type);
	}

	private static String cached(String type) {
		String json = DBHelper.getDBHelper().select("listinfo", "jsonstr", "urlname=?", new String[] { type + "0" });
		// When there is no row this returns "", so callers can use contains without a null check.
		return json == null ? "" : json;
	}

	@Test
	public void firstPageFromCacheThenNetThenMoreUntilDefSaysNoMore() throws Exception {
		cache("cx", "缓存里的旧文章");
		ListFragment<Listitem> frag = (ListFragment<Listitem>) SinglerListFragment.newInstance("cx", "zuixin");
		frag.mLength = 3; // the server keeps 5 rows of type cx (and one head): two pages
		ListView lv = host(frag);
		// the net page arrives (and replaces the cached one) while the main thread is still busy
		long end = System.currentTimeMillis() + 10000;
		// Polls the database from the test thread for up to 10 seconds, until the net page, the
		// only one with "速腾", has been stored.
		while (!cached("cx").contains("速腾") && System.currentTimeMillis() < end)
			Thread.sleep(20);
		Thread.sleep(200);
		idleUntil("first page from the net", () -> lv.getAdapter() != null && titles(lv).contains("速腾"));
		String first = titles(lv);
		assertFalse(first, first.contains("缓存里的旧文章"));
		assertTrue(first, first.contains("3008") && first.contains("帝豪"));
		assertFalse(first, first.contains("传祺"));
		assertEquals(1, lv.getFooterViewsCount()); // "def":1, a full page: more to load

		// Clicking the footer asks for the next page of 3, which holds the remaining 2 rows.
		frag.mList_footer.performClick();
		idleUntil("second page", () -> titles(lv).contains("宝马"));
		String all = titles(lv);
		assertTrue(all, all.startsWith(first) && all.contains("传祺"));
		assertEquals(0, lv.getFooterViewsCount()); // "def":0: the footer goes
	}

	@Test
	public void errorReplyKeepsTheCachedPageAndShowsItsMessage() throws Exception {
		cache("nosuchpart", "离线时看的文章");
		ListFragment<Listitem> frag = (ListFragment<Listitem>) SinglerListFragment.newInstance("nosuchpart", "zuixin");
		ListView lv = host(frag);
		idleUntil("the server's message", () -> "没有这个栏目".equals(ShadowToast.getTextOfLatestToast()));
		// Only the cached row remains, and no footer is added.
		assertEquals("离线时看的文章|", titles(lv));
		assertEquals(0, lv.getFooterViewsCount());
	}
}
