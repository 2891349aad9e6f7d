/*
 * Settings screen built as a fragment. It shows the total size of the files under
 * FileUtils.sdPath, a push-notification switch bound to the p_push_setting preference, and entries
 * that open other screens by Intent action. Clearing the cache first asks for confirmation; a
 * worker thread then empties the image cache, deletes the files, deletes database rows and resets
 * some preferences before the size label is set to 0kb. size is a field that getFilesInfo's
 * recursion adds to, so init zeroes it before each count.
 */
package com.ellavel.yzcz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DBHelper;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.fragment.BaseActivityFragment;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.FileUtils;
import com.utils.PerfHelper;

import java.io.File;

public class SettingActivty extends BaseActivityFragment implements
		View.OnClickListener {
	Intent intent;
	/**
	 * Running byte total that getFilesInfo fills; init reads it once to set the size label.
	 */
	long size = 0;
	TextView text;
	private View st_push_switcher;

	public static SettingActivty newInstance(String parttype,
			int layout_id) {
		SettingActivty newFragment = new SettingActivty();
		// inittype always gets R.layout.setting, the same layout that onCreateView forces.
		newFragment.inittype(parttype, R.layout.setting);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is always this one, also for a fragment the system recreates without
		// newInstance.
		layoutid = R.layout.setting;
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// init looks up views by id, so it runs after the superclass has created the view.
		init();
		return view;
	}

	public void init() {
		// Reset before counting, because getFilesInfo adds to the field. For example, files of 100
		// and 50 bytes give 150, which formatFileSize turns into the label text.
		size = 0;
		getFilesInfo(FileUtils.sdPath);
		text = (TextView) findViewById(R.id.st_clear_size);
		text.setText(FileUtils.formatFileSize(size));
		st_push_switcher = findViewById(R.id.st_push_switcher);
		// The switch image shows the stored preference each time the view is created.
		if (PerfHelper.getBooleanData("p_push_setting")) {
			st_push_switcher
					.setBackgroundResource(R.drawable.bind_tuijian_open);
		} else {
			st_push_switcher
					.setBackgroundResource(R.drawable.bind_tuijian_close);
		}
		findViewById(R.id.setting_text).setOnClickListener(this);
		findViewById(R.id.setting_help).setOnClickListener(this);
		findViewById(R.id.setting_feedback).setOnClickListener(this);
		findViewById(R.id.setting_about).setOnClickListener(this);
		findViewById(R.id.setting_clear).setOnClickListener(this);
		findViewById(R.id.st_push_switcher).setOnClickListener(this);
		findViewById(R.id.setting_push).setOnClickListener(this);
		findViewById(R.id.setting_share).setOnClickListener(this);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		// Each navigation entry builds an Intent with only an action, read from a string resource,
		// so the target is whatever component declares that action.
		case R.id.setting_text:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_text));
			startActivity(intent);
			break;
		case R.id.setting_help:
			intent = new Intent();
			intent.setAction(getResources()
					.getString(R.string.activity_st_help));
			startActivity(intent);
			break;
		case R.id.setting_share:
			intent = new Intent();
			intent.setAction(getResources().getString(R.string.activity_st_share_manager));
			startActivity(intent);
			break;
		case R.id.setting_about:
			intent = new Intent();
			intent.setAction(getResources()
					.getString(R.string.activity_st_about));
			startActivity(intent);
			break;
		case R.id.setting_feedback:
			intent = new Intent();
			intent.setAction(getResources().getString(
					R.string.activity_st_feedback));
			startActivity(intent);
			break;
		// The row and the switch image share one toggle: it flips p_push_setting, changes the
		// drawable to match the new value and shows a toast.
		case R.id.setting_push:
		case R.id.st_push_switcher:
			if (PerfHelper.getBooleanData("p_push_setting")) {
				PerfHelper.setInfo("p_push_setting", false);
				st_push_switcher
						.setBackgroundResource(R.drawable.bind_tuijian_close);
				Utils.showToast("推送通知已关闭");
			} else {
				PerfHelper.setInfo("p_push_setting", true);
				st_push_switcher
						.setBackgroundResource(R.drawable.bind_tuijian_open);
				Utils.showToast("推送通知已开启");
			}
			break;
		case R.id.setting_clear:
			new AlertDialog.Builder(main_view.getContext())
					.setMessage("是否清除缓存？")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							MyUtils.showProcessDialogWithLayout(
									main_view.getContext(),
									R.layout.toast_progress,
									"正在清除缓存...");
							// The clearing work runs off the main thread; the label update below
							// is posted to Utils.h instead of being set directly from this thread.
							new Thread() {
								@Override
								public void run() {
									ShareApplication.mImageWorker.mImageCache
											.clearCaches();
									// Deletes only files; deleteFilesInfo leaves the directory
									// tree in place.
									deleteFilesInfo(FileUtils.sdPath);
									DBHelper db = DBHelper.getDBHelper();
									String[] deleteSqls = main_view
											.getContext()
											.getResources()
											.getStringArray(R.array.app_sql_delete);
									// Every statement in the app_sql_delete resource array is
									// passed to deleteall.
									db.deleteall(deleteSqls);
									PerfHelper.setInfo("chexing_lastupdate_time", "00");
									PerfHelper.setInfo("hot_recommend_id", "");
									PerfHelper.setInfo("hot_recommend_hasupdate", false);
									MyUtils.showToastWithLayout(
											main_view.getContext(),
											R.layout.toast_layout,
											R.drawable.toast_ok,
											"缓存清理完毕");
									Utils.h.post(new Runnable() {
										@Override
										public void run() {
											text.setText("0kb");
										}
									});
								}
							}.start();
						}
					})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
								}
							}).show();
			break;
		default:
			break;
		}
	};

	/**
	 * Walks folderPath depth-first, deleting files and recursing into subdirectories, which are
	 * kept. listFiles returns null for a missing path or a non-directory, which ends that branch.
	 * The result of delete is not checked.
	 */
	public void deleteFilesInfo(String folderPath) {
		File file = new File(folderPath);
		if (file.listFiles() == null)
			return;
		for (File f : file.listFiles()) {
			if (f.isDirectory()) {
				deleteFilesInfo(f.getAbsolutePath());
			} else {
				f.delete();
			}
		}
	}

	/**
	 * Same walk as deleteFilesInfo, but it adds each file's length to size; a path whose listFiles
	 * is null adds nothing.
	 */
	private void getFilesInfo(String folderPath) {
		File file = new File(folderPath);
		if (file.listFiles() == null)
			return;
		for (File f : file.listFiles()) {
			if (f.isDirectory()) {
				getFilesInfo(f.getAbsolutePath());
			} else {
				size += f.length();
			}
		}
	}

}
