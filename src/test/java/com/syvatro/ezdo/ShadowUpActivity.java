package com.syvatro.ezdo;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * Up navigation as the system does it, which Robolectric leaves out: the activity finishes and its
 * parent comes back in its place, recreated with the up intent (AppHost clears the stack above it).
 */
@Implements(Activity.class)
public class ShadowUpActivity extends ShadowActivity {

    @RealObject
    private Activity realActivity;

    @Implementation
    protected boolean navigateUpTo(Intent upIntent) {
        realActivity.startActivity(new Intent(upIntent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        realActivity.finish();
        return true;
    }
}
