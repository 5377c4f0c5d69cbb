/*
 * A dialog fragment that asks for an e-mail address and requests a password reset for it. An empty
 * field only shows a prompt. Otherwise the fragment shows the overlay, calls the REST service and
 * waits for its callback. On success it closes itself and reports, with the address, that the mail
 * was sent. On failure a "404 Not Found" message is shown as an unknown address, and any other
 * error as a connection problem.
 */
package com.syvatro.ezdo.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvatro.ezdo.R;
import com.syvatro.ezdo.net.adapters.RestCallbackAdapter;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_restore_password)
public class ForgotPasswordFragment extends BaseFragment
{

	@ViewById(R.id.email)
	protected TextView mEmail;

    /**
     * Runs when the fragment is built, before any dialog exists, so the untitled transparent
     * dialog theme applies when the dialog is created.
     */
    public           ForgotPasswordFragment()
    {
        this.setStyle(STYLE_NO_TITLE, R.style.DialogTheme_Transparent);
    }

    /* update dialog fragment view params: dim amount */
    @Override
    public void onStart()
    {
        super.onStart();

        // The dialog's window exists only after super.onStart(), so the dim settings must be
        // applied after it.
        Window window = getDialog().getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        // 0.75 darkens the screen behind the dialog to a quarter of its brightness, and
        // FLAG_DIM_BEHIND makes the window use that value.
        params.dimAmount = 0.75f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(params);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        //make it possible to close the dialog by touching the background
        this.getDialog().setCanceledOnTouchOutside(true);

        // Falls back to inflating the restore-password layout itself when the superclass returns
        // no view.
        if (view == null)
        {
            view = inflater.inflate(R.layout.fragment_restore_password, container, false);
        }

        return view;
    }

	@Click(R.id.button)
    protected void onSendClicked()
    {
	    // String.valueOf turns the field's CharSequence into a String, giving "null" rather than a
	    // null reference if the text is null.
	    final String clientEmail = String.valueOf(mEmail.getText());
	    if (clientEmail.isEmpty())
	    {
		    AlertDialog dialog = new AlertDialog.Builder(this.getActivity()).setMessage(getResources().getString(R.string.popup_empty_email)).show();
		    dialog.setCanceledOnTouchOutside(true);
	    }
	    else
	    {
		    // The overlay stays up until one of the callbacks below hides it.
		    showOverlay();
		    getRestService().sendForgottenPassword(clientEmail, new RestCallbackAdapter<Object>()
		    {
			    @Override
			    public void onSuccess(Object passwordObject)
			    {
				    super.onSuccess(passwordObject);
				    // A dialog closed or recreated meanwhile has no activity to show the result on.
				    if (!isAdded())
				    {
					    return;
				    }
				    // Closes this dialog before the result popup is built on the activity.
				    ForgotPasswordFragment.this.dismiss();
				    hideOverlay();
				    // The message is built from two string resources with the address between
				    // them.
				    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.popup_email_sent1) + " " + clientEmail + getResources()
						    .getString(R.string.popup_email_sent2)).show();
				    dialog.setCanceledOnTouchOutside(true);
			    }

			    @Override
			    public void onFailed(Throwable terr)
			    {
				    super.onFailed(terr);
				    // Hides the overlay before the isAdded check, so it is removed even when no
				    // popup can be shown.
				    hideOverlay();
				    if (!isAdded())
				    {
					    return;
				    }
				    // The exact message text "404 Not Found" is read as an address the server does
				    // not know.
				    if ("404 Not Found".equals(terr.getMessage()))
				    {
					    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.popup_wrong_email)).show();
					    dialog.setCanceledOnTouchOutside(true);
				    }
				    else
				    {
					    AlertDialog dialog = new AlertDialog.Builder(getActivity()).setMessage(getResources().getString(R.string.connection_problem)).show();
					    dialog.setCanceledOnTouchOutside(true);
				    }
			    }
		    });
	    }
    }

}
