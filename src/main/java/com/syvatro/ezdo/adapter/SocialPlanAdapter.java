package com.syvatro.ezdo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.SocialPlanItem;
import com.syvatro.ezdo.widget.SocialPlanItemView;
import com.syvatro.ezdo.widget.SocialPlanItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Lists social plans; rows have no click listeners and are only rebound to their item.
 */
@EBean
public class SocialPlanAdapter extends BaseAdapter {

    @RootContext
    protected Context mContext;
    
    private List<SocialPlanItem> mData;
    
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SocialPlanItem getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's user id, or 0 with no item or user; items of one user share an
        // id, so the ids are not stable.
        SocialPlanItem item = getItem(position);
        BaseUser user = item != null ? item.getUser() : null;
        return user != null ? user.getUserId() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialPlanItemView itemView;
        if (convertView == null) {
            itemView = SocialPlanItemView_.build(getContext());
        } else {
            itemView = (SocialPlanItemView) convertView;
        }
        itemView.bind(getItem(position));

        return itemView;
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
    public List<SocialPlanItem> getData() {
        return mData;
    }

    /**
     * Sets the data to be displayed
     * 
     * @param data
     *            the data to set
     */
    public void setData(List<SocialPlanItem> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
