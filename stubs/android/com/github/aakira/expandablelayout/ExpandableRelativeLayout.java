package com.github.aakira.expandablelayout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the expandable-layout library's ExpandableRelativeLayout, which no registry here
 * serves: a RelativeLayout that shows its content (expanded) or shrinks to no height and hides
 * (collapsed), animating its height between the two. It starts collapsed, as the app's screens
 * expect ("Lihat Detail" opens it). Only the members the app calls.
 */
public class ExpandableRelativeLayout extends RelativeLayout {

    private static final long DURATION = 300;

    private boolean expanded;
    /** Height while animating, or -1 when the layout measures itself normally. */
    private int animatedHeight = -1;
    /** Height of the content, known from the last measure pass. */
    private int contentHeight;
    private ValueAnimator animator;

    public ExpandableRelativeLayout(Context context) {
        super(context);
        setVisibility(INVISIBLE);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(INVISIBLE);
    }

    public ExpandableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        contentHeight = getMeasuredHeight();
        if (animatedHeight >= 0) {
            setMeasuredDimension(getMeasuredWidth(), animatedHeight);
        } else if (!expanded) {
            setMeasuredDimension(getMeasuredWidth(), 0);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Shows or hides the content at once, without animation. */
    public void setExpanded(boolean expanded) {
        if (animator != null) {
            animator.cancel();
        }
        animatedHeight = -1;
        this.expanded = expanded;
        setVisibility(expanded ? VISIBLE : INVISIBLE);
        requestLayout();
    }

    public void expand() {
        if (!expanded) {
            animateTo(true);
        }
    }

    public void collapse() {
        if (expanded) {
            animateTo(false);
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void animateTo(final boolean expand) {
        if (animator != null) {
            animator.cancel();
        }
        int from = animatedHeight >= 0 ? animatedHeight : expanded ? getHeight() : 0;
        expanded = expand;
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofInt(from, expand ? contentHeight : 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedHeight = (Integer) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) {
                    animatedHeight = -1;
                    setVisibility(expand ? VISIBLE : INVISIBLE);
                    requestLayout();
                }
            }
        });
        animatedHeight = from;
        animator.start();
    }
}
