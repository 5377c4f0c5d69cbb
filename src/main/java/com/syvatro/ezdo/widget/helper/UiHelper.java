/*
 * Static view helpers. setBackground chooses the background setter that fits the running platform
 * version, and the drawable helpers read or replace compound drawables by index.
 */
package com.syvatro.ezdo.widget.helper;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import org.androidannotations.api.SdkVersionHelper;

public final class UiHelper
{

	private UiHelper()
	{
	}

	public static void setBackground(View v, Drawable bg)
	{
		// setBackground exists from API 16; older versions need the deprecated
		// setBackgroundDrawable.
		if (SdkVersionHelper.getSdkInt() >= 16)
			setBg16(v, bg);
		else
			setBg10(v, bg);
	}

	/**
	 * Replaces the right compound drawable, keeping the other three.
	 */
	public static void setRightDrawable(TextView tv, Drawable d)
	{
		// getCompoundDrawables returns the left, top, right and bottom drawables in that order, so
		// index 2 is the right one and index 1 the top.
		Drawable[] drawables = tv.getCompoundDrawables();
		// setCompoundDrawables does not set bounds, so d needs its bounds set before the call.
		tv.setCompoundDrawables(drawables[0], drawables[1], d, drawables[3]);
	}

	public static Drawable getTopDrawable(TextView tv)
	{
		return tv.getCompoundDrawables()[1];
	}

	@SuppressWarnings("deprecation")
	private static void setBg10(View v, Drawable bg)
	{
		v.setBackgroundDrawable(bg);
	}

	@TargetApi(16)
	private static void setBg16(View v, Drawable bg)
	{
		v.setBackground(bg);
	}
}
