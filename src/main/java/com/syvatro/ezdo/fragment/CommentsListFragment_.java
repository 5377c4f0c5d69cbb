package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.CommentsAdapter_;
import com.syvatro.ezdo.widget.CommentsHeader;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class CommentsListFragment_ extends CommentsListFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_comments_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mAdapter = CommentsAdapter_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CommentsListFragment_.FragmentBuilder_ builder() {
        return new CommentsListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mHeader = ((CommentsHeader) hasViews.findViewById(R.id.header));
        mList = ((ListView) hasViews.findViewById(R.id.list));
        mProgress = hasViews.findViewById(R.id.progress);
        mEmpty = hasViews.findViewById(R.id.empty);
        mAddComment = hasViews.findViewById(R.id.add_comment);
        if (mAddComment != null) {
            mAddComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    CommentsListFragment_.this.onAddCommentClicked();
                }

            });
        }
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CommentsListFragment_.FragmentBuilder_, CommentsListFragment>
    {

        @Override
        public CommentsListFragment build() {
            CommentsListFragment_ fragment_ = new CommentsListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
