package com.syvatro.ezdo.net;

import android.content.Context;

import com.syvatro.ezdo.AppHost;
import com.syvatro.ezdo.R;
import com.syvatro.ezdo.model.LoginData;
import com.syvatro.ezdo.model.RegisterData;
import com.syvatro.ezdo.net.adapters.LoginCallbackAdapter;
import com.syvatro.ezdo.net.adapters.RegisterCallbackAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AuthErrorsTest {

    private final AppHost host = new AppHost();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() {
        host.close();
    }

    @Test
    public void signInAndSignUpFailuresReachTheCallbacksMessages() {
        AppRestService service = AppRestService_.getInstance_(app);
        service.login(new LoginData("demo", "wrong1"), new LoginCallbackAdapter(app) {
            protected void onSinglePointError(String message, int code, Throwable cause) {
                heard.add(message);
            }

            protected void onInvalidCredentials(String message) {
                heard.add("invalid credentials");
            }
        });
        host.settle();
        assertEquals(List.of(app.getString(R.string.login_user_or_password_invalid), "invalid credentials"), heard);

        heard.clear();
        register(service, new RegisterData("Anna", "new@example.com", "secret1", "secret1"));
        assertEquals(List.of(app.getString(R.string.busy_name), "busy name"), heard);

        heard.clear();
        register(service, new RegisterData("newcomer", "ANNA@example.com", "secret1", "secret1"));
        assertEquals(List.of("The email address is already registered."), heard);
    }

    private void register(AppRestService service, RegisterData data) {
        service.register(data, new RegisterCallbackAdapter(app) {
            protected void onSinglePointError(String message, int code, Throwable cause) {
                heard.add(message);
            }

            protected void OnBusyUsername(String message) {
                heard.add("busy name");
            }
        });
        host.settle();
    }
}
