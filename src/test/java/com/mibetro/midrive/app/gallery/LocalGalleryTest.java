/*
 * Tests the local gallery reached from the Me tab. addPhoto writes a small JPEG into the public
 * DCIM folder and records it through LocalMediaService as a picture row; LocalVideos adds a video.
 * openAlbum signs in, grants storage write and opens the gallery. photoList finds the picture
 * page's list among the gallery activity's fragments, and shownPhotos counts that list's photo
 * rows. The main test walks the video tile, photo list, viewer, publish page and delete; the other
 * test checks the empty album's prompt to connect a device.
 */
package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.gallery.photo.PhotoViewerActivity;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.app.service.LocalMediaService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class LocalGalleryTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("album@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** A photo the way the app records one it saved: a JPEG in DCIM and its row (type 1 = picture). */
    private static File addPhoto(String name, long time) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // mkdirs makes DCIM if it is not there yet, so the file can be created inside it.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 bitmap compressed as JPEG at quality 90 makes a real file that can be
            // decoded.
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        DBLocalMediaItem item = new DBLocalMediaItem();
        item.setName(name);
        item.setPath(file.getAbsolutePath());
        item.setType((short) 1);
        // Read after try-with-resources has closed the stream, so length counts every written
        // byte.
        item.setSize(file.length());
        // The caller's time becomes the row's creation time; the main test spaces its photos one
        // second apart.
        item.setCreateTimeStamp(time);
        item.setHasExtInfo(false);
        LocalMediaService.getInstance(RuntimeEnvironment.getApplication()).saveLocalMediaItem(item);
        return file;
    }

    private static AppHost openAlbum() {
        AppHost host = SignIn.startLoggedIn("album@example.com", "secret123");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.tap("Me");
        host.tap("Local gallery");
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof LocalGalleryActivity, Duration.ofSeconds(5)) instanceof LocalGalleryActivity);
        return host;
    }

    /** The list of the picture page (media type 1). */
    private static RecyclerView photoList(AppHost host) {
        for (androidx.fragment.app.Fragment f : ((LocalGalleryActivity) host.current()).getSupportFragmentManager().getFragments()) {
            // The picture page is the LocalGalleryFragment whose type argument is 1 and that
            // already has a view; a fragment without a view is passed over.
            if (f instanceof LocalGalleryFragment && f.getArguments().getShort("type") == 1 && f.getView() != null) {
                return f.getView().findViewById(com.mibetro.midrive.app.R.id.list);
            }
        }
        return null;
    }

    private static int shownPhotos(AppHost host) {
        // Returns -1 while the gallery is not current or the picture page has no view, so waits
        // for a count of 3 or 2 keep polling.
        if (!(host.current() instanceof LocalGalleryActivity) || photoList(host) == null) {
            return -1;
        }
        RecyclerView list = photoList(host);
        int count = 0;
        // Only VIEW_TYPE_ITEM rows count; with three photos and one row of another type,
        // getItemCount is 4 and the result 3.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == LocalGalleryFragment.VIEW_TYPE_ITEM) {
                count++;
            }
        }
        return count;
    }

    @Test
    @Config(shadows = AppHost.PhoneMediaRetriever.class)
    public void theAlbumShowsSavedPhotosOpensOneAndDeletesIt() throws Exception {
        // Photo times are two, one and zero seconds before now, which makes IMG_0003 the newest.
        long now = System.currentTimeMillis();
        File first = addPhoto("IMG_0001.jpg", now - 2000);
        File second = addPhoto("IMG_0002.jpg", now - 1000);
        File third = addPhoto("IMG_0003.jpg", now);
        LocalVideos.addVideo("VID_0001.MP4", 2);

        AppHost host = openAlbum();
        // It opens on My videos: the video's tile shows a frame of it, and a tap meets that page's tile, not the photos'.
        host.waitUntil(() -> ((ImageView) host.find("image")).getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        assertTrue(String.valueOf(((ImageView) host.find("image")).getDrawable()), ((ImageView) host.find("image")).getDrawable() instanceof BitmapDrawable);
        host.tap("image");
        assertTrue(String.valueOf(host.current()), host.current() instanceof com.mibetro.midrive.app.gallery.video.VideoPlayerActivity);
        host.back();
        host.tap(host.application().getString(com.mibetro.midrive.app.R.string.my_picture));
        host.waitUntil(() -> shownPhotos(host) == 3, Duration.ofSeconds(5));
        assertEquals(3, shownPhotos(host));

        // The newest photo is first; tapping it opens the viewer on it.
        RecyclerView list = photoList(host);
        int newest = 0;
        // Skips rows of other view types to reach the first photo row, the newest.
        while (list.getAdapter().getItemViewType(newest) != LocalGalleryFragment.VIEW_TYPE_ITEM) {
            newest++;
        }
        // Measures and lays out the list by hand at 720 by 2000 px, so the row's holder exists and
        // has a size.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        // findViewHolderForAdapterPosition returns a holder only for a laid-out position, which is
        // why the layout above comes first.
        View row = list.findViewHolderForAdapterPosition(newest).itemView;
        // The row shows its thumbnail; its box shows only in the select mode.
        assertTrue(row.findViewById(R.id.image).getHeight() > 50);
        assertFalse(row.findViewById(R.id.selector).isShown());
        row.performClick();
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof PhotoViewerActivity, Duration.ofSeconds(5)) instanceof PhotoViewerActivity);
        // The viewer shows the photo, its name and its buttons.
        host.waitUntil(() -> shownPhoto(host) != null && shownPhoto(host).getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        ImageView photo = shownPhoto(host);
        assertTrue(String.valueOf(photo), photo != null && photo.getHeight() > 100 && photo.getDrawable() instanceof BitmapDrawable);
        // The viewer shows the file name without its extension.
        assertTrue(host.texts().toString(), host.texts().contains("IMG_0003"));
        assertTrue(host.find("page_delete").isShown() && host.find("page_delete").getHeight() > 0);

        // This build's Post opens the publish page with the photo.
        host.tap("page_publish");
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(5)) instanceof PublishActivity);
        // Reads the activity's private publishObject field to check which file the viewer passed
        // on.
        PublishObject post = ReflectionHelpers.getField(host.current(), "publishObject");
        // The photo handed over must be the third, newest one, the one that was opened.
        assertEquals(third.getPath(), post.getPictures().get(0).getMediaItem().getPath());
        // back, and the leave prompt confirmed
        host.back();
        // Leaving the publish page raises a dialog; its right button confirms the leave.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        host.waitUntil(() -> host.current() instanceof PhotoViewerActivity, Duration.ofSeconds(5));

        host.tap("page_delete");
        // The confirmation dialog: its right button deletes.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.mibetro.midrive.app.R.id.btn_right).performClick();
        // Idles the app briefly, then polls until the file is gone from disk.
        AppHost.idle(Duration.ofMillis(300));
        host.waitUntil(() -> !third.exists(), Duration.ofSeconds(5));
        assertFalse(third.exists());
        assertTrue(first.exists() && second.exists());
        // The photo's database row must be gone too, looked up by its file name, while the other
        // two files remain.
        assertNull(LocalMediaService.getInstance(RuntimeEnvironment.getApplication()).getLocalMediaItem("IMG_0003.jpg"));

        host.back();
        // Back on the gallery, the picture list must shrink to two photo rows.
        host.waitUntil(() -> host.current() instanceof LocalGalleryActivity && shownPhotos(host) == 2, Duration.ofSeconds(5));
        assertEquals(2, shownPhotos(host));
    }

    /** The photo of the viewer's current page, else null. */
    private static ImageView shownPhoto(AppHost host) {
        // ViewPager2's first child is its internal RecyclerView; its layout manager gives the view
        // of the current page, or null if that page is not laid out.
        ViewPager2 pager = (ViewPager2) host.find("photo_page2");
        View page = ((RecyclerView) pager.getChildAt(0)).getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return page == null ? null : page.findViewById(R.id.photo_view);
    }

    @Test
    public void anEmptyAlbumSaysSoAndOffersToConnectADevice() {
        // This test adds no media of its own and expects the gallery to show the connect_device
        // text.
        AppHost host = openAlbum();
        host.waitUntil(() -> host.texts().contains(host.application().getString(com.mibetro.midrive.app.R.string.connect_device)), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(host.application().getString(com.mibetro.midrive.app.R.string.connect_device)));
    }
}
