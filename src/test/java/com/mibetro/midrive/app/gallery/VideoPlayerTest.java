package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.gallery.video.VideoPlayerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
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

        // The player reports prepared, then the playback ticks draw the track: one point a second.
        host.waitUntil(() -> ReflectionHelpers.<Boolean>getField(player, "hasTrack")
                && ReflectionHelpers.<Boolean>getField(player, "mapReady"), Duration.ofSeconds(5));
        assertTrue("player prepared", ReflectionHelpers.<Boolean>getField(player, "mapReady"));
        assertEquals(5, ReflectionHelpers.<java.util.List<?>>getField(player, "gpsPoints").size());
        host.waitUntil(() -> ReflectionHelpers.getField(player, "carPosition") != null, Duration.ofSeconds(3));
        assertTrue("the car is on the track", ReflectionHelpers.getField(player, "carPosition") != null);
    }
}
