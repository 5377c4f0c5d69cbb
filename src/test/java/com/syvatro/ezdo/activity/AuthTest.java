/*
 * Drives the sign-in screen that a signed-out launch reaches after the first-run splash. It covers
 * a wrong then a right password, sign-up with a taken name and then a taken email, the
 * forgotten-password dialog (including one cancelled before its answer), Facebook sign-in with a
 * retry, and the one-time help page. The helpers type into and click views of whichever fragment
 * sits in R.id.content, and every click settles the host so that server answers and activity
 * changes are done before the asserts run. tearDown clears the Facebook property and closes the
 * host, so no state leaks between tests.
 */
package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.TextView;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.SignInFragment;
import com.syvatro.ezdo.fragment.SignUpFragment;
import com.syvatro.ezdo.net.AuthStore_;
import com.syvatro.ezdo.util.preferences.Common_;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static com.syvatro.ezdo.Steps.closeSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {

    /**
     * System property that the Facebook sign-in reads its user from, as "4242:Fiona Fb"; the part
     * after the colon is expected to become the stored username.
     */
    private static final String FACEBOOK_USER = "ezdo.facebookUser";

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(FACEBOOK_USER);
        host.close();
    }

    @Test
    public void wrongPasswordShowsItsMessageThenSignInOpensMyPlans() {
        AuthActivity auth = launchSignedOut();
        type(auth, R.id.user_name, "demo");
        type(auth, R.id.password, "wrong1");
        click(auth, R.id.sign_in);
        // The toast is the only visible result of a failed sign-in, and the activity must stay
        // open for the second try.
        assertEquals(app.getString(R.string.login_user_or_password_invalid), ShadowToast.getTextOfLatestToast());
        assertFalse(auth.isFinishing());
        type(auth, R.id.password, "demo123");
        click(auth, R.id.sign_in);
        assertOnMyPlans(auth);
    }

    @Test
    public void signUpShowsTheTermsAndATakenNameOrEmailThenOpensMyPlans() {
        AuthActivity auth = launchSignedOut();
        click(auth, R.id.sign_up);
        // Clicking sign_up in the sign-in fragment swaps the content slot to the sign-up fragment;
        // later type and click calls then reach that fragment's fields.
        assertTrue(content(auth) instanceof SignUpFragment);
        click(auth, R.id.terms);
        Activity terms = host.top();
        assertTrue(terms instanceof ExplanationActivity);
        // Only the end of the loaded URL is checked, so the terms page is identified by its last
        // path segment.
        assertTrue(shadowOf((WebView) terms.findViewById(R.id.text)).getLastLoadedUrl().endsWith("TermsOfUsage"));
        host.back();
        type(auth, R.id.user_name, "anna");
        type(auth, R.id.email, "carl@example.com");
        type(auth, R.id.password, "carl123");
        type(auth, R.id.repeat_password, "carl123");
        click(auth, R.id.sign_up);
        // "anna" is a name the server already has, so the first sign-up fails on the name before
        // the email is ever considered.
        assertEquals(app.getString(R.string.busy_name), ShadowToast.getTextOfLatestToast());
        type(auth, R.id.user_name, "carl");
        type(auth, R.id.email, "anna@example.com");
        click(auth, R.id.sign_up);
        // This message is compared as a literal string rather than a resource, unlike the name
        // check just above.
        assertEquals("The email address is already registered.", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.email, "carl@example.com");
        click(auth, R.id.sign_up);
        assertOnMyPlans(auth);
        assertEquals("carl", AuthStore_.getInstance_(app).getUsername());
    }

    @Test
    public void forgottenPasswordSendsTheEmailAndShowsTheResult() {
        AuthActivity auth = launchSignedOut();
        click(auth, R.id.forgot_password);
        DialogFragment forgot = (DialogFragment) auth.getSupportFragmentManager()
                .findFragmentByTag(SignInFragment.DIALOG_FORGOT_PASSWORD);
        ((TextView) forgot.getView().findViewById(R.id.email)).setText("nobody@example.com");
        forgot.getView().findViewById(R.id.button).performClick();
        host.settle();
        // latestMessage reads the latest AlertDialog, so the result popup is checked, not the
        // forgot dialog.
        assertEquals(app.getString(R.string.popup_wrong_email), latestMessage());
        ((TextView) forgot.getView().findViewById(R.id.email)).setText("demo@example.com");
        forgot.getView().findViewById(R.id.button).performClick();
        host.settle();
        assertEquals(app.getString(R.string.popup_email_sent1) + " demo@example.com"
                + app.getString(R.string.popup_email_sent2), latestMessage());
        // A successful send removes the forgot dialog; a wrong email leaves it up for another try.
        assertFalse(forgot.isAdded());

        // sent again, and the dialog is closed before the answer comes
        click(auth, R.id.forgot_password);
        DialogFragment again = (DialogFragment) auth.getSupportFragmentManager()
                .findFragmentByTag(SignInFragment.DIALOG_FORGOT_PASSWORD);
        ((TextView) again.getView().findViewById(R.id.email)).setText("demo@example.com");
        // The click, the cancel and settle(false) all run while the server object's monitor is
        // held, so the dialog is already cancelled when the answer is handled.
        synchronized (host.server) {
            again.getView().findViewById(R.id.button).performClick();
            again.getDialog().cancel();
            host.settle(false);
        }
        // Once the lock is released, the late answer is processed; auth must still be on top, with
        // no crash and no new screen.
        assertEquals(auth, host.settle());
    }

    @Test
    public void facebookSignInOffersARetryWhenItsUserIsMissingThenOpensMyPlans() {
        AuthActivity auth = launchSignedOut();
        System.setProperty(FACEBOOK_USER, "4242:Fiona Fb");
        // The property is set only around the click and cleared before settling, so the sign-in
        // made during settle finds no user and the app asks to retry.
        content(auth).getView().findViewById(R.id.facebook).performClick();
        System.clearProperty(FACEBOOK_USER);
        host.settle();
        DialogFragment retry = (DialogFragment) auth.getSupportFragmentManager().findFragmentByTag("CONFIRMATION_DIALOG");
        // Set again before OK, so the retry finds the user and signs in.
        System.setProperty(FACEBOOK_USER, "4242:Fiona Fb");
        ((AlertDialog) retry.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.settle();
        assertOnMyPlans(auth);
        assertEquals("Fiona Fb", AuthStore_.getInstance_(app).getUsername());
    }

    @Test
    public void helpPageShowsOnceBeforeMyPlans() {
        host.signIn("demo", "demo123");
        // Forces the help page to count as not yet shown, since a signed-in launch otherwise goes
        // straight to My plans.
        new Common_(app).edit().explanationShowed().put(false).apply();
        Activity help = host.launch();
        assertEquals(ExplanationActivity_.class, help.getClass());
        assertEquals("file:///android_asset/help.html",
                shadowOf((WebView) help.findViewById(R.id.text)).getLastLoadedUrl());
        help.findViewById(R.id.skipButton).performClick();
        assertEquals(MyPlansActivity_.class, host.settle().getClass());
        // A second launch skips help, which proves that pressing skip stored the flag.
        assertEquals(MyPlansActivity_.class, host.launch().getClass());
        assertTrue(host.activities().stream().noneMatch(a -> a instanceof ExplanationActivity));
    }

    private AuthActivity launchSignedOut() {
        host.launch();
        // A fresh launch opens the splash; closeSplash pages past it, and the cast fails if
        // anything other than AuthActivity ends up on top.
        return (AuthActivity) closeSplash(host);
    }

    private static Fragment content(AuthActivity auth) {
        return auth.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static void type(AuthActivity auth, int id, String text) {
        ((TextView) content(auth).getView().findViewById(id)).setText(text);
    }

    private void click(AuthActivity auth, int id) {
        content(auth).getView().findViewById(id).performClick();
        host.settle();
    }

    /**
     * A successful sign-in must finish auth and open My plans without passing through
     * MainActivity.
     */
    private void assertOnMyPlans(AuthActivity auth) {
        assertTrue(auth.isFinishing());
        assertTrue(host.activities().stream().anyMatch(a -> a instanceof MyPlansActivity));
        assertTrue(host.activities().stream().noneMatch(a -> a instanceof MainActivity));
    }

    private static String latestMessage() {
        // Reads whichever AlertDialog the app created last, anywhere in the app.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
