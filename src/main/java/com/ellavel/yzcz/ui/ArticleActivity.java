/*
 * Shows one article out of a list passed in the launching Intent, hosted in an AraticleFragment,
 * and handles the title-bar actions: back, share, favorite and comments. initFragment must run
 * first because it sets the list, the position and mCurrentItem, which every other method reads.
 * It also strips the ad entry from the list and publishes the list through ShareApplication.items.
 * onResume fetches the comment count on a background thread into total, which is shown in the
 * title bar and passed on to the comment list.
 */
package com.ellavel.yzcz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.basefragment.AraticleFragment;
import com.ellavel.baseui.BaseArticleActivity;
import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.dao.DBHelper;
import com.ellavel.dao.MySSLSocketFactory;
import com.ellavel.dao.Urls;
import com.ellavel.datasource.WeiboShareDao;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.Titles;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ArticleActivity extends BaseArticleActivity implements ImageDetailViewPager.OnViewListener {
	AraticleFragment mCurrentFrag = null;
	Listitem mCurrentItem;
	int position = 0;
	List<Listitem> items;
	View fav_btn;
	/**
	 * Each slide uses fractions of the view's own height: the top pair moves between -1 (just
	 * above) and 0, and the bottom pair between 1 (just below) and 0. Durations are set to 400 ms
	 * in initFragment.
	 */
	TranslateAnimation top_ta_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
	TranslateAnimation top_ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
	TranslateAnimation botton_ta_in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
	TranslateAnimation botton_ta_out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article);
		initFragment();
		// The ads are shown 4000 ms after creation, through the shared Utils.h handler, so the
		// article can appear first.
		Utils.h.postDelayed(new Runnable() {
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(ArticleActivity.this, 6, "");
				new ClientShowAd().showAdFIXED_Out(ArticleActivity.this, 5, "");
			}
		}, 4000);
	}

	/**
	 * Holds the fragment currently placed in the container, so initFragment can remove it before
	 * adding the next one.
	 */
	Fragment frag = null;

	public void initFragment() {
		top_ta_in.setDuration(400);
		top_ta_out.setDuration(400);
		botton_ta_in.setDuration(400);
		botton_ta_out.setDuration(400);
		position = getIntent().getIntExtra("position", 0);
		items = (List<Listitem>) getIntent().getSerializableExtra("items");
		ShareApplication.items = items;
		// mCurrentItem is read before the ad entry is removed, so it is the entry the user picked.
		// The adjusted position below still points to that same entry in the shorter list.
		mCurrentItem = items.get(position);

		// Drop the ad entry from the list and shift the position accordingly
		Listitem aditem = new Listitem();
		aditem.isad = "true";
		// At most one entry equal to aditem is removed. position drops by one when the removed
		// entry stood before it, e.g. 3 becomes 2.
		int adindex = items.indexOf(aditem);
		if (items.remove(aditem) && adindex < position) {
			position--;
		}
		// Looking the fragment up by tag reuses the one the manager restored after a recreation,
		// instead of stacking a second copy.
		Fragment findresult = getSupportFragmentManager().findFragmentByTag("article_activity");
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		if (findresult != null) {
			mCurrentFrag = (AraticleFragment) findresult;
		}
		if (mCurrentFrag == null) {
			mCurrentFrag = AraticleFragment.newInstance(position, null, this);
			mCurrentFrag.setMlistener(this);
		}
		if (frag != null) {
			fragmentTransaction.remove(frag);
		}
		frag = mCurrentFrag;
		// A fragment the manager restored after a recreation is already added.
		if (!frag.isAdded()) {
			fragmentTransaction.add(R.id.part_content, frag, "article_activity");
		}

		fragmentTransaction.commit();
		fav_btn = findViewById(R.id.title_fav);
		// The favorite icon reflects whether listitemfa holds a row with this n_mark. Single
		// quotes are doubled so the value stays inside the SQL literal; for example, a'b becomes
		// a''b.
		if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + String.valueOf(mCurrentItem.n_mark).replace("'", "''") + "'") > 0) {
			fav_btn.setBackgroundResource(R.drawable.faved_btn);
		} else {
			fav_btn.setBackgroundResource(R.drawable.fav_btn);
		}
	}

	@Override
	public void things(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_share:// 分享
			if (!Utils.isNetworkAvailable(ArticleActivity.this)) {
				Utils.showToast(R.string.network_error);
				return;
			}
			DBHelper db = DBHelper.getDBHelper();
			// An article that was read before has a cached short URL and share image in readitem.
			// Otherwise shorturl and picurl keep their current values.
			long c = db.counts("readitem", "n_mark='" + String.valueOf(mCurrentItem.n_mark).replace("'", "''") + "'");
			if (c > 0) {
				String[] value = { mCurrentItem.n_mark };
				shorturl = db.select("readitem", "shorturl", "n_mark=?", value); // 查询是否已经生成短网址
				picurl = db.select("readitem", "share_image", "n_mark=?", value);
			}
			new AlertDialog.Builder(this).setTitle("分享方式")
					.setItems(getResources().getStringArray(R.array.article_list_name), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The row index picks the matching code from a second string array, so
							// both arrays must list their entries in the same order.
							String sname = getResources().getStringArray(R.array.article_wb_list_name_sa)[which];
							if (sname.equals("wx")) {
								if (!api.isWXAppInstalled()) {
									Utils.showToast("尚未安装“微信”，无法使用此功能。");
								} else {
									// With no short URL yet, one is requested and the result goes
									// to wxHandler. Otherwise the article is sent to WeChat right
									// away.
									if ("".equals(shorturl)) {
										try {
											WeiboShareDao.weibo_get_shortid(mCurrentItem.nid, wxHandler);
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										sendToWeixin();
									}
								}
							} else if ("yj".equals(sname)) {
								shareEmail(shorturl, picurl, mCurrentItem.title);
							} else {
								// Any other target opens the share activity named by the action
								// string. Null URLs are passed as empty strings.
								Intent i = new Intent();
								i.setAction(getResources().getString(R.string.activity_share));
								i.putExtra("sname", sname);
								i.putExtra("shorturl", shorturl == null ? "" : shorturl);
								i.putExtra("aid", mCurrentItem.nid);
								i.putExtra("title", mCurrentItem.title);
								i.putExtra("picurl", picurl == null ? "" : picurl);
								i.putExtra("comment", mCurrentItem.des);
								startActivity(i);
							}
						}
					}).setNegativeButton("取消", null).show();
			break;
		case R.id.title_fav:// 收藏
			// Tapping toggles the favorite: an existing row is deleted, otherwise the item is
			// inserted. If the insert throws, the icon stays unchanged.
			if (DBHelper.getDBHelper().counts("listitemfa", "n_mark='" + String.valueOf(mCurrentItem.n_mark).replace("'", "''") + "'") > 0) {
				DBHelper.getDBHelper().delete("listitemfa", "n_mark=?", new String[] { mCurrentItem.n_mark });
				Utils.showToast("已取消收藏");
				v.setBackgroundResource(R.drawable.fav_btn);
			} else {
				try {
					mCurrentItem.show_type = "0";
					DBHelper.getDBHelper().insertObject(mCurrentItem, "listitemfa");
					Utils.showToast("收藏成功");
					v.setBackgroundResource(R.drawable.faved_btn);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.title_comment:// 评论
			Intent intent = new Intent();
			// total is the count from the last onResume fetch, and it stays "0" until that fetch
			// succeeds.
			intent.putExtra("count", total);
			intent.putExtra("id", mCurrentItem.nid);
			intent.setAction(getResources().getString(R.string.activity_article_comment_list));
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDoubleTap() {
		// Hiding waits for the slide-out to end before setting GONE, so the bar stays drawn while
		// it animates. Showing sets VISIBLE at once so the slide-in is seen.
		final Titles view = (Titles) findViewById(R.id.title);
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

	/**
	 * Empty callbacks the listener interface requires; these gestures have no effect here.
	 */
	@Override
	public void onSingleTapConfirmed() {
	}

	@Override
	public void onLongPress() {
	}

	@Override
	public void onRightOption(boolean move_right) {
	}

	@Override
	public void onLeftOption(boolean move_left) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The network call runs off the main thread, and only the view update is posted back
		// through Utils.h.
		new Thread() {
			public void run() {
				try {
					total = getCommentCount();
					Utils.h.post(new Runnable() {

						@Override
						public void run() {
							TextView countview = (TextView) findViewById(R.id.title_comment_num);
							// An empty value or "0" shows "0". Counts above 999 are capped; for
							// example, "1500" shows "999+".
							if (TextUtils.isEmpty(total) || "0".equals(total)) {
								countview.setText("0");
							} else if (Integer.parseInt(total) > 999) {
								countview.setText("999+");
							} else {
								countview.setText(total);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Written by the background thread in onResume and read by the posted view update and the
	 * comment-list Intent.
	 */
	String total = "0";

	/**
	 * Posts action=commentcount and the article id to Urls.app_api and returns the JSON "count"
	 * field. It throws if the reply is not JSON or has no such field.
	 */
	public String getCommentCount() throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "commentcount"));
		param.add(new BasicNameValuePair("id", mCurrentItem.nid));
		String strs = MySSLSocketFactory.getinfo(Urls.app_api, param);
		return new JSONObject(strs).getString("count");
	}
}
