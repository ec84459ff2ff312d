/*
 * Smooth scroller whose speed is set through a chainable setter, and which brings the target to
 * the bottom edge on vertical scrolls; horizontal snapping keeps the default.
 */
package cn.dralalio.tujing.scroller;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;
import android.util.DisplayMetrics;

/**
 * Scrolls smoothly to the target item at a settable speed and snaps it to the end of the list.
 */
public class SnapperSmoothScroller extends LinearSmoothScroller {

    private float millisecondsPerInchSearchingTarget = 25f;

    public SnapperSmoothScroller(Context context) {
        super(context);
    }

    /**
     * @param millisecondsPerInch time to scroll one inch while moving to the target
     */
    public SnapperSmoothScroller setMillisecondsPerInchSearchingTarget(float millisecondsPerInch) {
        this.millisecondsPerInchSearchingTarget = millisecondsPerInch;
        return this;
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
        // Gives milliseconds per pixel: the default 25 ms per inch on a 400 dpi screen is 0.0625
        // ms per pixel, and a larger setting scrolls more slowly.
        return millisecondsPerInchSearchingTarget / displayMetrics.densityDpi;
    }

    @Override
    protected int getVerticalSnapPreference() {
        return SNAP_TO_END;
    }
}
