/*
 * Checks DBHelper's list storage with Listitem and part rows. Rows come back in insertion order,
 * and a where fragment filters select, counts and delete. deleteall with the app_sql_delete
 * statements empties the caches while favourites and tabs stay.
 */
package com.ellavel.dao;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.part;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;

/** The mapper of public fields to columns, as the car catalogue, the tabs and "clear cache" use it. */
public class DBHelperTest extends AppTestBase {

	/**
	 * Builds a catalogue row whose other is the title's first character and whose n_mark comes
	 * from getMark, as "chexing_" plus nid.
	 */
	private static Listitem car(String nid, String title) {
		Listitem o = new Listitem();
		o.sa = "chexing";
		o.nid = nid;
		o.title = title;
		o.other = title.substring(0, 1);
		o.other3 = null;
		o.isad = "false";
		o.getMark();
		return o;
	}

	private static List<String> nids(List<Listitem> l) {
		List<String> r = new ArrayList<String>();
		for (Listitem o : l)
			r.add(o.nid);
		return r;
	}

	@Test
	public void listRoundTripKeepsOrderFiltersCountsAndDeletes() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insert(Arrays.asList(car("9", "奥迪A4L"), car("3", "奥迪Q5"), car("7", "宝马X1"), car("1", "奥迪A6L"),
				car("5", "奔驰C级")), "chexing", Listitem.class);

		List<Listitem> all = db.select("chexing", Listitem.class, null, 0, 1000);
		assertEquals(Arrays.asList("9", "3", "7", "1", "5"), nids(all));
		Listitem first = all.get(0);
		assertEquals("奥迪A4L|奥|chexing_9|false", first.title + "|" + first.other + "|" + first.n_mark + "|" + first.isad);
		assertEquals("a NULL column keeps the field's default", "", first.other3);
		// the catalogue search: a where fragment, then offset 1 and limit 2 within it
		assertEquals(Arrays.asList("3", "1"), nids(db.select("chexing", Listitem.class, "title like '%奥迪%'", 1, 2)));
		// With 奥迪 matching nids 9, 3 and 1 in that order, offset 1 and limit 2 above give 3 and 1,
		// and the count is 3.
		assertEquals(3, db.counts("chexing", "title like '%奥迪%'"));

		// delete returns the number of rows removed, here the single 宝马X1 row.
		assertEquals(1, db.delete("chexing", "nid=? and title=?", new String[] { "7", "宝马X1" }));
		assertEquals(Arrays.asList("9", "3", "1", "5"), nids(db.select("chexing", Listitem.class, null, 0, 1000)));

		// An int field round-trips through its column as well.
		part p = new part();
		p.part_sa = "wangyan";
		p.part_type = "cy";
		p.part_index = 4;
		db.insert(Arrays.asList(p), "part_list", part.class);
		assertEquals(4, db.select("part_list", part.class, "part_type='cy'", 0, 100).get(0).part_index);
	}

	@Test
	public void clearCacheEmptiesTheCachesButKeepsFavouritesAndTabs() throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		db.insert("cp0", "{\"list\":[]}", "cp");
		db.insert(Arrays.asList(car("9", "奥迪A4L")), "chexing", Listitem.class);
		// Marks the cp_1001 article as read, which fills readitem.
		DNDataSource.updateRead("readitem", "cp_1001", "read", "true");
		Listitem fav = car("1001", "收藏的文章");
		// show_type is set so that the count below can match on it.
		fav.show_type = "0";
		db.insertObject(fav, "listitemfa");
		db.insert(Arrays.asList(new part()), "part_list", part.class);

		// Runs the statements listed in the app_sql_delete array resource, the same list the
		// clear-cache action uses.
		db.deleteall(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.app_sql_delete));

		assertEquals(0, db.counts("listinfo", null) + db.counts("chexing", null) + db.counts("readitem", null));
		assertEquals(1, db.counts("listitemfa", "n_mark='chexing_1001' and show_type='0'"));
		assertEquals(1, db.counts("part_list", null));
	}
}
