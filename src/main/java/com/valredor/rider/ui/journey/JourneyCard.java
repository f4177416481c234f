/*
 * Places a segment's status graphics and icons after each layout pass by moving child views to
 * coordinates taken from sibling blocks and labels. onLayout looks the views up on its first pass,
 * then uses three static helpers that slide a view so one chosen edge lands on a coordinate while
 * its size stays the same. Each group of graphics is moved only when the views checked for it were
 * found.
 */
package com.valredor.rider.ui.journey;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.valredor.rider.R;
import com.valredor.rider.ui.BaseRelativeLayout;

/**
 * A card for one segment of a journey. After the regular layout pass it re-positions the status
 * graphics so that they connect the origin, segment and destination blocks into a vertical journey
 * visualization, and centers the status icons on the actual departure and arrival labels.
 */
public class JourneyCard extends BaseRelativeLayout {

    public static long timeoutMillis = 10 * 60 * 1000; // 10 minutes

    private View segmentStatusTop;
    private View segmentStatusBottom;
    private View segmentBlock;

    private View segmentStatusLineTop;
    private View segmentStatusLineBottom;

    private View originStatusTop;
    private View originStatusBottom;
    private View originBlock;

    private View destinationStatusTop;
    private View destinationBlock;

    private View departureActual;
    private View departureStatusIcon;

    private View arrivalActual;
    private View arrivalStatusIcon;

    public JourneyCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public JourneyCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JourneyCard(Context context) {
        super(context);
    }

    /**
     * Shifts the view sideways without changing its width: left 40 and right 60 moved to 30 give a
     * delta of -10 and bounds 30 to 50.
     */
    private static void moveLeftEdge(View view, int position) {
        int delta = position - view.getLeft();
        view.layout(position, view.getTop(), view.getRight() + delta, view.getBottom());
    }

    /**
     * Shifts the view vertically so its top sits at position, keeping its height.
     */
    private static void moveTopEdge(View view, int position) {
        int delta = position - view.getTop();
        view.layout(view.getLeft(), position, view.getRight(), view.getBottom() + delta);
    }

    /**
     * Shifts the view vertically so its bottom sits at position, keeping its height: top 10 and
     * bottom 30 moved to 50 give bounds 30 to 50.
     */
    private static void moveBottomEdge(View view, int position) {
        int delta = position - view.getBottom();
        view.layout(view.getLeft(), view.getTop() + delta, view.getRight(), position);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Runs first so every child already holds the bounds assigned by the parent layout, which
        // the moves below read and adjust.
        super.onLayout(changed, l, t, r, b);

        // Look the views up once, on the first layout pass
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
            departureStatusIcon = findViewById(R.id.departure_status_icon);

            arrivalActual = findViewById(R.id.arrival_actual);
            arrivalStatusIcon = findViewById(R.id.arrival_status_icon);
        }

        // Only these two views are null-checked; the segment block and both status lines are then
        // used unchecked, so they must exist whenever these do.
        if (segmentStatusTop != null && segmentStatusBottom != null) {
            // Moving the left edge back by half the width centers each graphic on its former left
            // edge: left 100 and width 20 become bounds 90 to 110.
            moveLeftEdge(segmentStatusTop, segmentStatusTop.getLeft() - (segmentStatusTop.getWidth() / 2));
            moveLeftEdge(segmentStatusBottom, segmentStatusBottom.getLeft() - (segmentStatusBottom.getWidth() / 2));

            // Vertical midpoint of the segment block: top 200 and height 80 give 240, where the
            // top graphic now ends and the bottom one begins.
            int position = segmentBlock.getTop() + (segmentBlock.getHeight() / 2);

            moveBottomEdge(segmentStatusTop, position);
            moveTopEdge(segmentStatusBottom, position);

            // Stretch the status lines so they meet in the middle of the segment block
            // Unlike the graphics, the lines change height because only one edge moves.
            segmentStatusLineTop.layout(segmentStatusLineTop.getLeft(), segmentStatusLineTop.getTop(), segmentStatusLineTop.getRight(), position);
            segmentStatusLineBottom.layout(segmentStatusLineBottom.getLeft(), position, segmentStatusLineBottom.getRight(), segmentStatusLineBottom.getBottom());
        }

        if (originStatusTop != null && originStatusBottom != null) {
            // The origin's top graphic ends flush with the bottom of the origin block.
            int position = originBlock.getBottom();

            moveLeftEdge(originStatusTop, originStatusTop.getLeft() - (originStatusTop.getWidth() / 2));
            moveLeftEdge(originStatusBottom, originStatusBottom.getLeft() - (originStatusBottom.getWidth() / 2));

            moveBottomEdge(originStatusTop, position);

            // Ends one twentieth of the block height above the block's bottom, in integer pixels:
            // bottom 300 and height 100 give 295.
            moveBottomEdge(originStatusBottom, originBlock.getBottom() - (originBlock.getHeight() / 20));
        }

        if (destinationStatusTop != null) {
            int position = destinationBlock.getTop();

            moveLeftEdge(destinationStatusTop, destinationStatusTop.getLeft() - (destinationStatusTop.getWidth() / 2));
            // The destination graphic ends exactly where the destination block starts.
            moveBottomEdge(destinationStatusTop, position);
        }

        if (departureStatusIcon != null) {
            // Centers the icon on the label's vertical midpoint: label top 50 and height 30 give
            // 65, so a 24-pixel icon gets top 53.
            int position = departureActual.getTop() + (departureActual.getHeight() / 2);

            moveTopEdge(departureStatusIcon, position - (departureStatusIcon.getHeight() / 2));
        }

        // Same centering as for departure, using the arrival label and icon.
        if (arrivalStatusIcon != null) {
            int position = arrivalActual.getTop() + (arrivalActual.getHeight() / 2);

            moveTopEdge(arrivalStatusIcon, position - (arrivalStatusIcon.getHeight() / 2));
        }
    }
}
