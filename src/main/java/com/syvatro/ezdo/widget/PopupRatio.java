/*
 * Wraps a RatingBar from the popup_ratio layout and keeps its value as a whole number: setRatio
 * stores the value and pushes it to the bar, and user changes on the bar are rounded back into the
 * stored value.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.popup_ratio)
public class PopupRatio
    extends LinearLayout
    implements RatingBar.OnRatingBarChangeListener {

    private int mRatio;

    @ViewById(R.id.ratio)
    protected RatingBar mBar;

    public PopupRatio(Context context) {

        this(context, null);

    }

    public PopupRatio(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        // Math.round turns a rating of 3.5 into 4 and 2.4 into 2.
        mRatio = Math.round(rating);

    }

    @AfterViews
    protected void init() {

        bind();

        getBar().setOnRatingBarChangeListener(this);

    }

    private void bind() {

        RatingBar bar = getBar();

        // The bar is null until the views are bound, so a ratio set earlier is only stored, then
        // applied when init calls bind.
        if (bar != null) {

            bar.setRating(getRatio());

        }
    }

    public int getRatio() {

        return mRatio;

    }

    public void setRatio(int ratio) {

        this.mRatio = ratio;

        bind();

    }

    private RatingBar getBar() {

        return mBar;

    }

}
