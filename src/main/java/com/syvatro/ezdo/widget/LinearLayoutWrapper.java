/*
 * Lets an outside OnTouchListener watch every event that reaches this layout's intercept step. The
 * listener's return value is ignored, so it cannot consume an event or change whether the layout
 * intercepts; LinearLayout still makes that choice.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class LinearLayoutWrapper extends LinearLayout {

	/**
	 * This is optional. While it is null, interception behaves exactly like a plain LinearLayout.
	 */
	private OnTouchListener mOnInterceptTouchListener;

	public LinearLayoutWrapper(Context context) {
		super(context);
	}

	public LinearLayoutWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		OnTouchListener listener = getOnInterceptTouchListener();
		if (listener != null) {
			listener.onTouch(this, ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public OnTouchListener getOnInterceptTouchListener() {
		return mOnInterceptTouchListener;
	}

	public void setOnInterceptTouchListener(
			OnTouchListener onInterceptTouchListener) {
		mOnInterceptTouchListener = onInterceptTouchListener;
	}

}
