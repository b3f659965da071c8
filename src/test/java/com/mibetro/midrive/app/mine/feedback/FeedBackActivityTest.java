/*
 * Robolectric tests that drive the feedback screen through AppHost and check what the cloud
 * records for the signed-in account. The screen is reached from Me, then Settings, then Feedback.
 * The account and its offline device are seeded once per class. AppHost is reset after each test,
 * but the seeded cloud is not, so tests that submit compare against a `before` count of stored
 * feedbacks. Attachments are files written into AppHost.album() just before a tile's gallery entry
 * is tapped. dialogTexts and collect read the text of whichever dialog is showing.
 */
package com.mibetro.midrive.app.mine.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FeedBackActivityTest {
    /**
     * Account id returned by addAccount; every cloud lookup of submitted feedback is keyed by it.
     */
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        // Runs once for the whole class. Every test signs in with this address and password, and
        // the bound device gives the device-problem form a device to fill tvChooseDevice with.
        me = StandIns.start().addAccount("feedback@example.com", "secret123");
        // The true flag makes fastjson keep the keys in insertion order.
        JSONObject camera = new JSONObject(true);
        camera.put("deviceId", "PS46001A7F21");
        camera.put("type", 46);
        camera.put("module", 46001);
        camera.put("nickName", "Camping power");
        camera.put("bindTime", 1700000000000L);
        StandIns.cloud().addOfflineDevice("feedback@example.com", camera);
    }

    @After
    public void resetHost() {
        // Only the host is reset here. Feedbacks stored on the cloud by one test are still there
        // in the next.
        AppHost.reset();
    }

    /**
     * Navigates by tapping visible labels. The assertion message prints the current activity if
     * the last tap did not land on FeedBackActivity.
     */
    private static AppHost openFeedback() {
        AppHost host = SignIn.startLoggedIn("feedback@example.com", "secret123");
        host.tap("Me");
        host.tap("Settings");
        host.tap("Feedback");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedBackActivity);
        return host;
    }

    @Test
    public void writtenFeedbackWithItsPicturesAndVideoReachesTheCloudAndItsIdIsShown() throws Exception {
        AppHost host = openFeedback();
        // A device problem: its device and the time it happened, picked on the time dialog's wheels.
        host.tap("tvQuestionType");
        // tapOnTop looks in the topmost window, here the question-type chooser, rather than the
        // activity underneath.
        host.tapOnTop("Device problem");
        // Choosing the device-problem type fills in a device asynchronously, so the test waits for
        // it before checking the time row.
        host.waitUntil(() -> ((TextView) host.find("tvChooseDevice")).length() > 0, Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains(host.current().getString(com.mibetro.midrive.app.R.string.feedback_occur_time)));
        assertEquals("Describe the problem or your suggestion", ((TextView) host.find("feedback_content")).getHint().toString());
        host.tap("tvChooseTime");
        // Hour "00", confirmed with tvSure, is what the HOUR_OF_DAY == 0 assertion below checks.
        // That assertion reads the time through Calendar in the default time zone.
        host.pick("wpHour", "00");
        host.tapOnTop("tvSure");
        host.type("feedback_content", "The map freezes after a trip");
        host.type("feedback_contact", "feedback@example.com");
        // Two photos and a video, each the newest in the phone's album when picked through its add tile.
        ViewGroup pictures = (ViewGroup) host.find("imgRecycleView");
        ViewGroup video = (ViewGroup) host.find("videoRecycleView");
        String[] names = {"IMG_0003.jpg", "IMG_0004.jpg", "VID_0005.mp4"};
        // Each picked photo is placed before the add tile, so the tile indexes shift by one per
        // photo. i=0 taps img#1 (the add tile), i=1 taps img#2 (the add tile after one photo), and
        // i=2 taps img#4 (the video tile after two photos).
        for (int i = 0; i < names.length; i++) {
            java.nio.file.Files.write(new java.io.File(AppHost.album(), names[i]).toPath(), i < 2 ? standin.dashcam.DashCamStandIn.jpeg(java.awt.Color.BLUE, names[i])
                    : standin.dashcam.DashCamState.recording(standin.dashcam.DashCamState.track(10, 22.5, 114.05)));
            host.tap("img#" + (i < 2 ? i + 1 : 4));
            host.tapOnTop(host.current().getString(com.mibetro.midrive.app.R.string.fetch_from_gallery));
            // An effectively final copy of i, so the wait lambda can read it.
            int added = i;
            // A photo is done when the grid holds the photos so far plus the add tile (2 children
            // after the first, 3 after the second). The video is done when its first cell no
            // longer contains an R.id.name view.
            host.waitUntil(() -> added < 2 ? pictures.getChildCount() == added + 2
                    : video.getChildAt(0).findViewById(com.mibetro.midrive.app.R.id.name) == null, Duration.ofSeconds(3));
        }
        host.tap("btn_commit");

        // The longer 6 s wait covers uploading the three files before the feedback itself is
        // stored.
        host.waitUntil(() -> !StandIns.cloud().getFeedbacks(me).isEmpty(), Duration.ofSeconds(6));
        List<JSONObject> sent = StandIns.cloud().getFeedbacks(me);
        assertEquals(1, sent.size());
        assertEquals("The map freezes after a trip", sent.get(0).getString("content"));
        assertEquals("feedback@example.com", sent.get(0).getString("contact"));
        java.util.Calendar happened = java.util.Calendar.getInstance();
        happened.setTimeInMillis(sent.get(0).getLongValue("occurrenceTime"));
        // Ties the stored occurrenceTime back to the "00" picked on the hour wheel.
        assertEquals(0, happened.get(java.util.Calendar.HOUR_OF_DAY));
        // The cloud took each file PUT to the address it gave (it records no name it did not take).
        assertEquals(2, sent.get(0).getJSONArray("attachmentCdnPictureNames").size());
        assertTrue(sent.get(0).toString(), sent.get(0).getString("attachmentCdnVideoName").endsWith(".mp4"));
        // The id comes from the cloud's record, and the success dialog must show it after
        // "Feedback number: ".
        String id = sent.get(0).getString("feedbackId");
        host.waitUntil(() -> dialogTexts().contains("Feedback sent"), Duration.ofSeconds(3));
        List<String> shown = dialogTexts();
        assertTrue(shown.toString(), shown.contains("Feedback sent"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.contains("Feedback number: " + id)));
    }

    @Test
    public void aVideoRecordedWithThePhonesCameraIsSent() throws Exception {
        // Unlike the first test, the video here comes from the camera path (feedback_shot) rather
        // than the album.
        AppHost host = openFeedback();
        // The video tile's Record a video: the camera, allowed, writes its recording to the app's file (DCIM, on the external storage).
        host.tap("img#2");
        host.tapOnTop(host.current().getString(com.mibetro.midrive.app.R.string.feedback_shot));
        // Grants the runtime permission prompt that the camera path raises.
        host.answerPermissions(true);
        ViewGroup video = (ViewGroup) host.find("videoRecycleView");
        host.waitUntil(() -> video.getChildAt(0).findViewById(com.mibetro.midrive.app.R.id.name) == null, Duration.ofSeconds(3));
        // Then a photo picked from the album: it is sent as the picture, the recording as the video.
        java.nio.file.Files.write(new java.io.File(AppHost.album(), "IMG_0006.jpg").toPath(),
                standin.dashcam.DashCamStandIn.jpeg(java.awt.Color.BLUE, "6"));
        // With no pictures added yet, "img" is the picture grid's add tile.
        host.tap("img");
        host.tapOnTop(host.current().getString(com.mibetro.midrive.app.R.string.fetch_from_gallery));
        ViewGroup pictures = (ViewGroup) host.find("imgRecycleView");
        host.waitUntil(() -> pictures.getChildCount() == 2, Duration.ofSeconds(3));
        host.type("feedback_content", "The camera's video of the freeze");
        host.type("feedback_contact", "feedback@example.com");
        // Earlier tests may already have stored feedbacks, so the new record is the one at index
        // `before`.
        int before = StandIns.cloud().getFeedbacks(me).size();
        host.tap("btn_commit");

        host.waitUntil(() -> StandIns.cloud().getFeedbacks(me).size() > before, Duration.ofSeconds(6));
        JSONObject sent = StandIns.cloud().getFeedbacks(me).get(before);
        assertTrue(sent.toString(), sent.getString("attachmentCdnVideoName").endsWith(".mp4"));
        assertEquals(sent.toString(), 1, sent.getJSONArray("attachmentCdnPictureNames").size());
        assertTrue(sent.toString(), sent.getJSONArray("attachmentCdnPictureNames").getString(0).endsWith(".jpg"));
    }

    @Test
    public void theVideoTilesGalleryPickAsksForTheAlbumsVideos() throws Exception {
        AppHost host = openFeedback();
        // The video tile (after the picture grid's add tile): Choose from gallery opens the phone's videos.
        host.tap("img#2");
        host.tapOnTop(host.current().getString(com.mibetro.midrive.app.R.string.fetch_from_gallery));
        // toOtherApps collects the intents the app sent outward. The last one is the gallery pick
        // just requested.
        android.content.Intent pick = host.toOtherApps.get(host.toOtherApps.size() - 1);
        assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData());
        assertEquals("video/*", pick.getType());
    }

    @Test
    public void aDeviceProblemSentWithoutPickingATimeCarriesTheTimeShown() throws Exception {
        AppHost host = openFeedback();
        host.tap("tvQuestionType");
        host.tapOnTop("Device problem");
        host.waitUntil(() -> ((TextView) host.find("tvChooseDevice")).length() > 0, Duration.ofSeconds(3));
        // The default time text shown before the user picks any time. The stored value must format
        // back to exactly this.
        String shown = ((TextView) host.find("tvChooseTime")).getText().toString();
        host.type("feedback_content", "The screen stays black");
        host.type("feedback_contact", "feedback@example.com");
        int before = StandIns.cloud().getFeedbacks(me).size();
        host.tap("btn_commit");

        host.waitUntil(() -> StandIns.cloud().getFeedbacks(me).size() > before, Duration.ofSeconds(6));
        JSONObject sent = StandIns.cloud().getFeedbacks(me).get(before);
        assertTrue(sent.toString(), sent.getLong("occurrenceTime") != null);
        // Formats the stored millis with the app's own date resource and the English locale, so
        // equal strings mean the same minute was sent as was displayed.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(
                host.current().getString(com.mibetro.midrive.app.R.string.date_format_yyyyMMddHHmm), java.util.Locale.ENGLISH);
        assertEquals(shown, format.format(new java.util.Date(sent.getLong("occurrenceTime"))));
    }

    @Test
    public void emptyFeedbackOrAContactThatIsNoEmailIsNotSent() throws Exception {
        AppHost host = openFeedback();
        // The picture tile's add picks a photo from the phone's album: the grid shows it before the add tile.
        java.nio.file.Files.write(new java.io.File(AppHost.album(), "IMG_0002.jpg").toPath(),
                standin.dashcam.DashCamStandIn.jpeg(java.awt.Color.BLUE, "2"));
        host.tap("img");
        host.tapOnTop(host.current().getString(com.mibetro.midrive.app.R.string.fetch_from_gallery));
        ViewGroup pictures = (ViewGroup) host.find("imgRecycleView");
        host.waitUntil(() -> pictures.getChildCount() == 2, Duration.ofSeconds(3));
        assertEquals(2, pictures.getChildCount());
        // A height above 1 shows the thumbnail was laid out with a real size, not collapsed.
        assertTrue(pictures.getChildAt(0).findViewById(com.mibetro.midrive.app.R.id.img).getHeight() > 1);
        int before = StandIns.cloud().getFeedbacks(me).size();
        host.type("feedback_contact", "feedback@example.com");
        // Whitespace-only content counts as blank, so commit stays disabled even though a contact
        // is filled in.
        host.type("feedback_content", "   ");
        assertFalse("blank text cannot be committed", host.find("btn_commit").isEnabled());

        host.type("feedback_content", "Please add a dark theme");
        host.type("feedback_contact", "not an address");
        // The button enables on non-blank content alone. The malformed contact is only rejected on
        // commit, which is why nothing reaches the cloud and the screen stays open.
        assertTrue(host.find("btn_commit").isEnabled());
        host.tap("btn_commit");
        // A fixed idle gives any request that did start time to arrive before the count is
        // compared.
        AppHost.idle(Duration.ofSeconds(1));
        assertEquals(before, StandIns.cloud().getFeedbacks(me).size());
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedBackActivity);
    }

    @Test
    public void aFeedbackWithoutAttachmentsThatCannotBeSentLeavesNoProgressOnScreen() throws Exception {
        AppHost host = openFeedback();
        host.type("feedback_content", "The screen stays black");
        host.type("feedback_contact", "feedback@example.com");
        String failed = host.current().getString(com.mibetro.midrive.app.R.string.feedback_submit_failture);
        // The greedy ".*:" removes everything up to the last colon, so a base URL ending in
        // ":8080" yields 8080.
        int port = Integer.parseInt(StandIns.cloud().getBaseUrl().replaceAll(".*:", ""));
        // With the cloud stopped, the commit fails. The finally block restarts it on the same port
        // so later tests keep the same base URL.
        StandIns.cloud().stop();
        try {
            host.tap("btn_commit");
            host.waitUntil(() -> dialogTexts().contains(failed), Duration.ofSeconds(6));
        } finally {
            StandIns.cloud().start(port);
        }
        // Gives a late dismissal of the loading dialog time to happen before the checks run.
        AppHost.idle(Duration.ofMillis(500));
        assertTrue(dialogTexts().toString(), dialogTexts().contains(failed));
        // The failure message must show while no LoadingDialog2 is left showing on top of it.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof com.mibetro.midrive.base.ui.view.LoadingDialog2 && d.isShowing()));
    }

    /** The texts of the latest dialog shown, or none. */
    private static List<String> dialogTexts() {
        // Returns an empty list when no dialog was ever shown or the latest one is already hidden.
        List<String> texts = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /**
     * Walks the view tree depth-first in child order. It keeps only non-empty TextView text, which
     * includes subclasses such as Button.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
