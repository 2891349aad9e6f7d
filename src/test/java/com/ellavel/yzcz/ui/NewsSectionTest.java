package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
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

/** J3.1-J3.3: the news section of MainActivity. */
public class NewsSectionTest extends AppTestBase {
	/** Splash, then MainActivity (its news section is the default). */
	static MainActivity news() {
		InitAcitvity init = Robolectric.buildActivity(InitAcitvity.class).setup().get();
		idleUntil("splash", () -> shadowOf(init).peekNextStartedActivity() != null);
		return launch(nextStarted(init));
	}

	/** The row titles the list shows (rows of listitem_singlerlist). */
	static List<String> titles(ListView list) {
		List<String> t = new ArrayList<>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			TextView v = list.getAdapter().getView(i, null, list).findViewById(R.id.listitem_title);
			if (v != null)
				t.add(v.getText().toString());
		}
		return t;
	}

	static TextView withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return (TextView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = withText(((ViewGroup) v).getChildAt(i), text);
			if (t != null)
				return t;
		}
		return null;
	}

	static void click(AdapterView<?> list, int pos) {
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void cheyuColumns() {
		MainActivity main = news();
		main.findViewById(R.id.m_part_1).performClick();
		idleUntil("all columns", () -> titles(main.findViewById(R.id.list_id_list)).contains("驾校教不会你的那些事"));
		TextView tab = withText(main.findViewById(R.id.second_items), "李晨");
		tab.performClick();
		idleUntil("李晨's list", () -> titles(main.findViewById(R.id.list_id_list)).contains("为什么我更喜欢手动挡"));
		assertFalse(titles(main.findViewById(R.id.list_id_list)).contains("驾校教不会你的那些事"));
		tab.performClick();
		idleUntil("all again", () -> titles(main.findViewById(R.id.list_id_list)).contains("驾校教不会你的那些事"));
	}

	@Test
	public void latestList() {
		MainActivity main = news();
		ListView list = main.findViewById(R.id.list_id_list);
		idleUntil("cp rows", () -> titles(list).size() > 3);
		View head = list.getAdapter().getView(0, null, list);
		assertEquals(2, ((ViewGroup) head.findViewById(R.id.yuandian)).getChildCount());
		assertEquals("2013款奥迪A4L深度试驾：稳健中见锋芒", ((TextView) head.findViewById(R.id.head_title)).getText().toString());
		assertEquals("来源： 壹周车志    作者： 张伟", ((TextView) head.findViewById(R.id.head_des_text)).getText().toString());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("长安CS35试驾：小型SUV的新选择", ((TextView) row.findViewById(R.id.listitem_title)).getText().toString());
		assertEquals("2013-05-10 09:00", ((TextView) row.findViewById(R.id.listitem_date)).getText().toString());
		assertEquals("十万元级别的小型SUV，做工令人惊喜。", ((TextView) row.findViewById(R.id.listitem_des)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_icon).getVisibility());
		int unread = ((TextView) row.findViewById(R.id.listitem_title)).getCurrentTextColor();

		click(list, 1);
		Intent article = nextStarted(main);
		assertEquals(main.getString(R.string.activity_article), article.getAction());
		List<Listitem> items = (List<Listitem>) article.getSerializableExtra("items");
		assertEquals("长安CS35试驾：小型SUV的新选择", items.get(article.getIntExtra("position", -1)).title);
		int read = ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.listitem_title)).getCurrentTextColor();
		assertEquals(main.getResources().getColor(R.color.list_read_y), read);
		assertNotEquals(unread, read);

		AdapterView<?> gallery = head.findViewById(R.id.gallery);
		click(gallery, 1);
		article = nextStarted(main);
		items = (List<Listitem>) article.getSerializableExtra("items");
		assertEquals("大众帕萨特对比丰田凯美瑞 中级车谁更值", items.get(article.getIntExtra("position", -1)).title);

		int before = titles(list).size();
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list); // (footer is not an adapter row)
		View footer = main.findViewById(R.id.footer_text);
		assertNotNull("load more shown", footer);
		((View) footer.getParent()).performClick();
		idleUntil("next page", () -> titles(list).size() > before);
	}

	@Test
	public void chequWall() {
		MainActivity main = news();
		main.findViewById(R.id.m_part_4).performClick();
		idleUntil("wall", () -> main.findViewById(R.id.container) != null);
		ViewGroup columns = main.findViewById(R.id.container);
		idleUntil("tiles", () -> columns.getChildCount() == 2 && ((ViewGroup) columns.getChildAt(0)).getChildCount() > 0);
		TextView first = withText(columns, "世界上最长的豪华轿车有多长？");
		assertNotNull(withText(columns.getChildAt(1), "老司机都知道的十个省油小窍门"));
		int tiles = count(columns);

		main.findViewById(R.id.loading_layout).performClick();
		idleUntil("next page", () -> count(columns) > tiles);

		View column = columns.getChildAt(0);
		ListView wall = main.findViewById(R.id.infomationlist);
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 0 }, { MotionEvent.ACTION_MOVE, 100 }, { MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } })
			{ wall.onTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0)); System.out.println("DBG ev " + wall.getFirstVisiblePosition() + ((TextView) main.findViewById(R.id.head_tipsTextView)).getText()); }
		for (int i = 0; i < 30; i++) { shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); try { Thread.sleep(30);} catch (Exception e) {} }
		System.out.println("DBG " + ((TextView) main.findViewById(R.id.head_tipsTextView)).getText() + " " + count(columns) + " " + (columns.getChildAt(0) != column) + tiles + com.utils.PerfHelper.getStringData("p_refresh_time_cq"));
		idleUntil("refreshed", () -> columns.getChildAt(0) != column && count(columns) == 20);
		assertEquals(View.VISIBLE, main.findViewById(R.id.head_lastUpdatedTextView).getVisibility());

		withText(columns, "世界上最长的豪华轿车有多长？").performClick();
		Intent article = nextStarted(main);
		List<Listitem> items = (List<Listitem>) article.getSerializableExtra("items");
		assertEquals("世界上最长的豪华轿车有多长？", items.get(article.getIntExtra("position", -1)).title);
	}

	static int count(ViewGroup columns) {
		return ((ViewGroup) columns.getChildAt(0)).getChildCount() + ((ViewGroup) columns.getChildAt(1)).getChildCount();
	}
}
