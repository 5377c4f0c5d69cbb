/*
 * Renders one social event as a list row: bind stores the item, turns its event state into a state
 * sentence that includes the user's name, shows it as HTML in the description view, and shows or
 * hides the comment view depending on whether the item has a comment. The text views are assigned
 * by a subclass once the layout is inflated, so they must be in place before bind; a null item
 * only clears the stored data and leaves the views as they were.
 */
package com.syvatro.ezdo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.BaseUser;
import com.syvatro.ezdo.model.SocialEventItem;
import com.syvatro.ezdo.model.SocialProgressItem;
import com.syvatro.ezdo.widget.extra.CustomTypefaceSpan;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_social_event_item)
public class SocialEventItemView
    extends LinearLayout {

    private SocialEventItem mData;

    @ViewById(R.id.name)
    protected TextView mNameView;

    @ViewById(R.id.descr)
    protected TextView mDescrView;

    @ViewById(R.id.comment)
    protected TextView mCommentView;

    public SocialEventItemView(Context context) {

        super(context);

    }

    public SocialEventItemView(Context context, AttributeSet attrs) {

        super(context, attrs);

    }

    public void bind(final SocialEventItem data) {

        setData(data);

        if (data != null) {

            final BaseUser user = data.getUser();

            SocialProgressItem.EventState eventState = data.getEventState();

            int strId;

            // Dissmised, Finished and NotStarted have their own strings; any other state falls to
            // the started text.
            switch (eventState) {
                case Dissmised:
                    strId = R.string.social_event_state_dismissed;
                    break;
                case Finished:
                    strId = R.string.social_event_state_finished;
                    break;
                case NotStarted:
                    strId = R.string.social_event_state_not_started;
                    break;
                default:
                    strId = R.string.social_event_state_started;
                    break;
            }

            String userName = user.getName();

            // The description string is parsed as HTML, so the name is escaped first. For example
            // "A&B" becomes "A&amp;B".
            String name = TextUtils.htmlEncode(userName);


            Resources res = getResources();

            // When getResources returns null, neither the description nor the comment is updated.
            if (res != null) {

                String descr = res.getString(strId, name);

                getDescrView().setText(Html.fromHtml(descr), TextView.BufferType.SPANNABLE);

                String comment = data.getComment();

                TextView commentView = getCommentView();

                if (TextUtils.isEmpty(comment)) {
                    commentView.setVisibility(GONE);
                } else {
                    commentView.setVisibility(VISIBLE);

                    // The comment is plain text, not HTML, so the raw name is used here and not
                    // the escaped one.
                    String commentedBy = userName + " wrote: ";
                    SpannableString comm = new SpannableString(commentedBy + comment);

                    Typeface boldFont = Typeface.createFromAsset(res.getAssets(), "fonts/Roboto-Black.ttf");
                    // The spans split the text at the prefix length: with name Ann and comment Hi,
                    // the prefix "Ann wrote: " has 11 characters, so 0 to 11 gets the bold font
                    // and 11 to 13 the italic one.
                    comm.setSpan(new CustomTypefaceSpan(null, boldFont), 0, commentedBy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    Typeface italicFont = Typeface.createFromAsset(res.getAssets(), "fonts/Roboto-Italic.ttf");
                    // SPAN_EXCLUSIVE_INCLUSIVE lets text appended at a span's end take that span's
                    // font.
                    comm.setSpan(new CustomTypefaceSpan(null, italicFont), commentedBy.length(), comment.length() + commentedBy.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    commentView.setText(comm);
                }

            }
        }
    }

    protected ImageLoader getImageLoader() {

        return ImageLoader.getInstance();

    }

    public SocialEventItem getData() {

        return mData;

    }

    public void setData(SocialEventItem data) {

        mData = data;

    }

    public TextView getNameView() {

        return mNameView;

    }

    public TextView getDescrView() {

        return mDescrView;

    }

    public TextView getCommentView() {

        return mCommentView;

    }

}
