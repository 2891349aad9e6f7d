/*
 * Lists the comments of the article whose id arrives as the Intent extra "id", using a
 * ListFragment_comment. The fragment reports its totals back through mOnReflashTotal, which fills
 * the how_comments header. A tap on the comment image opens the comment-writing activity for the
 * same id.
 */
package com.ellavel.yzcz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ellavel.entity.Data;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.ListFragment_comment;

public class ArticleCommentsActivity extends FragmentActivity {

	public FragmentManager fragmentManager = null;
	private String mId;
	public TextView how_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		how_text = (TextView) findViewById(R.id.how_comments);
		// The header stays blank until the fragment reports its first total.
		how_text.setText("");
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		ListFragment_comment listfragment = ListFragment_comment.newInstance(mId, "article_comment");
		listfragment.nodata_tip = R.string.comment_list_no;
		// The callback must be attached before commit, so the fragment's first load can report its
		// total.
		listfragment.onreflash = mOnReflashTotal;
		fragmentTransaction.add(R.id.content, listfragment);
		fragmentTransaction.commit();
	}

	public ListFragment_comment.OnReflashTotal mOnReflashTotal = new ListFragment_comment.OnReflashTotal() {

		@Override
		public void onReflash(Data data) {
			// The value reported in data.date is what the header shows.
			how_text.setText(String.valueOf(data.date));
			if (!"".equals(data.date)) {
				how_text.setText(String.valueOf(data.date));
			}
		}
	};

	public void onClick(View v) {
		int action = v.getId();
		// Only the comment image reacts; it starts the activity named by activity_article_comment
		// and passes the same article id.
		if (R.id.article_comment_img == action) {
			Intent intent = new Intent();
			intent.putExtra("id", mId);
			intent.setAction(getResources().getString(R.string.activity_article_comment));
			startActivity(intent);
		}
	}
}
