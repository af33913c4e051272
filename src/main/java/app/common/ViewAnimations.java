/*
 * Animates a view's layout height over 300 ms. collapse goes from the current height to zero and
 * then hides the view; expandWithOvershoot measures the full height and grows from zero with an
 * overshoot. Both end by restoring WRAP_CONTENT, so later layout passes size the view naturally.
 */
package app.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;

/**
 * Height animations that open a GONE panel and close a VISIBLE one.
 */
public class ViewAnimations {

    private static final long DURATION = 300;

    /** Shrinks the view to nothing and leaves it GONE. */
    public static void collapse(final View view) {
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.addUpdateListener(new HeightUpdater(view));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
                // Reset so that a later expand measures the content and not the zero height the
                // animation left.
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    /** Makes the view VISIBLE and grows it to its full height, overshooting a little. */
    public static void expandWithOvershoot(final View view) {
        View parent = (View) view.getParent();
        // Measured at the parent's exact width with unbounded height, which gives the height the
        // content needs at that width.
        view.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height is zeroed before the view becomes visible, so it does not flash at full size
        // for a frame.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);

        ValueAnimator animator = ValueAnimator.ofInt(0, view.getMeasuredHeight());
        // The overshoot briefly takes the height above the measured value before it settles.
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new HeightUpdater(view));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.requestLayout();
            }
        });
        animator.setDuration(DURATION);
        animator.start();
    }

    private static class HeightUpdater implements ValueAnimator.AnimatorUpdateListener {
        private final View view;

        HeightUpdater(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Each frame writes the animated height into the layout params, and requestLayout
            // applies it.
            view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            view.requestLayout();
        }
    }
}
