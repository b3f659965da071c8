/*
 * Robolectric test that delivers a medal-award push through FirebaseMessageService into the
 * signed-in app. It checks the GetMedalDialog that appears: its texts, its bitmap and its square
 * shape. It then checks that the dialog's button opens MyMedalActivity listing the medal. The
 * account is seeded with one group holding received medal 81, which is the medalId the push names.
 */
package com.mibetro.midrive.app.mine.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.push.firebase.FirebaseMessageService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GetMedalDialogTest {
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("awarded@example.com", "secret123");
        // One group with medal 81 marked received, so the medal page opened from the dialog can
        // list "Night owl".
        cloud.community.setMedalGroups(me, JSON.parseArray("[{\"type\":1,\"typeName\":\"Driving\",\"medals\":["
                + "{\"id\":81,\"title\":\"Night owl\",\"iconUrl\":null,\"receiveFlag\":true}]}]"));
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** The cloud's push for a medal award (a system message, triggerType 1), as Firebase delivers it. */
    private static void deliverMedalPush(AppHost host, String title, String text) {
        // The payload is nested three deep, each layer as a JSON string: body inside msg's "body",
        // msg inside push's "content", and push inside the intent extra.
        JSONObject body = new JSONObject(true);
        body.put("triggerType", 1);
        body.put("medalId", 81L);
        body.put("message", title);
        // files.put returns the url the dialog loads the medal picture from. A real JPEG is what
        // lets ivMedal end up holding a BitmapDrawable.
        body.put("url", StandIns.cloud().files.put("medal-81.jpg", standin.dashcam.DashCamStandIn.jpeg(java.awt.Color.ORANGE, "81")));
        JSONObject msg = new JSONObject(true);
        msg.put("id", 901L);
        msg.put("userId", me);
        msg.put("type", 2);
        msg.put("body", body.toJSONString());
        msg.put("status", 0);
        msg.put("createTimeStamp", System.currentTimeMillis());
        JSONObject push = new JSONObject(true);
        push.put("type", 1);
        push.put("title", title);
        push.put("text", text);
        push.put("content", msg.toJSONString());
        // Builds a Firebase messaging-event intent with the usual "from" and "google.message_id"
        // extras and the app payload under its own key. It then starts the service directly.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        intent.putExtra("from", "1234567890");
        intent.putExtra("google.message_id", "0:1700000000000000%medal");
        intent.putExtra("70maiData", push.toJSONString());
        Robolectric.buildService(FirebaseMessageService.class, intent).create().startCommand(0, 1);
        // A fixed wait lets the service hand the message to the app before the test polls for the
        // dialog.
        host.waitFor(Duration.ofMillis(800));
    }

    /**
     * Returns the first GetMedalDialog fragment whose Dialog has been created. It returns null
     * when the current screen is not a FragmentActivity.
     */
    private static GetMedalDialog shownDialog(AppHost host) {
        if (!(host.current() instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) host.current()).getSupportFragmentManager().getFragments()) {
            if (f instanceof GetMedalDialog && ((GetMedalDialog) f).getDialog() != null) {
                return (GetMedalDialog) f;
            }
        }
        return null;
    }

    @Test
    public void anAwardedMedalIsAnnouncedAndItsButtonOpensMyMedals() {
        AppHost host = SignIn.startLoggedIn("awarded@example.com", "secret123");
        deliverMedalPush(host, "You earned Night owl", "2026-12-15");

        host.waitUntil(() -> shownDialog(host) != null, Duration.ofSeconds(5));
        GetMedalDialog dialog = shownDialog(host);
        assertTrue("no medal dialog on " + host.current(), dialog != null);
        android.app.Dialog window = dialog.getDialog();
        // The push's title ends up in tvDesc and its text in tvDate.
        assertEquals("You earned Night owl", ((TextView) window.findViewById(R.id.tvDesc)).getText().toString());
        assertEquals("2026-12-15", ((TextView) window.findViewById(R.id.tvDate)).getText().toString());
        // The medal's picture in its own square, not a strip across the screen.
        android.widget.ImageView medal = window.findViewById(R.id.ivMedal);
        assertTrue(String.valueOf(medal.getDrawable()), medal.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        // A height above 1 and equal width and height show the picture sits in a square.
        assertTrue(medal.getWidth() + "x" + medal.getHeight(), medal.getHeight() > 1 && medal.getWidth() == medal.getHeight());

        // tvCheck is the dialog's button to the medal wall.
        window.findViewById(R.id.tvCheck).performClick();
        host.waitUntil(() -> host.current() instanceof MyMedalActivity && host.texts().contains("Night owl"), Duration.ofSeconds(5));
        assertTrue(String.valueOf(host.current()), host.current() instanceof MyMedalActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Night owl"));
    }
}
