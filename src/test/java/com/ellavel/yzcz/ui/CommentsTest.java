package com.ellavel.yzcz.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

/** J5.1-J5.3: an article's comments, writing one, one user's comments. */
public class CommentsTest extends AppTestBase {
	/** The comment list of an article, as the article screen's comment button opens it (after a first run). */
	static ArticleCommentsActivity comments(String id) {
		ArticleTest.splash();
		return launch(action(R.string.activity_article_comment_list).putExtra("id", id));
	}

	/** Texts of the views with this id in the list's rows. */
	static List<String> texts(Activity a, int id) {
		List<String> r = new ArrayList<>();
		ListView list = a.findViewById(R.id.list_id_list);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			r.addAll(texts(list.getAdapter().getView(i, null, list), id));
		return r;
	}

	static List<String> texts(View v, int id) {
		List<String> r = new ArrayList<>();
		if (v.getId() == id)
			r.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++)
			r.addAll(texts(((android.view.ViewGroup) v).getChildAt(i), id));
		return r;
	}

	@Test
	public void articleComments() {
		ArticleCommentsActivity a = comments("1001");
		idleUntil("comments", () -> texts(a, R.id.article_comment_text).size() >= 3);
		ListView list = a.findViewById(R.id.list_id_list);
		assertEquals(3, texts(list.getAdapter().getView(0, null, list), R.id.article_comment_text).size());
		assertTrue(texts(a, R.id.article_comment_text).contains("A4L的后排空间确实大，家用很合适。"));
		assertTrue(texts(a, R.id.article_comment_user_name).contains("@老司机"));
		assertEquals(String.valueOf(texts(a, R.id.article_comment_text).size()), ((TextView) a.findViewById(R.id.how_comments)).getText().toString());

		ArticleCommentsActivity none = launch(action(R.string.activity_article_comment_list).putExtra("id", "1203"));
		TextView empty = none.findViewById(R.id.text_no_data);
		idleUntil("no comments", () -> empty.getVisibility() == View.VISIBLE);
		assertEquals("还没有评论，快去写评论吧！", empty.getText().toString());
	}

	/** Opens the writing screen from the list's button, types the text and sends it. */
	static AritcleCommentActivity write(ArticleCommentsActivity list, String text) {
		list.findViewById(R.id.article_comment_img).performClick();
		Intent i = nextStarted(list);
		assertEquals(list.getIntent().getStringExtra("id"), i.getStringExtra("id"));
		AritcleCommentActivity w = launch(i);
		w.<EditText>findViewById(R.id.comment_article).setText(text);
		w.findViewById(R.id.send_btn).performClick();
		return w;
	}

	@Test
	public void writeComment() {
		String text = "好文章 t7 " + System.nanoTime();
		ArticleCommentsActivity list = comments("1005");
		AritcleCommentActivity w = write(list, text);
		assertEquals(String.valueOf((280 - text.length() - 3) / 2), w.<TextView>findViewById(R.id.zishu_textView).getText().toString());
		idleUntil("sent", w::isFinishing);
		assertEquals("评论成功", ArticleTest.toastText());
		ArticleCommentsActivity again = launch(list.getIntent());
		idleUntil("listed", () -> texts(again, R.id.article_comment_text).contains(text));
		assertEquals("@匿名网友", texts(again, R.id.article_comment_user_name).get(texts(again, R.id.article_comment_text).indexOf(text)));
	}

	@Test
	public void emptyAndTooLongCommentsAreRefused() {
		ArticleCommentsActivity list = comments("1005");
		AritcleCommentActivity w = write(list, "");
		assertEquals("评论不能为空", ArticleTest.toastText());
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 141; i++)
			b.append('字');
		w.<EditText>findViewById(R.id.comment_article).setText(b);
		assertEquals("-1", w.<TextView>findViewById(R.id.zishu_textView).getText().toString());
		w.findViewById(R.id.send_btn).performClick();
		assertEquals("字数不能超过140个，请编辑后再发送", ArticleTest.toastText());
		assertFalse(w.isFinishing());
	}

	@Test
	public void oneUsersComments() {
		String name = "t7车友" + System.nanoTime() % 100000, text = "绑定用户的评论 " + System.nanoTime();
		ArticleCommentsActivity list = comments("1004");
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", name);
		AritcleCommentActivity w = write(list, text);
		idleUntil("sent", w::isFinishing);
		ArticleCommentsActivity again = launch(list.getIntent());
		idleUntil("listed", () -> texts(again, R.id.article_comment_user_name).contains("@" + name));
		ListView rows = again.findViewById(R.id.list_id_list);
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			for (View t : rows.getAdapter().getView(i, null, rows).getTouchables())
				if (t instanceof TextView && text.equals(((TextView) t).getText().toString()))
					t.performClick();
		Intent user = nextStarted(again);
		assertEquals("1004", user.getStringExtra("id"));
		ArticleUserCommentsActivity u = launch(user);
		assertEquals(name, u.<TextView>findViewById(R.id.article_comment_user_name).getText().toString());
		idleUntil("user's comments", () -> texts(u, R.id.listitem_des).contains(text));
		assertFalse(texts(u, R.id.listitem_date).get(0).isEmpty());
	}
}
