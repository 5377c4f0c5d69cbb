package com.syvatro.ezdo.widget.extra;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Grows a view from nothing to its full height (EXPAND) or shrinks it to nothing (COLLAPSE) by
 * animating its layout height. An expanded view is VISIBLE from the start; a collapsed one is GONE
 * at the end. Either way the view keeps its own layout height afterwards.
 */
public class ExpandCollapseAnimation extends Animation {

    public static final int EXPAND = 0;
    public static final int COLLAPSE = 1;

    /**
     * Told of every frame, the last one (interpolatedTime 1) included.
     */
    public interface onAnimateListener {
        void onApplyTransformation(View view, float interpolatedTime, Transformation t);
    }

    private final View mView;
    private final int mType;
    private final int mLayoutHeight;
    private final int mFullHeight;
    private onAnimateListener mOnChange;

    public ExpandCollapseAnimation(View view, int type) {
        mView = view;
        mType = type;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        mLayoutHeight = lp.height;
        if (type == EXPAND) {
            // A GONE view has no height yet: measure it at its parent's width.
            View parent = (View) view.getParent();
            int width = parent != null ? parent.getWidth() : 0;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, width > 0 ? View.MeasureSpec.EXACTLY : View.MeasureSpec.UNSPECIFIED),
                    mLayoutHeight > 0 ? View.MeasureSpec.makeMeasureSpec(mLayoutHeight, View.MeasureSpec.EXACTLY)
                            : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            mFullHeight = view.getMeasuredHeight();
            // Start from nothing, but visible, so the animation is drawn at all.
            lp.height = 0;
            view.setLayoutParams(lp);
            view.setVisibility(View.VISIBLE);
        } else {
            mFullHeight = view.getHeight();
        }
    }

    public void setOnChange(onAnimateListener onChange) {
        mOnChange = onChange;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        if (interpolatedTime < 1f) {
            float part = mType == EXPAND ? interpolatedTime : 1f - interpolatedTime;
            lp.height = (int) (mFullHeight * part);
        } else {
            // Done: give the view back its own height; a collapsed view goes away.
            lp.height = mLayoutHeight;
            if (mType == COLLAPSE) {
                mView.setVisibility(View.GONE);
            }
        }
        mView.requestLayout();
        if (mOnChange != null) {
            mOnChange.onApplyTransformation(mView, interpolatedTime, t);
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
