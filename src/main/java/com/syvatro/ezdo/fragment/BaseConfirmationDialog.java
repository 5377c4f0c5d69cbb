/*
 * Builds an AlertDialog from fields that hold the fragment arguments: an optional title, a
 * message, and two buttons. Positive calls notifyConfirm and negative calls notifyCancel, each
 * with param. getListener is asked on every answer rather than cached, so a listener re-created
 * with its host is still found.
 */
package com.syvatro.ezdo.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.TempFragmentDialog;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Yes/no dialog. The answer goes with requestId and param to the parent fragment when it is a
 * ConfirmationListener (a fragment shows it on its child manager), else to the activity.
 */
@EFragment
public class BaseConfirmationDialog extends TempFragmentDialog {

    /**
     * The dialog passes its value through unchanged; typing it as T is up to the implementer.
     */
    public interface ConfirmationListener<T> {
        void onConfirm(int requestId, T param);

        void onCancel(int requestId, T param);
    }

    /**
     * String resource id; 0 means no title.
     */
    @FragmentArg
    protected int titleId;
    /**
     * 0 with message null leaves the dialog without a message.
     */
    @FragmentArg
    protected int messageId;
    /**
     * Takes precedence over messageId.
     */
    @FragmentArg
    protected String message;
    /**
     * Echoed to the listener so one listener can tell several dialogs apart.
     */
    @FragmentArg
    protected int requestId;
    /**
     * Returned unchanged with either answer; null when never set.
     */
    @FragmentArg
    protected Parcelable param;
    /**
     * Button texts; 0 means the system's OK and Cancel.
     */
    @FragmentArg
    protected int positiveId;
    @FragmentArg
    protected int negativeId;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        // Example: message "Done?" with a messageId also set shows "Done?".
        if (message != null) {
            builder.setMessage(message);
        } else if (messageId != 0) {
            builder.setMessage(messageId);
        }
        // Example: positiveId 0 gives the button android.R.string.ok.
        builder.setPositiveButton(positiveId != 0 ? positiveId : android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyConfirm(param);
            }
        });
        builder.setNegativeButton(negativeId != 0 ? negativeId : android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                notifyCancel(param);
            }
        });
        return builder.create();
    }

    /**
     * Back or a touch outside cancels the dialog; the listener hears it as a negative answer.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Button presses dismiss rather than cancel the dialog, so notifyCancel runs once for each
        // way out.
        super.onCancel(dialog);
        notifyCancel(param);
    }

    /**
     * Takes a value instead of reading param, so a subclass can send something else, such as a
     * chosen row.
     */
    protected void notifyConfirm(Object value) {
        ConfirmationListener<Object> listener = getListener();
        if (listener != null) {
            listener.onConfirm(requestId, value);
        }
    }

    protected void notifyCancel(Object value) {
        ConfirmationListener<Object> listener = getListener();
        if (listener != null) {
            listener.onCancel(requestId, value);
        }
    }

    @SuppressWarnings("unchecked")
    protected ConfirmationListener<Object> getListener() {
        // The parent fragment is checked before the activity.
        Fragment parent = getParentFragment();
        if (parent instanceof ConfirmationListener) {
            return (ConfirmationListener<Object>) parent;
        }
        if (getActivity() instanceof ConfirmationListener) {
            return (ConfirmationListener<Object>) getActivity();
        }
        // With neither one a listener, the answer is dropped.
        return null;
    }
}
