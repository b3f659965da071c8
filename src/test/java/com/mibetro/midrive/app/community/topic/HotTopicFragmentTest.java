package com.mibetro.midrive.app.community.topic;

import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.cloud.CloudStandIn;
import standin.cloud.Community;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class HotTopicFragmentTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("boards@example.com", "secret123");
        Community community = cloud.community;
        community.addUser(601, "Hill Climber", null);
        community.addBoard(31, "Mountain roads");
        community.addBoard(32, "City parking");
        // Each post is filed under a different board id, 31 or 32, so each board page has exactly
        // one post of its own.
        community.addFeed(601, "Hairpins above the lake", null, null, 31);
        community.addFeed(601, "Found a spot downtown", null, null, 32);
        // The left small banner (location 1) with its picture on the cloud.
        community.addBanner(2, 1, cloud.files.put("small-banner.jpg", standin.dashcam.DashCamStandIn.jpeg(java.awt.Color.ORANGE, "7")), "7");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theTopicsPageListsTheBoardsAndEachBoardItsOwnPosts() {
        AppHost host = SignIn.startLoggedIn("boards@example.com", "secret123");
        host.tap("Topics");
        host.waitUntil(() -> host.texts().contains("City parking"), Duration.ofSeconds(6));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Mountain roads"));
        assertTrue(texts.toString(), texts.contains("City parking"));
        // The carousel and the small banners have room; the left one shows the cloud's picture.
        assertTrue("carousel " + host.find("banner").getHeight() + " px high", host.find("banner").getHeight() > 1);
        ImageView left = (ImageView) host.find("left_small_banner");
        // The small banner's picture loads asynchronously; this polls up to five seconds for a
        // bitmap drawable.
        host.waitUntil(() -> left.getDrawable() instanceof BitmapDrawable, Duration.ofSeconds(5));
        assertTrue("small banner " + left.getHeight() + " px high", left.getHeight() > 1);
        assertTrue(String.valueOf(left.getDrawable()), left.getDrawable() instanceof BitmapDrawable);

        // Tapping the board name must show the post filed under board 31; the next tap checks
        // board 32 the same way.
        host.tap("Mountain roads");
        host.waitUntil(() -> host.texts().contains("Hairpins above the lake"), Duration.ofSeconds(6));
        assertTrue(host.texts().toString(), host.texts().contains("Hairpins above the lake"));

        host.tap("City parking");
        host.waitUntil(() -> host.texts().contains("Found a spot downtown"), Duration.ofSeconds(6));
        assertTrue(host.texts().toString(), host.texts().contains("Found a spot downtown"));
        // Confirms the board names came from the cloud's board list request.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/communityApi/getBoardList"));
    }
}
