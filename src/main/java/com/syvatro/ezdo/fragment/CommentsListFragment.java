package com.syvatro.ezdo.fragment;

import android.view.View;
import android.widget.ListView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.adapter.CommentsAdapter;
import com.syvatro.ezdo.model.Comments;
import com.syvatro.ezdo.model.ResultComments;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;
import com.syvatro.ezdo.widget.CommentsHeader;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * All comments on one event (template event id). A user who has done the event can add a comment
 * from here.
 */
@EFragment(R.layout.fragment_comments_list)
public class CommentsListFragment extends BaseFragment {

    public static final String DIALOG_COMMENT = "comment";

    @ViewById(R.id.header)
    protected CommentsHeader mHeader;
    @ViewById(R.id.list)
    protected ListView mList;
    @ViewById(R.id.progress)
    protected View mProgress;
    @ViewById(R.id.empty)
    protected View mEmpty;
    @ViewById(R.id.add_comment)
    protected View mAddComment;

    @Bean
    protected CommentsAdapter mAdapter;

    private long mEventId;
    private boolean mDone;

    @AfterViews
    protected void init() {
        setProgressView(mProgress);
        mList.setAdapter(mAdapter);
        mHeader.setBackClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Comments are for events the user has done.
        mAddComment.setVisibility(isDone() ? View.VISIBLE : View.GONE);
        loadComments();
    }

    protected void loadComments() {
        showLoading();
        getRestService().getEventComments(getEventId(), new LocalizedErrorCallback<ResultComments>(getActivity()) {
            @Override
            public void onSuccess(ResultComments result) {
                super.onSuccess(result);
                hideLoading();
                Comments items = result != null ? result.getItems() : null;
                mAdapter.setData(items);
                mEmpty.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                hideLoading();
                showToast(message);
            }
        });
    }

    @Click(R.id.add_comment)
    protected void onAddCommentClicked() {
        AddCommentFragment commentFragment = AddCommentFragment_.builder()
                .eventId(getEventId()).build();
        commentFragment.setTextSaveListener(new AddCommentFragment.TextSaveListener() {
            @Override
            public void onTextSaved(String text) {
                loadComments();
            }
        });
        commentFragment.show(getFragmentManager(), DIALOG_COMMENT);
    }

    public long getEventId() {
        return mEventId;
    }

    public void setEventId(long eventId) {
        mEventId = eventId;
    }

    public boolean isDone() {
        return mDone;
    }

    public void setDone(boolean done) {
        mDone = done;
    }
}
