/*
 * Fetches the first page of an article list with DNDataSource.list_FromNET, parses it with
 * MyJsonDao.parseJson and checks the resulting Data against the raw JSON field by field. The cases
 * are a type with no head (headtype -1, obj null), a head array (headtype 1, obj a list kept apart
 * from list), a head given as one object (headtype 0, obj that item), and a code-0 reply, which
 * must raise a DataException carrying the reply's msg.
 */
package com.ellavel.yzcz.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Data;
import com.ellavel.entity.Listitem;
import com.ellavel.exceptions.DataException;
import com.ellavel.yzcz.AppTestBase;

/** parseJson on the article lists the stub server sends. */
public class MyJsonDaoTest extends AppTestBase {

	/**
	 * Offset 0 matters: the server's articles() adds "head" to the reply only when offset is 0.
	 */
	private static JSONObject firstPage(String type) throws Exception {
		return new JSONObject(DNDataSource.list_FromNET(Urls.list_url, type, 0, 20, "zuixin", true));
	}

	/**
	 * Both sides are joined into one |-separated string so a failure shows every field at once;
	 * n_mark must be type_id, so id 12 of cp expects cp_12, and other3 must be empty.
	 */
	private static void assertItem(JSONObject raw, String type, Object parsed) throws Exception {
		Listitem o = (Listitem) parsed;
		assertEquals(raw.getString("id") + "|" + raw.getString("title") + "|" + raw.getString("adddate") + "|"
				+ raw.getString("source") + "|" + raw.getString("author") + "|" + raw.getString("icon") + "|" + type + "_"
				+ raw.getString("id") + "|",
				o.nid + "|" + o.title + "|" + o.u_date + "|" + o.other + "|" + o.author + "|" + o.icon + "|" + o.n_mark + "|"
						+ o.other3);
	}

	@Test
	public void listsWithNoHeadOneHeadItemAndAHeadList() throws Exception {
		JSONObject cq = firstPage("cq");
		Data d = MyJsonDao.parseJson(cq.toString(), "cq");
		assertEquals(-1, d.headtype);
		assertNull(d.obj);
		assertEquals(cq.getJSONArray("list").length(), d.list.size());
		assertItem(cq.getJSONArray("list").getJSONObject(0), "cq", d.list.get(0));
		assertEquals(cq.getInt("def"), d.loadmorestate);

		JSONObject cp = firstPage("cp");
		JSONArray head = cp.getJSONArray("head");
		d = MyJsonDao.parseJson(cp.toString(), "cp");
		assertEquals(1, d.headtype);
		List<?> heads = (List<?>) d.obj;
		assertEquals(head.length(), heads.size());
		assertItem(head.getJSONObject(1), "cp", heads.get(1));
		assertEquals("head items stay out of the list", cp.getJSONArray("list").length(), d.list.size());
		assertItem(cp.getJSONArray("list").getJSONObject(0), "cp", d.list.get(0));

		// Swapping the head array for its first object checks the single-head form.
		cp.put("head", head.getJSONObject(0));
		d = MyJsonDao.parseJson(cp.toString(), "cp");
		assertEquals(0, d.headtype);
		assertItem(head.getJSONObject(0), "cp", d.obj);
	}

	@Test
	public void aCodeZeroReplyThrowsItsMessage() throws Exception {
		JSONObject reply = firstPage("no_such_part");
		try {
			MyJsonDao.parseJson(reply.toString(), "no_such_part");
			fail("no exception for " + reply);
		} catch (DataException e) {
			assertEquals(reply.getString("msg"), e.getMessage());
		}
	}
}
