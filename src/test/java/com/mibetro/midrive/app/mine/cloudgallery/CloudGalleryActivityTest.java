/*
 * Takes one account's cloud space through its whole life in a single test: empty at first, then
 * two files added in the cloud and listed by day, filtered by camera, downloaded to the phone's
 * album, and one deleted into the recycle bin. older and newer are static fields set inside the
 * test by addCloudFile and read by the delete checks that follow. fileTiles and picture find the
 * tiles of the RecyclerView and their images by the resource id img, while textsOnTop gathers the
 * texts of the windows on top for failure messages. ClickThrottle.reset comes before taps that
 * closely follow another tap, because the screens drop taps that come too close together.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.LocalMediaService;
import com.mibetro.midrive.base.ui.ClickThrottle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CloudGalleryActivityTest {
    private static long me;
    /**
     * The ids that addCloudFile returns; newer belongs to the later, rear-camera file, which is
     * the one that ends up deleted.
     */
    private static String older, newer;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("cloudspace@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCloudSpaceSaysItIsEmptyThenListsTheFilesByDateAndDeletesTheOneSelected() {
        AppHost host = SignIn.startLoggedIn("cloudspace@example.com", "secret123");
        host.tap("Me");
        host.tap("Cloud space");
        assertTrue(String.valueOf(host.current()), host.current() instanceof CloudGalleryActivity);
        // An empty space says so.
        String empty = host.current().getString(host.current().getResources().getIdentifier("empty_no_content", "string", host.current().getPackageName()));
        host.waitUntil(() -> host.texts().contains(empty), Duration.ofSeconds(4));
        assertTrue(host.texts().toString(), host.texts().contains(empty));
        // Going back and opening the space again makes it load a second time, after the files are
        // added.
        host.back();

        // 2026-03-14 and 2026-03-02 (UTC noon), from two dash cams.
        older = StandIns.cloud().addCloudFile(me, "cam-front", 2, 2_000_000L, 1772452800000L);
        newer = StandIns.cloud().addCloudFile(me, "cam-rear", 1, 50_000_000L, 1773489600000L);
        host.tap("Cloud space");
        // Waiting for the older day's label means that both day groups are on screen.
        host.waitUntil(() -> host.texts().contains("03-02"), Duration.ofSeconds(4));
        List<String> texts = host.texts();
        // Newest day first, one group per day.
        assertTrue(texts.toString(), texts.indexOf("03-14") >= 0 && texts.indexOf("03-14") < texts.indexOf("03-02"));
        // The video's tile reads its length (the served video's 10 s); each tile shows its picture; the overview counts both.
        assertTrue(texts.toString(), texts.containsAll(List.of("00:10", "Videos: 1", "Photos: 1")));
        // Pictures load after the tiles appear, so the wait polls until every tile's img holds a
        // BitmapDrawable; allMatch is true on an empty list, but both days are already shown at
        // this point.
        host.waitUntil(() -> fileTiles(host).stream().allMatch(t -> picture(host, t) instanceof BitmapDrawable), Duration.ofSeconds(5));
        for (View tile : fileTiles(host)) {
            assertTrue(String.valueOf(picture(host, tile)), picture(host, tile) instanceof BitmapDrawable);
        }

        // Filtered to one dash cam, then the filter cleared.
        ClickThrottle.reset();
        // title_bar_more1 opens the camera filter; tapping it again once a filter is set clears
        // the filter, as the later wait for the newer day shows.
        host.tap("title_bar_more1");
        host.waitUntil(() -> AppHost.dialogWith("cam-front") != null, Duration.ofSeconds(4));
        host.tapInDialog("cam-front");
        host.tapInDialog("Confirm");
        host.waitUntil(() -> !host.texts().contains("03-14"), Duration.ofSeconds(4));
        // With the filter set to cam-front, only the older file's day is left.
        assertTrue(host.texts().toString(), host.texts().contains("03-02") && !host.texts().contains("03-14"));
        ClickThrottle.reset();
        host.tap("title_bar_more1");
        host.waitUntil(() -> host.texts().contains("03-14"), Duration.ofSeconds(4));

        // Both files downloaded to the phone at once: the video and the photo each in their tab's type.
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // title_bar_more2 puts the list into selection, so each tile tap below selects a file
        // instead of opening it.
        host.tap("title_bar_more2");
        for (View tile : fileTiles(host)) {
            // The screens drop a tap within 500 ms (wall clock) of the one before; a user would wait.
            ClickThrottle.reset();
            tile.performClick();
            AppHost.idle(Duration.ofMillis(300));
        }
        host.tap("Download");
        LocalMediaService album = LocalMediaService.getInstance(host.application());
        // The wait ends only when the album holds one item of type 0 and one of type 1, within 15
        // s; otherwise the messages below show the windows and the toast that were on top.
        host.waitUntil(() -> album.getLocalMediaItemsByType((short) 0).size() == 1 && album.getLocalMediaItemsByType((short) 1).size() == 1,
                Duration.ofSeconds(15));
        assertEquals(textsOnTop(host), 1, album.getLocalMediaItemsByType((short) 0).size());
        assertEquals(textsOnTop(host), 1, album.getLocalMediaItemsByType((short) 1).size());
        // Each keeps its date in the cloud, by which the phone's album files it.
        assertEquals(Long.valueOf(1772452800000L), album.getLocalMediaItemsByType((short) 1).get(0).getCreateTimeStamp());
        // After the download the list must show two tiles and the selection button again before a
        // new selection starts.
        host.waitUntil(() -> fileTiles(host).size() == 2 && host.find("title_bar_more2").isShown(), Duration.ofSeconds(4));

        host.tap("title_bar_more2");
        List<View> files = fileTiles(host);
        assertEquals(2, files.size());
        // files.get(0) is the top tile, which is the newest day's file, so the delete must remove
        // newer.
        files.get(0).performClick();
        AppHost.idle(Duration.ofMillis(300));
        host.tap("Delete");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // btn_right of the newest dialog confirms the deletion.
        confirm.findViewById(host.current().getResources().getIdentifier("btn_right", "id", host.current().getPackageName())).performClick();

        host.waitUntil(() -> !StandIns.cloud().hasCloudFile(me, newer), Duration.ofSeconds(4));
        assertFalse("the newer file is in the recycle bin", StandIns.cloud().hasCloudFile(me, newer));
        assertTrue(StandIns.cloud().hasCloudFile(me, older));
        host.waitUntil(() -> !host.texts().contains("03-14"), Duration.ofSeconds(3));
        assertFalse(host.texts().toString(), host.texts().contains("03-14"));
        assertTrue(host.texts().contains("03-02"));
        // After newer is deleted the counts become no video and one photo, which shows that newer
        // was the video.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Videos: 0", "Photos: 1")));
        // The bin holds the deleted file: the space opened again, its tip says where it went.
        host.back();
        host.tap("Cloud space");
        host.waitUntil(() -> host.texts().contains("Deleted files are in Recently deleted"), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains("Deleted files are in Recently deleted"));
    }

    private static android.graphics.drawable.Drawable picture(AppHost host, View tile) {
        // Reads the drawable of the tile's img view; the test counts a BitmapDrawable as a loaded
        // picture.
        return ((android.widget.ImageView) tile.findViewById(host.current().getResources().getIdentifier("img", "id", host.current().getPackageName()))).getDrawable();
    }

    /** The texts of the windows over the screen (a download's progress or failure), for a failure's message. */
    private static String textsOnTop(AppHost host) {
        StringBuilder texts = new StringBuilder();
        for (View window : host.windowsOnTop()) {
            texts.append(AppHost.textsOf(window));
        }
        // The last toast is appended too, since a download failure may show only as a toast.
        return texts + " toast " + AppHost.lastToast();
    }

    /** The file tiles of the list, top to bottom. */
    private static List<View> fileTiles(AppHost host) {
        int img = host.current().getResources().getIdentifier("img", "id", host.current().getPackageName());
        RecyclerView list = (RecyclerView) host.find("recyclerView");
        List<View> tiles = new ArrayList<>();
        // Only children that contain an img view count as tiles, which leaves out the day headers;
        // a RecyclerView holds only its laid-out children, and the tall screen keeps every tile
        // laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(img) != null) {
                tiles.add(list.getChildAt(i));
            }
        }
        return tiles;
    }
}
