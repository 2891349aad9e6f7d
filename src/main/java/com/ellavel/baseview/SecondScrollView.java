/*
 * A vertical layout with a horizontally scrolling strip of tabs above a content container. Each
 * part from getParts gets a tab, an indicator in a second row, and a fragment shown below. The
 * constructor inflates the layout and calls onFinishInflate itself; that wires the left and right
 * arrows, builds tabs and indicators from parts, and selects tab 0. Clicking a tab runs
 * startSlipAnimation, which moves the visible indicator, restyles, optionally centres the tab and
 * then swaps the fragment through changeFragment. Tabs and indicators are linked by position
 * through their tags.
 */
package com.ellavel.baseview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ellavel.entity.part;
import com.ellavel.yzcz.R;

import java.util.List;

/**
 * 二级栏目：上面一条可横向滚动的栏目条（每个栏目下有一个移动的指示条），下面放当前栏目的 fragment。
 * 在代码里 new 出来，构造时加载布局并调用 onFinishInflate()：子类在那里先设好动画、滚动开关，
 * 再 super.onFinishInflate() 建栏目条并选中第 0 个栏目。
 * 栏目的 tag 是 part_sa + "#" + 位置，指示条的 tag 是位置。
 */
public abstract class SecondScrollView extends LinearLayout implements View.OnClickListener {
	/** 栏目条 */
	public LinearLayout second_items;
	/** 指示条 */
	public LinearLayout second_move_items;
	/** 栏目条和指示条的容器（父控件是 HorizontalScrollView） */
	public View seccond_allitem;
	/** 左右滚动箭头 */
	public View second_left, second_right;
	/** 当前栏目和它的指示条 */
	public View old_item, old_move_item;
	/** getParts() 的结果 */
	public List<part> parts;

	/**
	 * The HorizontalScrollView around seccond_allitem; the arrow buttons and the centring step
	 * scroll it.
	 */
	private HorizontalScrollView mScrollView;
	private View mContent;
	/**
	 * The fragment now shown in mContent. The transaction removes it when another tab's fragment
	 * takes its place.
	 */
	private Fragment mCurrentFragment;
	private boolean hasAnimation;
	private boolean canScroll;

