/*
 * Shows a plan's events as EventItem rows in a list. setData swaps the event list and the plan
 * together and refreshes, and each row is bound to its event plus that plan. The six click
 * listeners are handed to a row only when the row is first built, so they should be set before the
 * list asks for views; recycled rows keep the listeners they were made with. A null list is shown
 * as empty.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvatro.ezdo.model.Event;
import com.syvatro.ezdo.model.Plan;
import com.syvatro.ezdo.widget.EventItem;
import com.syvatro.ezdo.widget.EventItem_;
import com.syvatro.ezdo.widget.extra.TypedClickListener;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class EventsAdapter extends BaseAdapter {

    /**
     * Filled in by EventsAdapter_ on creation and on rebind; new rows are built with this context.
     */
    @RootContext
    protected Context mContext;
    
    /**
     * Kept by reference from setData, not copied, so edits to the caller's list show once
     * notifyDataSetChanged runs.
     */
    private List<Event> mData;
    /**
     * Passed with each event to EventItem.bind.
     */
    private Plan mPlan;
    
    private TypedClickListener<Event> mMenuClickListener;
    private TypedClickListener<Event> mStateClickListener;
    private TypedClickListener<Event> mCommentsCountClickListener;
    private TypedClickListener<Event> mShareClickListener;
    private TypedClickListener<Event> mDismissClickListener;
    /**
     * Wired to the row's calendar listener, not to a listener of the same name.
     */
    private TypedClickListener<Event> mMoveClickListener;
    
    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Event getItem(int position) {
        // The position must lie within the list, or List.get throws; with no list the result is
        // null.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EventItem eventItem;
        // Listeners are set only on newly built rows; a listener set after rows exist reaches only
        // rows built later.
        if (convertView == null) {
            eventItem = EventItem_.build(getContext());
            eventItem.setMenuClickListener(getMenuClickListener());
            eventItem.setStateClickListener(getStateClickListener());
            eventItem.setCommentsClickListener(getCommentsCountClickListener());
            eventItem.setShareClickListener(getShareClickListener());
            eventItem.setDismissClickListener(getDismissClickListener());
            eventItem.setCalenderClickListener(getMoveClickListener());
        } else {
            // The cast holds only while the list hands back views this adapter built.
            eventItem = (EventItem) convertView;
        }
        // Bound on every call, fresh or recycled, so a reused row shows the event now at this
        // position.
        eventItem.bind(getItem(position),this.getPlan());

        return eventItem;
    }

    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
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
    public List<Event> getData() {
        return mData;
    }
    
    /**
     * @return The plan the events belong to
     */
    public Plan getPlan() {
        return mPlan;
    }

    /**
     * Sets the data to be displayed
     * 
     * @param data
     *            the data to set
     */
    public void setData(List<Event> data, Plan plan) {
        mData = data;
        mPlan = plan;
        // Refreshing only after both fields change keeps rows from pairing new events with the old
        // plan.
        notifyDataSetChanged();
    }

    /**
     * @return the mMenuClickListener
     */
    public TypedClickListener<Event> getMenuClickListener() {
        return mMenuClickListener;
    }

    /**
     * @param menuClickListener the mMenuClickListener to set
     */
    public void setMenuClickListener(TypedClickListener<Event> menuClickListener) {
        this.mMenuClickListener = menuClickListener;
    }

    /**
     * @return the mStateClickListener
     */
    public TypedClickListener<Event> getStateClickListener() {
        return mStateClickListener;
    }

    /**
     * @param stateClickListener the mStateClickListener to set
     */
    public void setStateClickListener(TypedClickListener<Event> stateClickListener) {
        this.mStateClickListener = stateClickListener;
    }

    /**
     * @return the mCommentsCountClickListener
     */
    public TypedClickListener<Event> getCommentsCountClickListener() {
        return mCommentsCountClickListener;
    }

    /**
     * @param commentsCountClickListener the mCommentsCountClickListener to set
     */
    public void setCommentsCountClickListener(TypedClickListener<Event> commentsCountClickListener) {
        mCommentsCountClickListener = commentsCountClickListener;
    }

    /**
     * @return the mShareClickListener
     */
    public TypedClickListener<Event> getShareClickListener() {
        return mShareClickListener;
    }

    /**
     * @param shareClickListener the mShareClickListener to set
     */
    public void setShareClickListener(TypedClickListener<Event> shareClickListener) {
        this.mShareClickListener = shareClickListener;
    }
    
    /**
     * @return the mDismissClickListener
     */
    public TypedClickListener<Event> getDismissClickListener() {
        return mDismissClickListener;
    }

    /**
     * @param dismissClickListener the mDismissClickListener to set
     */
    public void setDismissClickListener(TypedClickListener<Event> dismissClickListener) {
        this.mDismissClickListener = dismissClickListener;
    }
    
    /**
     * @return the mMoveClickListener
     */
    public TypedClickListener<Event> getMoveClickListener() {
        return mMoveClickListener;
    }

    /**
     * @param moveClickListener the mMoveClickListener to set
     */
    public void setMoveClickListener(TypedClickListener<Event> moveClickListener) {
        this.mMoveClickListener = moveClickListener;
    }
}
