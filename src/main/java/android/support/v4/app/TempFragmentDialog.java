package android.support.v4.app;

/**
 * DialogFragment whose show and dismiss tolerate a saved state and a show that is still pending.
 * It sits in the support package to reach DialogFragment's package-private show flags.
 */
public class TempFragmentDialog extends DialogFragment {

    /**
     * The manager of the last show; used when dismiss comes before the add has run.
     */
    private FragmentManager mShownIn;

    /**
     * Like DialogFragment.show, but commits allowing state loss, so a show from a late callback
     * does not throw. A second show before a dismiss does nothing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        if (mShownByMe) {
            return;
        }
        mDismissed = false;
        mShownByMe = true;
        mShownIn = manager;
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Dismisses allowing state loss. While the add is still pending, the removal is queued after
     * it. A dialog that was never shown, or is already gone, is left alone.
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        } else if (mShownByMe && mShownIn != null) {
            mShownByMe = false;
            mShownIn.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
