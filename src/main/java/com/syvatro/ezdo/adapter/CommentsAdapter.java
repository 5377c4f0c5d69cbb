/*
 * BaseAdapter that shows a list of Comment objects as CommentItem rows, reusing the row the list
 * view passes back when there is one. Until setData is called the adapter reports zero rows. The
 * root context injected into mContext is used to build new rows.
 */
package com.syvatro.ezdo.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.widget.CommentItem;
import com.syvatro.ezdo.widget.CommentItem_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Lists an event's comments; rows are only rebound to their comment.
 */
@EBean
public class CommentsAdapter extends BaseAdapter {

    @RootContext
    protected Context mContext;

    private List<Comment> mData;

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows before setData.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Comment getItem(int position) {
        // Positions outside the list are not checked; List.get throws for them.
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not follow a comment when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentItem commentItem;
        if (convertView == null) {
            commentItem = CommentItem_.build(getContext());
        } else {
            // Safe to cast because this adapter only ever creates CommentItem rows.
            commentItem = (CommentItem) convertView;
        }
        commentItem.bind(getItem(position));
        return commentItem;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Sets the comments to show; the list is kept by reference.
     */
    public void setData(List<Comment> data) {
        mData = data;
        // Makes the attached list view ask again for the count and the rows.
        notifyDataSetChanged();
    }
}
