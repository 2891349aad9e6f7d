/*
 * Hosts the home screen: the PathButton bar reports each tab choice to setCheckedId, which calls
 * changePart to swap one of six section fragments into R.id.part_content, reusing one found by tag
 * or creating it. onCreate takes the selected section from saved state or the launching intent,
 * then either shows a "hot recommend" overlay built from a cached JSON record or schedules a
 * pop-up ad. The back key first closes that overlay and otherwise asks before exiting. Session
 * time goes to SetApptime on every pause and on a confirmed exit.
 */
package com.ellavel.yzcz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.app.ShareApplication;
import com.ellavel.apptime.AppTimeStatisticsService;
import com.ellavel.apptime.SetApptime;
import com.ellavel.baseui.BaseHomeActivity;
import com.ellavel.datasource.DNDataSource;
import com.ellavel.datasource.ImageLoadUtils;
import com.ellavel.entity.DataTransport;
import com.ellavel.entity.Listitem;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.PathButton;
import com.utils.PerfHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * 说明： 程序的主界面，主要是用于放置fragment，进行fragment的切换，以及广告，推荐的操作。
 */
public class MainActivity extends BaseHomeActivity implements PathButton.onCheckedId {
	TextView title_logo;
	TextView title_title;
	public static View title_setting;
	Fragment m_list_frag_1;
	Fragment m_list_frag_2;
	Fragment m_list_frag_3;
	Fragment m_list_frag_4;
	Fragment m_list_frag_5;
	Fragment m_list_frag_6;
	View mOldView;
	PathButton pathButton;
	Dialog dialog;
	/**
	 * Always overwritten in onCreate, from saved state or the "current_key" intent extra, before
	 * anything reads it.
	 */
	public int currentpart = R.id.m_part_1;
	private RelativeLayout hot_recomment;
	HashMap<String, Boolean> tabmap = new HashMap<String, Boolean>();
	HashSet<String> tabset = new HashSet<String>();
	/**
	 * Set when the user opens the recommended article; onResume then shows the ad once and clears
	 * it. Being static, it is shared by every instance of this activity.
	 */
	private static boolean is_hot_recommand = false;
	/**
	 * Makes the first setCheckedId call skip the ad. Being static, it stays false for later
	 * instances in the same process.
	 */
	private static boolean isfrist = true;

	/**
	 * Session start; both up_end_time calls measure from it, and it is never reset.
	 */
	public Date start_time;
	public SetApptime time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, because window features cannot be requested once content
		// is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		start_time = new Date();
		time = new SetApptime(start_time, "app", "0", "0");
		getResources().getBoolean(R.bool.hashome);
		// Saved state takes priority over the intent; with neither, the news section is the
		// default.
		if (savedInstanceState != null) {
			currentpart = savedInstanceState.getInt("current_key");
		} else {
			currentpart = getIntent().getIntExtra("current_key", R.id.path_button_news);
		}

