/*
 * Header bar that shows a plan's title with back and settings buttons. Clicks on the back and
 * settings views are passed to listeners the owner sets, and a missing listener makes the click do
 * nothing. setPlan stores the plan and binds its title at once; bind also runs after the views are
 * injected.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Plan;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.widget_details_header)
public class DetailsHeader
    extends LinearLayout
{

    @ViewById(R.id.back)
    protected ImageView mBack;

    @ViewById(R.id.title)
    protected TextView mTitleView;

    private View.OnClickListener mSettingsClickedListener;

    private View.OnClickListener mBackClickedListener;

    private Plan mPlan;

    public DetailsHeader(Context context) {
        super(context);
    }

    public DetailsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With no plan set, the title text is left as the layout has it.
     */
    @AfterViews
    protected void bind() {
        Plan plan = getPlan();
        if (plan != null) {
            setTitle(plan.getTitle());
        }
    }

    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public View.OnClickListener getSettingsClickedListener() {
        return mSettingsClickedListener;
    }

    public ImageView getBack() {
        return mBack;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(String title) {
        getTitleView().setText(title);
    }

    public void setSettingsClickedListener(View.OnClickListener settingsClickedListener) {
        mSettingsClickedListener = settingsClickedListener;
    }

    /**
     * The listener gets the clicked back view; with no listener set the click is ignored.
     */
    @Click(R.id.back)
    public void onBackClicked(View v) {
        View.OnClickListener onBackClickedListener = getBackClickedListener();
        if (onBackClickedListener != null) {
            onBackClickedListener.onClick(v);
        }
    }

    /**
     * The settings button has no field here; its click is bound by id only and passed on the same
     * way as the back click.
     */
    @Click(R.id.ibtnSettings)
    protected void onMenuClicked(View v) {
        View.OnClickListener settingsClickedListener = getSettingsClickedListener();
        if (settingsClickedListener != null) {
            settingsClickedListener.onClick(v);
        }
    }

    public View.OnClickListener getBackClickedListener() {
        return mBackClickedListener;
    }

    public void setBackClickedListener(View.OnClickListener backClickedListener) {
        mBackClickedListener = backClickedListener;
    }

    public Plan getPlan() {
        return mPlan;
    }

    /**
     * Each call binds again, but a null plan leaves the previous title in place.
     */
    public void setPlan(Plan plan) {
        mPlan = plan;
        bind();
    }
}
