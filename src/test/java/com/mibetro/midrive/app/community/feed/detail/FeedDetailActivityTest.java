/*
 * Exercises FeedDetailActivity and the screens it leads to, using community data that seed stores
 * once in the StandIns cloud. seed creates the critic account and user 601, with a video post, a
 * three-photo post, a one-photo post and one post that is deleted at once; the first three are
 * nominated, and the tests find them in the feed after signing in. The ids of the video post and
 * the deleted post, and the uploaded photo's bytes, are kept in static fields for later checks.
 * Tests open a post from the feed or by intent, act through moreMenu, openSunsetPost or taps, and
 * check the screen, the cloud's post record or what standin.sns.SnsStandIn received.
 */
package com.mibetro.midrive.app.community.feed.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.base.ui.ClickThrottle;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import standin.cloud.CloudStandIn;
import tv.danmaku.ijk.media.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class FeedDetailActivityTest {
    /**
     * Id returned by addFeed for the video post; tests read and change its cloud record through
     * feedOf.
     */
    private static String lakePost;
    /**
     * Id of a post deleted at seed time, opened by intent to reach the deleted-post handling.
     */
    private static String gonePost;
    /**
     * JPEG bytes uploaded for the sunset post, compared byte for byte with the file the app saves.
     */
    private static byte[] sunsetPhoto;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("critic@example.com", "secret123");
        cloud.community.addUser(601, "Lake Driver", null);
        // JSONObject(true) keeps its keys in insertion order.
        com.alibaba.fastjson.JSONObject clip = new com.alibaba.fastjson.JSONObject(true);
        clip.put("id", "v1");
        clip.put("fileType", 1);
        clip.put("mainUrl", cloud.getBaseUrl() + "/videos/lake.mp4");
        clip.put("videoCoverUrl", cloud.getBaseUrl() + "/photos/lake.jpg");
        com.alibaba.fastjson.JSONArray video = new com.alibaba.fastjson.JSONArray();
        video.add(clip);
        lakePost = cloud.community.addFeed(601, "Ice on the lake road", null, video, null);
        cloud.community.feedOf(lakePost).put("playbackRate", 1.0f);
        cloud.community.nominate(lakePost);
        com.alibaba.fastjson.JSONArray photos = new com.alibaba.fastjson.JSONArray();
        // Photos p1 to p3, each with a full URL and an _s compressed URL; the pager test expects
        // exactly these three items.
        for (int i = 1; i <= 3; i++) {
            com.alibaba.fastjson.JSONObject photo = new com.alibaba.fastjson.JSONObject(true);
            photo.put("id", "p" + i);
            photo.put("fileType", 2);
            photo.put("mainUrl", cloud.getBaseUrl() + "/photos/" + i + ".jpg");
            photo.put("compressedUrl", cloud.getBaseUrl() + "/photos/" + i + "_s.jpg");
            photos.add(photo);
        }
        cloud.community.nominate(cloud.community.addFeed(601, "Three views of the dam", null, photos, null));
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // An 8 by 8 JPEG encoded here gives the upload real image bytes to check after the round
        // trip.
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, jpeg);
        sunsetPhoto = jpeg.toByteArray();
        // addUpload returns a key, and the photo's URL is the cloud base plus
        // Community.UPLOAD_PATH plus that key. The compressed URL is the same, so either size the
        // app fetches returns these bytes.
        String key = cloud.community.addUpload(601, "sunset.jpg", sunsetPhoto);
        com.alibaba.fastjson.JSONObject sunset = new com.alibaba.fastjson.JSONObject(true);
        sunset.put("id", "s1");
        sunset.put("fileType", 2);
        sunset.put("mainUrl", cloud.getBaseUrl() + standin.cloud.Community.UPLOAD_PATH + key);
        sunset.put("compressedUrl", sunset.getString("mainUrl"));
        com.alibaba.fastjson.JSONArray one = new com.alibaba.fastjson.JSONArray();
        one.add(sunset);
        cloud.community.nominate(cloud.community.addFeed(601, "Sunset over the pass", null, one, null));
        gonePost = cloud.community.addFeed(601, "Soon deleted", null, null, null);
        // Once deleted, the id still exists but the post itself is gone from the cloud.
        cloud.community.delete(gonePost);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    private static Dialog moreMenu(AppHost host) {
        // Taps the title bar's more button; the newest dialog after the tap is treated as that
        // menu.
        host.tap("title_bar_more");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anotherUsersPostIsReportedAndItsLinkCopied() {
        // Backdates the post by 90 s, which the later assert expects to read as "1 minute ago".
        StandIns.cloud().community.feedOf(lakePost).put("createTime", System.currentTimeMillis() - 90_000);
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Ice on the lake road"), Duration.ofSeconds(6));
        host.tap("Ice on the lake road");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("1 minute ago")));
        // A video post: the player's bottom bar holds its seek bar and full-screen button.
        View seekBar = host.find("seekBar");
        // The seek bar's parent must be controller_bottom_bar, and the full-screen button must
        // share that same parent.
        assertEquals(R.id.controller_bottom_bar, ((View) seekBar.getParent()).getId());
        assertEquals(seekBar.getParent(), host.find("fullscreen").getParent());

        // Not the author: the menu offers no delete.
        Dialog menu = moreMenu(host);
        assertEquals(View.GONE, menu.findViewById(R.id.delete).getVisibility());
        menu.findViewById(R.id.report).performClick();
        android.widget.LinearLayout reasons = ShadowDialog.getLatestDialog().findViewById(R.id.ll_reasons);
        // The report dialog lists five reasons stacked vertically, and its window sets
        // FLAG_DIM_BEHIND.
        assertEquals(5, reasons.getChildCount());
        assertEquals(android.widget.LinearLayout.VERTICAL, reasons.getOrientation());
        assertTrue("the page behind is dimmed", (ShadowDialog.getLatestDialog().getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        // The first reason is the politics one; tapping it must store that exact string under
        // reported in the cloud's post record.
        reasons.getChildAt(0).performClick();
        String reason = host.current().getString(R.string.feed_report_reason_politics);
        host.waitUntil(() -> reason.equals(StandIns.cloud().community.feedOf(lakePost).getString("reported")),
                Duration.ofSeconds(4));
        assertEquals(reason, StandIns.cloud().community.feedOf(lakePost).getString("reported"));

        // Copy link must leave a URL ending in ?feedId= and the post id as the clipboard's first
        // item.
        moreMenu(host).findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) host.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("?feedId=" + lakePost));
    }

    @Test
    public void aTapOnThePictureAfterAStallShowsTheControlsAndTheVideoPlaysOn() {
        // The clip stalls for a second 6 s in, after the controls a tap showed have faded out.
        ShadowMediaPlayer.MediaInfo clip = new ShadowMediaPlayer.MediaInfo(60_000, 0);
        clip.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        clip.scheduleInfoAtOffset(6_000, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        clip.scheduleInfoAtOffset(7_000, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        // Registered under the exact URL of the seeded clip, so ShadowMediaPlayer applies this
        // info when the player sets that data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.cloud().getBaseUrl() + "/videos/lake.mp4"), clip);
        // On Wi-Fi, so the clip plays without the mobile data warning.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Arguments are the detailed state, the network type, subtype 0, available, and the
        // connected state.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Ice on the lake road"), Duration.ofSeconds(6));
        host.tap("Ice on the lake road");
        // Finds the player view anywhere in the detail screen by its type.
        VideoView<?> video = (VideoView<?>) AppHost.findOfType(host.current().getWindow().getDecorView(), VideoView.class);
        // Playback must have begun before the first touch.
        host.waitUntil(video::isPlaying, Duration.ofSeconds(5));
        host.touch(video);
        // A position past 8 000 ms means that playback went through the stall from 6 000 to 7 000
        // and resumed.
        host.waitUntil(() -> video.getCurrentPosition() > 8_000, Duration.ofSeconds(12));

        host.touch(video);
        // The second touch must leave the video playing and make iv_play visible, so it shows the
        // controls without pausing.
        assertTrue("the tap paused the video", video.isPlaying());
        assertEquals(View.VISIBLE, host.find("iv_play").getVisibility());
    }

    /**
     * Shared start for the tests that act on the one-photo sunset post: sign in, find the post in
     * the feed, open its detail screen.
     */
    private static AppHost openSunsetPost() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Sunset over the pass"), Duration.ofSeconds(6));
        host.tap("Sunset over the pass");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        return host;
    }

    @Test
    public void aPostGoesToWeChatOnlyWhenWeChatIsInstalled() {
        AppHost host = openSunsetPost();
        // Reset before each share click, so that every click here starts with the throttle
        // cleared.
        ClickThrottle.reset();
        moreMenu(host).findViewById(R.id.wx).performClick();
        String missing = host.current().getString(R.string.wx_share_not_install);
        host.waitUntil(() -> missing.equals(AppHost.lastToast()), Duration.ofSeconds(4));
        assertEquals(missing, AppHost.lastToast());
        // Without the WeChat package the app shows the not-installed toast, and nothing reaches
        // SnsStandIn.
        assertTrue(standin.sns.SnsStandIn.received().isEmpty());

        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = standin.sns.SnsStandIn.WECHAT;
        // Registering a package named SnsStandIn.WECHAT with the shadow package manager makes
        // WeChat count as installed for the second try.
        org.robolectric.Shadows.shadowOf(host.current().getPackageManager()).installPackage(weChat);
        ClickThrottle.reset();
        moreMenu(host).findViewById(R.id.wx).performClick();
        host.waitUntil(() -> !standin.sns.SnsStandIn.received().isEmpty(), Duration.ofSeconds(4));
        String shared = standin.sns.SnsStandIn.received().get(0);
        // Entries are pipe-separated. The first must start with the WeChat package and the post
        // text, and it must contain the feed link.
        assertTrue(shared, shared.startsWith(standin.sns.SnsStandIn.WECHAT + "|Sunset over the pass|"));
        assertTrue(shared, shared.contains("?feedId="));
    }

    @Test
    public void aSharedPostCountsOneMoreShare() {
        // The sunset post's id was not kept at seed time, so it is found by its text and its
        // shareCount is set to 4.
        for (String id : StandIns.cloud().community.feedIdsOf(601)) {
            if ("Sunset over the pass".equals(StandIns.cloud().community.feedOf(id).getString("text"))) {
                StandIns.cloud().community.feedOf(id).put("shareCount", 4L);
            }
        }
        AppHost host = openSunsetPost();
        assertEquals("4", ((android.widget.TextView) host.find("tv_feed_forward")).getText().toString());
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = standin.sns.SnsStandIn.WECHAT;
        org.robolectric.Shadows.shadowOf(host.current().getPackageManager()).installPackage(weChat);
        // Counts entries already received, since shares from earlier tests can still be in the
        // list.
        int before = standin.sns.SnsStandIn.received().size();
        ClickThrottle.reset();
        moreMenu(host).findViewById(R.id.wx).performClick();
        host.waitUntil(() -> standin.sns.SnsStandIn.received().size() > before, Duration.ofSeconds(4));
        // One share that reaches SnsStandIn raises the shown forward count from 4 to 5.
        assertEquals("5", ((android.widget.TextView) host.find("tv_feed_forward")).getText().toString());
    }

    @Test
    public void aPostsPhotoIsSavedToTheAlbum() throws Exception {
        AppHost host = openSunsetPost();
        // Grants storage write up front, so the download does not stop at a permission request.
        org.robolectric.Shadows.shadowOf(host.application()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        moreMenu(host).findViewById(R.id.download).performClick();
        // The save is detected through the media-scanner broadcast that the app sends for the
        // written file.
        host.waitUntil(() -> savedFile(host) != null, Duration.ofSeconds(5));
        java.io.File saved = savedFile(host);
        assertTrue(String.valueOf(saved), saved != null && saved.exists());
        org.junit.Assert.assertArrayEquals(sunsetPhoto, java.nio.file.Files.readAllBytes(saved.toPath()));
    }

    /** The file the app told the media scanner about, or null. */
    private static java.io.File savedFile(AppHost host) {
        // Only the first scan broadcast counts; its data Uri's path is taken as the saved file.
        for (Intent sent : org.robolectric.Shadows.shadowOf(host.application()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())) {
                return new java.io.File(sent.getData().getPath());
            }
        }
        return null;
    }

    @Test
    public void aPhotoTappedInTheFeedOpensThePagerOnIt() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        host.waitUntil(() -> host.texts().contains("Three views of the dam"), Duration.ofSeconds(6));
        View post = host.find("Three views of the dam");
        // Walks up from the post's text to the row that sits directly in the feed RecyclerView,
        // then looks for that row's photo grid.
        while (!(post.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            post = (View) post.getParent();
        }
        androidx.recyclerview.widget.RecyclerView grid = post.findViewById(R.id.photo_list);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Measures the grid at 720 px wide and lays it out, so view holders exist before one is
        // looked up by position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        grid.layout(0, 0, 720, grid.getMeasuredHeight());
        // Position 1 is the second photo, so the pager must open on it and show 2/3.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv).performClick();
        host.waitUntil(() -> host.current() instanceof FeedPhotoBrowserActivity, Duration.ofSeconds(3));
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedPhotoBrowserActivity);
        assertEquals("2/3", ((android.widget.TextView) host.find("indexDes")).getText().toString());
    }

    @Test
    public void aDeletedPostSaysSoAndCloses() {
        AppHost host = SignIn.startLoggedIn("critic@example.com", "secret123");
        // The deleted post is not in the feed, so it is opened directly with EXTRA_FEED_ID.
        Intent intent = new Intent(host.current(), FeedDetailActivity.class).putExtra(FeedDetailActivity.EXTRA_FEED_ID, gonePost);
        host.start(intent);
        // The detail screen must close on its own; the test waits until another activity is
        // current.
        host.waitUntil(() -> !(host.current() instanceof FeedDetailActivity), Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), !(host.current() instanceof FeedDetailActivity));
        android.widget.TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        // The latest toast's text view must hold the feed_detail_delete string.
        assertEquals(host.current().getString(R.string.feed_detail_delete), toast.getText().toString());
    }
}
