/*
 * Base class for article screens that share the current article to WeChat or by email. WeChat
 * sharing works from shorturl in the "  title link" form: wxHandler's 10014 builds that string and
 * calls sendToWeixin. sendToWeixin prepares a 150x150 thumbnail on a thread and sends it back as
 * 1001. Handling 1001 builds a web page message from shareLink and shareTitle and passes it to
 * api, which onCreate registers with the app id.
 */
package com.ellavel.baseui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ellavel.dao.JsonDao;
import com.ellavel.dao.Urls;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 正文界面的基类：当前文章、分享用的短网址和图片，以及微信、邮件分享。
 * 短网址的格式是 "  标题 链接"（见 MyAraticleFragment 的 10014）。
 */
public abstract class BaseArticleActivity extends BaseActivity {
	/** 当前显示的文章 */
	public Listitem mCurrentItem;
	/** "" 表示还没有短网址，需要先取 */
	public String shorturl = "";
	/** 分享用的图片地址 */
	public String picurl;
	/** 微信 */
	public IWXAPI api;

	/** 10014 短网址取到，1001 缩略图准备好，10002 获取失败 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10014:
				// Same form as the fragment's 10014; a null mCurrentItem leaves the title empty.
				shorturl = "  " + (mCurrentItem == null ? "" : mCurrentItem.title) + " " + msg.obj;
				sendToWeixin();
				break;
			case 1001:
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareLink();
				WXMediaMessage wxmsg = new WXMediaMessage(webpage);
				wxmsg.title = shareTitle();
				wxmsg.description = shareTitle();
				if (msg.obj != null) {
					wxmsg.setThumbImage((Bitmap) msg.obj);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The timestamp gives each request its own transaction id.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.message = wxmsg;
				api.sendReq(req);
				break;
			case 10002:
				Utils.showToast("资源获取失败！");
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册到微信
		String app_id = getString(R.string.wx_app_id);
		api = WXAPIFactory.createWXAPI(this, app_id, false);
		api.registerApp(app_id);
	}

	/** 把当前文章（标题、短网址、picurl 缩略图）作为网页分享到微信；缩略图在线程里准备，结果交给 wxHandler 的 1001 */
	public void sendToWeixin() {
		new Thread() {
			@Override
			public void run() {
				Bitmap bm = null;
				// A missing picture or a failed download falls back to the launcher icon below.
				String url = fullUrl(picurl);
				if (url != null) {
					try {
						byte[] b = JsonDao.download(url);
						bm = BitmapFactory.decodeByteArray(b, 0, b.length);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (bm == null) {
					// 没有图片时用应用图标作缩略图
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				}
				if (bm != null) {
					// The thumbnail is always scaled to 150x150, whatever the source's aspect
					// ratio.
					bm = Bitmap.createScaledBitmap(bm, 150, 150, true);
				}
				Message msg = new Message();
				msg.what = 1001;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start();
	}

	/** 邮件分享：标题作主题，正文是标题和短网址，有图片时附上图片地址 */
	public void shareEmail(String shorturl, String picurl, String title) {
		// A null or blank shorturl falls back to the title as the mail text.
		String text = (shorturl == null || "".equals(shorturl.trim())) ? title : shorturl.trim();
		String url = fullUrl(picurl);
		if (url != null) {
			text += "\n" + url;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "邮件分享"));
	}

	/** 图片的完整地址（相对地址加上 Urls.main）；没有图片时为 null */
	private static String fullUrl(String picurl) {
		if (picurl == null || "".equals(picurl) || "null".equals(picurl)) {
			return null;
		}
		// Only the "http" prefix is checked, so "https" addresses are also kept as they are; any
		// other value is prefixed with Urls.main.
		return picurl.startsWith("http") ? picurl : Urls.main + picurl;
	}

	/** 短网址 "  标题 链接" 的链接部分 */
	private String shareLink() {
		String s = shorturl == null ? "" : shorturl.trim();
		// For example, "  Spring news abc" trims to "Spring news abc"; its last space is at index
		// 11, which gives "abc". With no space, lastIndexOf returns -1 and the whole string is
		// returned.
		return s.substring(s.lastIndexOf(' ') + 1);
	}

	/** 短网址 "  标题 链接" 的标题部分 */
	private String shareTitle() {
		String s = shorturl == null ? "" : shorturl.trim();
		int i = s.lastIndexOf(' ');
		// With the same example this gives "Spring news". With no space it gives "", while
		// shareLink returns the whole string.
		return i < 0 ? "" : s.substring(0, i).trim();
	}
}
