/*
 * Composes and sends a comment or a forward of one post. onCreate binds the views through findView
 * and reads sid, sname and type from the intent, with type defaulting to 1 for a comment.
 * addListener then keeps a live count of the remaining length. Length is measured in units, with
 * each char that changes under a byte cast counting as two, against a cap of 280 units that is
 * displayed as halves. things does the sending: it refuses when the counter is negative, redirects
 * to the binding page when PerfHelper doesn't mark the platform as bound, and then calls WeiboDao
 * with handler, which closes the progress dialog and reacts to the result code.
 */
package com.ellavel.yzcz.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.loadimage.Utils;
import com.ellavel.wb.WeiboDao;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

/**
 * 微博评论 / 转发
 * 
 * sname 微博平台（sina / qq）
 * sid 被操作微博ID
 * type 默认为评论，0表示转发
 *  
 * */

public class WeiboCommentActivity extends BaseActivity {
	private TextView titleText;
	private EditText editText;
	private ImageView fhImageview;
	private View loading;
	private TextView mark_textView, zishu_textView;
	private CheckBox checkBox;
	private int num = 280;// 字符数上限（非ASCII字符算2个）
	private String sid;// 被操作微博ID
	private String sname;// 微博平台
	private int type;// 1 评论，0 转发

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pinglun);
		findView();
		sid = getIntent().getStringExtra("sid");
		sname = getIntent().getStringExtra("sname");
		// A missing "type" extra gives 1, the comment path in things.
		type = getIntent().getIntExtra("type", 1);
		addListener();
	}

	/**
	 * 获得一个String类型对象的字符个数 根据ASCII码如果该字符在127之内 算作一个字符 否则算2个
	 * 
	 * @param content
	 *            求被测试长度 的字符串
	 * @return 字符个数长度
	 */
	public static int getCharacterNum(final String content) {
		// Null and empty both give 0; otherwise each char counts once, plus once more for every
		// char that getChineseNum counts.
		if (null == content || "".equals(content)) {
			return 0;
		} else {
			return content.length() + getChineseNum(content);
		}
	}

	/**
	 * Counts the chars that don't survive narrowing to byte and widening back. Chars 0-127 come
	 * back equal and are not counted. '中' (U+4E2D) narrows to 0x2D and comes back as '-', so it is
	 * counted. Values U+FF80 to U+FFFF sign-extend back to themselves and are not counted either.
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}

	public void findView() {
		checkBox = (CheckBox) this.findViewById(R.id.wb_checkbox);
		editText = (EditText) this.findViewById(R.id.wb_pinglun_conmment);// 编辑内容
		zishu_textView = (TextView) this.findViewById(R.id.wb_pinglun_zishu); // 统计字词
		titleText = (TextView) this.findViewById(R.id.title_title);
		String title = getIntent().getStringExtra("title");
		// A missing or empty title or info extra keeps the text from the layout.
		if (title != null && !"".equals(title)) {
			titleText.setText(title);
		}
		mark_textView = (TextView) this.findViewById(R.id.wb_pinglun_marktext);
		String info = getIntent().getStringExtra("info");
		if (info != null && !"".equals(info)) {
			mark_textView.setText(info);
		}
		loading = findViewById(R.id.loading);
		loading.setVisibility(View.GONE);
	}

	public void addListener() {
		// The empty listener makes the loading overlay take taps, so views underneath don't get
		// them while it shows.
		loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		// 编辑监听
		editText.addTextChangedListener(new TextWatcher() {

			private CharSequence temp; // 变化中的文本
			private int selectionStart;
			private int selectionEnd;

			// 编辑框的字数发生变化之前调用此方法
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// 编辑框的字数发生变化之后调用此方法
			@Override
			public void afterTextChanged(Editable s) {
				// Example: 100 Chinese chars plus 10 ASCII chars make 210 units, so number is 70
				// and the counter shows 35. Integer division truncates toward zero, so number -1
				// still shows 0 in white, and only -2 or lower shows a negative count in red.
				int number = num - getCharacterNum(editText.getText().toString()); // 计算剩余字数
				zishu_textView.setText("" + number / 2);
				if (number / 2 <= -1) {
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				} else {
					zishu_textView.setTextColor(getResources().getColor(R.color.white));
				}
				selectionStart = editText.getSelectionStart();
				selectionEnd = editText.getSelectionEnd();
				// Input that lands on 281 units loses the char before the cursor; 280 is the
				// limit and stays. A paste that overshoots further is kept and only shown in red.
				// This assumes the cursor is past position 0.
				if (getCharacterNum(editText.getText().toString()) > num) {
					// 达到上限，不予输入
					if (number / 2 >= 0) {
						s.delete(selectionStart - 1, selectionEnd);
						int tempSelection = selectionEnd;
						// setText re-enters this watcher, which trims again while the total is
						// still 281.
						editText.setText(s);
						editText.setSelection(tempSelection);// 恢复光标位置
					}
				}
			}

			// 编辑框的字数发生变化时调用此方法
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
		});
	}

	@Override
	public void things(View view) {
		int id = view.getId();
		if (id == R.id.title_forword) {
			// The counter text is parsed back, so a negative count (number -2 or lower) blocks
			// sending; the toast's 140 matches the halved display.
			if (Integer.parseInt(zishu_textView.getText().toString()) < 0) {
				Utils.showToast("字数不能超过140个，请编辑后再发送……");
				return;
			} else {
				// The bound flag is stored per platform under "p_share_state_setting" plus sname.
				// When it is false, the bind page opens with an address built from url, pid,
				// cid=3, the stored user id and sname.
				if (!PerfHelper.getBooleanData("p_share_state_setting" + sname)) {
					Utils.showToast("微博未绑定");
					String m_mainurl = url + "?pid=" + FinalVariable.pid + "&cid=3" + "&uid=" + PerfHelper.getStringData("p_user_setting");
					Intent intent = new Intent();
					intent.putExtra("m_mainurl", m_mainurl + "&sname=" + sname);
					intent.putExtra("sname", sname);
					intent.setAction(getResources().getString(R.string.activity_share_bind));
					startActivity(intent);
					return;
				}
			}
			String content = editText.getText().toString();
			// Non-empty content always sends. With empty content, type 0 still sends if the
			// checkbox is unticked, but type 1, and type 0 with the box ticked, show the not-empty
			// tip.
			if (type != 1 && (type != 0 || checkBox.isChecked() == false) || !"".equals(content)) {
				MyUtils.showProcessDialogWithLayout(this, R.layout.toast_progress, "正在发送...");
				if (type == 1) {
					WeiboDao.weibo_comment(sname, content, sid, handler);
					if (checkBox.isChecked()) {
						// The extra request gets a plain Handler, whose default handleMessage does
						// nothing, so only the main action's result closes the dialog or finishes
						// the screen.
						WeiboDao.weibo_forwarding(sname, content, sid, new Handler());
					}
				} else if (type == 0) {
					WeiboDao.weibo_forwarding(sname, content, sid, handler);
					if (checkBox.isChecked()) {
						WeiboDao.weibo_comment(sname, content, sid, new Handler());
					}
				}
			} else {
				Utils.showToast(R.string.not_null_tip);
			}
		} else if (id == R.id.title_back) {
			finish();
		}
	}

	/**
	 * Created on the main thread, so results arrive there. 10000 shows a success toast and
	 * finishes; 10001 opens the bind page and keeps this screen; 10002 shows a failure toast and
	 * leaves the text in place.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 发送成功
			case 10000:
				MyUtils.dismissProcessDialog();
				WeiboCommentActivity.this.loading.setVisibility(View.GONE);
				// msg.obj is expected to be non-null; blank text falls back to the default success
				// message.
				String str = msg.obj.toString().trim();
				if (str.length() <= 0) {
					str = "发送成功";
				}
				MyUtils.showToastWithLayout(WeiboCommentActivity.this, 0, R.drawable.toast_ok, str);
				finish();
				break;
			case 10001:
				MyUtils.dismissProcessDialog();
				String m_mainurl = url + "?pid=" + FinalVariable.pid + "&cid=3" + "&uid=" + PerfHelper.getStringData("p_user_setting");
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", m_mainurl + "&sname=" + sname);
				intent.putExtra("sname", sname);
				intent.setAction(getResources().getString(R.string.activity_share_bind));
				startActivity(intent);
				break;
			// 发送失败
			case 10002:
				MyUtils.dismissProcessDialog();
				WeiboCommentActivity.this.loading.setVisibility(View.GONE);
				String strerror = msg.obj.toString().trim();
				if (strerror.length() <= 0) {
					strerror = "发送失败";
				}
				MyUtils.showToastWithLayout(WeiboCommentActivity.this, 0, R.drawable.toast_fail, strerror);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Base of the bind page address, used by both things and handler case 10001.
	 */
	String url = "http://push.cms.example/wb/bind_v2.php";

}
