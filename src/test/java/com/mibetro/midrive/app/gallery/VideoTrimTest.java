package com.mibetro.midrive.app.gallery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.gallery.publish.PublishActivity;
import com.mibetro.midrive.app.gallery.shortvideo.ShortVideoResultFragment;
import com.mibetro.midrive.app.gallery.shortvideo.VideoTrimActivity;
import com.mibetro.midrive.app.mine.homepage.PersonalHomePageActivity;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.app.model.PublishObject;
import com.mibetro.midrive.remote.FFmpegCMDService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.cloud.CloudStandIn;
import standin.cloud.Community;

@RunWith(RobolectricTestRunner.class)
// The service's package is instrumented so that its System.loadLibrary of the native ffmpeg is a
// no-op, as Robolectric makes it; the Pragma stand-in runs the system ffmpeg instead.
@Config(qualifiers = "w360dp-h1400dp", instrumentedPackages = "com.mibetro.midrive.remote")
public class VideoTrimTest {

    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("trim@example.com", "secret123");
        cloud.community.addUser(me, "Clip Maker", null);
        cloud.community.addBoard(41, "Ring roads");
        System.setProperty("midrive.qiniu.host", cloud.getBaseUrl() + Community.UPLOAD_PATH);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** The app binds the ffmpeg service for each command: this hands it the real service. */
    static void bindFFmpegService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FFmpegCMDService.class);
        // Robolectric hands back this binder for any bindService call with an intent matching this
        // one, so each ffmpeg command runs on a real, set-up FFmpegCMDService in the same process.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, FFmpegCMDService.class),
                Robolectric.setupService(FFmpegCMDService.class).onBind(intent));
    }

    @Test
    public void aVideoIsTrimmedToTheSelectionAndPublishedAsAPost() throws Exception {
        DBLocalMediaItem source = LocalVideos.addVideo("VID_0002.MP4", 70);
        bindFFmpegService();

        AppHost host = LocalVideos.openNewestVideo("trim@example.com", "secret123");
        AppHost.bindUploadService();
        // This build leaves out "intl-media-share": the player's publish button publishes the video as a post.
        host.find("publish").performClick();
        host.waitFor(Duration.ofMillis(300));
        // Publishing a video opens the trim page first; it probes the video through ffmpeg.
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof VideoTrimActivity, Duration.ofSeconds(5)) instanceof VideoTrimActivity);
        VideoTrimActivity trim = (VideoTrimActivity) host.current();
        // The width stays 0 until the ffmpeg probe of the source returns, so this wait shows the
        // probe has finished; 64 is the width addVideo records at.
        host.waitUntil(() -> trim.getTrimResults().get(0).width > 0, Duration.ofSeconds(10));
        assertEquals(64, trim.getTrimResults().get(0).width);

        host.tap("trim_next");
        host.waitUntil(() -> trim.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof ShortVideoResultFragment && f.isResumed()), Duration.ofSeconds(20));
        // outputPath is read only after the result fragment has resumed, once the trimmed file has
        // been written.
        File trimmed = new File(trim.getTrimResults().get(0).outputPath);
        assertTrue(trimmed.getPath(), trimmed.isFile());
        // The default selection is the first minute of the 70 s recording.
        double seconds = LocalVideos.seconds(trimmed);
        // The range accepts a cut within a second of the 60 s default selection; the next check
        // shows the trim wrote a new file and left the 70 s source whole.
        assertTrue(seconds + " s", seconds >= 59 && seconds <= 61);
        assertTrue(LocalVideos.seconds(new File(source.getPath())) > 69);

        // The cover is taken and the trimmed video goes back to the post.
        host.tap("result_next");
        assertTrue(String.valueOf(host.current()),
                host.waitUntil(() -> host.current() instanceof PublishActivity, Duration.ofSeconds(10)) instanceof PublishActivity);
        // Read by reflection, so this depends on the field name publishObject in PublishActivity.
        PublishObject post = ReflectionHelpers.getField(host.current(), "publishObject");
        assertTrue(post.getVideo().isTrimed());
        assertEquals(trimmed.getPath(), post.getVideo().getVideoPath());
        assertNotNull(post.getVideo().getThumbPath());
        assertTrue(new File(post.getVideo().getThumbPath()).isFile());

        // A post needs a board: until one is chosen, the publish button takes no tap.
        host.waitUntil(() -> host.find("#Ring roads") != null, Duration.ofSeconds(4));
        // The board chip must be tapped before publishing, or the publish tap does nothing and the
        // wait below times out.
        host.tap("#Ring roads");
        host.type("text_content", "Sunrise on the ring road");
        AppHost.idle(Duration.ofMillis(800));
        host.tap("publish");
        host.waitUntil(() -> host.current() instanceof PersonalHomePageActivity
                && host.texts().contains("Sunrise on the ring road"), Duration.ofSeconds(15));
        assertTrue(String.valueOf(host.current()), host.current() instanceof PersonalHomePageActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Sunrise on the ring road"));

        Community community = StandIns.cloud().community;
        // Taking the first feed id as the newest post works because this account publishes only
        // once.
        JSONObject media = community.feedOf(community.feedIdsOf(me).get(0)).getJSONArray("mediaList").getJSONObject(0);
        assertEquals(1, media.getIntValue("fileType"));
        // Matching the uploaded bytes to the trimmed file shows the post carries the cut, not the
        // 70 s source.
        assertArrayEquals(Files.readAllBytes(trimmed.toPath()), community.uploadOf(key(media.getString("mainUrl"))));
        assertArrayEquals(Files.readAllBytes(new File(post.getVideo().getThumbPath()).toPath()),
                community.uploadOf(key(media.getString("videoCoverUrl"))));
    }

    private static String key(String url) {
        // Keeps what follows UPLOAD_PATH: a URL ending in UPLOAD_PATH + "k1" gives "k1". If the
        // path is absent, indexOf gives -1 and the result is a wrong key, not an error.
        return url.substring(url.indexOf(Community.UPLOAD_PATH) + Community.UPLOAD_PATH.length());
    }
}
