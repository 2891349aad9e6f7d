/*
 * Drives the weibo screens with the launch, click, rows and idleUntil helpers against the local
 * server, which keeps posted comments and bindings in memory. It covers a sina and a qq weibo with
 * comments, the no-comments and not-bound footers, posting a comment and an empty forward, sending
 * while unbound, and showing and saving a full-size picture.
 */
package com.ellavel.yzcz.weibo;

import static com.ellavel.yzcz.ui.HelperSectionTest.*;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.ellavel.basefragment.ListFragment;
import com.utils.PerfHelper;
import com.ellavel.yzcz.AppTestBase;
import com.ellavel.yzcz.R;
import com.utils.FileUtils;

/** A weibo with its comments, commenting, the full-size picture. */
public class WeiboScreensTest extends AppTestBase {
	/**
	 * The container id as text, the key that rows and frag are given to find the content fragment.
	 */
	static final String CONTENT = R.id.part_content + "";

	@Test
	public void weiboWithComments() throws Exception {
		WeiBoInfoActivity a = launch(weibo(false, 0));
		assertEquals("微博正文", text(a.getWindow().getDecorView(), R.id.title_title));
		String all = shown(rows(a, CONTENT, 2));
		assertTrue(all, all.contains("2013款奥迪A4L深度试驾") && all.contains("A4L一直是我的梦想车。") && all.contains("后排空间怎么样？"));
		a = recreate(a); // a rotation keeps one weibo on screen
		rows(a, CONTENT, 2);
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.part_content)).getChildCount());
		bind("qq");
		WeiBoInfoActivity q = launch(weibo(true, 0));
		assertEquals("广播", text(q.getWindow().getDecorView(), R.id.title_title));
		all = shown(rows(q, CONTENT, 2));
		assertTrue(all, all.contains("原文共5次转播") && all.contains("秦什么时候上市？") && all.contains("支持新能源！"));
	}

	@Test
	public void qqWeiboWithoutComments() throws Exception {
		bind("qq");
		Intent wb = weibo(true, 3);
		ListFragment<?> bound = (ListFragment<?>) frag(launch(wb), CONTENT);
		// With no comments the list shows 暂无评论 as its only footer.
		idleUntil("no comments", () -> "暂无评论".equals(bound.footer_text.getText().toString()) && bound.mListview.getFooterViewsCount() == 1);
		// Clearing this setting makes the same intent show the not-bound footer, whose click must
		// start the bind screen for qq.
		PerfHelper.setInfo("p_share_state_settingqq", false);
		WeiBoInfoActivity a = launch(wb);
		ListFragment<?> unbound = (ListFragment<?>) frag(a, CONTENT);
		idleUntil("bind footer", () -> a.getString(R.string.weibo_nobind).equals(unbound.footer_text.getText().toString()) && unbound.mListview.getFooterViewsCount() == 1);
		unbound.mList_footer.performClick();
		Intent b = nextStarted(a);
		assertEquals(a.getString(R.string.activity_share_bind), b.getAction());
		assertEquals("qq", b.getStringExtra("sname"));
	}

	@Test
	public void comment() throws Exception {
		Intent wb = weibo(false, 0);
		bind("sina");
		WeiBoInfoActivity a = launch(wb);
		click(a, R.id.title_comment);
		WeiboCommentActivity c = launch(nextStarted(a));
		// The nanoTime suffix keeps this text unique, so the last check finds this run's comment.
		String text = "t9评论" + System.nanoTime();
		((EditText) c.findViewById(R.id.wb_pinglun_conmment)).setText(text);
		// The two Chinese characters count two each, as the server's width() counts, so width is
		// length plus 2 and the counter shows (280 - width) / 2; a 19-character text gives (280 -
		// 21) / 2 = 129.
		assertEquals(String.valueOf((280 - text.length() - 2) / 2), text(c.getWindow().getDecorView(), R.id.wb_pinglun_zishu));
		click(c, R.id.title_forword);
		idleUntil("closed", c::isFinishing);
		assertEquals("发送成功", toast());
		// A fresh launch must list the comment once the server has stored it.
		assertTrue(shown(rows(launch(wb), CONTENT, 3)).contains(text));
	}

	@Test
	public void emptyForward() throws Exception {
		bind("sina");
		WeiBoInfoActivity a = launch(weibo(false, 0));
		click(a, R.id.title_forwoarding);
		WeiboCommentActivity c = launch(nextStarted(a));
		// Nothing is typed: the relay refuses empty content only for comment, and a repost just
		// raises the count.
		click(c, R.id.title_forword);
		idleUntil("closed", c::isFinishing);
		assertEquals("发送成功", toast());
	}

	@Test
	public void commentUnbound() {
		// No bind() here, so sending must open the sina bind screen with a toast and leave this
		// screen open.
		WeiboCommentActivity c = launch(action(R.string.activity_wb_comment).putExtra("sid", "38001").putExtra("sname", "sina").putExtra("title", "评论"));
		((EditText) c.findViewById(R.id.wb_pinglun_conmment)).setText("好");
		click(c, R.id.title_forword);
		Intent b = nextStarted(c);
		assertEquals(c.getString(R.string.activity_share_bind), b.getAction());
		assertTrue(b.getStringExtra("m_mainurl").endsWith("&sname=sina"));
		idleUntil("toast", () -> "微博未绑定".equals(toast()));
		assertFalse(c.isFinishing());
	}

	@Test
	public void fullPicture() {
		// The server drops the trailing b when choosing the colour, and answers any /upload/ path
		// with a PNG.
		String path = "http://localhost/upload/wb/38001_l.jpgb";
		Activity a = launch(action(R.string.activity_wb_showiamge).putExtra("path", path));
		ImageView iv = a.findViewById(R.id.show_img);
		idleUntil("image", () -> iv.getDrawable() != null);
		click(a, R.id.title_down_btn);
		idleUntil("saved", () -> "已保存到/download/image/下".equals(toast()));
		File saved = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(path));
		assertTrue(saved.length() > 0);

		String sd = FileUtils.sdPath;
		try {
			FileUtils.sdPath = saved.getPath() + "/"; // a file, so no folder can be made in it
			click(a, R.id.title_down_btn);
			idleUntil("not saved", () -> "保存失败".equals(toast()));
		} finally {
			// sdPath is static, so it is put back even when a check fails.
			FileUtils.sdPath = sd;
		}
	}

	/** A picture of an article that is a file on this device. */
	@Test
	public void localPicture() throws Exception {
		File png = new File(FileUtils.sdPath, "t9local.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity a = launch(action(R.string.activity_wb_showiamge).putExtra("path", "file://" + png.getPath()).putExtra("isArticle", true));
		ImageView iv = a.findViewById(R.id.show_img);
		idleUntil("image", () -> iv.getDrawable() != null);
	}
}
