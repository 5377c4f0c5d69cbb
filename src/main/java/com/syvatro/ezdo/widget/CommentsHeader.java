/*
 * Header bar for a plan's comments: shows the plan title and picture and forwards back taps to a
 * listener the owner sets. bind runs once after the views are injected and again on each setPlan,
 * so a plan set later redraws the header. The picture resets to the default drawable first, then
 * ImageLoader loads the plan's URI over it when there is one.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.text.TextUtils;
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

@EViewGroup(value = R.layout.widget_comments_header)
public class CommentsHeader extends LinearLayout {

    @ViewById(R.id.back)
    protected ImageView mBack;

    @ViewById(R.id.title)
    protected TextView mTitleView;

    @ViewById(R.id.img)
    protected ImageView mImageView;

    private View.OnClickListener mBackClickedListener;
    private Plan mPlan;


    public CommentsHeader(Context context) {
        super(context);
    }

    public CommentsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Click(value = R.id.back)
    public void onBackClicked(View v) {
        // Without a listener the tap does nothing.
        View.OnClickListener backListener = getBackClickedListener();
        if (backListener != null) {
            backListener.onClick(v);
        }
    }

    @AfterViews
    protected void bind() {
        Plan plan = getPlan();
        // With no plan the views keep their current content.
        if(plan!=null){
            setTitle(plan.getTitle());
            String picture = plan.getAbsolutePictureUri();
            // Reset first so a plan with no picture shows the default rather than the previous
            // image.
            getImageView().setImageResource(R.drawable.default_event);
            if(!TextUtils.isEmpty(picture)){
                getImageLoader().displayImage(picture, getImageView());
            }
        }
    }

    /**
     * Protected, so a subclass can supply a different loader than the shared ImageLoader instance.
     */
    protected ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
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

    public View.OnClickListener getBackClickedListener() {
        return mBackClickedListener;
    }

    public void setBackClickedListener(View.OnClickListener backClickedListener) {
        mBackClickedListener = backClickedListener;
    }

    public Plan getPlan() {
        return mPlan;
    }

    public void setPlan(Plan plan) {
        mPlan = plan;
        bind();
    }

    public ImageView getImageView() {
        return mImageView;
    }
}
