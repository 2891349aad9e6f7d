/*
 * Share screen that posts the text in an EditText to the two weibo services through MyWeiboDao,
 * and sends an article link or an image to WeChat through the WeChat SDK. onCreate reads the
 * intent extras and registers with WeChat, then findView fills the text, fetching a short link
 * first when none was passed, and addListener keeps a remaining-length tip up to date. Replies
 * from the weibo calls arrive on handler and are keyed by msg.what, with msg.arg2 naming the
 * service. The per-service status fields are shared between fenxiang, SendSuccess, SendFail and
 * setResult, which reports once neither service is still sending. The WeChat paths build bitmaps
 * on background threads and hand them to wxHandler, which builds the request on the main thread.
 */
package com.ellavel.yzcz.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseActivity;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyWeiboDao;
import com.ellavel.yzcz.view.MyUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 分享页面
 */
public class WeibofenxiangActivity extends BaseActivity {

	/**
	 * The bind page up to the uid, which is read from preferences at each bind.
	 */
	public static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid="
			+ FinalVariable.pid + "&cid=3&uid=";
	public EditText comment_view;
	public TextView zishu_textView;// 字数限制提醒
	public DBHelper db;
	public TextView vb_bind;
	public TextView load_TextView;
	/**
	 * Set from intent extras in onCreate; des stays null unless a "comment" extra is present, and
	 * is used only as the WeChat description.
	 */
	public String aid, title, des, picurl;
	public String mShorturl;// 短链接
	
	/**
	 * csl_h colours the length tip when no room is left, and csl_n colours it otherwise.
	 */
	public ColorStateList csl_h, csl_n;

	public boolean mark = true;
	private String zhuc_url = "http://weibo.cn/dpool/ttt/h5/reg.php?wm=4068&act=card";
	public View load = null;

