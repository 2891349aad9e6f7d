/*
 * Lets the user pick one of three reading text sizes and stores the choice in PerfHelper under
 * p_text_setting as s, m or b. onCreate restores the saved choice: it highlights that icon and
 * resizes a sample TextView. onClick saves a new choice and updates all three icons together, so
 * only one shows its _h highlight.
 */
package com.ellavel.yzcz.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

public class TextSize extends Activity implements View.OnClickListener {

	ImageView big;

	ImageView middle;

	ImageView samll;

	TextView textview;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_textsize);

		this.big = (ImageView) findViewById(R.id.big);
		this.middle = (ImageView) findViewById(R.id.middle);
		this.samll = (ImageView) findViewById(R.id.samll);
		big.setOnClickListener(this);
		middle.setOnClickListener(this);
		// Middle is highlighted by default. If no s, m or b is stored, it stays that way and the
		// sample keeps its layout size.
		middle.setBackgroundResource(R.drawable.middle_h);
		samll.setOnClickListener(this);
		textview = (TextView) findViewById(R.id.text);
		String data = PerfHelper.getStringData("p_text_setting");
		if ("s".equals(data)) {
			big.setBackgroundResource(R.drawable.big_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_h);
			// setTextSize(float) uses sp units: small is 15, middle 17 and big 19, the same values
			// onClick applies.
			textview.setTextSize(15);
		} else if ("m".equals(data)) {
			big.setBackgroundResource(R.drawable.big_n);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_h);
			textview.setTextSize(17);
		} else if ("b".equals(data)) {
			big.setBackgroundResource(R.drawable.big_h);
			middle.setBackgroundResource(R.drawable.middle_n);
			samll.setBackgroundResource(R.drawable.small_n);
			textview.setTextSize(19);
		}
	}

	/**
	 * 小界面回调函数
	 * 
	 * @param view
	 */
	public void things(View view) {
		switch (view.getId()) {

		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		// Each branch stores its code first, then sets all three icons so the previous highlight
		// is cleared.
		if (view.getId() == R.id.big) {
			PerfHelper.setInfo("p_text_setting", "b");
			big.setBackgroundResource(R.drawable.big_h);
			samll.setBackgroundResource(R.drawable.small_n);
			middle.setBackgroundResource(R.drawable.middle_n);
			textview.setTextSize(19);
		} else {
			if (view.getId() == R.id.middle) {
				PerfHelper.setInfo("p_text_setting", "m");
				middle.setBackgroundResource(R.drawable.middle_h);
				big.setBackgroundResource(R.drawable.big_n);
				samll.setBackgroundResource(R.drawable.small_n);
				textview.setTextSize(17);

			} else if (view.getId() == R.id.samll) {
				PerfHelper.setInfo("p_text_setting", "s");
				textview.setTextSize(15);
				big.setBackgroundResource(R.drawable.big_n);
				middle.setBackgroundResource(R.drawable.middle_n);
				samll.setBackgroundResource(R.drawable.small_h);
			}
		}
	}
}
