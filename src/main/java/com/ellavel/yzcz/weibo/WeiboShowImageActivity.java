/*
 * Full-screen viewer for one picture given by the "path" extra, with saving to storage. onCreate
 * normalises the path and calls getImg, which shows a cached copy from the SD image folder if one
 * exists. Otherwise getImg starts a background download whose result arrives on downloadHandler.
 * Either way the decoded Bitmap is stored in bit, which things saves through writeToFile on a
 * worker thread, and that thread's toasts are posted back through downloadHandler. Screens opened
 * with isArticle load with an empty type and close on an image tap; the others pass the "bmiddle_"
 * type.
 */
package com.ellavel.yzcz.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.ellavel.dao.Urls;
import com.ellavel.datasource.ImageLoadUtils;
import com.ellavel.entity.DataTransport;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.MyUtils;
import com.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class WeiboShowImageActivity extends Activity {
	ImageView imageView;
	String imgPath;

	ScrollView mScrollView;
	View ProgressBar = null;
	Bitmap bit;
	private boolean isDownloading = false;
	private boolean isFromArticle = false;
	// 下载完成
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (imageView != null && msg.obj != null) {
				DataTransport dt = (DataTransport) msg.obj;
				if (dt.bit != null) {
					bit = ((BitmapDrawable) dt.bit).getBitmap();
					if (bit == null) {
						MyUtils.showToastWithLayout(WeiboShowImageActivity.this, 0, R.drawable.toast_fail, "下载失败");
						return;
					}
				}
				if (isDownloading) {
					writeToFile(bit, dt.url);
				}
				imageView.setVisibility(View.VISIBLE);
				ProgressBar.setVisibility(View.GONE);
				setImage(bit);
				imageView.invalidate();
			} else {
				MyUtils.showToastWithLayout(WeiboShowImageActivity.this, 0, R.drawable.toast_fail, "下载失败");
			}
			isDownloading = false;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showimageview);
		ProgressBar = this.findViewById(R.id.ProgressBar);
		// The empty listener lets the spinner take taps while the picture loads.
		ProgressBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		Intent intent = getIntent();
		if (null != intent) {
			imgPath = intent.getStringExtra("path");
			// The "path" extra must be present. Relative paths get Urls.main in front; local
			// files (file://) keep their path.
			if (!imgPath.startsWith("http") && !imgPath.startsWith("file://"))
				imgPath = Urls.main + imgPath;
			isFromArticle = intent.getBooleanExtra("isArticle", false);
		}
		//加载图片部分
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		imageView = (ImageView) this.findViewById(R.id.show_img);
		
		if (isFromArticle) {
			if (!imgPath.startsWith("http")&&!imgPath.startsWith("file://"))
				imgPath = Urls.main + imgPath;
			imageView.setVisibility(View.VISIBLE);
			this.findViewById(R.id.title_back).setVisibility(View.GONE);
			// In article mode the title back button is hidden, and tapping the picture closes the
			// screen instead.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			getImg(imgPath, "");
		} else {
			getImg(imgPath, "bmiddle_");
		}
		
	}

	public void back(View view) {
		finish();
	}

	// 改写物理按键——返回的逻辑
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void things(View view) {
		if (view.getId() == R.id.title_down_btn) {
			// bit is still null until a cached or downloaded image has been decoded, so the button
			// only shows a toast.
			if (bit == null) {
				MyUtils.showToastWithLayout(this, R.layout.toast_downloading, 0, "正在下载...");
			} else {
				MyUtils.showProcessDialogWithLayout(this, R.layout.toast_downloading, "正在保存图片...");
				writeToFile(bit, imgPath);
			}
		} else if (view.getId() == R.id.title_back) {
			finish();
		}
	}
	/**
	 * Compresses bt as PNG to the file FileUtils.saveSdFile returns for the name derived from
	 * icon; PNG is lossless, so the 100 quality has no effect. saved stays false if bt is null, if
	 * an exception is thrown, or if compress returns false.
	 */
	public void writeToFile(final Bitmap bt, final String icon) {
		new Thread() {
			@Override
			public void run() {
				boolean saved = false;
				if (bt != null) {
					File file;
					FileOutputStream os = null;
					try {
						file = FileUtils.saveSdFile(FileUtils.converPathToName(icon));
						os = new FileOutputStream(file);
						saved = bt.compress(Bitmap.CompressFormat.PNG, 100, os);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							// Closing in finally releases the stream even when compress throws.
							if (os != null)
								os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// Closes the progress dialog that things opened before the result toast.
				Utils.dismissProcessDialog();
				final boolean ok = saved;
				// Toasts have to be shown on the main thread, so the outcome is posted through
				// downloadHandler.
				downloadHandler.post(new Runnable() {
					public void run() {
						if (ok) {
							MyUtils.showToastWithLayout(WeiboShowImageActivity.this, 0, R.drawable.toast_ok, "已保存到/download/image/下");
						} else {
							MyUtils.showToastWithLayout(WeiboShowImageActivity.this, 0, R.drawable.toast_fail, "保存失败");
						}
					}
				});
				super.run();
			}
		}.start();
	}
	
	/**
	 * A null or empty url returns with nothing loaded and the spinner still showing. The cache
	 * name is type plus FileUtils.converPathToName(url), so the "bmiddle_" and plain versions of
	 * one url are stored as separate files. The network download runs on its own thread, and the
	 * url is kept as the image view's tag.
	 */
	private void getImg(final String url, final String type) {
		if ("".equals(url) || url == null) {
			return;
		}
		String imagename = type + FileUtils.converPathToName(url);
		if (FileUtils.isFileExist("image/" + imagename)) {
			try {
				bit = ((BitmapDrawable) FileUtils.getImageSd(imagename)).getBitmap();
				ProgressBar.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				setImage(bit);
				imageView.invalidate();
			} catch (Exception e) {
				e.printStackTrace();
				MyUtils.showToastWithLayout(this, 0, R.drawable.toast_fail, "下载失败");
			}
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					ImageLoadUtils.downloadFile(url, type, downloadHandler);

				}
			}).start();
			imageView.setTag(url);
		}
	}
	
	public void setImage(Bitmap bit) {
		imageView.setImageBitmap(bit);
	}
	
	private static final String TAG = "Touch";
	DisplayMetrics dm;

	float width;
	float height;
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	int mode = NONE;
	// Remember some things for zooming
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist = 1f;
	PointF prev = new PointF();
	float dist = 1f;
	public static boolean is = true;

}
