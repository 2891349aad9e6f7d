/*
 * Checks the favourites section: stored articles and galleries appear in its list and open their
 * screens, and a long press deletes a row once it is confirmed. Rows are written straight into the
 * listitemfa table, either by favArticle or through the picture viewer's favourite button. The
 * screen only picks up such rows after a pause and resume, which is why comeBack follows every
 * insert. Navigation, waiting and text lookup come from ImageSectionTest's static helpers.
 */
package com.ellavel.yzcz.ui;

import static com.ellavel.yzcz.ui.ImageSectionTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DBHelper;
import com.ellavel.entity.Listitem;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;

/** The favourites section of MainActivity. */
public class FavoriteSectionTest extends AppTestBase {
	/** An article favourited as the article screen stores it. */
	static void favArticle(String id, String title) throws Exception {
		Listitem a = new Listitem();
		a.nid = id;
		a.sa = "cp";
		a.title = title;
		a.u_date = "2013-05-12 10:00";
		// getMark runs on the filled item before it is stored; show_type "0" marks an article
		// favourite, while gallery favourites are counted with show_type '1' in
		// ImageSectionTest.favourite.
		a.getMark();
		a.show_type = "0";
		DBHelper.getDBHelper().insertObject(a, "listitemfa");
	}

	@Test
	public void articles() throws Exception {
		MainActivity main = section(R.id.path_button_fav);
		// The section is opened while the table is empty, so the row inserted next can only appear
		// through a reload.
		idleUntil("empty list said", () -> toast().equals("您还没有收藏文章哦"));
		favArticle("1402", "雨天行车安全须知");
		// The insert bypassed the screen, so a pause and resume is what makes the list read the
		// table again.
		comeBack(main);
		TextView t = await(main, "雨天行车安全须知");
		ListView list = main.findViewById(R.id.list_id_list);
		// The row view is the title TextView's parent, clicked as position 0.
		list.performItemClick((View) t.getParent(), 0, 0);
		Intent open = nextStarted(main);
		assertEquals(main.getString(R.string.activity_article), open.getAction());
		// The article screen gets the stored Listitem under "item", so its nid must be the
		// inserted id.
		assertEquals("1402", ((Listitem) open.getSerializableExtra("item")).nid);
	}

	@Test
	public void deleteArticle() throws Exception {
		favArticle("1001", "2013款奥迪A4L深度试驾：稳健中见锋芒");
		favArticle("1002", "大众帕萨特对比丰田凯美瑞 中级车谁更值");
		MainActivity main = section(R.id.path_button_fav);
		// 1002 was inserted last, so its title is expected on the first row.
		await(main, "大众帕萨特对比丰田凯美瑞"); // newest first
		ListView list = main.findViewById(R.id.list_id_list);
		View row = list.getChildAt(0); // a long press and release on it
		long t = SystemClock.uptimeMillis();
		// A finger goes down 10 px from the left and 5 px below the top of the first visible row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 5, 0));
		// One second of looper time passes before the release, which is long enough for the list's
		// long-press callback to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The release keeps the same down time t, so the list sees it as the end of that same
		// press.
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// A long press must not also count as an item click, so no screen may start.
		assertNull(shadowOf(main).peekNextStartedActivity());
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确认要删除本条记录吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil("row gone", () -> text(list, "大众帕萨特") == null);
		assertNotNull(text(list, "2013款奥迪A4L深度试驾"));
		// Only the confirmed row goes: 1002 is removed from the table and 1001 stays.
		assertEquals(0, DBHelper.getDBHelper().counts("listitemfa", "nid='1002'"));
		assertEquals(1, DBHelper.getDBHelper().counts("listitemfa", "nid='1001'"));
	}

	@Test
	public void galleries() {
		MainActivity main = section(R.id.path_button_fav);
		// The article tab's empty toast shows that the section is up before the tab is switched.
		idleUntil("section up", () -> toast().equals("您还没有收藏文章哦"));
		main.findViewById(R.id.m_part_3).performClick();
		idleUntil("empty list said", () -> toast().equals("您还没有收藏图片哦"));
		PicInfoActivity v = viewer("501", "奥迪A4L实拍图集");
		await(v, "车头(1/3)");
		// The gallery is favourited from the viewer, as a user would do it.
		v.findViewById(R.id.title_fav).performClick();
		comeBack(main);
		TextView t = await(main, "奥迪A4L实拍图集");
		((View) t.getParent()).findViewById(R.id.image_icon).performClick();
		// Tapping the row's image icon, not the title, is what opens the picture viewer for
		// gallery 501.
		Intent open = nextStarted(main);
		assertEquals(main.getString(R.string.activity_image_detail), open.getAction());
		assertEquals("501", ((Listitem) open.getSerializableExtra("item")).nid);
	}
}
