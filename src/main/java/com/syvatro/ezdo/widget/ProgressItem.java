/*
 * A centered LinearLayout for the list_progress_view layout that starts hidden; callers must make
 * it visible to show it.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.list_progress_view)
public class ProgressItem extends LinearLayout {

    public ProgressItem(Context context) {
        super(context);

        // Both constructors apply the same setup; GONE rather than INVISIBLE means the hidden item
        // takes no layout space.
        setGravity(Gravity.CENTER);
        setVisibility(GONE);

    }

    public ProgressItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        setGravity(Gravity.CENTER);
        setVisibility(GONE);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
