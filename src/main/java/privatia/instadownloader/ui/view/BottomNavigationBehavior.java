/*
 * Slides the view it is attached to in a CoordinatorLayout down off screen on downward scrolls or
 * flings and back on upward ones, using the direction values worked out by
 * VerticalScrollingBehavior. It also watches snackbars: layoutDependsOn makes a snackbar a
 * dependency and lets an adjuster push it clear of this view, and snackbar changes pause or
 * restore scroll-driven hiding. The hidden flag, the single reused animator and the cached
 * snackbar height are shared by these paths. The content view is looked up once at first layout so
 * it can receive the configured elevation.
 */
package privatia.instadownloader.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

public final class BottomNavigationBehavior<V extends View> extends VerticalScrollingBehavior<V> {

    private static final Interpolator INTERPOLATOR = new LinearOutSlowInInterpolator();
    /**
     * Lollipop and newer pad the snackbar's bottom, while older versions change its bottom margin
     * instead.
     */
    private final SnackbarAdjuster snackbarAdjuster = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
            ? new PaddingAdjuster()
            : new MarginAdjuster();
    private boolean hidden = false;
    /**
     * The first snackbar height seen by either adjuster; -1 means none has been recorded yet, and
     * once set it is not refreshed.
     */
    private int snackbarHeight = -1;
    private boolean scrollEnabled = true;
    private boolean snackbarShown = false;
    private ViewPropertyAnimatorCompat animator;
    private ViewGroup contentView;
    private int contentViewId;

    public BottomNavigationBehavior() { }

    private int elevation = 8;

