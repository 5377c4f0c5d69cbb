/*
 * Shows plans as PlanItem rows in a list, giving each row the like, share, delete and play
 * listeners when it is first built. Row ids are plan ids and are declared stable, which lets the
 * list match rows across refreshes. setPlan swaps an updated plan into the held list by id and
 * refreshes, while setData replaces the whole list.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.widget.PlanItem;
import com.syvatro.ezdo.widget.PlanItem_;
import com.syvatro.ezdo.widget.extra.TypedClickListener;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class PlanAdapter extends BaseAdapter {

    @RootContext
    protected Context mContext;
    
    /**
     * Held by reference; setPlan writes into this same list, so the caller's list changes too.
     */
    private List<Plan> mData;
    
    private TypedClickListener<Plan> mLikeClickListener;
    private TypedClickListener<Plan> mShareClickListener;
    private TypedClickListener<Plan> mDeleteClickListener;
    private TypedClickListener<Plan> mPlayClickListener;
    
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Plan getItem(int position) {
        return mData == null ? null : mData.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        Plan item = getItem(position);
        // A plan with id 42 gives row id 42; with no list the row id is 0.
        return item != null ? item.getPlanId() : 0;
    }

    @Override
    public boolean hasStableIds() {
        // Stable because each id is taken from the plan, not from its position.
        return true;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PlanItem planItem;
        // Listeners are set only on newly built rows; recycled rows keep the ones they were made
        // with.
        if (convertView == null) {
            planItem = PlanItem_.build(getContext());
            planItem.setLikeClickListener(getLikeClickListener());
            planItem.setShareClickListener(getShareClickListener());
            planItem.setDeleteClickListener(getDeleteClickListener());
            planItem.setPlayClickListener(getPlayClickListener());
        } else {
            // The cast holds only while recycled views come from this adapter.
            planItem = (PlanItem) convertView;
        }
        // Rebound on each call so a recycled row shows the plan now at this position.
        planItem.bind(getItem(position));

        return planItem;
    }

    /**
     * @return the context
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * @return The data-set
     */
    public List<Plan> getData() {
        return mData;
    }

    /**
     * Sets the data to be displayed
     * 
     * @param data
     *            the data to set
     */
    public void setData(List<Plan> data) {
        mData = data;
        notifyDataSetChanged();
    }
    
    /**
     * Sets one of the plans
     * 
     * @param plan
     *            the plan to set
     */
    public void setPlan(Plan plan) {
        // Requires setData to have been called with a list. It scans the whole list and replaces
        // every entry with the same plan id: for [A id 5, B id 7], setPlan with B' of id 7 gives
        // [A, B']. With no match the list is unchanged, but rows still refresh.
        List<Plan> data = getData();
        for(int i = 0; i < data.size(); i++){
            if(data.get(i).getPlanId() == plan.getPlanId()){
                data.set(i, plan);
            }
        }
        setData(data);
    }
    /**
     * @return the mLikeClickListener
     */
    public TypedClickListener<Plan> getLikeClickListener() {
        return mLikeClickListener;
    }

    /**
     * @param likeClickListener the mLikeClickListener to set
     */
    public void setLikeClickListener(TypedClickListener<Plan> likeClickListener) {
        this.mLikeClickListener = likeClickListener;
    }

    /**
     * @return the mShareClickListener
     */
    public TypedClickListener<Plan> getShareClickListener() {
        return mShareClickListener;
    }

    /**
     * @param shareClickListener the mShareClickListener to set
     */
    public void setShareClickListener(TypedClickListener<Plan> shareClickListener) {
        this.mShareClickListener = shareClickListener;
    }

    /**
     * @return the mDeleteClickListener
     */
    public TypedClickListener<Plan> getDeleteClickListener() {
        return mDeleteClickListener;
    }

    /**
     * @param deleteClickListener the mDeleteClickListener to set
     */
    public void setDeleteClickListener(TypedClickListener<Plan> deleteClickListener) {
        this.mDeleteClickListener = deleteClickListener;
    }

    /**
     * @return the mPlayClickListener
     */
    public TypedClickListener<Plan> getPlayClickListener() {
        return mPlayClickListener;
    }

    /**
     * @param playClickListener the mPlayClickListener to set
     */
    public void setPlayClickListener(TypedClickListener<Plan> playClickListener) {
        this.mPlayClickListener = playClickListener;
    }
}
