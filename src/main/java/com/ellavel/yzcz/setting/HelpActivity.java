/*
 * Shows the help screens as a swipeable HomeGallery of four drawables. GalleryAdapter serves the
 * data array by position: it inflates an item layout and sets the drawable as the image's
 * background. The back key and the title back view both close the screen.
 */
package com.ellavel.yzcz.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ellavel.baseui.BaseActivity;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.view.HomeGallery;

public class HelpActivity extends BaseActivity {
	View head;
	HomeGallery myHomeGallery = null;
	/**
	 * This order is the order shown in the gallery, and the array's length is the adapter's count.
	 */
	int[] data = { R.drawable.help1, R.drawable.help2, R.drawable.help3,
			R.drawable.help4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_st_help);
		head = findViewById(R.id.title);
		
		myHomeGallery = (HomeGallery) findViewById(R.id.MyHomeGallery);
		myHomeGallery.setAdapter(new GalleryAdapter(HelpActivity.this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void things(View view) {
		switch (view.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	public class GalleryAdapter extends BaseAdapter {
		private Activity ac;

		public GalleryAdapter(Activity ac) {
			this.ac = ac;
		}

		public int getCount() {
			return data.length;
		}

		public Object getItem(int position) {
			// Returns the drawable resource id, boxed as an Integer.
			return data[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View v, ViewGroup parent) {
			int d = data[position];
			// Views are reused. Full-size (MATCH_PARENT) layout params are set only when
			// a view is first inflated. The image is set on every call.
			if (v == null) {
				v = LayoutInflater.from(ac).inflate(R.layout.st_help_item,
						null);

				v.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT,
						Gallery.LayoutParams.MATCH_PARENT));
			}
			ImageView imageView = (ImageView) v
					.findViewById(R.id.help_item_image);
			// The drawable is set as the background rather than the image source, so it is drawn
			// to the view's bounds.
			imageView.setBackgroundResource(d);
			return v;
		}
	}
}
