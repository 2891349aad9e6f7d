/*
 * Covers an article's comment list, writing a comment and one user's comment list. comments()
 * launches the list by its action with the article id, and write() follows the list's write button
 * into the writing screen, types the text and taps send. Each test runs the splash first. texts()
 * and find() from NewsSectionTest read what the list rows show.
 */
package com.ellavel.yzcz.ui;

import static com.ellavel.yzcz.ui.NewsSectionTest.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.Pictorial;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_comment;
import com.utils.PerfHelper;

/** An article's comments, writing one, one user's comments. */
public class CommentsTest extends AppTestBase {
	/** The comment list of an article, as the article screen's comment button opens it. */
	static ArticleCommentsActivity comments(String id) {
		return launch(action(R.string.activity_article_comment_list).putExtra("id", id));
	}

	@Test
	public void articleComments() {
		splash();
		ArticleCommentsActivity a = comments("1001");
		ListView list = a.findViewById(R.id.list_id_list);
		// The list rows group comments, so the first row alone holds three comment texts. The
		// count shown above the list equals the number of texts across all rows.
		idleUntil("comments", () -> texts(list, R.id.article_comment_text).size() >= 3);
		assertEquals(3, texts(list.getAdapter().getView(0, null, list), R.id.article_comment_text).size());
		assertTrue(texts(list, R.id.article_comment_text).contains("A4L的后排空间确实大，家用很合适。"));
		assertTrue(texts(list, R.id.article_comment_user_name).contains("@老司机"));
		assertEquals(String.valueOf(texts(list, R.id.article_comment_text).size()), ((TextView) a.findViewById(R.id.how_comments)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		ImageView avatar = row.findViewById(R.id.article_comment_user_icon);
		idleUntil("avatar of 老司机", () -> avatar.getDrawable() != null);
		// The row that showed an avatar is rebound, at position 1, to a group of three writers
		// with no avatar. Its avatar view must be cleared, not keep the old image.
		Listitem anonymous = new Listitem(); // a writer without an avatar
		Pictorial three = new Pictorial();
		three.piclist = List.of(anonymous, anonymous, anonymous);
		((ListFragment_comment) a.getSupportFragmentManager().findFragmentById(R.id.content)).getListItemview(row, three, 1);
		assertNull(avatar.getDrawable()); // the recycled row shows no one else's avatar

		// Article 1203 has no comments on the stub server, so the empty-list text becomes visible.
		TextView empty = comments("1203").findViewById(R.id.text_no_data);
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
		splash();
		String text = "好文章 t7 " + System.nanoTime();
		AritcleCommentActivity w = write(comments("1005"), text);
		// The counter is checked as (280 - length - 3) / 2 with integer division. For example, a
		// 30-character text gives (280 - 30 - 3) / 2 = 123.
		assertEquals(String.valueOf((280 - text.length() - 3) / 2), w.<TextView>findViewById(R.id.zishu_textView).getText().toString());
		idleUntil("sent", w::isFinishing);
		assertEquals("评论成功", toast());
		ListView list = comments("1005").findViewById(R.id.list_id_list);
		idleUntil("listed", () -> texts(list, R.id.article_comment_text).contains(text));
		assertEquals("@匿名网友", texts(list, R.id.article_comment_user_name).get(texts(list, R.id.article_comment_text).indexOf(text)));
	}

	@Test
	public void emptyAndTooLongCommentsAreRefused() {
		splash();
		// An empty text is refused with a toast at once. 141 characters, one over the limit, set
		// the counter to "-1", and sending is refused with the screen left open.
		AritcleCommentActivity w = write(comments("1005"), "");
		assertEquals("评论不能为空", toast());
		w.<EditText>findViewById(R.id.comment_article).setText(new String(new char[141]).replace('\0', '字'));
		assertEquals("-1", w.<TextView>findViewById(R.id.zishu_textView).getText().toString());
		w.findViewById(R.id.send_btn).performClick();
		assertEquals("字数不能超过140个，请编辑后再发送", toast());
		assertFalse(w.isFinishing());
	}

	@Test
	public void oneUsersComments() {
		splash();
		// nanoTime makes the name and text unique per run. Setting the bound state and name for
		// sina makes the comment appear under "@" plus that name.
		String name = "t7车友" + System.nanoTime() % 100000, text = "绑定用户的评论 " + System.nanoTime();
		PerfHelper.setInfo("p_share_state_settingsina", true);
		PerfHelper.setInfo("p_share_name_settingsina", name);
		AritcleCommentActivity w = write(comments("1004"), text);
		idleUntil("sent", w::isFinishing);
		ArticleCommentsActivity again = comments("1004");
		ListView list = again.findViewById(R.id.list_id_list);
		idleUntil("listed", () -> texts(list, R.id.article_comment_user_name).contains("@" + name));
		// Only the row containing this comment's text is tapped. The intent it starts keeps the
		// article id, and the user's screen shows the name and lists the comment with a non-empty
		// date.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (find(list.getAdapter().getView(i, null, list), text) != null)
				find(list.getAdapter().getView(i, null, list), text).performClick();
		Intent user = nextStarted(again);
		assertEquals("1004", user.getStringExtra("id"));
		ArticleUserCommentsActivity u = launch(user);
		assertEquals(name, u.<TextView>findViewById(R.id.article_comment_user_name).getText().toString());
		idleUntil("user's comments", () -> texts(u.findViewById(R.id.list_id_list), R.id.listitem_des).contains(text));
		assertFalse(texts(u.findViewById(R.id.list_id_list), R.id.listitem_date).get(0).isEmpty());
	}
}
