/*
 * Checks the listinfo page cache: a list's net fetch stores its first page under its type, reads
 * give that page back, and storing under the same key again replaces the row.
 */
package com.ellavel.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.ellavel.basefragment.BaseFragment;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.fragment.SinglerListFragment;

/** The page cache in listinfo, stored the way the app's lists and picture viewers store it. */
public class DNDataSourceTest extends AppTestBase {

	private static List<String> titles(Data d) {
		List<String> r = new ArrayList<String>();
		for (Object o : d.list)
			r.add(((Listitem) o).title);
		return r;
	}

	@Test
	public void aListsFirstPageIsReadBackForItsTypeAndPage() throws Exception {
		BaseFragment<Listitem> news = SinglerListFragment.newInstance("cp", "zuixin");
		Data net = news.getDataFromNet(Urls.list_url, "cp", 0, 20, true, "zuixin");
		// Fetching twice must still leave a single cp row, as the count below checks.
		news.getDataFromNet(Urls.list_url, "cp", 0, 20, true, "zuixin"); // a pull to refresh

		Data cached = news.getDataFromDB("cp", 0, 20, "zuixin");
		assertEquals(titles(net), titles(cached));
		// obj holds the head list, so its size must survive the round trip.
		assertEquals(((List<?>) net.obj).size(), ((List<?>) cached.obj).size());
		assertEquals(1, DBHelper.getDBHelper().counts("listinfo", "listtype='cp'"));
		// Only page 0 was stored, so page 1 and a type never fetched both read as null.
		assertNull(news.getDataFromDB("cp", 1, 20, "zuixin"));
		assertNull(DNDataSource.list_FromDB("cx", 0, 20, "zuixin"));
	}

	@Test
	public void storingAPageAgainWithoutDeletingReplacesIt() throws Exception {
		// the picture viewers store a gallery under id_nmark + "0" without deleting first
		DBHelper.getDBHelper().insert("12_cp_1001" + "0", "{\"list\":[\"old\"]}", "12_cp_1001");
		DBHelper.getDBHelper().insert("12_cp_1001" + "0", "{\"list\":[\"new\"]}", "12_cp_1001");
		// list_FromDB returns the stored text, here the text from the second insert.
		assertEquals("{\"list\":[\"new\"]}", DNDataSource.list_FromDB("12_cp_1001", 0, 1000, "cp_1001"));
	}
}
