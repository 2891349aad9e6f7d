/*
 * Builds a fan-out menu of six image buttons around a central button: initialButton sizes
 * everything from the stored screen width and height, stacks all seven buttons on one center point
 * and prebuilds rotate-plus-translate sets for opening and closing. Tapping the center button
 * plays either the out sets, which fly the six buttons onto an arc, or the in sets, which pull
 * them back and hide them. Tapping one of the six enlarges it while the rest shrink, then a
 * handler message repaints the selection and reports a changed id through onCheckedId. The static
 * isloading flag blocks taps from the start of a transition until the handler receives -1, which
 * also shows or hides hide_layout according to isClick.
 */
package com.ellavel.yzcz.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ellavel.yzcz.R;
import com.utils.PerfHelper;

/**
 * 动画
 */
public class PathButton {

	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
	/**
	 * Each in set moves a button from its arc position back to the center; each out set moves it
	 * from the center to the arc.
	 */
	private AnimationSet news_set_in, image_set_in, helper_set_in, search_set_in, fav_set_in, setting_set_in;
	private AnimationSet news_set_out, image_set_out, helper_set_out, search_set_out, fav_set_out, setting_set_out;// 转出或转入动画合集
	private ImageView buttonSelect, buttonNews, buttonImage, buttonHelper, buttonSearch, buttonFav, buttonSetting;// 各动画按钮
	/**
	 * These and the other static fields are shared by every PathButton instance, so a second
	 * instance overwrites the first one's geometry and loading state.
	 */
	private static int startX, startY, old_id;// 旋转或转入后，图标居中的坐标（X,Y），当前选中按钮的ID
	private static boolean isloading = false;// 当前是否有转动动画存在
	private static int item_width;// 每个图标的宽度，等宽高
	private static int distance4;// 点击主页图标是弹起旋转动画到某一坐标点时，此点与居中点X轴或Y轴的距离
	/**
	 * Flipped when the open or close animation starts, not when it ends, so the handler reads the
	 * new state once the transition finishes.
	 */
	private boolean isClick = false;// 是否点了主页图标
	/**
	 * Out sets take these in order news to setting, so setting lands last; in sets take them
	 * reversed, so news lands last; those two buttons are the ones that send -1.
	 */
	private int[] animation_duration = { 200, 230, 260, 290, 320, 350 };// 弹出动画的时间
	private int rotate_duration = 200;// 旋转动画的时间
	private int rotate_offset = 60;// 弹出旋转动画的偏移量
	private static int width, height, marginRight, marginBottom;// 分别为屏幕宽，屏幕高，与右侧边的距离，与底侧的距离
	private static int distance1, distance2, distance3;// 点击主页图标是弹起旋转动画到某一坐标点时，此点与居中点X轴或Y轴的距离
	private View hide_layout;// 展开菜单时显示的全屏遮罩层，点击后收起菜单
	private Activity activity;
	/**
	 * Called directly by initialButton, so creadtCheckedId has to be called first or that call
	 * throws NullPointerException.
	 */
	public onCheckedId oncheckedid;

