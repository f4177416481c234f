package com.valredor.rider.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.R;

/**
 * A {@code RelativeLayout} that displays information for a {@code Segment}, in a {@code ListView} child view.
 *
 */
public class SegmentRowView extends BaseRelativeLayout {

	private View segmentStatusTop,
			segmentStatusBottom,
			segmentBlock,
			originStatusTop,
			originStatusBottom,
			originBlock,
			destinationStatusTop,
			destinationBlock;
	private View segmentStatusLineTop, segmentStatusLineBottom;
	private View arrivalActual, arrivalStatusIcon, departureActual, departureStatusIcon;

	public SegmentRowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SegmentRowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SegmentRowView(Context context) {
		super(context);
	}

	public static long THRESHOLD_MS = 600000; // 10 minutes

	/**
	 * Shifts the view sideways so its left edge lands at newLeft, keeping its width. For example,
	 * bounds 40..100 with newLeft 25 give dx -15 and bounds 25..85.
	 */
	private static void moveLeftEdge(View view, int newLeft) {
		int dx = newLeft - view.getLeft();
		view.layout(view.getLeft() + dx, view.getTop(), view.getRight() + dx, view.getBottom());
	}

	/**
	 * Moves the whole view so its top lands at newTop, keeping its height.
	 */
	private static void moveTopEdge(View view, int newTop) {
		int dy = newTop - view.getTop();
		view.layout(view.getLeft(), view.getTop() + dy, view.getRight(), view.getBottom() + dy);
	}

	/**
	 * Moves the view rather than stretching it. The bottom lands at newBottom and the height stays
	 * the same.
	 */
	private static void moveBottomEdge(View view, int newBottom) {
		int dy = newBottom - view.getBottom();
		view.layout(view.getLeft(), view.getTop() + dy, view.getRight(), view.getBottom() + dy);
	}

	/**
	 * These adjustments run after RelativeLayout has placed the children. Each pass starts from
	 * the positions super.onLayout gives, so the shifts don't accumulate.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Views are looked up once, while segmentStatusTop is still null. Views that are absent
		// stay null, and the blocks below skip them.
		if (segmentStatusTop == null) {
			segmentStatusTop = findViewById(R.id.segment_status_top);
			segmentStatusBottom = findViewById(R.id.segment_status_bottom);
			segmentBlock = findViewById(R.id.segment_block);
			segmentStatusLineTop = findViewById(R.id.segment_status_line_top);
			segmentStatusLineBottom = findViewById(R.id.segment_status_line_bottom);
			
			originStatusTop = findViewById(R.id.origin_status_top);
			originStatusBottom = findViewById(R.id.origin_status_bottom);
			originBlock = findViewById(R.id.origin_block);
			
			destinationStatusTop = findViewById(R.id.destination_status_top);
			destinationBlock = findViewById(R.id.destination_block);
			
			departureActual = findViewById(R.id.departure_actual);
			arrivalActual = findViewById(R.id.arrival_actual);
			
			departureStatusIcon = findViewById(R.id.departure_status_icon);
			arrivalStatusIcon = findViewById(R.id.arrival_status_icon);
		}
		
		// Position the segment status views around the middle of segmentBlock and stretch the
		// status lines to meet it.
		{
			View statusTop = segmentStatusTop;
			View statusBottom = segmentStatusBottom;
			View block = segmentBlock;

			// Only the two status views are checked. The block and both status lines must exist
			// whenever they do.
			if (statusTop != null && statusBottom != null) {
				// Shift the status views left by half their width so they are centered on their left edge.
				moveLeftEdge(statusTop, statusTop.getLeft() - (statusTop.getWidth() / 2));
				moveLeftEdge(statusBottom, statusBottom.getLeft() - (statusBottom.getWidth() / 2));

				// Center the top and bottom of the status lines over the segment block
				int segmentCenter = block.getTop() + (block.getHeight() / 2);
				// The status views are moved so they meet at the block's middle. For example,
				// block top 20 and height 60 give a center of 50.
				moveBottomEdge(statusTop, segmentCenter);
				moveTopEdge(statusBottom, segmentCenter);

				// The lines are resized, not moved. Only the edge touching the center changes.
				segmentStatusLineTop.layout(segmentStatusLineTop.getLeft(), segmentStatusLineTop.getTop(),
						segmentStatusLineTop.getRight(), segmentCenter);
				segmentStatusLineBottom.layout(segmentStatusLineBottom.getLeft(), segmentCenter,
						segmentStatusLineBottom.getRight(), segmentStatusLineBottom.getBottom());
			}
		}
		
		// Adjust origin station
		{
			View statusTop = originStatusTop;
			View statusBottomView = originStatusBottom;
			View block = originBlock;

			if (statusTop != null && statusBottomView != null) {
				// At the origin, the status views meet at the block's bottom edge rather than its
				// center.
				int bottom = block.getBottom();

				// Shift the status views left by half their width so they are centered on their left edge.
				moveLeftEdge(statusTop, statusTop.getLeft() - (statusTop.getWidth() / 2));
				moveLeftEdge(statusBottomView, statusBottomView.getLeft() - (statusBottomView.getWidth() / 2));

				// Meet the status lines at the bottom of the origin block
				moveBottomEdge(statusTop, bottom);
				moveTopEdge(statusBottomView, bottom);
			}
		}
		
		// Adjust destination station.
		{
			View statusTop = destinationStatusTop;
			View block = destinationBlock;

			if (statusTop != null) {
				// The destination has only a top status view, which ends where the destination
				// block starts.
				int top = block.getTop();

				// Shift the status view left by half its width so it is centered on its left edge.
				moveLeftEdge(statusTop, statusTop.getLeft() - (statusTop.getWidth() / 2));

				// End the status line at the top of the destination block
				moveBottomEdge(statusTop, top);
			}
		}
		
		// Center the status icons on the 'Actual' time views
		{
			if (departureStatusIcon != null) {
				// The icon's top is the actual view's vertical center minus half the icon height.
				// For example, top 100 with height 40 and a 24px icon gives 120 - 12 = 108.
				int top = departureActual.getTop() + (departureActual.getHeight() / 2);
				moveTopEdge(departureStatusIcon, top - (departureStatusIcon.getHeight() / 2));
			}
		}

		{
			// Same centering for arrival. arrivalActual must exist whenever the icon does.
			if (arrivalStatusIcon != null) {
				int top = arrivalActual.getTop() + (arrivalActual.getHeight() / 2);
				moveTopEdge(arrivalStatusIcon, top - (arrivalStatusIcon.getHeight() / 2));
			}
		}
	}
}