		title_logo = (TextView) findViewById(R.id.title_back);
		title_logo.setBackgroundResource(R.drawable.title_app_logo);
		title_logo.setClickable(false);
		title_title = (TextView) findViewById(R.id.title_title);
		title_title.setBackgroundResource(R.drawable.title_logo_news);
		title_setting = findViewById(R.id.title_setting);
		title_setting.setBackgroundResource(R.drawable.helper_qa_btn);
		// Hidden here and again on every changePart; its click goes to things, which opens the
		// helper question screen.
		title_setting.setVisibility(View.GONE);
		title_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				things(v);
			}
		});

		pathButton = new PathButton(this);
		pathButton.creadtCheckedId(this);

		// mOldView is still null here, so changePart cannot return early and always shows the
		// section for currentpart.
		pathButton.initialButton(currentpart);
		changePart(findViewById(currentpart));
		initHotRecommend();
	}

	/**
	 * Posts the pop-up ad on Utils.h with a 2000 ms delay, so it appears only after the screen has
	 * settled or after the overlay has closed.
	 */
	private void showAd() {
		Utils.h.postDelayed(new Runnable() {

			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(MainActivity.this, 4, "");
			}
		}, 2000);

	}

	private void initHotRecommend() {
		if (PerfHelper.getBooleanData("hot_recommend_hasupdate")) {
			// Reads the first cached "hot_recommend" record as a JSON string; a missing key or bad
			// JSON throws and is caught below.
			String str = DNDataSource.list_FromDB("hot_recommend", 0, 1, "hot_recommend");
			final Listitem item = new Listitem();
			try {
				JSONObject json = new JSONObject(str);
				item.nid = json.getString("id");
				item.title = json.getString("title");
				item.des = json.getString("des");
				item.icon = json.getString("icon");
				View v = LayoutInflater.from(this).inflate(R.layout.hot_news_recommend, null);
				// The overlay covers the whole screen, sized from the stored phone width and
				// height.
				v.setLayoutParams(new RelativeLayout.LayoutParams(PerfHelper.getIntData(PerfHelper.P_PHONE_W), PerfHelper.getIntData(PerfHelper.P_PHONE_H)));
				TextView tv = (TextView) v.findViewById(R.id.hotnews_title);
				TextView tv_des = (TextView) v.findViewById(R.id.hotnews_content);
				final ImageView bigimage = (ImageView) v.findViewById(R.id.hotnews_image);
				// Scales the picture to 426/480 of screen width and keeps a 426:283 ratio;
				// multiplying before dividing limits integer truncation. For example, 720 px wide
				// gives w = 720*426/480 = 639 and h = 639*283/426 = 424.
				int w = PerfHelper.getIntData(PerfHelper.P_PHONE_W) * 426 / 480;
				int h = w * 283 / 426;
				bigimage.setLayoutParams(new RelativeLayout.LayoutParams(w, h));
				ImageView hotnews_read = (ImageView) v.findViewById(R.id.hotnews_read_btn);
				ImageView hotnews_close = (ImageView) v.findViewById(R.id.hotnews_close_btn);
				// Created on the main thread here, so handleMessage runs there and may touch the
				// ImageView; msg.obj must be a DataTransport whose bit holds the drawable.
				final Handler imageHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (bigimage != null) {
							DataTransport dt = (DataTransport) msg.obj;
							bigimage.setImageDrawable(dt.bit);
						}
					}
				};
				// The icon download runs off the main thread, and its result comes back through
				// imageHandler.
				new Thread() {
					@Override
					public void run() {
						ImageLoadUtils.downloadFile(item.icon, imageHandler);
					}
				}.start();
				tv.setText(item.title);
				tv_des.setText(item.des);

				// Opens the article screen with the item as a one-element list at position 0. It
				// then hides the overlay and sets is_hot_recommand, so onResume shows the ad when
				// the user returns.
				hotnews_read.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setAction(getResources().getString(R.string.activity_article));
						intent.putExtra("item", item);
						ArrayList<Listitem> list = new ArrayList<Listitem>();
						list.add(item);
						intent.putExtra("items", list);
						intent.putExtra("position", 0);
						startActivity(intent);
						hot_recomment.setVisibility(View.GONE);
						is_hot_recommand = true;
					}
				});
				hotnews_close.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hot_recomment.setVisibility(View.GONE);
						showAd();
					}
				});
				// Assigned before any click can happen, so the listeners above always see a
				// non-null hot_recomment.
				hot_recomment = (RelativeLayout) findViewById(R.id.hot_recomment);
				hot_recomment.addView(v);
				hot_recomment.setVisibility(View.VISIBLE);
				PerfHelper.setInfo("hot_recommend_hasupdate", false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			showAd();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same key as the intent extra, so onCreate reads both sources the same way.
		outState.putInt("current_key", currentpart);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The fragment currently shown in part_content; the next switch removes it.
	 */
	Fragment frag;
	Fragment findresult;

	/**
	 * 
	 * 方法描述: main_part_your最开始的时候的布局加载和值的变化，按键对应的操作 传入参数:View 返回:void
	 */
	public void changePart(View view) {
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		String tag = null;
		// Reselecting the current tab does nothing. Any id outside the switch still updates
		// mOldView and currentpart but commits nothing.
		if (mOldView != null && view.getId() == mOldView.getId()) {
			return;
		}
		mOldView = view;
		// Saved in onSaveInstanceState, so a recreation reselects this section.
		currentpart = view.getId();
		title_setting.setVisibility(View.GONE);
		switch (view.getId()) {
		// 新闻cp
		case R.id.path_button_news:
			title_title.setBackgroundResource(R.drawable.title_logo_news);
			tag = "parg1";
			// After a recreation the fragment manager restores fragments under their tags, so
			// lookup by tag comes before creating a new one.
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_1 = (NewsActivity) findresult;
			}
			if (m_list_frag_1 == null) {
				m_list_frag_1 = NewsActivity.newInstance("news", R.layout.activity_part_news);
			}
			if (frag != null) {
				// The previous fragment is removed, not hidden, so its view is destroyed; the
				// instance kept in m_list_frag_N is reused the next time its tab is chosen.
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_1;
			// A fragment the manager restored after a recreation is already added.
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		// 图库cp
		case R.id.path_button_image:
			title_title.setBackgroundResource(R.drawable.title_logo_image);
			tag = "parg2";
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_2 = (ImageActivity) findresult;
			}
			if (m_list_frag_2 == null) {
				m_list_frag_2 = ImageActivity.newInstance("86", R.layout.activity_part_news);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_2;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		// 互动cp
		case R.id.path_button_helper:
			// Each of the six cases follows the news case: set the title logo, look up by tag
			// "parg1" to "parg6", create only if missing, remove the old one, add if not added,
			// commit.
			tag = "parg3";
			title_title.setBackgroundResource(R.drawable.title_logo_helper);
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_3 = (HelperActivity) findresult;
			}
			if (m_list_frag_3 == null) {
				m_list_frag_3 = HelperActivity.newInstance(89 + "", R.layout.activity_part_news);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_3;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		// 搜索cp
		case R.id.path_button_search:
			tag = "parg4";
			title_title.setBackgroundResource(R.drawable.title_logo_search);
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_4 = (SearchActivity) findresult;
			}
			if (m_list_frag_4 == null) {
				m_list_frag_4 = SearchActivity.newInstance("search", R.layout.activity_part_news);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_4;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		// 收藏
		case R.id.path_button_fav:
			tag = "parg5";
			title_title.setBackgroundResource(R.drawable.title_logo_fav);
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_5 = (FavoriteActivity) findresult;
			}
			if (m_list_frag_5 == null) {
				m_list_frag_5 = FavoriteActivity.newInstance("fav", R.layout.activity_part_news);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_5;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		// 设置
		case R.id.path_button_setting:
			tag = "parg6";
			title_title.setBackgroundResource(R.drawable.title_logo_setting);
			// Only this case sets part_content's background; the other cases leave whatever
			// background it already has.
			findViewById(R.id.part_content).setBackgroundResource(R.color.white);
			findresult = getSupportFragmentManager().findFragmentByTag(tag);
			if (findresult != null) {
				m_list_frag_6 = (SettingActivty) findresult;
			}
			if (m_list_frag_6 == null) {
				m_list_frag_6 = SettingActivty.newInstance("setting", R.layout.activity_part_news);
			}
			if (frag != null) {
				fragmentTransaction.remove(frag);
			}
			frag = m_list_frag_6;
			if (!frag.isAdded()) {
				fragmentTransaction.add(R.id.part_content, frag, tag);
			}
			fragmentTransaction.commit();

			break;
		}

		view.setSelected(false);
	}

	/**
	 * 
	 * 方法描述: 对点击事件的处理的对应 传入参数:View 返回:void
	 */
	@Override
	public void things(View view) {
		switch (view.getId()) {
		// Both image ids carry the image source in their tag. They open a dialog holding the
		// image, and tapping the image closes it.
		case R.id.wb_myimageview_img:
		case R.id.wb_retweeted__myimageview_img: {
			View dialogView = LayoutInflater.from(this).inflate(R.layout.image, null);
			ImageView image = (ImageView) dialogView.findViewById(R.id.imageview);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Dismisses whatever the dialog field holds when tapped, which is the dialog
					// created just below, since each call replaces the field.
					dialog.dismiss();
				}
			});
			dialog = new Dialog(this, R.style.c_dialog);
			dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.show();
			// The dialog is shown first and loadImage fills the ImageView after.
			ShareApplication.mImageWorker.loadImage(view.getTag(), image);
			break;
		}
		case R.id.title_setting: {
			Intent it = new Intent();
			it.setAction(getResources().getString(R.string.activity_helper_question));
			startActivity(it);
			break;
		}
		}
	}

	/**
	 * 
	 * 方法描述: 底下按键点击事件的变化对应 传入参数:id 返回:void
	 */
	@Override
	public void setCheckedId(int checkedId) {
		// Ads are shown on tab switches, but never on the first call and never when switching to
		// favorites or settings.
		if (isfrist) {
			isfrist = false;
		} else {
			if (checkedId != R.id.path_button_fav && checkedId != R.id.path_button_setting) {
				showAd();
			}
		}
		changePart(findViewById(checkedId));
	}

	/**
	 * 
	 * 方法描述: 按键事件的分发，back键交给onKeyDown处理 传入参数:Keyevent 返回:boolean
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key's down event is diverted; its up event and every other key go through
		// the normal dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// onKeyDown decides from the event itself, so the keyCode passed here does not affect
			// the back branch.
			return onKeyDown(event.getAction(), event);
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * 
	 * 方法描述: keyevent 的点击事件 传入参数:keycode, Keyevent 返回:boolean
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 是否触发按键为back键
			// Back closes the overlay first (and schedules the ad); only when no overlay is
			// visible does it offer to exit.
			if (hot_recomment != null && hot_recomment.getVisibility() == View.VISIBLE) {
				hot_recomment.setVisibility(View.GONE);
				showAd();
			} else {
				exitdialog();
			}
			// Returning true consumes back, so the activity is never finished without the dialog.
			return true;
		} else { // 如果不是back键正常响应
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 
	 * 方法描述: 退出对话框。 返回:void
	 */
	private void exitdialog() {
		// The message is the exit_message format string filled with the app name.
		new AlertDialog.Builder(this).setTitle(R.string.exit).setMessage(String.format(getString(R.string.exit_message), getString(R.string.app_name)))
				.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reports the whole session with flag "0", stops the time-statistics
						// service, then finishes. Cancel only closes the dialog.
						time.up_end_time(start_time, new Date(), "0");
						stopService(new Intent(MainActivity.this, AppTimeStatisticsService.class));
						finish();
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause with flag "1"; since start_time is fixed in onCreate, each report
		// spans from creation to this pause.
		time.up_end_time(start_time, new Date(), "1");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after returning from the recommended article, so the ad skipped when it was opened
		// is shown now.
		if (is_hot_recommand) {
			showAd();
			is_hot_recommand = false;
		}
	}
}
