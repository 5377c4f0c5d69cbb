/*
 * Keeps form fields visible inside a ScrollView. A field that is tapped, or the next field reached
 * with the keyboard's Next action, is scrolled to the vertical middle of the scroll view after a
 * 200 delay. Callers register fields through addListenersToView, and all fields share one touch
 * listener and one editor listener.
 */
package com.syvatro.ezdo.util;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ScrollView;
import android.widget.TextView;

public class FormHelper {

    final View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                moveFieldToCenter(v);
            }
            // Returning false leaves the touch to the view's normal handling, so focus and cursor
            // placement still happen.
            return false;
        }
    };

    private final ScrollView mScrollView;
    final TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                View nextView = v.focusSearch(View.FOCUS_DOWN);
                if (nextView != null) {
                    moveFieldToCenter(nextView);
                }
            }
            // Returning false lets the keyboard's default Next handling move focus as usual.
            return false;
        }
    };

    public FormHelper(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    public void addTouchListener(View view) {
        if (view != null) {
            view.setOnTouchListener(getTouchListener());
        }
    }

    public void addEditorActionListener(TextView view) {
        if (view != null) {
            view.setOnEditorActionListener(getEditorActionListener());
        }
    }

    public void addListenersToView(TextView view) {
        addTouchListener(view);
        addEditorActionListener(view);
    }

    protected void moveFieldToCenter(final View v) {
        getScrollView().postDelayed(new Runnable() {
            @Override
            public void run() {
                int height = getScrollView().getHeight();
                int halfHeight = height / 2;

                // Centres the field: with a scroll view 800 high and a field at top 1000 that is
                // 100 high, scrollTo is 1000 + 50 - 400 = 650. getTop is relative to the field's
                // own parent, so this matches the scroll position only when that parent is the
                // scroll view's content.
                int scrollTo = v.getTop() + v.getHeight() / 2 - halfHeight;
                getScrollView().smoothScrollTo(0, scrollTo);
            }
        }, 200);
    }

    public ScrollView getScrollView() {
        return mScrollView;
    }

    public View.OnTouchListener getTouchListener() {
        return mTouchListener;
    }

    public TextView.OnEditorActionListener getEditorActionListener() {
        return mEditorActionListener;
    }
}