	/**
	 * Length budget in units where each char above 127 counts twice; the tip shows half the units
	 * left, so 280 means 140 Chinese characters.
	 */
	public int num = 280;
	private int isSendToSina = 0;// 0：未发送，1：发送中，2：发送失败;3:成功
	private int isSendToQQ = 0; // 0：未发送，1：发送中，2：发送失败;3:成功
	private boolean sinaChecked = false;// 新浪微博是否已勾选
	private boolean qqChecked = false;// 腾讯微博是否已勾选
	/**
	 * Collects one "service:message#" entry per failed service until setResult shows and clears
	 * it.
	 */
	private String error_msg = "";
	private ImageView mCommit_img;// 发送按钮
	private String mWordTip;
	private ImageView  sina,qq;
	private ImageView qq_icon, sina_icon,weixin_icon;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the screen at once, without passing the key to the superclass.
		boolean dealt = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			dealt = true;
		} else {
			dealt = super.onKeyDown(keyCode, event);
		}
		return dealt;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		// 注册到微信
		String app_id = getResources().getString(R.string.wx_app_id);
		// The API is registered before findView runs, because onCheck uses it for the WeChat icon.
		api = WXAPIFactory.createWXAPI(this, app_id, false);
		api.registerApp(app_id);
		db = DBHelper.getDBHelper();

		Intent intent = getIntent();
		aid = intent.getStringExtra("aid");

		title = intent.getStringExtra("title");
		picurl = intent.getStringExtra("picurl");
		mShorturl = intent.getStringExtra("shorturl");
		if(intent.hasExtra("comment")){
		des = intent.getStringExtra("comment");
		}
		// The default is false here, so an intent without the extra overrides the field's initial
		// true.
		isArticle = intent.getBooleanExtra("isArticle", false);
		csl_h = getResources()
				.getColorStateList(R.color.share_texttoast_color);
		csl_n = getResources().getColorStateList(android.R.color.white);	
		findView();
		initData("");
		addListener();
		
		
	}

	public void findView() {
		sina = (ImageView) findViewById(R.id.fenxiang_sina);
		qq = (ImageView) findViewById(R.id.fenxiang_qq);
		sina_icon = (ImageView) findViewById(R.id.fenxiang_sina_icon);
		qq_icon = (ImageView) findViewById(R.id.fenxiang_qq_icon);
		weixin_icon = (ImageView) findViewById(R.id.fenxiang_wx_icon);

		// A missing, empty or literal "null" picture URL becomes null and hides the preview; a
		// relative one is prefixed with Urls.main.
		if (picurl == null || "".equals(picurl) || "null".equals(picurl)) {
			picurl = null;
			findViewById(R.id.share_image).setVisibility(View.GONE);
		} else {
			if(!picurl.startsWith("http")){
				picurl = Urls.main + picurl;
			}
		}
		mCommit_img = (ImageView) findViewById(R.id.share_btn);
		
		zishu_textView = (TextView) this.findViewById(R.id.share_textview);
		vb_bind = (TextView) this.findViewById(R.id.share_bind_text);
		load_TextView = (TextView) this.findViewById(R.id.loading_text);
		load = findViewById(R.id.loading);
		comment_view = (EditText) findViewById(R.id.share_conmment);
		// With no short link passed in, the loading view stays up until handler gets 10014 (fills
		// the text) or a failure code.
		if (mShorturl == null || "".equals(mShorturl)) {
			try {
				load_TextView.setText("正在加载文章信息");
				load.setVisibility(View.VISIBLE);
				WeiboShareDao.weibo_get_shortid(aid, handler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			comment_view.setText(mShorturl);
			load.setVisibility(View.GONE);
		}

		// For example "ab中" counts 3 + 1 = 4 units, leaving 276, shown as 138.
		int ns = num - getCharacterNum(comment_view.getText().toString());
		mWordTip = String.format(getResources().getString(
				R.string.share_text_tip), "" + ns / 2);
		zishu_textView.setText(mWordTip);
		onfindView();
	}

	private void fenxiang() {

		if (!Utils.isNetworkAvailable(this)) {
			Utils.showToast(R.string.network_error);
		} else {
			// ns / 2 truncates toward zero, so 281 units (ns = -1) still pass this check and
			// rejection starts at 282.
			int ns = num - getCharacterNum(comment_view.getText().toString());
			if (ns / 2 < 0) {
				Utils.showToast("字数不能超过140个字，请编辑后再进行分享");
			} else if (!sinaChecked && !qqChecked) {
				load.setVisibility(View.GONE);
				Utils.showToast("请在下面勾选需分享的微博");
			} else {
				// Each checked service is marked as sending (1) before its request, so setResult
				// waits until every reply has arrived.
				MyUtils.showProcessDialogWithLayout(this,
						R.layout.toast_progress, "正在发送...");
				if (sinaChecked) { // 已勾选发送到新浪
					try {
						isSendToSina = 1;
						MyWeiboDao.weibo_share_article("sina", comment_view
								.getText().toString(), picurl, handler,
								isArticle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (qqChecked) { // 已勾选发送到腾讯
					try {
						isSendToQQ = 1;
						MyWeiboDao.weibo_share_article("qq", comment_view.getText().toString(), picurl, handler, isArticle);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Receives the short-link reply and the weibo share replies; every case except the default
	 * hides the loading view.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10000:
				load.setVisibility(View.GONE);
				SendSuccess(msg);
				break;
			case 10001:
			case 10002:
				load.setVisibility(View.GONE);
				SendFail(msg);
				break;
			case 10003:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.not_null_tip);
				break;
			case 10021:
				load.setVisibility(View.GONE);
				Utils.showToast(R.string.too_long_tip);
				break;
			case 10014:
				// The text becomes two spaces, the title, two spaces, then the link from msg.obj,
				// so the user can edit around it.
				mShorturl = "  " + title + "  " + String.valueOf(msg.obj);
				comment_view.setText(mShorturl);
				load.setVisibility(View.GONE);
				load_TextView.setText("正在发送...");
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		// Runs on every return to this screen, so a bind done in the page opened by bangding shows
		// in the icons.
		reflash();
		super.onResume();

	}

	public void myFinish(View v) {
		finish();
	}

	/**
	 * 供子类覆盖的扩展点
	 */
	public void onfindView() {

	}


	/**
	 * 
	 * 统计editText中字符个数（包括汉字和英文）
	 * 
	 * @param content
	 * @return
	 * 
	 */
	public static int getCharacterNum(String content) {
		// Each char counts once, and non-ASCII chars once more through getChineseNum.
		return (null == content || "".equals(content)) ? 0 : (content.length() + getChineseNum(content));
	}

	/**
	 * 
	 * 统计字符串中汉字的个数（1个汉字按照两个字符计算）
	 * 
	 * @param s
	 * @return
	 * 
	 */
	public static int getChineseNum(String s) {
		// This local shadows the num field and counts only chars that do not survive a byte round
		// trip.
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// 是汉字，则num++
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}

		return num;
	}

	/**
	 * 增加监听器
	 */
	public void addListener() {
		// The empty listener makes the loading overlay swallow taps so the views beneath it cannot
		// be used while it shows.
		load.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		comment_view.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-computed on each edit from the full text, not from the change, so pastes and
				// deletions are handled the same way.
				int number = num
						- getCharacterNum(comment_view.getText().toString());
				mWordTip = String.format(getResources().getString(
						R.string.share_text_tip), "" + number / 2);
				zishu_textView.setText(mWordTip);

				// The tip turns to the highlight colour once nothing is left, including when the
				// count is over the budget.
				if (number / 2 <= 0) {
					zishu_textView.setTextColor(csl_h);
				} else {
					zishu_textView.setTextColor(csl_n);
				}
				selectionStart = comment_view.getSelectionStart();
				selectionEnd = comment_view.getSelectionEnd();
				// Trimming happens only when the count has just reached 281 units, which is the
				// usual one-keystroke step over the 280 limit. The char before the cursor is
				// removed. setText re-enters this watcher, so the removal repeats until the count
				// is 280 or below. Text that lands further over, such as a paste, is left for
				// fenxiang to reject.
				if (getCharacterNum(comment_view.getText().toString()) <= num
						|| number / 2 < 0) {
				} else {
					s.delete(selectionStart - 1, selectionEnd);
					// The old cursor end is saved because setText moves the cursor to the start.
					int tempSelection = selectionEnd;
					comment_view.setText(s);
					comment_view.setSelection(tempSelection);
				}

			}
		});
	}

	/**
	 * 检查字数并设置提示颜色
	 * 
	 * @param type
	 */
	public void initData(String type) {
		// Only the length check runs; the type argument is not read.
		int ns = num - getCharacterNum(comment_view.getText().toString());
		if (ns / 2 <= 0) {
			Utils.showToast("字数过多,请编辑后再分享……");
			zishu_textView.setTextColor(csl_h);
		} else {
			zishu_textView.setTextColor(csl_n);
		}

	}


	/**
	 * 按绑定状态刷新微博图标
	 */
	public void reflash() { // 如果是原来是绑定的在这里更新下状态
		// The icons reflect the bound flags stored in preferences; the checkboxes sina and qq are
		// left as they were.
		if (PerfHelper.getBooleanData("p_share_state_settingsina")) {
			sina_icon.setImageResource(R.drawable.fenxiang_sina_h);
		} else {
			sina_icon.setImageResource(R.drawable.fenxiang_sina_n);
		}

		if (PerfHelper.getBooleanData("p_share_state_settingqq")) {
			qq_icon.setImageResource(R.drawable.fenxiang_qq_h);
		} else {
			qq_icon.setImageResource(R.drawable.fenxiang_qq_n);
		}

	}

	@Override
	public void things(View v) {
		// Shared click hook from BaseActivity; only the send button and the back button in the
		// title are handled.
		if (v.getId() == R.id.share_btn) {
			// Whitespace-only text is refused here before any network or length check.
			if (!comment_view.getText().toString().trim().equals("")) {
				fenxiang();
				// 使输入法关闭
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(comment_view.getWindowToken(), 0);

			} else {
				Utils.showToast("分享内容不能为空");
			}
		} else if (v.getId() == R.id.title_back) {
			finish();
		}
	}

	public void onCheck(View v) { // 选择绑定社区三个按钮
		switch (v.getId()) {
		case R.id.fenxiang_sina:
		case R.id.fenxiang_sina_icon:
			// A service can only be ticked once it is bound; otherwise the tap opens the bind page
			// instead.
			if (PerfHelper.getBooleanData("p_share_state_settingsina")) {// 绑定了的话才能选中去发送
				if (sinaChecked) { // 已选中
					sinaChecked = false;
					sina.setImageResource(R.drawable.share_checkbox_false);
				} else { // 还未选中
					sinaChecked = true;
					sina.setImageResource(R.drawable.share_checkbox_true);
				}
			} else {
				bangding("sina");
			}
			break;
		case R.id.fenxiang_qq_icon:
		case R.id.fenxiang_qq:
			if (PerfHelper.getBooleanData("p_share_state_settingqq")) {// 绑定了的话才能选中去发送
				if (qqChecked) { // 已选中
					qqChecked = false;
					qq.setImageResource(R.drawable.share_checkbox_false);
				} else { // 还未选中
					qqChecked = true;
					qq.setImageResource(R.drawable.share_checkbox_true);
				}
			} else {
				bangding("qq");
			}
			break;
		case R.id.fenxiang_wx_icon:
			// 发送到微信
			if (!api.isWXAppInstalled()) {
				Utils.showToast("尚未安装“微信”，无法使用此功能。");
			} else if (isArticle) {
				// A missing or empty short link triggers a fetch. The reply (10014) comes back to
				// wxHandler, which then calls sendArticleToWeixin.
				if (mShorturl == null || "".equals(mShorturl)) {
					try {
						WeiboShareDao.weibo_get_shortid(aid, wxHandler);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					sendArticleToWeixin();
				}
			} else {
				// Non-article shares send only the picture; if picurl is null the thread reports 0
				// and nothing is sent.
				sendToWeixin(picurl);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 绑定
	 * 
	 * @param sname
	 */
	private void bangding(String sname) {
		// 跳转绑定
		Intent intent = new Intent();
		// The bind URL is pushbind plus the stored user id and the service name, e.g. ending in
		// "&sname=qq".
		intent.putExtra("m_mainurl", pushbind + PerfHelper.getStringData("p_user_setting") + "&sname=" + sname);
		intent.putExtra("sname", sname);
		// The target is chosen by an action string from resources, not by a class.
		intent.setAction(getResources().getString(R.string.activity_share_bind));
		startActivity(intent);
	}

	private void SendSuccess(Message msg) {
		// arg2 is 1 for sina and 2 for qq; a success hides that service's checkbox and unticks it
		// so a later send skips it.
		if (msg.arg2 == 1) { // sina返回消息
			findViewById(R.id.fenxiang_sina).setVisibility(View.GONE);
			isSendToSina = 3;
			sinaChecked = false;
		} else if (msg.arg2 == 2) { // qq返回消息
			findViewById(R.id.fenxiang_qq).setVisibility(View.GONE);
			isSendToQQ = 3;
			qqChecked = false;
		}
		setResult();// 设置结果
	}


	protected void SendFail(Message msg) {
		String s = "分享失败";
		// The message from msg.obj is used only when non-empty, otherwise the generic failure text
		// stays.
		if (msg.obj != null) {
			if (msg.obj.toString().length() > 0) {
				s = msg.obj.toString();
			}
		}
		if (msg.arg2 == 1) { // sina返回消息
			isSendToSina = 2;
			// A reply saying the item was already shared also hides and unticks that service, so
			// it is not tried again.
			if (s.contains("已分享")) {
				findViewById(R.id.fenxiang_sina).setVisibility(View.GONE);
				sinaChecked = false;
			}
			error_msg += "新浪微博:" + s + "#";

		} else if (msg.arg2 == 2) { // qq返回消息
			isSendToQQ = 2;
			if (s.contains("已分享")) {
				findViewById(R.id.fenxiang_qq).setVisibility(View.GONE);
				qqChecked = false;
			}
			error_msg += "腾讯微博:" + s + "#";
		} else { // 文章的短链接没有取到：不是分享的结果
			Utils.showToast(s);
			return;
		}
		setResult();// 设置结果
	}

	private void setResult() {
		// Nothing is reported while either service still reads 1; the last reply to arrive
		// triggers the report.
		if (isSendToSina != 1 && isSendToQQ != 1) {// 分享完成
			if (isSendToSina == 2 || isSendToQQ == 2) { // 都失败了 || 至少有一个失败了
				if (isSendToSina == 3 && isSendToQQ == 3) { // 均发送成功
					MyUtils.showToastWithLayout(this, 0,
							R.drawable.toast_ok, "分享成功");
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					}, 2000);
				} else {
					// The trailing "#" is dropped and the rest become line breaks, e.g.
					// "新浪微博:X#腾讯微博:Y#" shows as two lines.
					error_msg = error_msg.substring(0, error_msg.length() - 1)
							.replace("#", "\n");
					MyUtils.showToastWithLayout(this, 0,
							R.drawable.toast_fail, error_msg);
					error_msg = "";
				}
			} else {// 都成功了
				// With no failures the toast shows and the screen closes after 2000 ms through the
				// main handler.
				MyUtils.showToastWithLayout(this, 0,
						R.drawable.toast_ok, "分享成功");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						finish();
					}
				}, 2000);
			}
			// 状态初始化，否则来了有些操作会无法执行
			if (isSendToSina == 1 || isSendToQQ == 1) {
			} else {
				// Both statuses go back to 0 so the next send starts from a clean state.
				isSendToSina = 0;
				isSendToQQ = 0;
			}
		}
	}

	// -----------------------------------微信----------------------------------------
	private IWXAPI api;
	private boolean isArticle = true;

	/**
	 * Gives each WeChat request a distinct id, the type followed by the current time in
	 * milliseconds, e.g. "img" plus the millis.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Handles messages from the WeChat threads and the short-link fetch; any message, including 0
	 * and 1 from sendToWeixin, hides the loading view.
	 */
	public Handler wxHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			load.setVisibility(View.GONE);
			if (message.what == 1001) {
				WXWebpageObject webpage = new WXWebpageObject();
				String url = mShorturl.replace(String.valueOf(title), " ");
				webpage.webpageUrl = url.trim();
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = des;
				if (message.obj != null) {
					msg.setThumbImage((Bitmap) message.obj);
				}
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				api.sendReq(req);
			} else if (message.what == 10014) {
				// The fetched link is stored in the same title-plus-link form, then the article
				// send starts again with it.
				mShorturl = String.valueOf(message.obj);
				mShorturl = "  " + title + " " + mShorturl;
				sendArticleToWeixin();
			} else if (message.what == 10002) {
				Utils.showToast("资源获取失败！");
			}
		}
	};

	/**
	 * Loads a thumbnail off the main thread (local cache file first, then download, else the app
	 * icon) and posts it as 1001.
	 */
	public void sendArticleToWeixin() {

		new Thread() {
			@Override
			public void run() {
				String url = "";
				Bitmap bm = null;
				if (picurl != null && !"".equals(picurl)
						&& !"null".equals(picurl)) {
					if (!picurl.startsWith("http")) {
						url = Urls.main + picurl;
					} else {
						url = picurl;
					}
				}
				if (!"".equals(url)) {
					String imagename = FileUtils.converPathToName(url);
					// The file name comes from the URL, so a picture saved earlier under
					// FileUtils.sdPath + "image/" is reused without a download.
					boolean isexited = FileUtils.isFileExist("image/"
							+ imagename);
					if (isexited) {
						try {
							bm = BitmapFactory.decodeFile(FileUtils.sdPath
									+ "image/" + imagename);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						try (InputStream in = new URL(url).openStream()) {
							Drawable drawable = Drawable
									.createFromStream(in, "image.png");
							if (drawable != null) {
								BitmapDrawable bd = (BitmapDrawable) drawable;
								bm = bd.getBitmap();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
						byte[] b = baos.toByteArray();
						// The division is on ints, so 50,000 bytes gives 48 KB.
						double kb = b.length / 1024;
						// 超过32kb时缩小图片
						if (kb > 32) {
							// Dividing each side by the square root cuts the area by ratio, e.g.
							// 128 KB gives ratio 4 and halves width and height.
							double ratio = kb / 32;
							bm = zoomImage(bm, bm.getWidth() / Math.sqrt(ratio),
									bm.getHeight() / Math.sqrt(ratio));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					bm = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);// 缩略图
				}

				Message msg = new Message();
				msg.what = 1001;
				msg.obj = bm;
				wxHandler.sendMessage(msg);
			}
		}.start();

	}

	/**
	 * Sends the picture itself as an image message to a WeChat chat; picUrl is resolved like
	 * picurl, checking the shared disk cache before downloading.
	 */
	public void sendToWeixin(final String picUrl) {
		new Thread() {
			@Override
			public void run() {
				try {
					String url = "";
					WXImageObject imgObj = new WXImageObject();
					if (picUrl != null && !"".equals(picUrl)
							&& !"null".equals(picUrl)) {
						if (!picUrl.startsWith("http")) {
							url = Urls.main + picUrl;
						} else {
							url = picUrl;
						}
					}
					if("".equals(url)){  //没有图片
						wxHandler.sendEmptyMessage(0);
						return;
					}
					Bitmap bm = ShareApplication.mImageWorker.getImageCache().getBitmapFromDiskCache(url);
					// The full image is referenced by URL while only a 150×150 thumbnail is sent
					// as bytes.
					imgObj.imageUrl = url;
					if(bm == null) {
						try (InputStream in = new URL(url).openStream()) {
							bm = BitmapFactory.decodeStream(in);
						}
					}
					Bitmap thumbBmp = zoomImageForImage(bm, 150, 150);

					// The full bitmap is recycled once the thumbnail is made from it.
					bm.recycle();
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					msg.title = title;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("img");
					req.message = msg;
					req.scene = SendMessageToWX.Req.WXSceneSession;

					api.sendReq(req);
					// Sent after the request so wxHandler hides the loading view; 0 on failure
					// does the same.
					wxHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					wxHandler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return 按设置的宽高缩放图片
	 */
	public static Bitmap zoomImage(Bitmap bgimage, double newWidth,
			double newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();
		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);
		// The matrix is applied to the whole source, so the result has about the new width and
		// height.
		Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
				(int) height, matrix, true);
		return bitmap;
	}

	/**
	 * @param bgimage
	 * @param newWidth
	 * @param newHeight
	 * @return 按设置的宽高缩放图片
	 */
	public static Bitmap zoomImageForImage(Bitmap bgimage, float newWidth,
			float newHeight) {
		// 获取这个图片的宽和高
		float width = bgimage.getWidth();
		float height = bgimage.getHeight();
		float side = 0;
		if (width > height) {
			side = height;
		} else {
			side = width;
		}
		// This crops a centred square on the shorter side. For example 400x300 gives side = 300 and a
		// crop starting at x 50, y 0.
		Bitmap bit = Bitmap.createBitmap(bgimage, (int) ((width - side) / 2),
				(int) ((height - side) / 2), (int) side, (int) side, null, true);

		// The square crop is scaled to exactly the requested size, e.g. 150×150.
		Bitmap bitmap = Bitmap.createScaledBitmap(bit, (int) newWidth,
				(int) newHeight, true);
		// 判断bitmap对象的大小,大于32kb时进一步缩小图片
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] by = baos.toByteArray();
		double kb = by.length / 1024;
		if (kb > 32) {
			double ratio = kb / 32;
			// Adding one shrinks more than the plain ratio, e.g. 64 KB gives ratio 3 and divides
			// each side by about 1.73.
			ratio++;
			bitmap = zoomImage(bitmap, bitmap.getWidth() / Math.sqrt(ratio),
					bitmap.getHeight() / Math.sqrt(ratio));

		}
		return bitmap;
	}

}