	public SecondScrollView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.second_content, this, true);
		second_items = (LinearLayout) findViewById(R.id.second_items);
		second_move_items = (LinearLayout) findViewById(R.id.move_items);
		seccond_allitem = findViewById(R.id.seccond_allitem);
		second_left = findViewById(R.id.second_left);
		second_right = findViewById(R.id.second_rigth);
		mContent = findViewById(R.id.second_content);
		// The cast needs the strip container's direct parent in second_content to be a
		// HorizontalScrollView.
		mScrollView = (HorizontalScrollView) seccond_allitem.getParent();
		// This runs inside this constructor, so a subclass override executes before the subclass's
		// own field initializers and constructor body. Any field it needs must not depend on them.
		onFinishInflate();
	}

	/** 栏目 index 的按钮 */
	public abstract View getItem(int index, part info);

	/** 栏目 index 的指示条 */
	public abstract View getItem_move(int index, part info);

	/** 指示条的布局参数，width/height 是对应栏目按钮测得的大小 */
	public abstract LinearLayout.LayoutParams getInit_Secondlayoutparam(int width, int height);

	/** 栏目列表 */
	public abstract List<part> getParts();

	/** 切换到 current 之前调整样式 */
	public abstract void changeStyle(View current);

	/** 栏目 index 的 fragment，fragmentinfo 是它的 part_sa */
	public abstract Fragment initFragment(int index, String fragmentinfo);

	public void setsecond_HasAnimation(boolean hasAnimation) {
		this.hasAnimation = hasAnimation;
	}

	public void setsecond_Canscroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The arrows show only if canScroll was set before this point.
		second_left.setVisibility(canScroll ? View.VISIBLE : View.GONE);
		second_right.setVisibility(canScroll ? View.VISIBLE : View.GONE);
		second_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each arrow scrolls the strip by half its visible width, left or right.
				mScrollView.smoothScrollBy(-mScrollView.getWidth() / 2, 0);
			}
		});
		second_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollView.smoothScrollBy(mScrollView.getWidth() / 2, 0);
			}
		});
		// parts is read once here; initSecondPart and changeFragment index into this list.
		parts = getParts();
		initSecondPart();
		// 默认选中第 0 个栏目
		if (parts.size() > 0) {
			old_item = second_items.findViewWithTag(parts.get(0).part_sa + "#0");
			old_move_item = second_move_items.findViewWithTag("0");
			old_move_item.setVisibility(View.VISIBLE);
			// Tab 0 is selected directly rather than through startSlipAnimation, so it gets no
			// slide or centring.
			changeStyle(old_item);
			changeFragment(old_item);
		}
	}

	/** 按 parts 建栏目按钮和指示条；按钮在这里就测量好，指示条的大小跟按钮一致 */
	public void initSecondPart() {
		// Both rows are cleared first so a second call rebuilds them instead of appending.
		second_items.removeAllViews();
		second_move_items.removeAllViews();
		for (int i = 0; i < parts.size(); i++) {
			part info = parts.get(i);
			View item = getItem(i, info);
			item.setTag(info.part_sa + "#" + i);
			item.setOnClickListener(this);
			second_items.addView(item);
			// The tab is measured with no limits so its natural size is known before layout; the
			// indicator is sized from these numbers.
			item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

			View move = getItem_move(i, info);
			move.setTag(String.valueOf(i));
			move.setLayoutParams(getInit_Secondlayoutparam(item.getMeasuredWidth(), item.getMeasuredHeight()));
			// INVISIBLE keeps each indicator's space, so every indicator stays lined up under its
			// tab while only the selected one is drawn.
			move.setVisibility(View.INVISIBLE);
			second_move_items.addView(move);
		}
	}

	/** 点击栏目：不是当前栏目就滑过去 */
	@Override
	public void onClick(View v) {
		// Clicking the current tab does nothing, so its fragment isn't swapped again.
		if (v != old_item) {
			// The position after "#" in the tab's tag finds the indicator tagged with the same
			// number. For example, the tag "abc#3" selects indicator "3".
			startSlipAnimation(v, second_move_items.findViewWithTag(v.getTag().toString().split("#")[1]));
		}
	}

	/** 指示条从当前位置滑到 move，然后切换到栏目 item */
	public void startSlipAnimation(View item, View move) {
		if (hasAnimation && old_move_item != null && old_move_item != move) {
			// The new indicator starts offset by the gap between the old and new left edges and
			// slides to zero, so the bar seems to travel across. For example, old left 0 and new
			// left 200 give a start offset of -200.
			TranslateAnimation ta = new TranslateAnimation(old_move_item.getLeft() - move.getLeft(), 0, 0, 0);
			ta.setDuration(300);
			move.startAnimation(ta);
		}
		if (old_move_item != null) {
			old_move_item.setVisibility(View.INVISIBLE);
		}
		move.setVisibility(View.VISIBLE);
		changeStyle(item);
		old_item = item;
		old_move_item = move;
		// For example, a tab with left 400 and width 100 in a 300-wide strip gives a scroll target
		// of 400 - (300 - 100) / 2 = 300.
		if (canScroll) {
			// 让选中的栏目滚到栏目条中间
			mScrollView.smoothScrollTo(item.getLeft() - (mScrollView.getWidth() - item.getWidth()) / 2, 0);
		}
		changeFragment(item);
	}

	/** 在下方容器里显示栏目 item 的 fragment（按 tag 复用已有的） */
	public void changeFragment(View item) {
		String tag = item.getTag().toString();
		// The position comes from the tag, and parts.get(index) supplies this tab's part_sa for a
		// new fragment.
		int index = Integer.parseInt(tag.split("#")[1]);
		FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A fragment already added under this tag is reused instead of being created again.
		Fragment f = fm.findFragmentByTag(tag);
		if (mCurrentFragment != null && mCurrentFragment != f) {
			// The previous fragment is removed rather than hidden, so its view is destroyed when
			// the transaction runs.
			ft.remove(mCurrentFragment);
		}
		if (f == null) {
			f = initFragment(index, parts.get(index).part_sa);
			ft.add(mContent.getId(), f, tag);
		}
		mCurrentFragment = f;
		// commit is asynchronous; the swap happens when the fragment manager runs its pending
		// transactions.
		ft.commit();
	}

	/**
	 * 子类（常是 fragment 的内部类）里调用的 startActivityForResult 由放着本 view 的 fragment 发出，
	 * 结果回到那个 fragment 的 onActivityResult（平台 View 自己的同名方法会把结果交给 view）。
	 * 找不到这样的 fragment 时由 activity 发出。
	 */
	public void startActivityForResult(Intent intent, int requestCode) {
		FragmentActivity a = (FragmentActivity) getContext();
		FragmentManager fm = a.getSupportFragmentManager();
		// Walks up the ancestors, looking for a fragment whose id or container id matches an
		// ancestor's id.
		for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
			Fragment f = ((View) p).getId() == View.NO_ID ? null : fm.findFragmentById(((View) p).getId());
			// isInside checks that the fragment's own view contains this view, since a matching id
			// alone could point to a fragment elsewhere.
			if (f != null && f.getView() != null && isInside(f.getView())) {
				f.startActivityForResult(intent, requestCode);
				return;
			}
		}
		// Falls back to the activity when no enclosing fragment is found.
		a.startActivityForResult(intent, requestCode);
	}

	/**
	 * True if root is this view or one of its ancestors.
	 */
	private boolean isInside(View root) {
		for (ViewParent p = this; p instanceof View; p = p.getParent())
			if (p == root)
				return true;
		return false;
	}
}
