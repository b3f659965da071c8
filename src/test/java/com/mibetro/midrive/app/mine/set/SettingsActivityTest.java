/*
 * Checks screens under Settings through AppHost for one account seeded once for the class. About
 * must show MiDrive.getVersionName, unsubscribing from mail needs a reason while subscribing again
 * is sent at once, and the message switches follow the server. Each test opens Settings with
 * openSettings and reads the cloud by the account's ID in me.
 */
package com.mibetro.midrive.app.mine.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.AboutActivity;
import com.mibetro.midrive.app.mine.MailServiceActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgSettingActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class SettingsActivityTest {
    /**
     * User ID from seed, used to read the account's mail subscription and like-push state on the
     * cloud.
     */
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("settings@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static AppHost openSettings() {
        AppHost host = SignIn.startLoggedIn("settings@example.com", "secret123");
        host.tap("Me");
        host.tap("Settings");
        assertTrue(String.valueOf(host.current()), host.current() instanceof SettingsActivity);
        return host;
    }

    @Test
    public void aboutShowsTheInstalledVersion() {
        AppHost host = openSettings();
        host.tap("About");
        assertTrue(String.valueOf(host.current()), host.current() instanceof AboutActivity);
        // The label is Version followed by the version name read through the current activity.
        assertTrue(host.texts().toString(), host.texts().contains("Version " + MiDrive.getVersionName(host.current())));
    }

    @Test
    public void mailUnsubscribingNeedsAReasonAndSubscribingAgainIsSentAtOnce() {
        AppHost host = openSettings();
        host.tap("Mail subscription");
        assertTrue(String.valueOf(host.current()), host.current() instanceof MailServiceActivity);
        // iv selected means subscribed; waiting lets the server's state arrive first.
        host.waitUntil(() -> host.find("iv").isSelected(), Duration.ofSeconds(3));
        assertTrue("subscribed at first", host.find("iv").isSelected());

        // While the account is subscribed, this tap opens the reasons dialog instead of changing
        // anything.
        host.tap("top_container");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the reasons are a box over a dimmed page", AppHost.boxed(dialog));
        assertTrue(AppHost.textsOf(dialog.getWindow().getDecorView()).containsAll(List.of("Why do you want to unsubscribe?", "[Something else (optional)]")));
        View submit = dialog.findViewById(id(host, "btn_right"));
        // Submit stays disabled until the edit box holds text, and setting the text enables it.
        assertFalse("no reason yet", submit.isEnabled());
        ((EditText) dialog.findViewById(id(host, "edit"))).setText("Too many mails");
        assertTrue(submit.isEnabled());
        submit.performClick();
        // Status 0 on the cloud marks the account unsubscribed, and the typed reason is stored
        // with it.
        host.waitUntil(() -> StandIns.cloud().getMailSubscription(me, 1).getIntValue("status") == 0, Duration.ofSeconds(4));
        JSONObject mail = StandIns.cloud().getMailSubscription(me, 1);
        assertEquals(0, mail.getIntValue("status"));
        assertEquals("Too many mails", mail.getString("unsubReason"));
        host.waitUntil(() -> !host.find("iv").isSelected(), Duration.ofSeconds(2));
        assertFalse(host.find("iv").isSelected());

        AppHost.idle(Duration.ofMillis(600));
        host.tap("top_container");
        // Subscribing again opens no dialog: the tap alone is expected to send status 1.
        host.waitUntil(() -> StandIns.cloud().getMailSubscription(me, 1).getIntValue("status") == 1, Duration.ofSeconds(4));
        assertEquals(1, StandIns.cloud().getMailSubscription(me, 1).getIntValue("status"));
        assertTrue(host.find("iv").isSelected());
    }

    @Test
    public void messageSettingsShowTheServersSwitchesAndFlipOneOnlyWhenTheServerConfirms() {
        AppHost host = openSettings();
        host.tap("Message settings");
        assertTrue(String.valueOf(host.current()), host.current() instanceof MsgSettingActivity);
        host.waitUntil(() -> host.find("groupSwitch").getVisibility() == View.VISIBLE, Duration.ofSeconds(3));
        View like = host.find("sb_LikeSwitch");
        assertTrue("likes on at first", ((android.widget.Checkable) like).isChecked());

        // Only an ACTION_DOWN at (10, 10) is dispatched; the switch is expected to flip after the
        // server's reply.
        like.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        host.waitUntil(() -> !((android.widget.Checkable) like).isChecked(), Duration.ofSeconds(3));
        assertFalse(((android.widget.Checkable) like).isChecked());
        // The cloud's like-push flag is off as well, so the unchecked switch matches the server's
        // state.
        assertFalse(StandIns.cloud().isLikePushOn(me));
    }

    /**
     * Resolves a view ID by name through the current activity's resources, for views found inside
     * dialogs.
     */
    private static int id(AppHost host, String name) {
        return host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
    }
}
