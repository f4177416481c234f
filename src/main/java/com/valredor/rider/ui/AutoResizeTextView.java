/*
 * Shrinks a text view's font until its text fits the laid-out box, one pixel at a time, down to a
 * 10px floor. onTextChanged and onSizeChanged only mark needsResize. The work happens in onLayout,
 * which measures trial sizes with StaticLayout through getTextHeight. If the text is still too
 * tall at the floor, it is cut after the last line that fits and ended with an ellipsis.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

public class AutoResizeTextView extends RobotoTextView {

	private boolean needsResize = false;
	/**
	 * lastSize is set only when the text changes. originalSize is refreshed by every call to the
	 * setTextSize overrides, including the one onLayout makes after fitting.
	 */
	private float lastSize = 0.0F, originalSize;
	private float minTextSize = 10.0F;
	
	private float lineSpacingMultiplier = 1.0F;
	private float lineSpacingExtra = 0.0F;
	private boolean ellipsize = true;

	private ResizeListener resizeListener;

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		originalSize = getTextSize();
	}

	public AutoResizeTextView(Context context) {
		this(context, null);
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		needsResize = true;
		// Guarded because originalSize is 0 until the constructor reads it. It calls
		// super.setTextSize directly, so the override does not rewrite originalSize.
		if (originalSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalSize);
			lastSize = originalSize;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a real change in dimensions marks the text for refitting.
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	@Override
	public void setTextSize(float size) {
		super.setTextSize(size);
		originalSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		originalSize = getTextSize();
	}

	@Override
	public void setLineSpacing(float add, float mult) {
		// Kept because the StaticLayout measurements must use the same spacing values that the
		// TextView uses.
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingExtra = add;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int  bottom) {
		if (changed || needsResize) {
			// The usable box is the view bounds minus compound padding, which includes any
			// compound drawables.
			int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			CharSequence text = getText();
			// With empty text, a zero or negative box, or no known size, layout proceeds normally
			// and needsResize stays set for a later pass.
			if (text == null || text.length() == 0 || heightLimit <= 0 || widthLimit <= 0 || originalSize == 0) {
				super.onLayout(changed, left, top, right, bottom);
				return;
			}

			// Get the desired height at the current textSize to
			// see if shrinking is needed
			TextPaint paint = getPaint();
			@SuppressWarnings("unused")
			float oldTextSize = paint.getTextSize();
			// Starts from the smaller of originalSize and lastSize; with 20 and 18 the first size
			// tried is 18.
			float targetTextSize = lastSize > 0 ? Math.min(originalSize, lastSize) : originalSize;
			int textHeight = getTextHeight(text, paint, widthLimit, targetTextSize);

			// Until we either fit within our text view or we had reached our min
			// text size, incrementally try smaller sizes
			while (textHeight > heightLimit && targetTextSize > minTextSize) {
				// If the start is 20px and the text fits at 16px, the sizes tried are 19, 18, 17
				// and 16. The max keeps a start such as 10.5 from dropping below the 10px floor.
				targetTextSize = Math.max(targetTextSize - 1.0F, minTextSize);
				textHeight = getTextHeight(text, paint, widthLimit, targetTextSize);
			}

			// Still too tall at the minimum size: cut the last visible line and end it with an ellipsis
			if (ellipsize && targetTextSize == minTextSize && textHeight > heightLimit) {
				TextPaint paint2 = new TextPaint(paint);
				StaticLayout staticLayout = new StaticLayout(text, paint2, widthLimit, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, false);
				if (staticLayout.getLineCount() > 0) {
					// getLineForVertical returns the line at the bottom edge, which may be cut
					// off, so the line before it is the last one taken. A result of -1 means not
					// even the first line fits, and the text is blanked.
					int lastLine = staticLayout.getLineForVertical(heightLimit) - 1;
					if (lastLine < 0) {
						showTextOrHide("");
					} else {
						int start = staticLayout.getLineStart(lastLine);
						int end = staticLayout.getLineEnd(lastLine);
						float lineWidth = staticLayout.getLineWidth(lastLine);
						float ellipseWidth = paint.measureText("...");
						// Drops one character at a time from the end of that line until the line
						// plus "..." fits within widthLimit.
						while (widthLimit < lineWidth + ellipseWidth) {
							--end;
							lineWidth = paint.measureText(text.subSequence(start, end + 1).toString());
						}
						showTextOrHide(text.subSequence(0, end) + "...");
					}
				}
			}
			// Goes through the overriding setTextSize, so originalSize also becomes the fitted
			// size here.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize);
			setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
			if (resizeListener != null) {
				ResizeListener listener = resizeListener;
			}
			needsResize = false;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Measures the wrapped height at a trial size on a copy of the paint, so the view's own paint
	 * is untouched while sizes are tried.
	 */
	private int getTextHeight(CharSequence source, TextPaint paint, int width, float textSize) {
		TextPaint tempPaint = new TextPaint(paint);
		tempPaint.setTextSize(textSize);
		StaticLayout layout = new StaticLayout(source, tempPaint, width, Layout.Alignment.ALIGN_NORMAL, lineSpacingMultiplier, lineSpacingExtra, true);
		return layout.getHeight() - 10; // Pad height
	}
	
}
