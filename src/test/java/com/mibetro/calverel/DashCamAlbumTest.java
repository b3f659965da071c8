/*
 * Drives the dash cam album end to end under Robolectric. Each test signs in with its own account
 * and connects to a camera over Wi-Fi or Bluetooth through DashCamSteps. It then opens the album
 * from the live view and checks what the app shows against the card contents held in DashCamState.
 * The private helpers at the end read the screen: a type row's count, the browser's file cells,
 * the names on the browser's current page, and the timeline's days. host.waitUntil polls before
 * the assertions that depend on asynchronous loads, and AppHost.reset runs after every test.
 */
package com.mibetro.calverel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.calverel.ui.activity.BrowserActivity;
import com.mibetro.calverel.ui.activity.DeviceAlbumActivity;
import com.mibetro.calverel.ui.activity.DeviceGalleryActivity;
import com.mibetro.calverel.ui.activity.VideoPlayerActivity;
import com.mibetro.calverel.model.TimePart;
import com.mibetro.calverel.ui.adapter.TimelineDateAdapter;
import com.mibetro.calverel.ui.fragment.BrowserFragment;
import com.mibetro.calverel.ui.activity.PhotoViewerActivityV2;
import com.mibetro.calverel.ui.view.TimelineRecyclerView;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.app.model.DBLocalMediaItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.ble.DashCamBleStandIn;
import standin.dashcam.DashCamState;

/**
 * The camera's album from the live view: its files by type, one photo and one video downloaded to the phone's
 * album, photos deleted from the card (and one the card no longer has), a video played from the card,
 * the timeline's recording days and a day picked on it, the Bluetooth camera's photos by type filtered to one month, the
 * two-lens camera's loop videos of each lens on their own tab.
 */
