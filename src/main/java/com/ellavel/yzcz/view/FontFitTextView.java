/*
 * Shrinks a TextView's font so that its text fits the view's width when spread over as many lines
 * as the view's height allows. Each text change refits at the current width, and each width change
 * refits at the new width. refitText steps a scratch Paint down from the maximum size, one unit at
 * a time, until the estimated width per line fits or the minimum is reached, then applies that
 * size to the view.
 */
package com.ellavel.yzcz.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontFitTextView extends TextView {
	Context context;

	/**
	 * Copy of the view's paint used only for measuring, so trial sizes never change the drawn
	 * text.
	 */
	private Paint testPaint;

	private float maxTextSize;
	private float minTextSize;

	public FontFitTextView(Context context) {
		super(context);
		this.context = context;
		initialise();
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialise();
	}

	float density;

	private void initialise() {
		density = context.getResources().getDisplayMetrics().density;
		testPaint = new Paint();
		testPaint.set(getPaint());
		maxTextSize = 38;
		minTextSize = 11;
	}

	/* Resize the font so the specified text fits in the text box
	 * assuming the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		// A zero width, as before the first layout, leaves the text size unchanged.
		if (textWidth > 0) {
			int availableWidth = textWidth - this.getPaddingLeft()
					- this.getPaddingRight();
			// Example: at density 2, a 300 px view with no padding gives (292 / 2 + 0.5),
			// truncated to 146.
			availableWidth = Px2Dip(availableWidth-8);
			float trySize = maxTextSize;
			testPaint.setTextSize(trySize);

			Paint.FontMetrics fm = testPaint.getFontMetrics();

			testPaint.setLinearText(true);
			float wid = testPaint.measureText(text);
			float lineHeight = fm.descent - fm.ascent;
			// A quarter of the glyph height is added as line spacing.
			lineHeight = lineHeight + lineHeight / 4;
			/*
			 * 简单处理 由于不能获得字符的个数 就获取行数了
			 * 用总字宽除以行数 作为每行宽度与可用宽度对比
			 */

			// 行数
			float height = Px2Dip(this.getHeight()-8);
			int lineCount = (int) (height / lineHeight);
			// The total text width divided by the number of lines is the width each line would
			// need. A view shorter than one line gives lineCount 0, so the float division yields
			// infinity, which casts to Integer.MAX_VALUE, and the loop then runs down to the
			// minimum.
			int lineWidth = (int) (wid / lineCount);
			while (trySize > minTextSize && lineWidth > availableWidth) {
				trySize -= 1;
				// Reaching the minimum stops the loop without measuring that size.
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				testPaint.setTextSize(trySize);
				Paint.FontMetrics fm1 = testPaint.getFontMetrics();
				float wid1 = testPaint.measureText(text);
				float tryLineHeight = fm1.descent - fm1.ascent;
				tryLineHeight = tryLineHeight + tryLineHeight / 4;
				lineWidth = (int) (wid1 / ((int) (height / tryLineHeight)));
			}
			// Applied through TextView.setTextSize, which reads the value as scaled pixels.
			setTextSize(trySize);
		}
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start,
			final int before, final int after) {
		refitText(text.toString(), this.getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Changes in height alone skip refitting.
		if (w != oldw) {
			refitText(this.getText().toString(), w);
		}
	}

	public float getMinTextSize() {
		return minTextSize;
	}

	public void setMinTextSize(int minTextSize) {
		this.minTextSize = minTextSize;
	}

	public float getMaxTextSize() {
		return maxTextSize;
	}

	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}

	private int Dip2Px(float num) {
		return (int) (density * num + 0.5f);
	}

	private int Px2Dip(float num) {
		return (int) (num / density + 0.5f);
	}
}
