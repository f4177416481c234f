/*
 * Route row with a name label and a service alert view, both reached by resource id through
 * getViewHelper. The view's own tag holds state: showServiceAlert stores the AlertInfo there and
 * clearAlert resets it to null. hideAlert only hides the alert view and leaves the tag in place.
 */
package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.R;
import com.valredor.rider.model.AlertInfo;
import com.valredor.rider.model.Segment;

/**
 * Displays a route name as well as a service alert for a segment.
 *
 */
public class RouteContainer extends BaseRelativeLayout {
	public RouteContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	public final void setRouteName(final String segmentName) {
		getViewHelper().setText(R.id.route_name, segmentName);
	}

	public final void clearAlert() {
		getViewHelper().hide(R.id.route_alert);
		setTag(null);
	}

	public final void showServiceAlert(final Segment segment, final AlertInfo data) {
		View alert = getViewHelper().findView(R.id.route_alert);
		alert.setVisibility(View.VISIBLE);
		// The segment is used only for this spoken description, built from getRouteName(true); the
		// segment itself is not kept.
		alert.setContentDescription("Service alert for " + segment.getRouteName(true));
		getViewHelper().show(R.id.route_alert);
		// Code reading this view's tag gets the alert data until clearAlert runs.
		setTag(data);
	}

	public final void hideAlert() {
		getViewHelper().hide(R.id.route_alert);
	}
}
