package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.viewer.RsData;
import tv.danmaku.ijk.media.viewer.RsView;

@RunWith(RobolectricTestRunner.class)
// The ffmpeg service runs as in VideoTrimTest.
@Config(qualifiers = "w360dp-h1400dp", instrumentedPackages = "com.mibetro.midrive.remote")
public class VideoPlayerTest {

    @BeforeClass
    public static void seed() throws Exception {
        StandIns.start().addAccount("player@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aLocalVideoPlaysWithItsGpsTrackOnTheMap() throws Exception {
        LocalVideos.addVideo("VID_0001.MP4", 5);

        AppHost host = LocalVideos.openNewestVideo("player@example.com", "secret123");
        assertTrue(String.valueOf(host.current()), host.current() instanceof VideoPlayerActivity);
        VideoPlayerActivity player = (VideoPlayerActivity) host.current();
        assertEquals("VID_0001", ((TextView) player.findViewById(R.id.page_title)).getText().toString());
        // The controls lie over the video in one bar (play, the times either side of the seek bar, full screen);
        // the title and the Post/Export/Delete row sit on a background of their own, not on the video or the map.
        android.view.View bar = (android.view.View) player.findViewById(R.id.seekbar).getParent();
        assertEquals(bar, player.findViewById(R.id.pause).getParent());
        assertEquals(bar, player.findViewById(R.id.time_total).getParent());
        assertEquals(bar, player.findViewById(R.id.fullscreen).getParent());
        assertTrue(player.findViewById(R.id.top_container).getBackground() != null);
        assertTrue(player.findViewById(R.id.btn_container).getBackground() != null);
        // The controls' top bar, empty until full screen, draws nothing over the page's title bar.
        assertEquals(null, ((android.view.View) player.findViewById(R.id.ivBack).getParent()).getBackground());

        // The player reports prepared, then the playback ticks draw the track: one point a second.
        host.waitUntil(() -> ReflectionHelpers.<Boolean>getField(player, "hasTrack")
                && ReflectionHelpers.<Boolean>getField(player, "mapReady"), Duration.ofSeconds(5));
        assertTrue("player prepared", ReflectionHelpers.<Boolean>getField(player, "mapReady"));
        assertEquals(5, ReflectionHelpers.<java.util.List<?>>getField(player, "gpsPoints").size());
        host.waitUntil(() -> ReflectionHelpers.getField(player, "carPosition") != null, Duration.ofSeconds(3));
        assertTrue("the car is on the track", ReflectionHelpers.getField(player, "carPosition") != null);

        // A video without its track file (a cloud or a phone video) plays without a map.
        DBLocalMediaItem bare = LocalVideos.addVideo("VID_0002.MP4", 2);
        new File(bare.getExtFile()).delete();
        bare.setExtFile(null);
        host.back();
        host.start(new Intent(host.application(), VideoPlayerActivity.class)
                .putExtra(VideoPlayerActivity.EXTRA_MEDIA_ITEM, JSON.toJSONString(bare)));
        VideoPlayerActivity plain = (VideoPlayerActivity) host.current();
        host.waitUntil(() -> ReflectionHelpers.<Boolean>getField(plain, "mapReady"), Duration.ofSeconds(5));
        assertTrue("player prepared", ReflectionHelpers.<Boolean>getField(plain, "mapReady"));
        assertFalse("no track", ReflectionHelpers.<Boolean>getField(plain, "hasTrack"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // The player's preview draws the panel on the first frame, as the phone's retriever decodes it.
    @Config(shadows = AppHost.PhoneMediaRetriever.class)
    public void theRsPanelIsBurnedIntoACopyThatIsSavedToTheAlbum() throws Exception {
        String video = LocalVideos.addVideo("VID_0003.MP4", 4).getPath();
        VideoTrimTest.bindFFmpegService();

        AppHost host = LocalVideos.openNewestVideo("player@example.com", "secret123");
        VideoPlayerActivity player = (VideoPlayerActivity) host.current();
        host.waitUntil(() -> ReflectionHelpers.<Boolean>getField(player, "exportEnabled"), Duration.ofSeconds(10));
        File saved = File.createTempFile("album", ".mp4");
        shadowOf(player.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(player.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(
                MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1), new FileOutputStream(saved));
        host.tap("exportRsVideo");
        host.waitUntil(() -> AppHost.lastToast() != null, Duration.ofSeconds(60));
        assertEquals(player.getString(R.string.common_save_success), AppHost.lastToast());
        // The copy goes to the phone's video collection; its bytes are kept where the test can read them.
        ShadowContentResolver.InsertStatement row = shadowOf(player.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), row.getUri());
        assertEquals("video/mp4", row.getContentValues().getAsString(MediaStore.Video.Media.MIME_TYPE));
        assertEquals("VID_0003-RS.MP4", row.getContentValues().getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(4, LocalVideos.seconds(saved), 0.5);
        // The panel covers part of the picture: the copy is far from the recording (a plain re-encode stays above 30 dB).
        String psnr = LocalVideos.run("ffmpeg", "-i", saved.getPath(), "-i", video, "-lavfi", "psnr", "-f", "null", "-");
        Matcher average = Pattern.compile("average:([0-9.]+)").matcher(psnr);
        assertTrue(psnr, average.find() && Double.parseDouble(average.group(1)) < 30);
    }

    @Test
    public void theRsPanelDrawsTheRoadOfALaneAtThePicturesLeftEdge() {
        // One RS record (version 1, 64x48, no GPS fix) whose ADAS lanes are detected ('A'): the left
        // lane runs from (20,20) to the picture's left edge (0,40), the right one from (44,20) to (64,40).
        ByteBuffer packet = ByteBuffer.allocate(512).order(ByteOrder.LITTLE_ENDIAN);
        packet.putShort((short) 1).putInt(512).putInt(64).putInt(48).put((byte) 'V');
        packet.put(36, (byte) 'A').position(297);
        packet.putInt(20).putInt(20).putInt(0).putInt(40).putInt(44).putInt(20).putInt(64).putInt(40);
        RsView panel = new RsView(RuntimeEnvironment.getApplication());
        // An RS file that holds no record (a later version's) comes first, as an empty list.
        panel.setRsData(new java.util.ArrayList<>());
        panel.setRsData(RsData.parse(packet.array()));
        panel.drawRs(0, new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)), 640, 480);
    }
}
