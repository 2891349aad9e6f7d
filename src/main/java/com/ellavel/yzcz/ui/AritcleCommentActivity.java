/*
 * Composes a comment on one article, whose id comes from the "id" extra. A text watcher shows how
 * much of the length budget is left, and things validates the text. When configured, things sends
 * an account without a bound share name to a binding page. Otherwise it posts the comment on a
 * worker thread through MyJsonDao.article_comment, passing mHandler. mHandler treats message 1 as
 * success, which clears the text and closes the screen, and message 2 as failure.
 */
package com.ellavel.yzcz.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.utils.MyJsonDao;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.FinalVariable;
import com.utils.PerfHelper;

public class AritcleCommentActivity extends Activity {
	
	public static final String TAG = "CommentActivity";
	
	public EditText mEditText;
	
	public ImageView mBtnSend;
	
	public TextView zishu_textView;
	/**
	 * The budget is in weighted units from getCharacterNum. A character of 128 or above costs 2
	 * and any other costs 1, so 280 units hold 140 Chinese characters or 280 ASCII characters.
	 */
	public int num = 280;
	
	private boolean mCommentNeedBind = true;	//先读取配置文件中是否需要绑定微博才能发表评论字段值
	/**
	 * The bind page up to the uid, which is read from preferences at each bind.
	 */
	public static String pushbind = "http://push.cms.example/wb/bind_v2.php?pid=" + FinalVariable.pid + "&cid=3&uid=";
	public String mArticleId;
	
	public TextView mLoad_Text;
	
	public View mLoad;
	
	/**
	 * The default name also serves as the "no bound account" test in things.
	 */
	String name = "匿名网友";
	
	public Handler mHandler = new Handler(){
		// Any message hides the loading view and the progress dialog before its what value is
		// checked.
		public void handleMessage(Message msg) {
			int action = msg.what;
			mLoad.setVisibility(View.GONE);
			MyUtils.dismissProcessDialog();
			switch (action) {
				case 1:
					mEditText.setText("");
					MyUtils.showToastWithLayout(AritcleCommentActivity.this, 0, R.drawable.toast_ok, "评论成功");
					finish();
					break;
				case 2:
					MyUtils.showToastWithLayout(AritcleCommentActivity.this, 0, R.drawable.toast_fail, "评论失败");
					break;
				default:
					break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}
	
	public void init(){
		mArticleId = getIntent().getStringExtra("id");
		mLoad = findViewById(R.id.loading);
		mLoad_Text = (TextView)findViewById(R.id.loading_text);
		mLoad_Text.setText("正在发送...");
		mLoad.setVisibility(View.GONE);
		initLayout();
	}
	
	
	public void initLayout(){
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);
		zishu_textView = (TextView)findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
		    private int selectionStart ;  
		    private int selectionEnd ;  
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 temp = s;  
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The label shows half the remaining units. Example: "ab" costs 2 units, leaves
				// 278 and shows 139; "中文" costs 4 units, leaves 276 and shows 138.
				int number = num - getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText(""+number/2);
				// Division truncates toward zero, so both 1 and -1 remaining units show 0 in red.
				if(number/2 <= 0){
					zishu_textView.setTextColor(getResources().getColor(R.color.red));
				}else{
					zishu_textView.setTextColor(getResources().getColor(android.R.color.white));
				}
				
				selectionStart = mEditText.getSelectionStart();  
	            selectionEnd = mEditText.getSelectionEnd();  
			}
		});
		
	}
	
	public void things(View view){
		int action = view.getId();
		if(action == R.id.title_back){
			finish();
		}else if(action == R.id.send_btn){
			final String content = mEditText.getText().toString();
			if(TextUtils.isEmpty(content)){
				Utils.showToast("评论不能为空");
				return;
			}
			// The limit check counts the text itself: the label rounds 281 units to 0.
			if(num - getCharacterNum(content) < 0){
				Utils.showToast("字数不能超过140个，请编辑后再发送");
				return;
			}
			// The name changes only when the share state is on; otherwise it keeps its earlier
			// value.
			if(PerfHelper.getBooleanData("p_share_state_settingsina")){
				name = PerfHelper.getStringData("p_share_name_settingsina");
			}
			// The keyboard is hidden before the screen moves to binding or sending.
			View v = getWindow().peekDecorView();
    		if (v != null) {
    			InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    			inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
    		}
			// Binding is required only while the name is still the default and the
			// comment_need_bind resource is true. In that case the bind page opens with the stored
			// "p_user_setting" uid appended, and nothing is sent.
			if("匿名网友".equals(name) && mCommentNeedBind){
				Intent intent = new Intent();
				intent.putExtra("m_mainurl", pushbind+PerfHelper.getStringData("p_user_setting")+"&sname=sina");
				intent.putExtra("sname", "sina");
				intent.setAction(getResources().getString(R.string.activity_share_bind));
				startActivity(intent);
				Utils.showToast("请先绑定新浪微博，再进行评论");
				return;
			}
			// The dialog stays up until mHandler receives a message.
			MyUtils.showProcessDialogWithLayout(this, R.layout.toast_progress, "正在发送...");
			new Thread(){
				@Override
				public void run() {
					if(ShareApplication.debug){
					System.out.println("新浪头像： "+PerfHelper.getStringData("p_share_user_image_settingsina"));
					}
					MyJsonDao.article_comment(mArticleId, name, content, PerfHelper.getStringData("p_share_user_image_settingsina"), mHandler);
				}
			}.start();
		}
	}
	
	
	/**
	 * 获取文字个数（汉字算一个，其他算0.5）
	*@param content
	 */
	public static int getCharacterNum(final String content) {
		// Returns the length plus one more for each character that getChineseNum counts, so "a中"
		// gives 2 + 1 = 3.
		return null == content || "".equals(content) ? 0
				: content.length() + getChineseNum(content);
	}
	/**
	 * 返回文字中包含中文的个数
	*@param s
	 */
	public static int getChineseNum(String s) {
		int num = 0;
		char[] myChar = s.toCharArray();
		for (int i = 0; i < myChar.length; i++) {
			// A byte cast keeps the low 8 bits with sign extension, so only characters 0 to 127
			// survive the round trip. For example, é (0x00E9) becomes 0xFFE9 and is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {
				num++;
			}
		}
		return num;
	}
}
