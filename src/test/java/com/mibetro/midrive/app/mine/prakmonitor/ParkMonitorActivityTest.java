/*
 * Tests the Me tab's parking-monitor list and detail through AppHost. The class seed gives three
 * accounts monitor videos on the cloud, and each test signs in as one of them. parking@ checks the
 * newest-first order, parking2@ opens a detail and deletes a video by long press, and parking3@,
 * the one account whose video carries content, downloads it into the phone's album. The last test
 * queues that download behind a held request on a local HttpServer and closes the progress dialog
 * while it waits, then checks that the saved bytes still equal VIDEO.
 */
package com.mibetro.midrive.app.mine.prakmonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.alibaba.fastjson.JSONObject;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.download.DownloadManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ParkMonitorActivityTest {
    /**
     * Fixed epoch milliseconds, so the list's formatted times can be computed here; LATER is one
     * hour (3,600,000 ms) after it.
     */
    private static final long EARLIER = 1_700_000_000_000L;
    private static final long LATER = EARLIER + 3_600_000L;
    /** A 3 s recording as a camera uploads it. */
    private static final byte[] VIDEO = standin.dashcam.DashCamState.recording(standin.dashcam.DashCamState.track(3, 22.5, 114.05));

    @BeforeClass
    public static void seed() throws Exception {
        // Each video spans 30,000 ms from its start, and the list labels it by its start time.
        long me = StandIns.start().addAccount("parking@example.com", "secret123");
        StandIns.cloud().me.addMonitorVideo(me, "CAM-1", 0, EARLIER, EARLIER + 30_000);
        StandIns.cloud().me.addMonitorVideo(me, "CAM-1", 0, LATER, LATER + 30_000);
        long other = StandIns.cloud().addAccount("parking2@example.com", "secret123");
        StandIns.cloud().me.addMonitorVideo(other, "CAM-2", 1, EARLIER, EARLIER + 30_000);
        StandIns.cloud().me.addMonitorVideo(other, "CAM-2", 2, LATER, LATER + 30_000);
        long third = StandIns.cloud().addAccount("parking3@example.com", "secret123");
        // Only this call passes content, so only parking3's video has bytes to download and a
        // first frame for a cover.
        StandIns.cloud().me.addMonitorVideo(third, "CAM-3", 0, LATER, LATER + 30_000, VIDEO);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theMeTabsParkingMonitorRowOpensTheRecordedVideosNewestFirst() {
        AppHost host = SignIn.startLoggedIn("parking@example.com", "secret123");
        host.tap("Me");
        host.tap("Parking monitor");
        assertTrue(String.valueOf(host.current()), host.current() instanceof ParkMonitorActivity);

        // The expected labels are built with this pattern and must equal the list's texts exactly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String later = format.format(new Date(LATER));
        String earlier = format.format(new Date(EARLIER));
        // Waits for the older entry to appear, then checks that both are there.
        host.waitUntil(() -> host.texts().contains(earlier), Duration.ofSeconds(4));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains(later) && texts.contains(earlier));
        // Newest first: the LATER label comes before the EARLIER one in the on-screen text order.
        assertTrue(texts.toString(), texts.indexOf(later) < texts.indexOf(earlier));
    }

    @Test
    public void aVideoOpensInItsDetailAndALongPressDeletesItFromTheCloudAndTheList() {
        AppHost host = SignIn.startLoggedIn("parking2@example.com", "secret123");
        host.tap("Me");
        host.tap("Parking monitor");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String later = format.format(new Date(LATER));
        String earlier = format.format(new Date(EARLIER));
        host.waitUntil(() -> host.texts().contains(earlier), Duration.ofSeconds(4));

        host.tap(later);
        assertTrue(String.valueOf(host.current()), host.current() instanceof ParkMonitorDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains(later));
        host.back();
        assertTrue(String.valueOf(host.current()), host.current() instanceof ParkMonitorActivity);

        // Walks up from the label's text view to the view directly inside the RecyclerView, the
        // row itself, which is what takes the long press.
        android.view.View row = host.find(later);
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (android.view.View) row.getParent();
        }
        row.performLongClick();
        // btn_right is looked up by name through the activity's resources and confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(host.current().getResources()
                .getIdentifier("btn_right", "id", host.current().getPackageName())).performClick();
        long user = StandIns.cloud().getAccount("parking2@example.com").getUserID();
        // Waits on both sides: the cloud down to one video and the list without the deleted label.
        host.waitUntil(() -> StandIns.cloud().me.getMonitorVideos(user).size() == 1 && !host.texts().contains(later), Duration.ofSeconds(4));
        List<JSONObject> left = StandIns.cloud().me.getMonitorVideos(user);
        assertEquals(1, left.size());
        // The remaining video is the EARLIER one, so the long press removed the row it was made
        // on.
        assertEquals(EARLIER, left.get(0).getLongValue("startTime"));
        assertFalse(host.texts().toString(), host.texts().contains(later));
        assertTrue(host.texts().toString(), host.texts().contains(earlier));
    }

    @Test
    public void anUploadedVideoDownloadsFromItsDetail() throws Exception {
        AppHost host = SignIn.startLoggedIn("parking3@example.com", "secret123");
        host.tap("Me");
        host.tap("Parking monitor");
        String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(LATER));
        host.waitUntil(() -> host.texts().contains(later), Duration.ofSeconds(4));
        host.tap(later);
        assertTrue(String.valueOf(host.current()), host.current() instanceof ParkMonitorDetailActivity);
        // Its cover, the video's first frame, in place of the default one.
        host.waitUntil(() -> host.find("video_play") != null && host.find("video_play").isShown(), Duration.ofSeconds(3));
        assertTrue(host.find("video_play").isShown());

        // Granted before the download tap so the save to external storage needs no permission
        // prompt.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // title_bar_more is the detail's download button here.
        host.tap("title_bar_more");
        // Saved to the phone's album as a video (type 0).
        LocalMediaService album = LocalMediaService.getInstance(host.application());
        host.waitUntil(() -> album.getLocalMediaItemsByType((short) 0).size() == 1, Duration.ofSeconds(5));
        List<DBLocalMediaItem> videos = album.getLocalMediaItemsByType((short) 0);
        assertEquals(1, videos.size());
        // The saved file holds exactly the recording stored on the cloud for this video.
        assertArrayEquals(VIDEO, Files.readAllBytes(new File(videos.get(0).getPath()).toPath()));
    }

    @Test
    public void aDownloadKeptAfterClosingItsProgressStillSavesTheVideo() throws Exception {
        // A download ahead of it holds the one download thread, so the video's is still queued
        // while its progress is closed and kept.
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 binds a free port; the handler blocks each request until release is counted down,
        // then answers 404 with no body (length -1), so the download it serves keeps the download
        // thread busy until then.
        HttpServer held = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        held.createContext("/", exchange -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        held.start();
        try {
            AppHost host = SignIn.startLoggedIn("parking3@example.com", "secret123");
            host.tap("Me");
            host.tap("Parking monitor");
            String later = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(LATER));
            host.waitUntil(() -> host.texts().contains(later), Duration.ofSeconds(4));
            host.tap(later);
            shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Queued first, this download takes the one download thread, leaving the video's
            // download waiting behind it.
            new DownloadManager(host.application()).download("http://127.0.0.1:" + held.getAddress().getPort() + "/held.mp4", null, null, true);
            host.tap("title_bar_more");
            // The progress's close, then Cancel on "Stop the download?": the download goes on.
            ShadowDialog.getLatestDialog().findViewById(host.current().getResources()
                    .getIdentifier("close", "id", host.current().getPackageName())).performClick();
            // This second lookup reads the dialog that the close opened, not the progress dialog.
            ShadowDialog.getLatestDialog().findViewById(host.current().getResources()
                    .getIdentifier("btn_left", "id", host.current().getPackageName())).performClick();
            // Frees the held request, which ends in 404 and leaves the thread to the queued video
            // download.
            release.countDown();

            LocalMediaService album = LocalMediaService.getInstance(host.application());
            host.waitUntil(() -> album.getLocalMediaItemsByType((short) 0).size() == 1, Duration.ofSeconds(5));
            List<DBLocalMediaItem> videos = album.getLocalMediaItemsByType((short) 0);
            assertEquals(1, videos.size());
            assertArrayEquals(VIDEO, Files.readAllBytes(new File(videos.get(0).getPath()).toPath()));
        } finally {
            // Runs again in case the test failed before release, so the handler is not left
            // blocked; counting down a latch already at zero does nothing.
            release.countDown();
            // stop(0) closes the server at once, without waiting for open exchanges to finish.
            held.stop(0);
        }
    }
}