@RunWith(RobolectricTestRunner.class)
public class DashCamAlbumTest {
    /**
     * One password for every account registered in startStandIns, passed again at each sign-in.
     */
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once before any test. start() comes first and also registers the first test's
        // account; each remaining test's account is then registered with cloud(), so every test
        // binds with an account of its own from this list.
        StandIns.start().addAccount("dc-album@example.com", PASSWORD);
        for (String account : new String[]{"dc-album-delete@example.com", "dc-album-gone@example.com",
                "dc-album-video@example.com", "dc-album-timeline@example.com", "dc-album-filter@example.com",
                "dc-album-rear@example.com", "dc-album-turn@example.com", "dc-album-days@example.com",
                "dc-album-cut@example.com"}) {
            StandIns.cloud().addAccount(account, PASSWORD);
        }
    }

    @After
    public void resetHost() {
        // Runs after every test, pass or fail, clearing AppHost's state before the next test
        // binds.
        AppHost.reset();
    }

    /**
     * Lists the card by type, saves the first photo from the viewer and a loop video from select
     * mode, then checks the phone's album holds one item of each type.
     */
    @Test
    public void theAlbumListsTheCardByTypeAndDownloadsAPhotoToThePhone() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album@example.com", PASSWORD, "MAIHisiCalveRel");
        // Granted before the downloads, which write files to the phone's storage.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashCamState cam = StandIns.dashCam().camera();
        // The photo label serves both as the row text to tap and as the key that count() looks up.
        String photo = host.application().getString(R.string.photo);

        // Opening the album from the live view goes through a confirm dialog.
        host.tap("browser");
        host.tapInDialog(host.application().getString(R.string.confirm));
        String normal = host.application().getString(R.string.dc_normal_video);
        String event = host.application().getString(R.string.dc_event_video);
        // Expected counts come from the card itself and are turned into strings, because count()
        // returns the row's text.
        String normals = String.valueOf(cam.filesOfType(DashCamState.TYPE_NORMAL).size());
        String events = String.valueOf(cam.filesOfType(DashCamState.TYPE_EVENT).size());
        String photos = String.valueOf(cam.filesOfType(DashCamState.TYPE_PHOTO).size());
        // Each type's row shows its count in its own time: all three are waited for.
        host.waitUntil(() -> host.current() instanceof DeviceGalleryActivity && normals.equals(count(host, normal))
                && events.equals(count(host, event)) && photos.equals(count(host, photo)), Duration.ofSeconds(10));
        // The asserts repeat the waited condition, so each type's count is checked and reported on
        // its own.
        assertEquals(normals, count(host, normal));
        assertEquals(events, count(host, event));
        assertEquals(photos, count(host, photo));

        host.tap(photo);
        host.waitUntil(() -> host.find("image") != null, Duration.ofSeconds(8));
        host.tap("image");
        host.waitUntil(() -> host.current() instanceof PhotoViewerActivityV2, Duration.ofSeconds(5));
        // A tap on the photo hides its title bar and buttons, a second one brings them back.
        View shown = DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.photo_view);
        // The photo fills its page, not a strip.
        assertEquals(((View) shown.getParent()).getHeight(), shown.getHeight());
        // A second check against the window: a photo that is as tall as a short parent would pass
        // the first assert but fail this one.
        assertTrue(shown.getHeight() > host.current().getWindow().getDecorView().getHeight() / 2);
        // The bar is expected to go INVISIBLE (not GONE) on the first touch, and VISIBLE again on
        // the second.
        host.touch(shown);
        assertEquals(View.INVISIBLE, host.find("page_title_bar").getVisibility());
        host.touch(shown);
        assertEquals(View.VISIBLE, host.find("page_title_bar").getVisibility());
        host.tap("page_download");
        LocalMediaService album = LocalMediaService.getInstance(host.application());
        // Polls the phone's album until an item of type 1 is listed; the download runs
        // asynchronously.
        host.waitUntil(() -> !album.getLocalMediaItemsByType((short) 1).isEmpty(), Duration.ofSeconds(8));
        List<DBLocalMediaItem> saved = album.getLocalMediaItemsByType((short) 1);
        // Exactly one record is expected, its file must exist, and its bytes must equal the data
        // of the card's first photo.
        assertEquals(1, saved.size());
        File file = new File(saved.get(0).getPath());
        assertTrue(file + " missing", file.exists());
        assertArrayEquals(cam.filesOfType(DashCamState.TYPE_PHOTO).get(0).data, Files.readAllBytes(file.toPath()));

        // A loop video downloaded from the album's select mode is filed as a video beside the photo.
        host.tapInDialog(AppHost.dialogWith(host.application().getString(R.string.dc_media_download_success)), host.application().getString(R.string.cancel));
        // After the success dialog closes, two backs leave the viewer and then the browser,
        // returning to the type list.
        host.back();
        host.back();
        host.waitUntil(() -> host.current() instanceof DeviceGalleryActivity, Duration.ofSeconds(5));
        host.tap(host.application().getString(R.string.dc_normal_video));
        host.waitUntil(() -> host.current() instanceof BrowserActivity && !fileCells(host).isEmpty(), Duration.ofSeconds(8));
        // title_bar_more puts the list in select mode, so the click on cell 0 selects it instead
        // of opening it; the video test below shows a plain click opening the player.
        host.tap("title_bar_more");
        fileCells(host).get(0).performClick();
        host.waitFor(Duration.ofMillis(700));
        host.tap(host.application().getString(R.string.download));
        // Allows up to 15 s for the video to be filed under type 0. The last assert then confirms
        // that type 1 still holds only the photo.
        host.waitUntil(() -> album.getLocalMediaItemsByType((short) 0).size() == 1, Duration.ofSeconds(15));
        List<DBLocalMediaItem> videos = album.getLocalMediaItemsByType((short) 0);
        assertEquals(1, videos.size());
        assertTrue(videos.get(0).getPath() + " missing", new File(videos.get(0).getPath()).exists());
        assertEquals(1, album.getLocalMediaItemsByType((short) 1).size());
    }

    /**
     * Selects the two newest photos, deletes them and checks they are gone from the card and from
     * the list.
     */
    @Test
    public void photosDeletedInTheAlbumLeaveTheCameraAndTheList() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album-delete@example.com", PASSWORD, "MAIHisiCalveRel");
        DashCamState cam = StandIns.dashCam().camera();
        // Two new photos on the card, the newest of all.
        long now = System.currentTimeMillis();
        // Times of two minutes and one minute after now make these the two newest photos. The
        // asserts below expect them to be cells 0 and 1, so the list must put the newest first.
        DashCamState.CardFile first = cam.addFile(DashCamState.TYPE_PHOTO, now + 120_000, cam.filesOfType(DashCamState.TYPE_PHOTO).get(0).data, 0);
        DashCamState.CardFile second = cam.addFile(DashCamState.TYPE_PHOTO, now + 60_000, first.data, 0);
        // Counted after the two additions, so it includes them.
        int photos = cam.filesOfType(DashCamState.TYPE_PHOTO).size();
        openType(host, host.application().getString(R.string.photo));

        host.tap("title_bar_more");
        List<View> cells = fileCells(host);
        // Every photo on the card needs a cell, or cells 0 and 1 could be other files.
        assertEquals(photos, cells.size());
        cells.get(0).performClick();
        host.waitFor(Duration.ofMillis(700));
        cells.get(1).performClick();
        host.waitFor(Duration.ofMillis(700));
        host.tap(host.application().getString(R.string.delete));
        host.tapInDialog(host.application().getString(R.string.confirm));
        // Waits for both sides to drop by two; for example, 5 photos before means 3 on the card
        // and 3 cells after.
        host.waitUntil(() -> cam.filesOfType(DashCamState.TYPE_PHOTO).size() == photos - 2 && fileCells(host).size() == photos - 2,
                Duration.ofSeconds(10));
        assertNull(cam.find(first.fullPath()));
        assertNull(cam.find(second.fullPath()));
        assertEquals(photos - 2, cam.filesOfType(DashCamState.TYPE_PHOTO).size());
        assertEquals(photos - 2, fileCells(host).size());
    }

    /**
     * Rebuilds the photo viewer from its saved state, the way a rotation does, and checks that the
     * same photo title is shown.
     */
    @Test
    public void aPhotoInTheViewerStaysShownWhenThePhoneIsTurned() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album-turn@example.com", PASSWORD, "MAIHisiCalveRel");
        openType(host, host.application().getString(R.string.photo));
        fileCells(host).get(0).performClick();
        host.waitUntil(() -> host.current() instanceof PhotoViewerActivityV2, Duration.ofSeconds(5));
        // Taken before the rebuild to compare against the new viewer's title.
        String title = ((android.widget.TextView) host.find("page_title")).getText().toString();

        // Turning the phone: the viewer's state is saved and a new viewer is built from it.
        android.app.Activity viewer = host.current();
        android.os.Bundle state = new android.os.Bundle();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(viewer, state);
        // setup(state) runs the lifecycle of a new viewer with the same Intent and the saved
        // Bundle, as a recreation after a turn would; the old viewer is left as it is.
        android.app.Activity turned = org.robolectric.Robolectric.buildActivity(PhotoViewerActivityV2.class, viewer.getIntent()).setup(state).get();
        host.waitFor(Duration.ofMillis(300));
        assertEquals(title, ((android.widget.TextView) turned.findViewById(R.id.page_title)).getText().toString());
    }

    /**
     * Deletes a photo the card has already lost and expects a failure dialog, with the cell still
     * listed.
     */
    @Test
    public void aPhotoGoneFromTheCardFailsToDeleteAndStaysListed() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album-gone@example.com", PASSWORD, "MAIHisiCalveRel");
        DashCamState cam = StandIns.dashCam().camera();
        // Three minutes after now, so this is the newest photo and becomes cell 0, the one
        // selected below.
        DashCamState.CardFile gone = cam.addFile(DashCamState.TYPE_PHOTO, System.currentTimeMillis() + 180_000,
                cam.filesOfType(DashCamState.TYPE_PHOTO).get(0).data, 0);
        openType(host, host.application().getString(R.string.photo));
        // Counted while the card still has the file, so the list includes it.
        int listed = fileCells(host).size();
        // Someone removes the card's newest photo at the camera while the list shows it.
        assertTrue(cam.delete(gone.fullPath()));

        host.tap("title_bar_more");
        fileCells(host).get(0).performClick();
        host.waitFor(Duration.ofMillis(700));
        host.tap(host.application().getString(R.string.delete));
        host.tapInDialog(host.application().getString(R.string.confirm));
        // The expected message is the file's name followed by the delete_fail text.
        String failed = gone.name + host.application().getString(R.string.delete_fail);
        host.waitUntil(() -> AppHost.dialogWith(failed) != null, Duration.ofSeconds(8));
        assertTrue("no failure shown", AppHost.dialogWith(failed) != null);
        // The count is unchanged: a failed delete keeps the file's cell.
        assertEquals(listed, fileCells(host).size());
    }

    /**
     * Opens the first loop video and expects the player to be playing the recording's address on
     * the camera.
     */
    @Test
    public void aLoopVideoOpensInThePlayerWithItsFileOnTheCamera() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album-video@example.com", PASSWORD, "MAIHisiCalveRel");
        DashCamState cam = StandIns.dashCam().camera();
        DashCamState.CardFile video = cam.filesOfType(DashCamState.TYPE_NORMAL).get(0);
        // The phone's decoder knows the recording only under its address on the camera.
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(video.duration * 1000, 0);
        // Its first frame 1 ms in: ShadowMediaPlayer never fires an event at 0 (DashCamSteps.decodeLiveStream).
        info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://" + StandIns.dashCam().host() + video.fullPath()), info);
        openType(host, host.application().getString(R.string.dc_normal_video));

        // Outside select mode a click on a cell opens the file.
        fileCells(host).get(0).performClick();
        host.waitUntil(() -> host.current() instanceof VideoPlayerActivity && DashCamSteps.playing(host.current()), Duration.ofSeconds(10));
        assertTrue("expected the player, got " + host.current(), host.current() instanceof VideoPlayerActivity);
        assertTrue("the recording does not play", DashCamSteps.playing(host.current()));
    }

    /**
     * Checks that the timeline's date list holds exactly one date per day that has a non-photo
     * file, and that a row of it is laid out.
     */
    @Test
    public void theTimelineShowsADatePerRecordingDay() throws Exception {
        // This camera model is bound over Bluetooth by openAlbum(String, DashCamState).
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = openAlbum("dc-album-timeline@example.com", cam);

        // The timeline: a date per day the camera recorded on.
        host.tap(host.application().getString(R.string.dc_album_timeline));
        // Expected days are the first eight characters of each non-photo file's time, the same
        // yyyyMMdd form that timelineDays returns. The TreeSet keeps two videos from the same day
        // as one entry.
        java.util.Set<String> days = new java.util.TreeSet<>();
        for (DashCamState.CardFile f : cam.files()) {
            if (!f.isPhoto()) {
                days.add(f.time.substring(0, 8));
            }
        }
        host.waitUntil(() -> days.equals(timelineDays(host)), Duration.ofSeconds(10));
        assertEquals(days, timelineDays(host));
        // The date list has room on the screen: a row of it is laid out.
        RecyclerView dates = host.current().findViewById(R.id.rv_record_date);
        host.waitUntil(() -> dates.getChildCount() > 0, Duration.ofSeconds(10));
        // Both the list and its first row need a height above zero.
        assertTrue("the date list shows no row", dates.getHeight() > 0 && dates.getChildAt(0).getHeight() > 0);
    }

    /**
     * Opens the timeline, taps download, and expects the cut ruler to draw a part with width.
     */
    @Test
    public void downloadOnTheTimelineShowsTheShownDayOnTheCutRuler() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        AppHost host = openAlbum("dc-album-cut@example.com", cam);
        host.tap(host.application().getString(R.string.dc_album_timeline));
        TimelineRecyclerView ruler = host.current().findViewById(R.id.rv_record_time);
        // The ruler needs both its data and a laid-out row before download is tapped.
        host.waitUntil(() -> ruler.getData() != null && ruler.getChildCount() > 0, Duration.ofSeconds(10));

        host.tap("btn_download_video");
        TimelineRecyclerView cut = host.current().findViewById(R.id.rv_video_cut);
        host.waitUntil(() -> cut.getChildCount() > 0, Duration.ofSeconds(5));
        // A timeRule with width in the first cut row means the shown day was drawn there.
        assertTrue("the cut ruler shows no part", cut.getChildAt(0).findViewById(R.id.timeRule).getWidth() > 0);
    }

    /**
     * Picks the second date on the timeline and expects the ruler to hold every day's parts
     * exactly once, in the date list's order.
     */
    @Test
    public void aDayPickedOnTheTimelineBeforeTheLastShowsEachDayOnce() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        // A loop video three days back: the card holds three recording days or more.
        cam.addFile(DashCamState.TYPE_NORMAL, System.currentTimeMillis() - 3 * 24 * 3600_000L,
                cam.filesOfType(DashCamState.TYPE_NORMAL).get(0).data, 60);
        AppHost host = openAlbum("dc-album-days@example.com", cam);
        host.tap(host.application().getString(R.string.dc_album_timeline));
        RecyclerView dates = host.current().findViewById(R.id.rv_record_date);
        TimelineRecyclerView ruler = host.current().findViewById(R.id.rv_record_time);
        // At least three date groups must exist, so position 1 has later days after it.
        host.waitUntil(() -> dates.getAdapter() instanceof TimelineDateAdapter && dates.getAdapter().getItemCount() >= 3
                && ruler.getData() != null, Duration.ofSeconds(10));
        // Kept by reference: the wait below uses != to notice when the ruler receives a new list
        // object, not when its content changes.
        List<TimePart> shown = ruler.getData();

        // The second day, with later days after it, scrolled to and tapped: the ruler holds every
        // day's parts once, in order.
        dates.scrollToPosition(1);
        // scrollToPosition binds the row asynchronously, so the holder is polled for before it is
        // clicked.
        host.waitUntil(() -> dates.findViewHolderForAdapterPosition(1) != null, Duration.ofSeconds(3));
        dates.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_date).performClick();
        host.waitUntil(() -> ruler.getData() != shown, Duration.ofSeconds(5));
        // Expected data is every date group's parts joined in adapter order. List.equals fails on
        // a wrong order or on any part that repeats.
        List<TimePart> days = new java.util.ArrayList<>();
        for (android.util.Pair<String, List<TimePart>> day : ((TimelineDateAdapter) dates.getAdapter()).getDateGroups()) {
            days.addAll(day.second);
        }
        assertEquals(days, ruler.getData());
    }

    /**
     * Lists every photo by type, then filters to one month and expects only that month's two
     * photos.
     */
    @Test
    public void theAlbumsPhotosByTypeFilteredToAMonthShowOneDay() throws Exception {
        DashCamState cam = StandIns.dashCam().camera("Mai2200HisiDashCam");
        // Two photos on one day two months back, one on a day a month back (the card's own are today's).
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.MONTH, -2);
        // Day 15 exists in every month, so setting it never rolls into the next month.
        day.set(java.util.Calendar.DAY_OF_MONTH, 15);
        day.set(java.util.Calendar.HOUR_OF_DAY, 10);
        byte[] jpeg = cam.filesOfType(DashCamState.TYPE_PHOTO).get(0).data;
        java.util.Set<String> thatDay = new java.util.TreeSet<>();
        thatDay.add(cam.addFile(DashCamState.TYPE_PHOTO, day.getTimeInMillis(), jpeg, 0).name);
        thatDay.add(cam.addFile(DashCamState.TYPE_PHOTO, day.getTimeInMillis() + 60_000, jpeg, 0).name);
        // 31L days is 2,678,400,000 ms, which is above the int range, so the L keeps the sum a
        // long. Day 15 plus 31 days always lands in the following month, outside the filtered
        // month, so this photo's name is not kept.
        cam.addFile(DashCamState.TYPE_PHOTO, day.getTimeInMillis() + 31L * 24 * 3600_000, jpeg, 0);
        // Every photo name on the card, including the three just added.
        java.util.Set<String> photos = new java.util.TreeSet<>();
        for (DashCamState.CardFile f : cam.filesOfType(DashCamState.TYPE_PHOTO)) {
            photos.add(f.name);
        }
        AppHost host = openAlbum("dc-album-filter@example.com", cam);
        String photo = host.application().getString(R.string.photo);

        // The by-type tab shows the type rows with counts.
        host.tap(host.application().getString(R.string.dc_album_check_by_type));
        host.waitUntil(() -> String.valueOf(photos.size()).equals(count(host, photo)), Duration.ofSeconds(10));
        assertEquals(String.valueOf(photos.size()), count(host, photo));
        host.tap(photo);
        // Before filtering, all of the card's photos must be on the page.
        host.waitUntil(() -> host.current() instanceof BrowserActivity && photos.equals(listed(host)), Duration.ofSeconds(8));
        assertEquals(photos, listed(host));

        // The filter: from and to the month of that day.
        host.waitFor(Duration.ofMillis(700));
        // title_bar_more1 opens the filter dialog, which is found by its create-time title.
        host.tap("title_bar_more1");
        android.app.Dialog filter = AppHost.dialogWith(host.application().getString(R.string.dc_filter_photo_create_time));
        // No month chosen yet: the dialog stays and asks for the start.
        host.tapInDialog(filter, host.application().getString(R.string.confirm));
        // The toast must show the select_start_time text.
        assertEquals(host.application().getString(R.string.dc_filter_select_start_time), AppHost.lastToast());
        assertTrue(filter.isShowing());
        // Start and end are both set to the month of that day, so the filter covers exactly one
        // month.
        pickMonth(host, filter.findViewById(R.id.tv_start_time), day);
        pickMonth(host, filter.findViewById(R.id.tv_end_time), day);
        host.tapInDialog(filter, host.application().getString(R.string.confirm));
        host.waitUntil(() -> thatDay.equals(listed(host)), Duration.ofSeconds(8));
        assertEquals(thatDay, listed(host));
        // The cells must match the names, so the list itself holds the two photos and no more.
        assertEquals(thatDay.size(), fileCells(host).size());
    }

    /**
     * On a two-lens camera, the loop-video row counts both lenses, the first tab lists only the
     * front files, and the extension tab lists only the rear ones.
     */
    @Test
    public void theTwoLensAlbumShowsTheRearLensFilesOnItsTab() throws Exception {
        DashCamState cam = StandIns.dashCam().select("Mai2510HisiDashCam");
        java.util.Set<String> front = names(cam.filesOfType(DashCamState.TYPE_NORMAL));
        // The rear lens filed two loop videos beside the front lens's.
        byte[] video = cam.filesOfType(DashCamState.TYPE_NORMAL).get(0).data;
        long now = System.currentTimeMillis();
        // Two rear files three hours before now, one minute apart, reusing a front video's data
        // and a duration of 60.
        cam.addFile(DashCamState.TYPE_REAR_NORMAL, now - 3 * 3600_000L, video, 60);
        cam.addFile(DashCamState.TYPE_REAR_NORMAL, now - 3 * 3600_000L + 60_000, video, 60);
        java.util.Set<String> rear = names(cam.filesOfType(DashCamState.TYPE_REAR_NORMAL));
        // This camera's live view is reached through liveViewOverWifiGuide with the Bluetooth
        // camera built from it.
        AppHost host = openAlbum(DashCamSteps.liveViewOverWifiGuide("dc-album-rear@example.com", PASSWORD, DashCamSteps.bleCamera(cam)));
        String normal = host.application().getString(R.string.dc_normal_video);

        host.tap(host.application().getString(R.string.dc_album_check_by_type));
        // The row counts both lenses together; for example, 3 front and 2 rear files show "5".
        String both = String.valueOf(front.size() + rear.size());
        host.waitUntil(() -> both.equals(count(host, normal)), Duration.ofSeconds(10));
        assertEquals(both, count(host, normal));
        host.tap(normal);
        host.waitUntil(() -> host.current() instanceof BrowserActivity && front.equals(listed(host)), Duration.ofSeconds(8));
        assertEquals(front, listed(host));
        // The extension camera tab switches the pager page that listed() reads.
        host.tap(host.application().getString(R.string.dc_extension_camera));
        host.waitUntil(() -> rear.equals(listed(host)), Duration.ofSeconds(8));
        assertEquals(rear, listed(host));
    }

    private static java.util.Set<String> names(List<DashCamState.CardFile> files) {
        // A TreeSet, so comparing these names ignores order and duplicates.
        java.util.Set<String> names = new java.util.TreeSet<>();
        for (DashCamState.CardFile f : files) {
            names.add(f.name);
        }
        return names;
    }

    /** Opens a month picker of the filter dialog, turns its wheels to this month and confirms. */
    private static void pickMonth(AppHost host, View field, java.util.Calendar month) {
        host.waitFor(Duration.ofMillis(700));
        field.performClick();
        host.waitFor(Duration.ofMillis(300));
        // The picker is taken as the latest dialog, so this must run right after the field's click
        // opens it.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        turn(picker.findViewById(R.id.year), month.get(java.util.Calendar.YEAR));
        // Calendar counts months from 0 and the wheel from 1; for example, Calendar month 2 is
        // wheel value 3.
        turn(picker.findViewById(R.id.month), month.get(java.util.Calendar.MONTH) + 1);
        // btn_right confirms the picker and writes the month into the field.
        picker.findViewById(R.id.btn_right).performClick();
        host.waitFor(Duration.ofMillis(300));
    }

    /** A wheel turned to this value: it reports the change as a finger's turn does. */
    private static void turn(android.widget.NumberPicker wheel, int value) {
        int old = wheel.getValue();
        // NumberPicker.setValue does not call the change listener, so the change is reported by
        // hand with the old value and the value the wheel holds after clamping.
        wheel.setValue(value);
        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, wheel.getValue());
        AppHost.idle(Duration.ofMillis(50));
    }

    /** The names of the files the browser's shown page (its pager's current item) lists. */
    private static java.util.Set<String> listed(AppHost host) {
        // Stays empty when the screen is not the browser or the page's fragment or presenter is
        // not ready yet, so callers' waits keep polling.
        java.util.Set<String> names = new java.util.TreeSet<>();
        if (host.current() instanceof BrowserActivity) {
            BrowserActivity browser = (BrowserActivity) host.current();
            androidx.viewpager.widget.ViewPager pager = browser.findViewById(R.id.pager);
            // FragmentPagerAdapter's tag for the fragment of a page.
            androidx.fragment.app.Fragment f = browser.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
            if (f instanceof BrowserFragment && ((BrowserFragment) f).getPresenter() != null) {
                // Only FileItem entries count; every other ListItem kind is left out.
                for (BrowserFragment.ListItem item : ((BrowserFragment) f).getPresenter().getSelectedItems()) {
                    if (item instanceof BrowserFragment.FileItem) {
                        names.add(((BrowserFragment.FileItem) item).file.getFileName());
                    }
                }
            }
        }
        return names;
    }

    /** The Bluetooth camera's live view, then its album (by type and timeline). */
    private static AppHost openAlbum(String account, DashCamState cam) throws Exception {
        // Builds the Bluetooth camera from this card state and binds to it before opening the
        // album.
        DashCamBleStandIn ble = DashCamSteps.bleCamera(cam);
        return openAlbum(DashCamSteps.liveViewOverBle(account, PASSWORD, ble));
    }

    /** From the live view: its album (by type and timeline). */
    private static AppHost openAlbum(AppHost host) {
        // The browser button must be enabled before the tap, or the tap would not reach it.
        host.waitUntil(() -> host.find("browser").isEnabled(), Duration.ofSeconds(8));
        host.tap("browser");
        host.tapInDialog(host.application().getString(R.string.confirm));
        host.waitUntil(() -> host.current() instanceof DeviceAlbumActivity, Duration.ofSeconds(5));
        return host;
    }

    /** From the live view: the album tip, then the row of this file type, up to its file list. */
    private static void openType(AppHost host, String type) {
        // The photo row is used as the sign that loading has finished, whatever type is opened
        // next.
        String photo = host.application().getString(R.string.photo);
        host.tap("browser");
        host.tapInDialog(host.application().getString(R.string.confirm));
        // Waits until the photo row shows a count that is neither empty nor "0", so the type rows
        // have loaded.
        host.waitUntil(() -> host.current() instanceof DeviceGalleryActivity && !count(host, photo).isEmpty()
                && !"0".equals(count(host, photo)), Duration.ofSeconds(10));
        host.tap(type);
        host.waitUntil(() -> host.current() instanceof BrowserActivity && !fileCells(host).isEmpty(), Duration.ofSeconds(8));
    }

    /** The file cells of the browser's list, in list order (date labels left out). */
    private static List<View> fileCells(AppHost host) {
        List<View> cells = new java.util.ArrayList<>();
        View found = DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.recycleView);
        // Returns an empty list when no list or adapter is shown yet; callers poll with isEmpty().
        if (!(found instanceof RecyclerView) || ((RecyclerView) found).getAdapter() == null) {
            return cells;
        }
        RecyclerView list = (RecyclerView) found;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Skips rows of other view types, such as the date labels between files.
            if (list.getAdapter().getItemViewType(i) != BrowserFragment.TYPE_FILE) {
                continue;
            }
            // Only rows near the viewport get a holder, so each file position is scrolled to and
            // the list is measured and laid out at its current size before the lookup.
            list.scrollToPosition(i);
            AppHost.idle(Duration.ofMillis(20));
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position that still has no holder after layout is left out of the result.
            if (holder != null) {
                cells.add(holder.itemView);
            }
        }
        return cells;
    }

    /** The days ("yyyyMMdd") of the timeline's date list. */
    private static java.util.Set<String> timelineDays(AppHost host) {
        java.util.Set<String> days = new java.util.TreeSet<>();
        View found = DashCamSteps.shown(host.current().getWindow().getDecorView(), R.id.rv_record_date);
        // Stays empty until the date list has a TimelineDateAdapter, which is what the timeline
        // waits poll on.
        if (found instanceof RecyclerView && ((RecyclerView) found).getAdapter() instanceof TimelineDateAdapter) {
            for (android.util.Pair<String, ?> day : ((TimelineDateAdapter) ((RecyclerView) found).getAdapter()).getDateGroups()) {
                // Each group's key is its day.
                days.add(day.first);
            }
        }
        return days;
    }

    /** The count shown on the album row of this file type. */
    private static String count(AppHost host, String type) {
        // Finds the view showing the type's name and reads the count TextView in the same parent.
        // Returns "" when the name is not on screen, which never equals a number, so waits keep
        // polling.
        android.view.View name = host.find(type);
        return name == null ? "" : ((android.widget.TextView) ((android.view.View) name.getParent())
                .findViewById(R.id.tv_media_type_count)).getText().toString();
    }
}
