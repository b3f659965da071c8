/*
 * Checks how a Firebase data message reaches a signed-in user. logIn goes through the login screen
 * to MainActivity, accountMessage builds the nested JSON payload, and deliver starts the app's
 * FirebaseMessageService with that payload and then waits briefly. A message for the signed-in
 * user shows as a dialog over a dimmed page, and its button opens MsgDetailActivity. A message for
 * another user ends in an expired toast and no dialog. The two account ids come from class setup
 * and are shared by both tests, and AppHost is reset after each test.
 */
package com.mibetro.midrive.app.push;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.mine.notifymsg.MsgDetailActivity;
import com.mibetro.midrive.app.start.login.ui.LoginActivity;
import com.mibetro.push.firebase.FirebaseMessageService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String PASSWORD = "secret123";
    /**
     * Ids returned by addAccount; the payload's userId decides whose message a push is.
     */
    private static long pushUser;
    private static long otherUser;

    /**
     * JUnit creates the class anew for each test method, so every test gets a fresh AppHost
     * instance.
     */
    private final AppHost host = new AppHost();

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        pushUser = cloud.addAccount("push@example.com", PASSWORD);
        otherUser = cloud.addAccount("push-other@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private void logIn(String account) {
        host.launch();
        // The splash must end on LoginActivity; the form is then filled by view id, with the
        // agreement box ticked before login is tapped.
        assertTrue(host.leaveSplash() instanceof LoginActivity);
        host.type("account", account);
        host.type("password", PASSWORD);
        host.tap("agreement_and_privacy_checkbox");
        host.tap("login_button");
        // waitUntil returns the activity it ended on, so the failure message names the screen
        // reached if main never appears.
        Activity main = host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(6));
        assertTrue("expected the main screen, got " + main, main instanceof MainActivity);
    }

    /** An account message for this user, wrapped as the cloud's push payload. */
    private static String accountMessage(long userId, String title, String text) {
        // JSONObject(true) keeps insertion order, so the fields are serialized in the order they
        // are put.
        JSONObject body = new JSONObject(true);
        body.put("triggerType", 5);
        body.put("content", text);
        // body is stored as a string inside msg, and msg as a string inside push's content, so
        // each level is JSON text nested within JSON.
        JSONObject msg = new JSONObject(true);
        msg.put("id", 501L);
        msg.put("userId", userId);
        msg.put("type", 2);
        msg.put("body", body.toJSONString());
        msg.put("status", 0);
        msg.put("createTimeStamp", 1700000000000L);
        JSONObject push = new JSONObject(true);
        push.put("type", 1);
        push.put("title", title);
        push.put("text", text);
        push.put("content", msg.toJSONString());
        return push.toJSONString();
    }

    /** Hands the payload to the app's messaging service as Firebase delivers a data message. */
    private void deliver(String payload) {
        // The intent action and extras follow Firebase's delivery of a data message, and the
        // payload travels in an extra the service reads.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "1234567890");
        intent.putExtra("google.message_id", "0:1700000000000000%abc");
        intent.putExtra("70maiData", payload);
        // Creating the service and calling startCommand hands it the intent as a system start
        // would.
        Robolectric.buildService(FirebaseMessageService.class, intent).create().startCommand(0, 1);
        // A fixed pause gives the service time to handle the message before the test looks for a
        // dialog or toast.
        host.waitFor(Duration.ofMillis(800));
    }

    @Test
    public void aPushedAccountMessageIsShownAndItsButtonOpensTheMessage() {
        logIn("push@example.com");
        deliver(accountMessage(pushUser, "Report handled", "Your report was reviewed"));

        // The dialog is found by its title text, and then checked for the body text inside its own
        // window.
        host.waitUntil(() -> AppHost.dialogWith("Report handled") != null, Duration.ofSeconds(3));
        Dialog shown = AppHost.dialogWith("Report handled");
        assertTrue("no push dialog shown", shown != null);
        assertTrue("the push is a box over a dimmed page", AppHost.boxed(shown));
        assertTrue(AppHost.findHolding(shown.getWindow().getDecorView(), "Your report was reviewed") != null);

        // The button is found by the notification_see string inside this dialog only.
        host.tapInDialog(shown, host.application().getString(R.string.notification_see));
        Activity detail = host.waitUntil(() -> host.current() instanceof MsgDetailActivity, Duration.ofSeconds(3));
        assertTrue("expected the message detail, got " + detail, detail instanceof MsgDetailActivity);
    }

    @Test
    public void aPushForAnotherAccountIsDroppedAsExpired() {
        logIn("push@example.com");
        // The same user is signed in, but the payload carries the other account's id.
        deliver(accountMessage(otherUser, "Not yours", "Someone else's message"));

        String expired = host.application().getString(R.string.notification_expired);
        // The toast is polled like the dialog; no dialog holding the title shows that the push was
        // not displayed at all.
        host.waitUntil(() -> toastShows(expired), Duration.ofSeconds(3));
        assertTrue("expected the expired toast", toastShows(expired));
        assertNull(AppHost.dialogWith("Not yours"));
    }

    /** The app's toasts carry their own view: the text is read from it. */
    private static boolean toastShows(String text) {
        // Each null check guards the next call, so no toast yet, or a toast without its own view,
        // counts as not shown.
        return ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && AppHost.findHolding(ShadowToast.getLatestToast().getView(), text) != null;
    }

}
