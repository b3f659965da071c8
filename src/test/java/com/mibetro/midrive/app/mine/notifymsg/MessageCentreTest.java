/*
 * Drives the app's message centre end to end through AppHost against the cloud from StandIns. A
 * class-wide seed creates an account with one post and two like messages, and each test signs in,
 * opens the centre from the Me tab with openCentre, and checks what the list and the cloud show.
 * The first test follows a message to its post, marks everything read and reopens the centre to
 * find the badge hidden. The other two add accounts of their own whose messages have a changed or
 * removed triggerType, and expect the unknown-type text.
 */
package com.mibetro.midrive.app.mine.notifymsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.maintab.MainActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MessageCentreTest {

    /**
     * Runs once for the class, so the seeded account, post and both messages are shared by every
     * test; the other tests add accounts of their own instead of touching this one.
     */
    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        long me = cloud.addAccount("inbox@example.com", "secret123");
        cloud.community.addUser(me, "Inbox Owner", null);
        String post = cloud.community.addFeed(me, "My evening drive", null, null, null);
        // Two likes on the same post under the same notification type 7, so the centre has one row
        // whose unread count is 2 and whose latest message is the second one added.
        cloud.addNotification(me, 7, like(post, 811, "Road Owl"));
        // Keeps the second message's actionTime, read from System.currentTimeMillis in like, later
        // than the first's, so Night Rider is reliably the latest message.
        Thread.sleep(5);
        cloud.addNotification(me, 7, like(post, 812, "Night Rider"));
    }

    /** A community message: someone liked the user's post (triggerType 1). */
    private static String like(String feedId, long userId, String nickName) {
        // Constructed with true, a fastjson JSONObject keeps its keys in insertion order, so each
        // object serialises its fields in the order they are put.
        JSONObject feed = new JSONObject(true);
        feed.put("feedId", feedId);
        JSONObject user = new JSONObject(true);
        user.put("userId", userId);
        user.put("nickName", nickName);
        JSONObject body = new JSONObject(true);
        body.put("triggerType", 1);
        body.put("feedInfo", feed);
        body.put("userInfo", user);
        // sendUserId repeats the liker's userId, so the sender and the user shown in the message
        // are the same account.
        body.put("sendUserId", userId);
        body.put("actionTime", System.currentTimeMillis());
        return body.toJSONString();
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /**
     * Precondition: the Me tab is shown, since ivMessage is tapped there; returns once the centre
     * lists its dynamic_message row, and fails with the current activity in the message otherwise.
     */
    private static AppHost openCentre(AppHost host) {
        host.tap("ivMessage");
        host.waitUntil(() -> host.current() instanceof MessageActivity
                && host.texts().contains(host.application().getString(R.string.dynamic_message)), Duration.ofSeconds(5));
        assertTrue(String.valueOf(host.current()), host.current() instanceof MessageActivity);
        return host;
    }

    @Test
    public void theCentreListsMessagesOpensOneAndMarksAllRead() {
        AppHost host = SignIn.startLoggedIn("inbox@example.com", "secret123");
        host.tap("Me");
        openCentre(host);
        // The like text that the row shows after the sender's nickname, as in Night Rider followed
        // by this string.
        String liked = host.application().getString(R.string.notify_community_msg_like);
        // One row per type: the latest message and the unread count.
        assertTrue(host.texts().toString(), host.texts().contains("Night Rider " + liked));
        // The unread count of the two seeded likes.
        assertTrue(host.texts().contains("2"));

        // Opens the row's own list, where each message shows its sender's name.
        host.tap(host.application().getString(R.string.dynamic_message));
        host.waitUntil(() -> host.texts().contains("Road Owl"), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains("Road Owl"));
        assertTrue(host.texts().contains("Night Rider"));

        // A message opens the post it is about and is marked read on the cloud.
        host.tap("Road Owl");
        host.waitUntil(() -> host.current() instanceof FeedDetailActivity && host.texts().contains("My evening drive"), Duration.ofSeconds(5));
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        // getRequestedPaths holds the paths the app has called on the cloud; opening a message
        // must have called updateNotifyStatus.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/accountApi/updateNotifyStatus"));
        host.back();
        host.waitUntil(() -> host.current() instanceof MessageActivity, Duration.ofSeconds(3));

        // Mark all read: the title bar's button, then the confirmation.
        host.tap("title_bar_more");
        // btn_right on the latest dialog is the confirmation, after which the cloud should receive
        // accountNotifyRead.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        host.waitUntil(() -> StandIns.cloud().getRequestedPaths().contains("/accountApi/V4/accountNotifyRead"), Duration.ofSeconds(5));
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/accountApi/V4/accountNotifyRead"));

        // Back from the list comes to the centre; back again leaves it.
        host.back();
        String centre = host.application().getString(R.string.message_center);
        host.waitUntil(() -> host.texts().contains(centre), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.current() instanceof MessageActivity && host.texts().contains(centre));
        // Opened again, the centre reads the cloud's counts: nothing is unread.
        host.back();
        host.waitUntil(() -> host.current() instanceof MainActivity, Duration.ofSeconds(3));
        openCentre(host);
        // With everything read the cloud reports no unread messages, so the count badge is
        // expected to be INVISIBLE.
        View badge = host.find("tvMessageCount");
        assertEquals(View.INVISIBLE, badge.getVisibility());
    }

    @Test
    public void theAvatarOfACommunityMessageOfAnUnknownKindOpensNothing() {
        CloudStandIn cloud = StandIns.cloud();
        long me = cloud.addAccount("newkind@example.com", "secret123");
        // Starts from a like body and changes only triggerType, to 4, which the list renders with
        // notify_unknow_type.
        JSONObject body = JSONObject.parseObject(like("feed-1", 813, "Dawn Cyclist"));
        body.put("triggerType", 4);
        cloud.addNotification(me, 7, body.toJSONString());
        AppHost host = SignIn.startLoggedIn("newkind@example.com", "secret123");
        host.tap("Me");
        openCentre(host);
        host.tap(host.application().getString(R.string.dynamic_message));
        String unknown = host.application().getString(R.string.notify_unknow_type);
        host.waitUntil(() -> host.texts().contains(unknown), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(unknown));

        // A message the app cannot read has no sender to open: its default avatar takes the tap, the list stays.
        host.tap("iv_avatar");
        assertTrue(String.valueOf(host.current()), host.current() instanceof MessageActivity);
        assertTrue(host.texts().toString(), host.texts().contains(unknown));
    }

    @Test
    public void aCommunityMessageWithoutATriggerTypeIsListedAsUnknown() {
        CloudStandIn cloud = StandIns.cloud();
        long me = cloud.addAccount("notrigger@example.com", "secret123");
        JSONObject body = JSONObject.parseObject(like("feed-2", 814, "Late Driver"));
        // With triggerType missing altogether the message is expected to fall into the same
        // unknown-type text as an unrecognised value.
        body.remove("triggerType");
        cloud.addNotification(me, 7, body.toJSONString());
        AppHost host = SignIn.startLoggedIn("notrigger@example.com", "secret123");
        host.tap("Me");
        openCentre(host);
        host.tap(host.application().getString(R.string.dynamic_message));
        String unknown = host.application().getString(R.string.notify_unknow_type);
        host.waitUntil(() -> host.texts().contains(unknown), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(unknown));
    }
}
