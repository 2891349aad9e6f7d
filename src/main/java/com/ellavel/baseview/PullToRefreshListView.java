/*
 * A ListView that puts an inflated header above its first row and hides it with a negative top
 * padding equal to the header's measured height. Touch events drive a four-state machine (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING). Moves made while row 0 is at the top turn the
 * finger's travel, divided by RATIO, into header padding and state changes. Lifting the finger in
 * RELEASE_TO_REFRESH starts refreshing and calls the listener. changeHeaderViewByState is the one
 * place that maps the state to the arrow, spinner, text and padding. Callers must call
 * onRefreshComplete to leave REFRESHING, and the last refresh time is kept in preferences under a
 * key built from the list's tag.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新的 ListView。头部（layout.head）在构造时加入并藏在列表上方；在列表顶部下拉超过头部
 * 高度后松手就进入刷新状态并回调 OnRefreshListener.onRefresh()，刷新完调用 onRefreshComplete。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * These are the state values. state starts at DONE, and only onTouchEvent and
	 * onRefreshComplete change it.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private RotateAnimation animation, reverseAnimation;
	/**
	 * Measured once in the constructor. Its negative, used as top padding, hides the header
	 * exactly, and it is also the pull distance that switches the state to release-to-refresh.
	 */
	private int headContentHeight;
	private int state = DONE;
	/**
	 * True once a start point has been recorded for the current gesture; ACTION_UP clears it.
	 */
	private boolean isRecored;
	/** 从"松开刷新"退回"下拉刷新"，箭头转回来 */
	private boolean isBack;
	/**
	 * The Y of the touch where recording began; the pulled distance is measured from here.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		// The header is not attached yet, so it is measured by hand to learn its height before it
		// is hidden.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		// The header is added as a non-selectable row with no data, so it is row 0, and
		// getFirstVisiblePosition() == 0 means the header row is at the top.
		addHeaderView(headView, null, false);

		// The arrow turns to -180 degrees in 250 ms and stays there because of fillAfter. The
		// reverse animation brings it back in 200 ms.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		// Starts in DONE, which hides the header and shows the saved update time.
		changeHeaderViewByState();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/** 刷新结束：收起头部，记下 type 这个类别的更新时间 */
	public void onRefreshComplete(String type) {
		// The time is saved under p_refresh_time_ plus type, but showLastUpdated reads the key
		// built from the list's tag, so type must equal the tag for the time to show.
		PerfHelper.setInfo("p_refresh_time_" + type, new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		// This is the only way out of REFRESHING; until then, moves don't change the header.
		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recording can also begin on the first ACTION_MOVE once the list reaches the top, so
			// a gesture that starts mid-list can still pull the header.
			if (getFirstVisiblePosition() == 0 && !isRecored) {
				isRecored = true;
				startY = (int) event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing in PULL_TO_REFRESH, before the pull is far enough, just hides the header.
			// Releasing in RELEASE_TO_REFRESH starts the refresh.
			if (state != REFRESHING) {
				if (state == PULL_TO_REFRESH) {
					state = DONE;
					changeHeaderViewByState();
				} else if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					changeHeaderViewByState();
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
			}
			isRecored = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) event.getY();
			if (!isRecored && getFirstVisiblePosition() == 0) {
				isRecored = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecored) {
				// Finger travel is divided by RATIO. For example, with a 60 px header and a finger
				// moved 130 px down, pulled is 65; that is at least 60, so PULL_TO_REFRESH becomes
				// RELEASE_TO_REFRESH.
				int pulled = (tempY - startY) / RATIO;
				if (state == RELEASE_TO_REFRESH) {
					// Keeps the list pinned at its first row while the header is pulled, so the
					// drag grows the header instead of scrolling the list.
					setSelection(0);
					if (pulled < headContentHeight && pulled > 0) {
						state = PULL_TO_REFRESH;
						// Marks the backward step so changeHeaderViewByState plays the reverse
						// arrow animation once.
						isBack = true;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == PULL_TO_REFRESH) {
					setSelection(0);
					if (pulled >= headContentHeight) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (pulled <= 0) {
						state = DONE;
						changeHeaderViewByState();
					}
				} else if (state == DONE && pulled > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// Padding runs from -headContentHeight at pulled 0 up to 0 when the header is
					// fully shown, and goes past 0 beyond that. For example, pulled 90 with a
					// height of 60 gives padding 30.
					headView.setPadding(0, pulled - headContentHeight, 0, 0);
				}
			}
			break;
		}
		// The event is always passed on, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// The arrow is cleared first so a running reverse animation doesn't fight the flip.
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.pull_to_refresh_release_label);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// The reverse animation plays only when coming back from RELEASE_TO_REFRESH; entering
			// from DONE leaves the arrow unturned.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			showLastUpdated();
			break;
		case REFRESHING:
			// Zero padding shows the whole header during refresh, however far it was pulled.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		case DONE:
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Clearing the animation drops the fillAfter rotation, so the arrow starts upright on
			// the next pull.
			arrowImageView.setImageResource(R.drawable.ic_pulltorefresh_arrow);
			tipsTextview.setText(R.string.pull_to_refresh_pull_label);
			showLastUpdated();
			break;
		}
	}

	/** 显示本列表类别（setTag 的值）上次刷新的时间 */
	private void showLastUpdated() {
		String time = PerfHelper.getStringData("p_refresh_time_" + getTag());
		// A stored empty value hides the time line.
		if ("".equals(time)) {
			lastUpdatedTextView.setVisibility(View.GONE);
		} else {
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setText(getResources().getString(R.string.pull_to_refresh_update) + time);
		}
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Width is measured against a zero-size parent spec. Height is exact when the layout gives
		// a positive height; otherwise it is unconstrained, so the header reports its content
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec = p.height > 0 ? MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(childWidthSpec, childHeightSpec);
	}
}