	public PathButton(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 找View
	 */
	private void findViews() {
		// findViewById only finds these ids in the activity's current content view, so the layout
		// must already be set.
		hide_layout = activity.findViewById(R.id.hide_layout);
		buttonSelect = (ImageView) activity.findViewById(R.id.path_button_select);
		buttonNews = (ImageView) activity.findViewById(R.id.path_button_news);
		buttonImage = (ImageView) activity.findViewById(R.id.path_button_image);
		buttonHelper = (ImageView) activity.findViewById(R.id.path_button_helper);
		buttonSearch = (ImageView) activity.findViewById(R.id.path_button_search);
		buttonFav = (ImageView) activity.findViewById(R.id.path_button_fav);
		buttonSetting = (ImageView) activity.findViewById(R.id.path_button_setting);
	}

	/**
	 * 初始化按钮，id 为当前显示栏目的按钮
	 */
	public void initialButton(int id) {
		// 计算出图标位置
		height = PerfHelper.getIntData(PerfHelper.P_PHONE_H);
		width = PerfHelper.getIntData(PerfHelper.P_PHONE_W);
		// All sizes scale from a 480-wide design; at width 720, item_width is 105, marginRight
		// 120, startX is 720 - 120 - 52 = 548.
		item_width = width * 70 / 480;
		marginRight = width * 80 / 480;
		marginBottom = width * 300 / 480;
		startX = width - marginRight - item_width / 2;
		startY = height - marginBottom;
		// Integer division truncates toward zero, so the negatives mirror the positives: at width
		// 720 these give 63, 154, -63 and -154.
		distance1 = width * 42 / 480;
		distance2 = width * 103 / 480;
		distance3 = width * -42 / 480;
		distance4 = width * -103 / 480;
		// Must run before the buttons are positioned below and before initAnimation, which
		// captures these view references.
		findViews();
		// 设置按钮的位置
		params = new RelativeLayout.LayoutParams(item_width, item_width);
		params.setMargins(startX, startY, 0, 0);
		// The given id is cast to ImageView, so it has to be an ImageView in the layout; it
		// becomes the selection the handler compares against.
		old_id = id;
		((ImageView) activity.findViewById(id)).setImageResource(R.drawable.path_button_selector);

		// One LayoutParams object serves all seven buttons here; each moving button later gets its
		// own instance in onAnimationEnd.
		buttonSelect.setLayoutParams(params);
		buttonNews.setLayoutParams(params);
		buttonImage.setLayoutParams(params);
		buttonHelper.setLayoutParams(params);
		buttonSearch.setLayoutParams(params);
		buttonFav.setLayoutParams(params);
		buttonSetting.setLayoutParams(params);
		// 设置6个按钮默认隐藏
		buttonNews.setVisibility(View.INVISIBLE);
		buttonImage.setVisibility(View.INVISIBLE);
		buttonHelper.setVisibility(View.INVISIBLE);
		buttonSearch.setVisibility(View.INVISIBLE);
		buttonFav.setVisibility(View.INVISIBLE);
		buttonSetting.setVisibility(View.INVISIBLE);

		// Reports the initial selection once, before any tap.
		oncheckedid.setCheckedId(old_id);
		/**
		 * 初始化转出和转入动画
		 */
		initAnimation();
		/**
		 * hide_layout：点击遮罩层时收起菜单
		 */
		hide_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapses the menu only when it is open; the news in-animation ends last and its
				// -1 message clears isloading and hides this layer again.
				if (!isloading) {
					isloading = true;
					if (isClick) {
						isClick = false;
						buttonNews.startAnimation(news_set_in);
						buttonImage.startAnimation(image_set_in);
						buttonHelper.startAnimation(helper_set_in);
						buttonSearch.startAnimation(search_set_in);
						buttonFav.startAnimation(fav_set_in);
						buttonSetting.startAnimation(setting_set_in);
					}
				}
			}
		});
		/**
		 * 设定图标动画转入转出按钮
		 */
		buttonSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between opening and closing; taps during a running transition are
				// ignored.
				if (!isloading) {
					isloading = true;
					if (isClick) {
						isClick = false;
						buttonNews.startAnimation(news_set_in);
						buttonImage.startAnimation(image_set_in);
						buttonHelper.startAnimation(helper_set_in);
						buttonSearch.startAnimation(search_set_in);
						buttonFav.startAnimation(fav_set_in);
						buttonSetting.startAnimation(setting_set_in);
					} else {
						isClick = true;
						buttonNews.startAnimation(news_set_out);
						buttonImage.startAnimation(image_set_out);
						buttonHelper.startAnimation(helper_set_out);
						buttonSearch.startAnimation(search_set_out);
						buttonFav.startAnimation(fav_set_out);
						buttonSetting.startAnimation(setting_set_out);
					}
				}
			}
		});
		// 顶、视、好、搜、藏、设 各按钮的点击事件相同
		buttonNews.setOnClickListener(listener);
		// All six share one listener that delegates to centerRotate.
		buttonImage.setOnClickListener(listener);
		buttonHelper.setOnClickListener(listener);
		buttonSearch.setOnClickListener(listener);
		buttonFav.setOnClickListener(listener);
		buttonSetting.setOnClickListener(listener);
	}

	/**
	 * 转换动画
	 */
	private void initAnimation() {
		/**
		 * 转出动画集合（旋转 + 位移）
		 */
		news_set_out = new AnimationSet(false);
		// At width 480 this news target is (42, -113) from the center; lastX and lastY add the
		// same offset so the layout set at the end matches where the translation stops.
		news_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		news_set_out.addAnimation(animTranslate(distance1, distance4 - 10, startX + distance1, startY + distance4 - 10,
				buttonNews, animation_duration[0], true));

		// The six targets at width 480 run (42,-113), (-42,-103), (-103,-42), (-103,42),
		// (-42,103), (42,113), an arc on the left side of the center.
		image_set_out = new AnimationSet(false);
		image_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		image_set_out.addAnimation(animTranslate(distance3, distance4, startX + distance3, startY + distance4, buttonImage,
				animation_duration[1], true));

		helper_set_out = new AnimationSet(false);
		helper_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		helper_set_out.addAnimation(animTranslate(distance4, distance3, startX + distance4, startY + distance3,
				buttonHelper, animation_duration[2], true));

		search_set_out = new AnimationSet(false);
		search_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		search_set_out.addAnimation(animTranslate(distance4, distance1, startX + distance4, startY + distance1, buttonSearch,
				animation_duration[3], true));

		fav_set_out = new AnimationSet(false);
		fav_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		fav_set_out.addAnimation(animTranslate(distance3, distance2, startX + distance3, startY + distance2, buttonFav,
				animation_duration[4], true));

		setting_set_out = new AnimationSet(false);
		setting_set_out.addAnimation(animRotate(360, 0.5f, 0.5f, true, rotate_offset));
		setting_set_out.addAnimation(animTranslate(distance1, distance2 + 10, startX + distance1, startY + distance2 + 10,
				buttonSetting, animation_duration[5], true));

		/**
		 * 转入动画集合（旋转 + 位移）
		 */
		news_set_in = new AnimationSet(false);
		// Each in offset is the negation of that button's out offset, since the translation starts
		// from the layout position set when the out animation ended; news gets 350 ms so it
		// finishes last.
		news_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		news_set_in.addAnimation(animTranslate(distance3, distance2 + 10, startX, startY, buttonNews, animation_duration[5],
				false));

		image_set_in = new AnimationSet(false);
		image_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		image_set_in.addAnimation(animTranslate(distance1, distance2, startX, startY, buttonImage, animation_duration[4],
				false));

		helper_set_in = new AnimationSet(false);
		helper_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		helper_set_in.addAnimation(animTranslate(distance2, distance1, startX, startY, buttonHelper, animation_duration[3],
				false));

		search_set_in = new AnimationSet(false);
		search_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		search_set_in.addAnimation(animTranslate(distance2, distance3, startX, startY, buttonSearch, animation_duration[2],
				false));

		fav_set_in = new AnimationSet(false);
		fav_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		fav_set_in.addAnimation(animTranslate(distance1, distance4, startX, startY, buttonFav, animation_duration[1], false));

		setting_set_in = new AnimationSet(false);
		setting_set_in.addAnimation(animRotate(360, 0.5f, 0.5f, false, 0));
		setting_set_in
				.addAnimation(animTranslate(distance3, distance4 - 10, startX, startY, buttonSetting, animation_duration[0],
						false));

	}

	/**
	 * Shared by the six menu buttons; the tapped view tells centerRotate which one was chosen.
	 */
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			centerRotate((ImageView) v);
		}
	};

	/**
	 * Handler() binds to the Looper of the thread that constructs PathButton, so messages posted
	 * from the sleeper threads are handled on that thread where views can be changed; what is -1
	 * for end of a transition, otherwise a button's view id, and R.id values are positive so they
	 * never equal -1.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int id=msg.what;
			if (id == -1) {
				// Ends the lock taken when the transition started; the overlay shows only while
				// the menu stays open.
				isloading = false;
				if (isClick) {
					hide_layout.setVisibility(View.VISIBLE);
				} else {
					hide_layout.setVisibility(View.INVISIBLE);
				}
			} else {
				
				// Resets all six to the unselected image before marking the chosen one, so only
				// one shows as selected.
				buttonNews.setImageResource(R.drawable.path_button_click);
				buttonImage.setImageResource(R.drawable.path_button_click);
				buttonHelper.setImageResource(R.drawable.path_button_click);
				buttonSearch.setImageResource(R.drawable.path_button_click);
				buttonFav.setImageResource(R.drawable.path_button_click);
				buttonSetting.setImageResource(R.drawable.path_button_click);

				if (id == R.id.path_button_news) {
					buttonNews.setImageResource(R.drawable.path_button_selector);
				} else if (id == R.id.path_button_image) {
					buttonImage.setImageResource(R.drawable.path_button_selector);
				} else if (id == R.id.path_button_helper) {
					buttonHelper.setImageResource(R.drawable.path_button_selector);
				} else if (id == R.id.path_button_search) {
					buttonSearch.setImageResource(R.drawable.path_button_selector);
				} else if (id == R.id.path_button_fav) {
					buttonFav.setImageResource(R.drawable.path_button_selector);
				} else if (id == R.id.path_button_setting) {
					buttonSetting.setImageResource(R.drawable.path_button_selector);
				}
				
				// Only a changed id reaches the callback; tapping the current item just collapses
				// the menu.
				if( id!=old_id){
				oncheckedid.setCheckedId(id);
				old_id=id;}

			}
		}
	};

	/**
	 * 点击顶、视、好、搜、藏、设图标时开始放大旋转动画
	 */
	private void centerRotate(final ImageView button) {
		if (!isloading) {
			// Both branches end with the menu closed, so the later -1 message hides the overlay.
			isClick = false;
			isloading = true;
			final int id = button.getId();
			// A new choice plays the scale-out effect; the current choice just collapses.
			if (id != old_id) {
				if (id == R.id.path_button_news) {
					// The chosen button grows to 1.5x while the other five shrink to zero, all
					// fading out over 500 ms.
					buttonNews.startAnimation(setAnimScale(buttonNews, 1.5f, 1.5f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 0f, 0f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 0f, 0f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 0f, 0f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 0f, 0f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 0f, 0f));
				} else if (id == R.id.path_button_image) {
					buttonNews.startAnimation(setAnimScale(buttonNews, 0f, 0f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 1.5f, 1.5f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 0f, 0f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 0f, 0f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 0f, 0f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 0f, 0f));
				} else if (id == R.id.path_button_helper) {
					buttonNews.startAnimation(setAnimScale(buttonNews, 0f, 0f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 0f, 0f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 1.5f, 1.5f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 0f, 0f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 0f, 0f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 0f, 0f));
				} else if (id == R.id.path_button_search) {
					buttonNews.startAnimation(setAnimScale(buttonNews, 0f, 0f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 0f, 0f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 0f, 0f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 1.5f, 1.5f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 0f, 0f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 0f, 0f));
				} else if (id == R.id.path_button_fav) {
					buttonNews.startAnimation(setAnimScale(buttonNews, 0f, 0f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 0f, 0f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 0f, 0f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 0f, 0f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 1.5f, 1.5f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 0f, 0f));
				} else if (id == R.id.path_button_setting) {
					buttonNews.startAnimation(setAnimScale(buttonNews, 0f, 0f));
					buttonImage.startAnimation(setAnimScale(buttonImage, 0f, 0f));
					buttonHelper.startAnimation(setAnimScale(buttonHelper, 0f, 0f));
					buttonSearch.startAnimation(setAnimScale(buttonSearch, 0f, 0f));
					buttonFav.startAnimation(setAnimScale(buttonFav, 0f, 0f));
					buttonSetting.startAnimation(setAnimScale(buttonSetting, 1.5f, 1.5f));
				}
				// Sleeps 500 ms, the scale duration, so the selection is repainted about when the
				// buttons have vanished.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						handler.sendEmptyMessage(button.getId());
					}
				}.start();

			} else {
				// Collapses exactly as the center button does; the news in-animation sends the -1
				// that clears isloading.
				buttonNews.startAnimation(news_set_in);
				buttonImage.startAnimation(image_set_in);
				buttonHelper.startAnimation(helper_set_in);
				buttonSearch.startAnimation(search_set_in);
				buttonFav.startAnimation(fav_set_in);
				buttonSetting.startAnimation(setting_set_in);
				if (button != null) {
					new Thread() {
						public void run() {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							handler.sendEmptyMessage(button.getId());
						}
					}.start();
				}
			}
		}
	}

	/**
	 * 设置中心按钮的图片
	 */
	public void setCenterImage(int id) {
		// Takes a drawable resource id, not a view id.
		buttonSelect.setImageResource(id);
	}

	/**
	 * 设置弹起或转入的旋转动画参数，动画结束后保持最终状态
	 */
	protected Animation animRotate(float toDegrees, float pivotXValue, float pivotYValue, final boolean isOut, int offset) {
		// One full turn about the view's center in 200 ms, shorter than every translation, so the
		// spin ends while the button is still moving.
		Animation animationRotate = new RotateAnimation(0.0f, toDegrees, Animation.RELATIVE_TO_SELF, pivotXValue,
				Animation.RELATIVE_TO_SELF, pivotYValue);
		animationRotate.setDuration(rotate_duration);
		animationRotate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		return animationRotate;
	}

	/**
	 * 设置位移动画参数，一次有两个 第一个：位移到距居中点的位置随后回弹，由于会在动画结束后位置显示不准确，又在动画结束后再一次回归到指定位置，以免出错。
	 * 第二个：由子按钮回到居中点隐藏，动画结束后将位置不变。
	 */
	protected Animation animTranslate(float toX, float toY, final int lastX, final int lastY, final ImageView button,
			long durationMillis, final boolean isOut) {
		// Offsets are relative to the button's current layout position, which is the center for
		// out and the arc point for in.
		Animation animationTranslate = new TranslateAnimation(0.0f, toX, 0.0f, toY);
		if (isOut) {
			// Tension 3 makes out buttons shoot past their target and settle back; in buttons
			// first pull away before returning.
			animationTranslate.setInterpolator(new OvershootInterpolator(3));
		} else {
			animationTranslate.setInterpolator(new AnticipateInterpolator(3));
		}
		animationTranslate.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
				// Buttons sit hidden at the center, so an out button must become visible when it
				// starts moving.
				if (isOut)
					button.setVisibility(View.VISIBLE);
			}

			public void onAnimationEnd(Animation animation) {
				// Moves the real layout to where the translation ended and clears the animation,
				// so the view stays put and its touch area matches; without it the button would
				// snap back to its old position.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_width, item_width);
				params.setMargins(lastX, lastY, 0, 0);
				button.setLayoutParams(params);
				button.clearAnimation();
				// Setting on the way out and news on the way in have the longest durations, so
				// their endings mark the whole transition as finished.
				if (isOut && button.getId() == R.id.path_button_setting) {
					handler.sendEmptyMessage(-1);
				}
				if (!isOut && button.getId() == R.id.path_button_news) {
					handler.sendEmptyMessage(-1);
				}
				if (!isOut)
					button.setVisibility(View.INVISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		animationTranslate.setDuration(durationMillis);
		return animationTranslate;
	}

	/**
	 * 按钮点击放大并消失
	 */
	protected Animation setAnimScale(final ImageView button, float X, float Y) {
		// Scales about the horizontal center and 45% down the view.
		Animation animationScale = new ScaleAnimation(1.0f, X, 1.0f, Y, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.45f);
		animationScale.setInterpolator(activity, android.R.anim.accelerate_decelerate_interpolator);
		animationScale.setDuration(500);
		// Without fill-after the view would snap back to full size after the end; onAnimationEnd
		// hides it instead.
		animationScale.setFillAfter(false);
		animationScale.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Returns each button to the center hidden, ready for the next opening.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(item_width, item_width);
				params.setMargins(startX, startY, 0, 0);
				button.setLayoutParams(params);
				button.clearAnimation();
				button.setVisibility(View.INVISIBLE);
				// All six run 500 ms, so the setting button's end stands for the end of the whole
				// effect.
				if (button.getId()==R.id.path_button_setting){
				handler.sendEmptyMessage(-1);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});
		AlphaAnimation alpha = new AlphaAnimation(1f, 0.0f);
		alpha.setDuration(500);

		// With false, each child keeps its own interpolator, so the fade uses the default while
		// the scale eases in and out.
		AnimationSet animationSet = new AnimationSet(false);
		animationSet.addAnimation(animationScale);
		animationSet.addAnimation(alpha);

		return animationSet;
	}
	/**
	 * Stores the selection callback; initialButton needs it already set.
	 */
	public void creadtCheckedId(onCheckedId onc) {
		oncheckedid = onc;
	}

	/**
	 * Receives the view id of the newly selected menu button.
	 */
	public interface onCheckedId {
		public void setCheckedId(int id);
	}

}
