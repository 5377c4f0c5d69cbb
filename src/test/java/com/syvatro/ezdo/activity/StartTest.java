package com.syvatro.ezdo.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.fragment.SignInFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void freshInstallLandsOnSignInWithTheSplashOnTop() {
        Activity top = host.launch();
        List<Activity> activities = host.activities();
        assertEquals(SplashActivity_.class, top.getClass());
        Activity signIn = activities.get(activities.size() - 2);
        assertEquals(AuthActivity_.class, signIn.getClass());
        assertTrue(((FragmentActivity) signIn).getSupportFragmentManager()
                .findFragmentById(R.id.content) instanceof SignInFragment);
    }
}
