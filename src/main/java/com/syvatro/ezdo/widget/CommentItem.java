/*
 * Renders one comment row: the author, a dd/MM/yyyy date, and the text clipped to SHORT_CHARS with
 * a toggle that shows it all. bind fills the views and resets to the collapsed state, and a
 * read-more click flips isExpanded and redraws the text through updateDescription. The views are
 * assigned by the generated CommentItem_ after inflation, so bind must run only after that.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.Comment;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;

@EViewGroup(R.layout.list_comment_item)
public class CommentItem extends LinearLayout {

    /**
     * Longer texts are cut to this many characters plus ".."; a text of exactly 100 is shown in
     * full.
     */
    private static final int SHORT_CHARS = 100;

    @ViewById(R.id.username)
    protected TextView mUserNameView;
    @ViewById(R.id.date)
    protected TextView mDateView;
    @ViewById(R.id.text)
    protected TextView mTextView;
    @ViewById(R.id.read_more)
    protected TextView mReadMoreView;

    private Comment mComment;
    private boolean isExpanded;

    private final static DateTimeFormatter DATE_TIME_FORMATTER =
            new DateTimeFormatterBuilder().appendPattern("dd/MM/yyyy")
                    .toFormatter();

    public CommentItem(Context context) {
        super(context);
    }

    public CommentItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Comment comment){
        setComment(comment);
        // Reset on each bind so a reused view does not carry the previous comment's expanded
        // state.
        isExpanded = false;
        // A null comment leaves every view with its previous text.
        if(comment!=null){
            getUserNameView().setText(comment.getUserName());
          // The updated date wins over the created one; if both are null the date view keeps
          // whatever text it had.
          DateTime date = comment.getUpdatedDate();
          if(date==null){
              date = comment.getCreatedDate();
          }
          if(date!=null){
            String dateStr = date.toString(DATE_TIME_FORMATTER);
            getDateView().setText(dateStr);
          }

          updateDescription(comment, false);
        }
    }

    public Comment getComment() {
        return mComment;
    }

    private void setComment(Comment comment) {
        mComment = comment;
    }

    private void updateDescription(Comment comment, boolean isExpanded) {
        String desc = comment.getText();
        // Example: a 150-char text shows chars 0-99 plus ".." with the expand label when
        // collapsed, and the full text with the collapse label when expanded; an 80-char text
        // shows in full with the toggle hidden.
        if (isExpanded | desc.length() <= SHORT_CHARS) {
            if(desc.length()<=SHORT_CHARS) {
                getReadMoreView().setVisibility(GONE);
            }else{
                getReadMoreView().setVisibility(VISIBLE);
                getReadMoreView().setText(R.string.collapse);
            }
            getTextView().setText(desc);
        }else{
            desc = desc.substring(0,SHORT_CHARS) + "..";
            getTextView().setText(desc);
            getReadMoreView().setVisibility(VISIBLE);
            getReadMoreView().setText(R.string.expand);
        }
    }

    @Click(R.id.read_more)
    protected void onReadMoreClicked(View view) {
        // The flag is updated after the redraw; this needs an earlier bind with a non-null
        // comment.
        boolean expanded = !isExpanded;
        updateDescription(getComment(), expanded);
        isExpanded = expanded;
    }

    private TextView getUserNameView() {
        return mUserNameView;
    }

    private TextView getDateView() {
        return mDateView;
    }

    private TextView getTextView() {
        return mTextView;
    }

    private TextView getReadMoreView() {
        return mReadMoreView;
    }
}
