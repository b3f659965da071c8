/*
 * Seeds one account with two front-camera files on different days, opens the newer one from the
 * cloud space in the photo viewer, reads its details dialog and deletes it. It then finds the
 * deleted file through the recycle bin tip and opens the remaining file in the video viewer. Both
 * file ids come from addCloudFile in seed, and the screens show them as file names with .jpg or
 * .mp4 added. firstTile returns the top tile of the list, and the test depends on that being the
 * newest day's file.
 */
package com.mibetro.midrive.app.mine.cloudgallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryPhotoActivity;
import com.mibetro.midrive.app.mine.cloudgallery.detail.CloudGalleryVideoActivity;
import com.mibetro.midrive.base.ui.ClickThrottle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CloudGalleryPhotoActivityTest {
    private static long me;
    /**
     * The ids addCloudFile returns; the viewers show them as names, so the test checks photo +
     * ".jpg" and video + ".mp4".
     */
    private static String photo, video;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("cloudphoto@example.com", "secret123");
        // A photo on 2026-03-14 and a video on 2026-03-02 (UTC noon).
        photo = StandIns.cloud().addCloudFile(me, "cam-front", 2, 2_000_000L, 1773489600000L);
        video = StandIns.cloud().addCloudFile(me, "cam-front", 1, 50_000_000L, 1772452800000L);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aCloudPhotoIsViewedThenDeletedIntoTheRecycleBin() {
        AppHost host = SignIn.startLoggedIn("cloudphoto@example.com", "secret123");
        host.tap("Me");
        host.tap("Cloud space");
        // Waiting for the newer day's label means the list has loaded with the photo at the top.
        host.waitUntil(() -> host.texts().contains("03-14"), Duration.ofSeconds(4));
        // The screens drop a tap within 500 ms (wall clock) of the one before; a user would wait.
        ClickThrottle.reset();
        firstTile(host).performClick();
        // The viewer shows the id with .jpg as its name, which proves that the top tile was the
        // photo.
        host.waitUntil(() -> host.texts().contains(photo + ".jpg"), Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), host.current() instanceof CloudGalleryPhotoActivity);

        ClickThrottle.reset();
        host.tap("page_more");
        Dialog info = ShadowDialog.getLatestDialog();
        // texts joins every text of the info dialog's window into one string, so each detail can
        // be checked with contains.
        String details = texts(info.getWindow().getDecorView());
        assertTrue(details, details.contains("Name: " + photo + ".jpg"));
        assertTrue(details, details.contains("2026-03-14 12:00:00"));
        // The size of 2,000,000 bytes is shown in units of 1024 × 1024: 2,000,000 / 1,048,576 ≈
        // 1.907, shown as 1.9MB.
        assertTrue(details, details.contains("1.9MB"));
        info.dismiss();

        ClickThrottle.reset();
        host.tap("delete");
        // Confirming through btn_right deletes the photo and returns to the list, which the next
        // wait checks.
        ShadowDialog.getLatestDialog().findViewById(id(host, "btn_right")).performClick();
        host.waitUntil(() -> host.current() instanceof CloudGalleryActivity, Duration.ofSeconds(4));
        assertFalse(StandIns.cloud().hasCloudFile(me, photo));
        // The photo's day drops out of the list while the video's day stays.
        host.waitUntil(() -> !host.texts().contains("03-14"), Duration.ofSeconds(3));
        assertTrue(host.texts().toString(), host.texts().contains("03-02"));

        // The bin's tip shows when the cloud space is opened again (the list asks the bin on its load).
        host.back();
        ClickThrottle.reset();
        host.tap("Cloud space");
        host.waitUntil(() -> host.find("recycler_tip_view").isShown(), Duration.ofSeconds(4));
        ClickThrottle.reset();
        // Tapping the tip opens the bin's listing, which shows the deleted photo's day and not the
        // video's.
        host.tap("recycler_tip_view");
        host.waitUntil(() -> host.texts().contains("03-14"), Duration.ofSeconds(4));
        assertFalse(host.texts().toString(), host.texts().contains("03-02"));

        // Back on the list, the video opens in its viewer.
        host.back();
        host.waitUntil(() -> host.texts().contains("03-02"), Duration.ofSeconds(4));
        ClickThrottle.reset();
        // With the photo gone, the first tile is now the video.
        firstTile(host).performClick();
        host.waitUntil(() -> host.texts().contains(video + ".mp4"), Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), host.current() instanceof CloudGalleryVideoActivity);
        assertTrue(host.texts().toString(), host.texts().contains(video + ".mp4"));
    }

    /**
     * Walks the view tree depth first, adding each TextView's text followed by a bar before it
     * visits any children, so all the texts of a dialog end up in one string.
     */
    private static String texts(View v) {
        StringBuilder b = new StringBuilder();
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /**
     * Finds the id by name through Resources.getIdentifier in the current activity's package,
     * which returns 0 when no id has that name.
     */
    private static int id(AppHost host, String name) {
        return host.current().getResources().getIdentifier(name, "id", host.current().getPackageName());
    }

    /**
     * Returns the first laid-out child that holds an img view, which skips the day headers; when
     * there is none it throws AssertionError so the test fails with a clear message.
     */
    private static View firstTile(AppHost host) {
        RecyclerView list = (RecyclerView) host.find("recyclerView");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id(host, "img")) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no file tile");
    }
}
