package com.mibetro.calverel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.mibetro.calverel.ui.activity.DeviceGalleryActivity;
import com.mibetro.calverel.ui.activity.PhotoViewerActivityV2;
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

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import standin.dashcam.DashCamState;

/** The camera's album from the live view: its files by type, one photo downloaded to the phone's album. */
@RunWith(RobolectricTestRunner.class)
public class DashCamAlbumTest {
    private static final String PASSWORD = "secret123";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start().addAccount("dc-album@example.com", PASSWORD);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theAlbumListsTheCardByTypeAndDownloadsAPhotoToThePhone() throws Exception {
        AppHost host = DashCamSteps.bindOverWifi("dc-album@example.com", PASSWORD, "MAIHisiCalveRel");
        shadowOf(host.application()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DashCamState cam = StandIns.dashCam().camera();
        String photo = host.application().getString(R.string.photo);

        host.tap("browser");
        host.tapInDialog(host.application().getString(R.string.confirm));
        host.waitUntil(() -> host.current() instanceof DeviceGalleryActivity && !count(host, photo).isEmpty()
                && !"0".equals(count(host, photo)), Duration.ofSeconds(10));
        assertEquals(String.valueOf(cam.filesOfType(DashCamState.TYPE_NORMAL).size()),
                count(host, host.application().getString(R.string.dc_normal_video)));
        assertEquals(String.valueOf(cam.filesOfType(DashCamState.TYPE_EVENT).size()),
                count(host, host.application().getString(R.string.dc_event_video)));
        assertEquals(String.valueOf(cam.filesOfType(DashCamState.TYPE_PHOTO).size()), count(host, photo));

        host.tap(photo);
        host.waitUntil(() -> host.find("image") != null, Duration.ofSeconds(8));
        host.tap("image");
        host.waitUntil(() -> host.current() instanceof PhotoViewerActivityV2, Duration.ofSeconds(5));
        host.tap("page_download");
        LocalMediaService album = LocalMediaService.getInstance(host.application());
        host.waitUntil(() -> !album.getLocalMediaItemsByType((short) 1).isEmpty(), Duration.ofSeconds(8));
        List<DBLocalMediaItem> saved = album.getLocalMediaItemsByType((short) 1);
        assertEquals(1, saved.size());
        File file = new File(saved.get(0).getPath());
        assertTrue(file + " missing", file.exists());
        assertArrayEquals(cam.filesOfType(DashCamState.TYPE_PHOTO).get(0).data, Files.readAllBytes(file.toPath()));
    }

    /** The count shown on the album row of this file type. */
    private static String count(AppHost host, String type) {
        android.view.View name = host.find(type);
        return name == null ? "" : ((android.widget.TextView) ((android.view.View) name.getParent())
                .findViewById(R.id.tv_media_type_count)).getText().toString();
    }
}
