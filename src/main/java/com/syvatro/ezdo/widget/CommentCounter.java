/*
 * Shows a comment count as text and keeps the number; a negative count clears the text while still
 * being stored.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

public class CommentCounter extends TextView {

    private int mCounter = -1;

    public CommentCounter(Context context) {
        this(context, null);
    }

    public CommentCounter(Context context, AttributeSet attrs) {
        // Views created without an explicit style take it from the commentCounterStyle theme
        // attribute.
        this(context, attrs, R.attr.commentCounterStyle);
    }

    public CommentCounter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCounter() {
        return mCounter;
    }

    public void setCounter(int counter) {
        mCounter = counter;
        // Example: 0 shows "0", 12 shows "12", and -1 shows nothing.
        if(counter>-1)
            setText(Integer.toString(counter));
        else
            setText("");
    }
}
