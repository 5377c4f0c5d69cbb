/*
 * Touch listener for image views that darkens the image while a finger is down. It restores the
 * image when the finger is lifted or the gesture is cancelled.
 */
package com.syvatro.ezdo.widget.helper;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.ImageView;

public class HighlightListener implements OnTouchListener
{
	@Override
	public boolean onTouch(View view, MotionEvent motionEvent)
	{
		// The cast throws if this listener is attached to a view that is not an ImageView.
		ImageView imageView = (ImageView) view;
		Drawable dw = imageView.getDrawable();
		if (dw != null)
			switch (motionEvent.getAction())
			{
				case MotionEvent.ACTION_DOWN:
				{
					// Semi-transparent black with SRC_ATOP tints only the drawable's drawn pixels,
					// so transparent areas stay clear.
					dw.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
					imageView.invalidate();
				}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					dw.clearColorFilter();
					imageView.invalidate();
					break;
			}
		// do not consume the event, so the click is still delivered
		return false;
	}
};
