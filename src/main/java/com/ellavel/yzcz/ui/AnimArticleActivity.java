/*
 * Shows a list of articles, passed in the launching intent, as swipeable pages, and keeps the
 * title bar in step with whichever article is current. initFragment reads the extras, removes one
 * ad entry, builds the pager and sets the first favourite and comment-bar state. After that,
 * onPageSelected replaces mCurrentItem and refreshes the same state for each new page. things
 * handles share, favourite and comment clicks against mCurrentItem, and getCommentCount fetches
 * the comment count on a worker thread and posts it to the label through Utils.h. A double tap
 * slides the title bar out of view or back into it.
 */
package com.ellavel.yzcz.ui;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.MyAraticleFragment;
import com.ellavel.yzcz.view.MyUtils;
import com.ellavel.yzcz.view.Titles;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AnimArticleActivity extends BaseArticleActivity implements ViewPager.OnPageChangeListener, ImageDetailViewPager.OnViewListener{

	ImageDetailViewPager mViewPager;
	List<Listitem> items;
	View fav_btn;
	Fragment m_list_frag_1 = null;
	Fragment frag = null;
	int position=0;
	/**
	 * Translations are measured in the view's own height: the "in" animations start one full
	 * height above (-1.0) or below (1.0) and end at 0, and the "out" animations do the reverse;
	 * initFragment sets all four to 400 ms.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation top_ta_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
	TranslateAnimation botton_ta_in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
	TranslateAnimation botton_ta_out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anim_article);
		initFragment();
		// Ads are requested 2000 ms after creation, posted through Utils.h.
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(AnimArticleActivity.this, 6, "");
				new ClientShowAd().showAdFIXED_Out(AnimArticleActivity.this, 5, "");
			}
		}, 2000);
	}

	public void initFragment() {
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);

		Intent intent = getIntent();
		
		position = intent.getIntExtra("position",0);
		
		// The "items" extra is required: the ad removal and the adapter below dereference it even
		// when an "item" extra is supplied.
		items = (ArrayList<Listitem>)intent.getSerializableExtra("items");
		if (intent.hasExtra("item")) {
			// Without an "item" extra, the current article is looked up by position in the list as
			// received, before the ad entry is taken out.
			mCurrentItem = (Listitem)intent.getSerializableExtra("item");
		} else {
			mCurrentItem = items.get(position);
		}
		// ShareApplication.items refers to this same list object, so the ad removal below changes
		// what it sees too.
		ShareApplication.items = items;
		// 去掉广告的item
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// List.remove drops only the first entry that Listitem.equals matches. position moves back
		// by one when the removed entry stood before it. Example: [A, ad, B, C] with position 3
		// (C) becomes [A, B, C] with position 2; [A, B, ad] with position 1 keeps 1.
		int adindex = items.indexOf(aditem);
		if(items.remove(aditem)&&adindex<position){
			position --;
		}
		mViewPager = (ImageDetailViewPager) findViewById(R.id.view_pager);
		// The page count is fixed at the list size after ad removal, and pager indexes map
		// directly onto items.
		mViewPager.setAdapter(new ArticlePagerAdapter(getSupportFragmentManager(), items.size()));
		mViewPager.setCurrentItem(position);
		// One page is kept on each side of the current one; pages further away go through
		// ArticlePagerAdapter.destroyItem.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnViewListener(this);
		
		fav_btn = findViewById(R.id.title_fav);
		// An article counts as a favourite when listitemfa has a row with its nid and show_type
		// '0'; things and onPageSelected use the same test.
		if (DBHelper.getDBHelper().counts("listitemfa", "nid="+sqlLiteral(mCurrentItem.nid)+" and show_type='0'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.article_fav_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.article_unfav_btn);
		}
		// An other3 of "qa" hides the comment bar; other3 must be non-null here.
		if(mCurrentItem.other3.equals("qa")){
			findViewById(R.id.comment_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.comment_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * Description:各部分组件点击响应
	 * 
	 * @param view
	 */

	@Override
	public void things(View view) {
		// Dispatches clicks by view id; every action works on mCurrentItem, the article currently
		// shown.
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:
			// Without a network connection only a toast is shown and no share intent is started.
			if (!Utils.isNetworkAvailable(this)) {
				Utils.showToast(R.string.network_error);
				break;
			}
			DBHelper db = DBHelper.getDBHelper();
			// shorturl and picurl are reloaded from readitem only when it has a row for this
			// n_mark; otherwise whatever those fields already hold is sent, with null sent as an
			// empty string.
			if (db.counts("readitem", "n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
				String[] value = { mCurrentItem.n_mark };
				shorturl = (String) db.select("readitem", "shorturl", "n_mark=?", value);
				picurl = (String) db.select("readitem", "share_image", "n_mark=?", value);
			}
			Intent i = new Intent();
			i.setAction(getResources().getString(R.string.activity_share));
			i.putExtra("sname", "");
			i.putExtra("shorturl", shorturl == null ? "" : shorturl);
			i.putExtra("aid", mCurrentItem.nid);
			i.putExtra("title", mCurrentItem.title);
			i.putExtra("picurl", picurl == null ? "" : picurl);
			i.putExtra("comment", mCurrentItem.des);
			i.putExtra("isArticle", true);
			startActivity(i);
			break;
		case R.id.title_fav:
			// Toggles the favourite: an existing row is deleted, and otherwise the article is
			// inserted. If the insert throws, the button keeps its old image.
			if (DBHelper.getDBHelper().counts("listitemfa", "nid="+sqlLiteral(mCurrentItem.nid)+" and show_type='0'") > 0){
				DBHelper.getDBHelper().delete("listitemfa", "nid=? and show_type=?", new String[] { mCurrentItem.nid, "0" });
				MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已取消收藏");
				view.setBackgroundResource(R.drawable.article_unfav_btn);
			} else {
				try {
					// Setting show_type to "0" before the insert lets the favourite test in
					// initFragment and onPageSelected find the new row.
					mCurrentItem.show_type = "0";
					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					MyUtils.showToastWithLayout(this, 0, R.drawable.toast_ok, "已成功收藏");
					view.setBackgroundResource(R.drawable.article_fav_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_comment:
			Intent intent = new Intent();
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int index) {
		// index is a position in items after ad removal, matching the adapter count.
		mCurrentItem = items.get(index);
		getCommentCount();
		if (DBHelper.getDBHelper().counts("listitemfa", "nid="+sqlLiteral(mCurrentItem.nid)+" and show_type='0'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.article_fav_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.article_unfav_btn);
		}
		// The read flag is set only for articles that already have a readitem row.
		if (DBHelper.getDBHelper().counts("readitem", "n_mark=" + sqlLiteral(mCurrentItem.n_mark)) > 0) {
			DNDataSource.updateRead("readitem", mCurrentItem.n_mark, "read", "true");
		}
		if(mCurrentItem.other3.equals("qa")){
			findViewById(R.id.comment_layout).setVisibility(View.GONE);
		}else{
			findViewById(R.id.comment_layout).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onDoubleTap() {
		// Hiding slides the bar up and sets it GONE only when the animation ends. Showing sets it
		// VISIBLE straight away so the slide-in can be seen. The end listener is replaced on every
		// hide.
		View view = (Titles) findViewById(R.id.title);
		if (view.getVisibility() == View.VISIBLE) {
			top_ta_out.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(top_ta_out);
		} else {
			view.startAnimation(top_ta_in);
			view.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onLongPress() {
	}
	@Override
	public void onLeftOption(boolean isOpen) {
	}
	@Override
	public void onRightOption(boolean isOpen) {
	}

	/**
	 * Creates one MyAraticleFragment for each position; FragmentStatePagerAdapter drops and later
	 * recreates the fragments of pages that go offscreen.
	 */
	public class ArticlePagerAdapter extends FragmentStatePagerAdapter {
		private final int mSize;

		public ArticlePagerAdapter(FragmentManager fm, int size) {
			super(fm);
			mSize = size;
		}

		@Override
		public int getCount() {
			return mSize;
		}

		@Override
		public Fragment getItem(int position) {
			return MyAraticleFragment.newInstance_2(position, mViewPager, AnimArticleActivity.this);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			MyAraticleFragment fragment = (MyAraticleFragment) object;
			// The fragment's work is cancelled before it is removed; an exception from the base
			// removal is printed and swallowed.
			fragment.cancelWork();
			try {
				super.destroyItem(container, position, object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds a quoted SQL literal. null becomes the text 'null', and embedded quotes are doubled,
	 * so it's becomes 'it''s'.
	 */
	private static String sqlLiteral(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the count each time the screen returns to the foreground, as well as on every
		// page change.
		getCommentCount();
	}
	public void getCommentCount(){
		// Each call starts its own thread, and mCurrentItem is read when the thread runs. Network
		// or JSON failures leave the label unchanged, and so does a count that arrives after the
		// user has moved to another article.
		new Thread(){
			public void run() {
				// The article is captured once so the request and the staleness check below refer
				// to the same item.
				final Listitem item = mCurrentItem;
				try {
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("id", item.nid));
					String strs = MySSLSocketFactory.getinfo(Urls.main+"/comment_count.php?", param);
					JSONObject json = new JSONObject(strs);
					final String count = json.getString("count");
					Utils.h.post(new Runnable() {
						@Override
						public void run() {
							if (item != mCurrentItem) {
								return;
							}
							TextView countview = (TextView) findViewById(R.id.title_comment_num);
							if (TextUtils.isEmpty(count) || "0".equals(count)) {
								countview.setText("0");
							} else {
								// Counts above 999 show "999+".
								if(Integer.parseInt(count)>999){
									countview.setText("999+");
								}else{
									countview.setText(count);
								}
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
}
