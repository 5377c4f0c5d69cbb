/*
 * Click callback that receives the clicked view together with a data item of type T.
 */
package com.syvatro.ezdo.widget.extra;

import android.view.View;

public interface TypedClickListener<T>
{
	public void onClick(View v, T data);
}
