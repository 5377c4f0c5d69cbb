/*
 * A URL span that hands clicks to an optional listener, passing the clicked widget and the span's
 * URL, rather than acting on the link itself. It also paints its text in a configurable color,
 * which is black unless set. If no listener is set, a click does nothing.
 */
package com.syvatro.ezdo.widget.extra;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

public class DefaultClickableSpan extends URLSpan
{
	private int mTexOverlayColor = Color.BLACK;

	private OnClickListener mOnClickListener;

	public abstract static class OnClickListener
	{
		public abstract void onSpanClicked(View widget, String url);
	}

	public int getTexOverlayColor()
	{
		return mTexOverlayColor;
	}

	public void setTexOverlayColor(int texOverlayColor)
	{
		this.mTexOverlayColor = texOverlayColor;
	}

	public void setOnClickListener(OnClickListener onClickListener)
	{
		this.mOnClickListener = onClickListener;
	}

	public OnClickListener getOnClickListener()
	{
		return mOnClickListener;
	}

	public DefaultClickableSpan(Parcel src)
	{
		super(src);
	}

	public DefaultClickableSpan(String url)
	{
		super(url);
	}

	public DefaultClickableSpan(String url, OnClickListener onClickListener)
	{
		super(url);
		setOnClickListener(onClickListener);
	}

	public DefaultClickableSpan(String url, int texOverlayColor, OnClickListener onClickListener)
	{
		// The two-argument constructor stores the listener first, then the given color replaces
		// the black default.
		this(url, onClickListener);
		this.setTexOverlayColor(texOverlayColor);
	}

	@Override
	public void onClick(View widget)
	{
		if (getOnClickListener() != null)
			getOnClickListener().onSpanClicked(widget, getURL());
	}

	@Override
	public void updateDrawState(TextPaint ds)
	{
		// The superclass is not called, so the usual link color and underline are not applied;
		// only this text color is.
		ds.setColor(getTexOverlayColor());
	}

}
