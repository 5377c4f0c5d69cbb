/*
 * TextView used as a colored status label with two styles, each pairing a background drawable with
 * a text color. setStyle applies a style only when it differs from the current one. updateStyle
 * also runs after view injection, which applies the default Green when the label is set up.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;

@EView
public class LabelView
    extends TextView
{

    private Style mStyle = Style.Green;

    public LabelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LabelView(Context context) {
        this(context, null);
    }

    public LabelView(Context context, AttributeSet attrs) {
        // The labelStyle theme attribute supplies the default style when the label is created with
        // attributes only.
        this(context, attrs, R.attr.labelStyle);
    }

    public Style getStyle() {
        return mStyle;
    }

    public void setStyle(Style style) {
        // Setting the same style again is a no-op. Example: from the default Green,
        // setStyle(Green) does nothing, while setStyle(Red) swaps both background and text color.
        if (mStyle != style) {
            mStyle = style;
            updateStyle();
        }
    }

    @AfterViews
    protected void updateStyle() {
        Style style = getStyle();
        // setStyle(null) stores null and leaves the current background and color as they are.
        if (style != null) {

            setBackgroundResource(style.backgroundId);
            setTextColor(getResources().getColor(style.textColorId));
        }
    }

    /**
     * Each constant holds a drawable resource id for the background and a color resource id for
     * the text.
     */
    public static enum Style {
        Green(R.drawable.label_green, R.color.label_foreground_green),
        Red(R.drawable.label_red, R.color.label_foreground_red);

        private final int backgroundId;

        private final int textColorId;

        Style(int backgroundId, int textColorId) {
            this.backgroundId = backgroundId;
            this.textColorId = textColorId;
        }

    }
}
