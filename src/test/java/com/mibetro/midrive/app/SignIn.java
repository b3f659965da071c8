package com.mibetro.midrive.app;

import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.maintab.MainActivity;

import java.time.Duration;

/** Starts the app and logs in through the login form, as a user does, up to the main screen. */
public final class SignIn {
    private SignIn() {
    }

    public static AppHost startLoggedIn(String account, String password) {
        AppHost host = new AppHost();
        host.launch();
        host.waitFor(Duration.ofSeconds(3));
        host.type("account", account);
        host.type("password", password);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        assertTrue(host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6)) instanceof MainActivity);
        return host;
    }
}
