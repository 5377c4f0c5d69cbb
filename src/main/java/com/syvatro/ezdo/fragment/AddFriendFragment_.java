/*
 * AddFriendFragment's subclass that fills its fields and wires its views. In onCreate, init_
 * registers this fragment on its own OnViewChangedNotifier and fetches the SocialProvider_
 * instance. onCreateView keeps the root view so findViewById can search it. onViewCreated then
 * fires the notifier, which calls onViewChanged: it looks up the four views, routes the accept and
 * deny clicks to the parent's handlers and ends with bind(). builder() creates instances with an
 * arguments Bundle.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.provider.SocialProvider_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddFriendFragment_ extends AddFriendFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap wraps init_, so the registration inside it goes to this fragment's
        // notifier; the previous notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so mSocialProvider is already set when
        // AddFriendFragment's own onCreate runs.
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
        // A view returned by the parent wins; the layout is inflated only when that is null, and
        // not attached, since the fragment manager adds the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_friend, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so findViewById returns null once the view is gone and the old hierarchy is not
        // kept.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mSocialProvider = SocialProvider_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the parent's onViewCreated still sees the view fields unassigned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AddFriendFragment_.FragmentBuilder_ builder() {
        return new AddFriendFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup gives null when the layout lacks the id, which is why listeners go only on
        // buttons that were found.
        mAvatar = ((ImageView) hasViews.findViewById(R.id.avatar));
        mMessage = ((TextView) hasViews.findViewById(R.id.message));
        mAccept = ((Button) hasViews.findViewById(R.id.accept));
        mDeny = ((Button) hasViews.findViewById(R.id.deny));
        if (mAccept != null) {
            mAccept.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddFriendFragment_.this.onAcceptClicked();
                }

            });
        }
        if (mDeny != null) {
            mDeny.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    AddFriendFragment_.this.onDenyClicked();
                }

            });
        }
        // Called last, once all four view fields hold their lookups.
        bind();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddFriendFragment_.FragmentBuilder_, AddFriendFragment>
    {

        @Override
        public AddFriendFragment build() {
            // The builder's Bundle becomes the fragment arguments, so its values come back when
            // the system re-creates the fragment.
            AddFriendFragment_ fragment_ = new AddFriendFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
