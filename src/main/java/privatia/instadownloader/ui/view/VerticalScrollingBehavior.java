/*
 * A CoordinatorLayout behavior that turns nested scroll and fling events into a vertical
 * direction, 1 for down and -1 for up, and passes it to abstract hooks for subclasses. Two
 * separate running sums track unconsumed scroll and pre-scroll distances, and each resets when a
 * new delta points against it. Only vertical nested scrolls are accepted, so horizontal ones never
 * reach these hooks.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.WindowInsetsCompat;
import android.util.AttributeSet;
import android.view.View;

public abstract class VerticalScrollingBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    /**
     * These are running sums of scroll distance since the last change of direction, and their
     * signs decide when a reversal happens.
     */
    private int scrollAccumulator = 0;
    private int nestedScrollAccumulator = 0;

    // 1 is scrolling down, -1 is scrolling up
    private int scrollDirection = 0;
    private int nestedScrollDirection = 0;

    public VerticalScrollingBehavior() {
    }

    public VerticalScrollingBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void onScrollChanged(CoordinatorLayout coordinatorLayout, V child, int direction, int currentOverScroll, int totalOverScroll);

    @Override
    public WindowInsetsCompat onApplyWindowInsets(CoordinatorLayout view, V child, WindowInsetsCompat windowInsets) {
        return super.onApplyWindowInsets(view, child, windowInsets);
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout coordinatorLayout, V child, View view) {
        super.onStopNestedScroll(coordinatorLayout, child, view);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // The direction changes only when a delta runs against the running sum: e.g. with the sum
        // at -20, a delta of +5 resets it, sets the direction to 1 and leaves the sum at 5, while
        // a zero delta changes nothing.
        if (dyUnconsumed > 0 && scrollAccumulator < 0) {
            scrollAccumulator = 0;
            scrollDirection = 1;
        } else if (dyUnconsumed < 0 && scrollAccumulator > 0) {
            scrollAccumulator = 0;
            scrollDirection = -1;
        }
        scrollAccumulator += dyUnconsumed;
        // Passes dyConsumed as the current overscroll and the running unconsumed sum as the total.
        onScrollChanged(coordinatorLayout, child, scrollDirection, dyConsumed, scrollAccumulator);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        // Same rule as in onNestedScroll, applied to the raw pre-scroll dy before the target
        // consumes any of it.
        if (dy > 0 && nestedScrollAccumulator < 0) {
            nestedScrollAccumulator = 0;
            nestedScrollDirection = 1;
        } else if (dy < 0 && nestedScrollAccumulator > 0) {
            nestedScrollAccumulator = 0;
            nestedScrollDirection = -1;
        }
        nestedScrollAccumulator += dy;
        onVerticalNestedScroll(coordinatorLayout, child, target, dx, dy, consumed, nestedScrollDirection);
    }

    public abstract void onVerticalNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dx, int dy, int[] consumed, int scrollDirection);

    @Override
    public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(coordinatorLayout, child, target, velocityX, velocityY);
    }

    protected abstract boolean onDirectionalFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, int scrollDirection);

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, V child, View target, float velocityX, float velocityY, boolean consumed) {
        super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
        // A zero velocity counts as upward, and the fling's direction also replaces the one the
        // next onNestedPreScroll passes on unless that call sees a reversal.
        nestedScrollDirection = velocityY > 0 ? 1 : -1;
        return onDirectionalFling(coordinatorLayout, child, target, velocityX, velocityY, nestedScrollDirection);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        // Returning true makes CoordinatorLayout send the later nested callbacks for this scroll
        // to this behavior.
        return (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
        return super.onSaveInstanceState(parent, child);
    }

    @Override
    public void onNestedScrollAccepted(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        super.onNestedScrollAccepted(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