    /**
     * Index 0 supplies the content view's id and index 1 its elevation; the constructor reads them
     * by these positions, so the order must match.
     */
    int[] ATTRS = new int[] {
            android.R.attr.id,
            android.R.attr.elevation
    };
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        contentViewId = a.getResourceId(0, -1);
        // The default elevation is 8dp converted to pixels, e.g. 16px at density 2.
        elevation = a.getDimensionPixelSize(1, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, elevation, context.getResources().getDisplayMetrics()));
        a.recycle();
    }

    private ViewGroup findContentView(View bottomNavBarView) {
        return contentViewId == 0 ? null : (ViewGroup) bottomNavBarView.findViewById(contentViewId);
    }

    private void applyElevation() {
        if (this.contentView != null) {
            ViewCompat.setElevation(contentView, elevation);
        }
    }

    @Override
    public void onScrollChanged(final CoordinatorLayout coordinatorLayout, final V child, final int direction, final int currentOverScroll, final int totalOverScroll) { }

    @Override
    public void onVerticalNestedScroll(final CoordinatorLayout coordinatorLayout, final V child, final View target, final int dx, final int dy, final int[] consumed, final int scrollDirection) {
        animateByDirection(child, scrollDirection);
    }

    @Override
    public boolean onLayoutChild(final CoordinatorLayout parent, final V child, final int layoutDirection) {
        final boolean handled = super.onLayoutChild(parent, child, layoutDirection);

        // Runs after the first layout, when the child's subviews exist; once a view is found,
        // neither the lookup nor the elevation is repeated.
        if (contentView == null && contentViewId != -1){
            contentView = findContentView(child);
            applyElevation();
        }

        return handled;
    }

    @Override
    protected boolean onDirectionalFling(final CoordinatorLayout coordinatorLayout, final V child, final View target, final float velocityX, final float velocityY, final int direction) {
        animateByDirection(child, direction);
        return true;
    }

    /**
     * The hidden flag keeps repeated scroll events in one direction from restarting the animation,
     * and any other direction value changes nothing. Showing moves the translation to 0, and
     * hiding moves the view down by its full height so it sits below its laid-out position.
     */
    private void animateByDirection(final V child, final int direction) {
        if (scrollEnabled) {
            // -1 is scrolling up, 1 is scrolling down
            if (direction == -1 && hidden) {
                hidden = false;
                animateTo(child, 0);
            } else if (direction == 1 && !hidden) {
                hidden = true;
                animateTo(child, child.getHeight());
            }
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, V child, View dependency) {
        // adjust runs for every view the parent checks, not only snackbars; each adjuster ignores
        // other views itself.
        snackbarAdjuster.adjust(parent, dependency, child);

        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final V child, final View dependency) {
        // Passing false while a snackbar changes turns scroll-driven hiding off; removal passes
        // true and turns it back on.
        onSnackbarStateChanged(dependency, child, false);
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onDependentViewRemoved(final CoordinatorLayout parent, final V child, final View dependency) {
        onSnackbarStateChanged(dependency, child, true);
        super.onDependentViewRemoved(parent, child, dependency);
    }

    /**
     * The first snackbar event that finds the child moved snaps it back to 0 at once and records
     * the snackbar as shown; later events, while that flag is set, animate the child to minus its
     * height.
     */
    private void onSnackbarStateChanged(final View dependency, final V child, final boolean shown) {
        if (dependency instanceof Snackbar.SnackbarLayout) {
            scrollEnabled = shown;
            if (!snackbarShown && ViewCompat.getTranslationY(child) != 0.0F) {
                ViewCompat.setTranslationY(child, 0.0F);
                hidden = false;
                snackbarShown = true;
            } else if (snackbarShown) {
                hidden = true;
                animateTo(child, -child.getHeight());
            }
        }
    }

    private void ensureAnimator(final V child) {
        // The animator is created once and reused; cancelling a running animation lets the next
        // translationY target start from the current position instead of waiting for the old one
        // to finish.
        if (animator == null) {
            animator = ViewCompat.animate(child);
            animator.setDuration(100L);
            animator.setInterpolator(INTERPOLATOR);
        } else {
            animator.cancel();
        }
    }

    private void animateTo(final V child, final int targetTranslation) {
        ensureAnimator(child);
        animator.translationY(targetTranslation).start();
    }

    /**
     * Moves the snackbar clear of the bottom navigation view.
     */
    private interface SnackbarAdjuster {
        void adjust(final CoordinatorLayout parent, final View dependency, final View child);
    }

    /**
     * Implementation of {@link SnackbarAdjuster} used to adjust the snackbar margin by modifying this
     * margin directly.
     */
    private class MarginAdjuster implements BottomNavigationBehavior.SnackbarAdjuster {

        @Override
        public void adjust(final CoordinatorLayout parent, final View dependency, final View child) {

            if (dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = dependency.getHeight();
                }

                // For example, a measured height of 56 and an elevation of 8 give a bottom margin
                // of 48, lifting the snackbar above this view.
                final int targetMargin = child.getMeasuredHeight();
                final int currentMargin = (int) ViewCompat.getElevation(child);
                final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dependency.getLayoutParams();
                params.bottomMargin = targetMargin - currentMargin;

                // Moving the child to the end of the parent's drawing order makes it draw over the
                // snackbar.
                child.bringToFront();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // Lay out and redraw the parent so the new drawing order shows
                    child.getParent().requestLayout();
                    ((View) child.getParent()).invalidate();
                }
            }
        }
    }

    /**
     * Implementation of {@link SnackbarAdjuster} used to adjust the snackbar margin by modifying
     * the SnackbarLayout bottom padding.
     */
    private class PaddingAdjuster implements BottomNavigationBehavior.SnackbarAdjuster {

        @Override
        public void adjust(CoordinatorLayout parent, View dependency, View child) {
            if (dependency instanceof Snackbar.SnackbarLayout) {
                if (snackbarHeight == -1) {
                    snackbarHeight = dependency.getHeight();
                }

                // For example, a snackbar height of 48 and a child height of 56 give a bottom
                // padding of 104, lifting the snackbar's content above this view.
                final int targetPadding = snackbarHeight + child.getMeasuredHeight();
                dependency.setPadding(dependency.getPaddingLeft(), dependency.getPaddingTop(), dependency.getPaddingRight(), targetPadding);
            }
        }
    }


}
