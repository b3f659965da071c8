package com.mibetro.midrive.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.mibetro.midrive.app.maintab.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/** Starts the app and logs in through the login form, as a user does, up to the main screen. */
public final class SignIn {
    private SignIn() {
    }

    public static AppHost startLoggedIn(String account, String password) {
        onValidatedNetwork();
        AppHost host = new AppHost();
        host.launch();
        host.leaveSplash();
        host.type("account", account);
        host.type("password", password);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        assertTrue(host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(15)) instanceof MainActivity);
        return host;
    }

    /** The phone's active network has reached the internet (Android marks it validated). */
    public static void onValidatedNetwork() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }
}
