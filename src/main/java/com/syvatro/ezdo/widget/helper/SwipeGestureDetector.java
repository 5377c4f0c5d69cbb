/*
 * Gesture callback that turns horizontal flings into left or right swipe calls on a listener. The
 * listener's return value becomes the fling's return value, which tells the gesture detector
 * whether the event was handled. Flings that are too vertical, too short or too slow are ignored.
 */
package com.syvatro.ezdo.widget.helper;

import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

import com.syvatro.ezdo.util.Log;

public class SwipeGestureDetector extends SimpleOnGestureListener
{
	private final LeftRightGestureListener mListener;

	/**
	 * Distances are in MotionEvent coordinates (pixels) and the velocity is in pixels per second,
	 * as GestureDetector reports it.
	 */
	public static final float SWIPE_MAX_OFF_PATH = 100;
	public static final float SWIPE_MIN_DISTANCE = 50;
	public static final float SWIPE_THRESHOLD_VELOCITY = 20;

	public SwipeGestureDetector(LeftRightGestureListener listener)
	{
		this.mListener = listener;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean shouldInterceptTouch = false;
		try
		{
			// A fling drifting more than 100 pixels vertically is not treated as a horizontal
			// swipe.
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
				return false;

			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if (mListener != null)
				{
					// A right-to-left move is reported as onRightSwipe, e.g. x from 300 to 200:
					// distance 100 > 50.
					shouldInterceptTouch = mListener.onRightSwipe();
				}
			}
			else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)
			{
				if (mListener != null)
				{
					// A left-to-right move is reported as onLeftSwipe.
					shouldInterceptTouch = mListener.onLeftSwipe();
				}
			}

		}
		catch (Exception e)
		{
			// Any exception is logged and the fling counts as not handled.
			Log.d(getClass().getName(), "Some error in swipe detector", e);
		}
		return shouldInterceptTouch;
	}

	public interface LeftRightGestureListener
	{
		public boolean onRightSwipe();

		public boolean onLeftSwipe();
	}
}
