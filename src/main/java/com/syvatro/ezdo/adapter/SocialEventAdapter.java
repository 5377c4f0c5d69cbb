package com.syvatro.ezdo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.SocialEventItem;
import com.syvatro.ezdo.widget.SocialEventItemView;
import com.syvatro.ezdo.widget.SocialEventItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Lists social events; rows have no click listeners and are only rebound to their item.
 */
@EBean
public class SocialEventAdapter extends BaseAdapter {

    @RootContext
    protected Context mContext;
    
    private List<SocialEventItem> mData;
    
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public SocialEventItem getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's user id, or 0 with no item or user; items of one user share an
        // id, so the ids are not stable.
        SocialEventItem item = getItem(position);
        BaseUser user = item != null ? item.getUser() : null;
        return user != null ? user.getUserId() : 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SocialEventItemView itemView;
        if (convertView == null) {
            itemView = SocialEventItemView_.build(getContext());
        } else {
            itemView = (SocialEventItemView) convertView;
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
    public List<SocialEventItem> getData() {
        return mData;
    }

    /**
     * Sets the data to be displayed
     * 
     * @param data
     *            the data to set
     */
    public void setData(List<SocialEventItem> data) {
        mData = data;
        notifyDataSetChanged();
    }
}
