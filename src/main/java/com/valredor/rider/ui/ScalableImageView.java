package com.valredor.rider.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Extends {@link ImageView} to scale an image to fit the full width of the view. The height is
 * adjusted to match the scale factor of the width (i.e. the aspect ratio is maintained by the
 * scaling process).
 *
 */
public class ScalableImageView extends ImageView {
	public ScalableImageView(Context context) {
		super(context);
	}

	public ScalableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Width comes from the spec's size and height follows the drawable's aspect ratio. For
	 * example, width 720 with a 400x200 drawable gives 720*200/400 = 360. No drawable, or one with
	 * no positive intrinsic width, falls back to normal ImageView measuring.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0) {
			int width = View.MeasureSpec.getSize(widthMeasureSpec);
			// Multiplying before dividing keeps integer division from truncating the ratio to
			// zero.
			int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
