package com.nordafen.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.nordafen.util.log.Logger;

import java.lang.ref.WeakReference;

/**
 * Feeds nested pre-scroll deltas into a VelocityTracker as synthetic vertical touch events, so a
 * fling velocity can be computed when the nested scroll stops.
 */
public class AppBarLayoutBehaviorFix extends AppBarLayout.Behavior {
    private final static Logger log = new Logger("AppBarLayoutBehaviorFix");

    private VelocityTracker velocityTracker;
    private int scrollOffset;
    private WeakReference<AppBarLayout> appBarRef;

    public AppBarLayoutBehaviorFix() {
    }

    public AppBarLayoutBehaviorFix(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private AppBarLayout getAppBar() {
        return appBarRef != null ? appBarRef.get() : null;
    }

    /**
     * Adds a synthetic event at the cumulative offset to the tracker, then returns the event to
     * its pool. x is always 0, so only the Y velocity means anything.
     */
    private void addMovement(int action) {
        MotionEvent event = MotionEvent.obtain(
                SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(),
                action,
                0, scrollOffset, 0);
        velocityTracker.addMovement(event);
        event.recycle();
    }

    // Flings the tracked app bar with the velocity collected from the nested pre-scrolls.
    public void flingOnStop(CoordinatorLayout parent, AppBarLayout layout, View target, int type) {
        AppBarLayout appBar = getAppBar();
        if (appBar != null) {
            // The UP event closes the stroke at the cumulative offset.
            addMovement(MotionEvent.ACTION_UP);

            // Units of 1000 give pixels per second.
            velocityTracker.computeCurrentVelocity(1000);

            onNestedFling(parent, appBar, target, 0, velocityTracker.getYVelocity(), false);
            // Clearing the state makes the next pre-scroll start a new stroke, because getAppBar()
            // then returns null.
            appBarRef = null;
            scrollOffset = 0;
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // Runs whether or not a fling was sent.
        super.onStopNestedScroll(parent, layout, target, type);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
        // A different app bar, or none tracked (including one already collected through the weak
        // reference), starts a new stroke with a DOWN at offset 0.
        if (child != getAppBar()) {
            // A tracker of an earlier stroke goes back to the pool before a new one is taken.
            if (velocityTracker != null) velocityTracker.recycle();
            velocityTracker = VelocityTracker.obtain();
            scrollOffset = 0;
            addMovement(MotionEvent.ACTION_DOWN);
            appBarRef = new WeakReference<>(child);
        } else {
            // The offset accumulates dy: dy of 10 then 15 gives MOVE events at 10 and 25.
            scrollOffset += dy;
            addMovement(MotionEvent.ACTION_MOVE);
        }
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View directTargetChild, View target, int nestedScrollAxes, int type) {
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes, type);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, AppBarLayout layout, View target, int type) {
        flingOnStop(parent, layout, target, type);
    }
}
