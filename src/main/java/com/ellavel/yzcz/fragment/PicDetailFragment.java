/*
 * Shows one zoomable image from a URL inside the activity's image pager. newInstance puts the URL
 * in the arguments and hands the pager and the activity to the constructor. onCreate reads the
 * URL, and onCreateView wires the GestureImageView to the pager and to the activity as its
 * page-change callback. onActivityCreated then starts loading through the activity's shared static
 * ImageWorker, and cancelWork stops a pending load and releases the view.
 */
package com.ellavel.yzcz.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellavel.baseview.ImageDetailViewPager;
import com.ellavel.loadimage.ImageWorker;
import com.ellavel.loadimage.Utils;
import com.ellavel.yzcz.R;
import com.ellavel.yzcz.ui.PicInfoActivity;
import com.ellavel.zoom.GestureImageView;

public class PicDetailFragment extends Fragment {
	private String mImageUrl;
	private GestureImageView mImageView;
	private static final String IMAGE_DATA_EXTRA = "resId";
	private ImageWorker mImageWorker;
	private ImageDetailViewPager mPager;
	private PicInfoActivity mActivity;

	
	/**
	 * The pager and the activity passed to the constructor are not saved. After recreation the
	 * no-argument constructor runs and they stay null, which onCreateView handles.
	 */
	public static PicDetailFragment newInstance(String imageUrl,ImageDetailViewPager mPager,PicInfoActivity mActivity) {
		final PicDetailFragment f = new PicDetailFragment(mPager,mActivity);
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		f.setArguments(args);
		return f;
	}

	public PicDetailFragment() {
	}

	public PicDetailFragment(ImageDetailViewPager mPager,PicInfoActivity mActivity) {
		this.mPager=mPager;
		this.mActivity=mActivity;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the URL is the empty string.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : "";
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// A fragment the system recreates without newInstance is shown in the activity's pager.
		if (mPager == null) {
			// Relies on the container being an ImageDetailViewPager and the host being a
			// PicInfoActivity; otherwise these casts throw ClassCastException.
			mPager = (ImageDetailViewPager) container;
			mActivity = (PicInfoActivity) getActivity();
		}
		final View v = inflater.inflate(R.layout.draw_detail_fragment, container, false);
		mImageView = (GestureImageView) v.findViewById(R.id.imageView);
		mImageView.setViewPager(mPager);
		mImageView.setOnPageChangeCallback(mActivity);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The image loads only when the host is a PicInfoActivity, using its static worker.
		if (PicInfoActivity.class.isInstance(getActivity())) {
			mImageWorker = PicInfoActivity.mImageWorker;
			mImageWorker.loadImage(mImageUrl, mImageView);
		}
		// A click listener is attached only if the activity implements View.OnClickListener and
		// Utils.hasActionBar() is true.
		if (View.OnClickListener.class.isInstance(getActivity())
				&& Utils.hasActionBar()) {
			mImageView.setOnClickListener((View.OnClickListener) getActivity());
		}
	}
	/**
	 * Leaves mImageView null, so the image cannot be shown again until the view is recreated.
	 */
	public void cancelWork(){
		ImageWorker.cancelWork(mImageView);
		mImageView.setImageDrawable(null);
		mImageView=null;
	}
}
