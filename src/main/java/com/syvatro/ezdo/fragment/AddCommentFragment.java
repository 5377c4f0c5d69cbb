package com.syvatro.ezdo.fragment;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Comment;
import com.syvatro.ezdo.net.adapters.LocalizedErrorCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * Dialog for the user's own comment on an event (template event id). It opens with the comment
 * already saved, if any, and sends the edited text to the server.
 */
@EFragment(R.layout.fragment_add_comment)
public class AddCommentFragment extends BaseFragment {

    @FragmentArg
    protected long eventId;

    @ViewById(R.id.text)
    protected EditText mText;

    @ViewById(R.id.save)
    protected Button mSave;

    private TextSaveListener mTextSaveListener;

    public AddCommentFragment() {
        setStyle(STYLE_NO_TITLE, 0);
    }

    public interface TextSaveListener {
        void onTextSaved(String text);
    }

    /**
     * An empty answer means the user has no comment yet, and the field stays empty.
     */
    @AfterViews
    protected void loadComment() {
        getRestService().getUserComment(eventId, new LocalizedErrorCallback<Comment>(getActivity()) {
            @Override
            public void onSuccess(Comment result) {
                super.onSuccess(result);
                if (result != null && result.getText() != null && mText != null) {
                    mText.setText(result.getText());
                }
            }
        });
    }

    @Click(R.id.save)
    protected void onSaveClicked() {
        final String text = mText.getText().toString().trim();
        // Nothing written, nothing sent.
        if (TextUtils.isEmpty(text)) {
            dismiss();
            return;
        }
        // Enabled again only if the request fails, so a second tap cannot send the comment twice.
        mSave.setEnabled(false);
        Comment comment = new Comment();
        comment.setEventId(eventId);
        comment.setText(text);
        getRestService().addCommentToEvent(comment, new LocalizedErrorCallback<Comment>(getActivity()) {
            @Override
            public void onSuccess(Comment result) {
                super.onSuccess(result);
                if (mTextSaveListener != null) {
                    mTextSaveListener.onTextSaved(text);
                }
                dismiss();
            }

            @Override
            protected void onSinglePointError(String message, int code, Throwable e) {
                super.onSinglePointError(message, code, e);
                mSave.setEnabled(true);
                showToast(message);
            }
        });
    }

    @Click(R.id.cancel)
    protected void onCancelClicked() {
        dismiss();
    }

    public void setTextSaveListener(TextSaveListener textSaveListener) {
        mTextSaveListener = textSaveListener;
    }
}
