/*
 * Shows a centred custom toast and a custom-layout progress dialog, both through runnables posted
 * to Utils.h. The progress dialog is held in the shared static Utils.mypDialog: showing a toast
 * first dismisses it, creating a dialog replaces it, and dismissing delegates to Utils. The posted
 * runnables read Utils.mypDialog only when they run, so they act on whichever dialog is stored at
 * that moment.
 */
package com.ellavel.yzcz.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;

public class MyUtils {
	
	/**
	 * 吐司方法
	 * 
	 * @param ac
	 *            activity
	 * @param layoutid
	 *            要显示的布局文件
	 * @param imageid
	 *            图片id
	 * @param toast_text
	 *            信息
	 */
	public static void showToastWithLayout(final Context ac, final int layoutid,
			final int imageid, final String toast_text) {
		Utils.h.post(new Runnable() {
			@Override
			public void run() {
				// A toast closes any open progress dialog before it appears.
				if (Utils.mypDialog != null) {
					Utils.mypDialog.dismiss();
				}
				try {
					// Casting ac fails for a context that is not an Activity; the catch below
					// swallows that, and no toast appears.
					LayoutInflater inflater = ((Activity) ac)
							.getLayoutInflater();
					int lid = R.layout.toast_layout;
					// Zero or negative layout ids fall back to R.layout.toast_layout. The chosen
					// layout must hold a toast_image view, and a toast_text view when text is
					// given.
					if (layoutid > 0) {
						lid = layoutid;
					}
					View layout = inflater.inflate(lid, null);
					ImageView image = (ImageView) layout
							.findViewById(R.id.toast_image);
					if (imageid > 0) {
						image.setImageResource(imageid);
					}
					if (toast_text != null && toast_text.length() > 0) {
						TextView title = (TextView) layout
								.findViewById(R.id.toast_text);
						title.setText(toast_text);
					}
					Toast toast = new Toast(ac);
					toast.setDuration(Toast.LENGTH_SHORT);// 设置显示时间
					toast.setGravity(Gravity.CENTER, 0, 0);// 设置位置
					toast.setView(layout);// 设置布局
					toast.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 创建进度窗
	 * 
	 * @param ac
	 *            activity
	 * @param layout_id
	 *            布局资源id
	 * @param text
	 *            提示文字
	 */
	public static ProgressDialog showProcessDialogWithLayout(final Context ac,
			final int layout_id, final String text) {
		Utils.mypDialog = new ProgressDialog(ac);
		// Inflated here, outside any try, so a context that is not an Activity throws to the
		// caller.
		final View layout = ((Activity) ac).getLayoutInflater().inflate(
				layout_id, null);
		if (text != null && text.length() > 0) {
			TextView tv = (TextView) layout.findViewById(R.id.toast_text);
			tv.setText(text);
		}
		Utils.mypDialog.setCancelable(false);
		Utils.mypDialog.setIndeterminate(false);
		Utils.mypDialog.setCancelable(false);
		// Any key event posts a dismiss, and returning false leaves the event unconsumed.
		Utils.mypDialog.setOnKeyListener(new ProgressDialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				Utils.h.post(new Runnable() {
					@Override
					public void run() {
						Utils.mypDialog.dismiss();
					}
				});
				return false;
			}
		});
		try {
			Utils.h.post(new Runnable() {
				@Override
				public void run() {
					Utils.mypDialog.show();
					// Set after show so that the inflated layout replaces the view the dialog
					// builds when it is first shown.
					Utils.mypDialog.setContentView(layout);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returned before the posted show has run.
		return Utils.mypDialog;
	}
	
	public static void dismissProcessDialog(){
		Utils.dismissProcessDialog();
	}
}
