/*
 * Wires the sign-in screen. onCreate registers this fragment on a private view notifier, and
 * onCreateView inflates fragment_sign_in unless the superclass returns a view. onViewCreated then
 * makes the notifier call onViewChanged, where the scroll view and both text fields are assigned
 * and four buttons get listeners that forward to the superclass's click handlers. findViewById
 * searches contentView_, which is held from onCreateView until onDestroyView.
 */
package com.syvatro.ezdo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.syvatro.ezdo.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Inflates fragment_sign_in, binds the form fields and wires its buttons; initViews runs last.
 */
public final class SignInFragment_ extends SignInFragment implements HasViews, OnViewChangedListener {

    /**
     * Private to this fragment; onCreate makes it current only while init_ registers this
     * fragment.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Listeners registered while init_ runs attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the prior notifier so registrations made outside this onCreate go elsewhere.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView, so lookups made then find no view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false; the fragment manager adds the view to the container.
            contentView_ = inflater.inflate(R.layout.fragment_sign_in, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Makes findViewById return null again and lets the old hierarchy be freed.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the superclass's onViewCreated, which therefore sees the form fields not yet
        // assigned on first creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A wrong widget type under any of these ids throws ClassCastException; a missing id
        // leaves the field null.
        mScroll = ((ScrollView) hasViews.findViewById(R.id.scroll));
        mUserName = ((EditText) hasViews.findViewById(R.id.user_name));
        mPassword = ((EditText) hasViews.findViewById(R.id.password));
        {
            // Missing buttons are skipped by the null check and get no listener.
            View view = hasViews.findViewById(R.id.sign_in);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInFragment_.this.onSignInClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.facebook);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInFragment_.this.onFacebookClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.sign_up);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInFragment_.this.onSignUpClicked();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.forgot_password);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SignInFragment_.this.onForgotPasswordClicked();
                    }
                });
            }
        }
        // initViews passes mScroll and both text fields to FormHelper, so it must come after the
        // three assignments above.
        initViews();
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SignInFragment> {

        @Override
        public SignInFragment build() {
            SignInFragment_ fragment_ = new SignInFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
