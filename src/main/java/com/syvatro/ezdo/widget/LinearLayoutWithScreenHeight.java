/*
 * Makes a linear layout measure at least as tall as the device screen minus the status bar.
 * onMeasure asks getLayoutHeight for a height spec, and getLayoutHeight first measures the
 * children with the caller's own specs. It then takes the larger of the screen-based height and
 * that measured height and returns it as an EXACTLY spec, which onMeasure uses to measure again.
 */
package com.syvatro.ezdo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.syvatro.ezdo.manager.DeviceManager;
import com.syvatro.ezdo.manager.DeviceManager_;
import com.syvatro.ezdo.util.ScreenUtil;

public class LinearLayoutWithScreenHeight extends LinearLayout {

	private int mLayoutHeight;

	public LinearLayoutWithScreenHeight(Context context) {
		super(context);
	}

	public LinearLayoutWithScreenHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@SuppressLint("WrongCall")
	public int getLayoutHeight(int widthMeasureSpec, int heightMeasureSpec) {
		// In the layout editor no device data is read. mLayoutHeight is never assigned on this
		// path, so the returned spec is always a zero size with mode UNSPECIFIED.
		if (isInEditMode()) {
			return MeasureSpec.makeMeasureSpec(mLayoutHeight,
					MeasureSpec.UNSPECIFIED);
		}
		// The layout is at least as tall as the screen without the status bar
		DeviceManager deviceManager = DeviceManager_.getInstance_(getContext());
		int statusbarHeight = ScreenUtil.getStatusBarHeight();
		// A zero from ScreenUtil is treated as unknown, and the device manager's status bar height
		// is used instead.
		if (statusbarHeight == 0) {
			statusbarHeight = deviceManager.getStatusBarHeight();
		}
		mLayoutHeight = Math
				.round(deviceManager.getHeight() - statusbarHeight);
		// This measures the content with the caller's specs so getMeasuredHeight reflects it. For
		// example, a 1920 screen with a 75 status bar gives 1845; content measured at 2000 makes
		// the result 2000, and content at 1200 keeps 1845.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int measureHeight = getMeasuredHeight();
		mLayoutHeight = Math.max(mLayoutHeight, measureHeight);
		// From here the field holds a packed measure spec, not a pixel height.
		mLayoutHeight = MeasureSpec.makeMeasureSpec(mLayoutHeight,
				MeasureSpec.EXACTLY);
		return mLayoutHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				getLayoutHeight(widthMeasureSpec, heightMeasureSpec));
	}

}
