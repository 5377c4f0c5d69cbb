package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvatro.ezdo.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * One tab of FixedTabsBar: a title that shows whether its page is the current one. The checked tab
 * is drawn as selected.
 */
@EViewGroup(R.layout.view_tab)
public class TabItem
    extends LinearLayout
    implements Checkable
{

    @ViewById(R.id.title)
    protected TextView mTitleView;

    private String mTitle;

    public TabItem(Context context) {
        super(context);
    }

    public TabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        mTitle = title;
        bind();
    }

    /**
     * Runs once the title view is bound, before any setTitle, and again on every setTitle.
     */
    @AfterViews
    protected void bind() {
        mTitleView.setText(mTitle);
    }

    @Override
    public void setChecked(boolean checked) {
        // Selection reaches the title too, whose colours follow it.
        setSelected(checked);
    }

    @Override
    public boolean isChecked() {
        return isSelected();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
