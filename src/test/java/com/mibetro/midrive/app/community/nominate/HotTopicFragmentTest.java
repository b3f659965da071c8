package com.mibetro.midrive.app.community.nominate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;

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
    /**
     * The id returned when the rainy-night post was added, kept from the seed so the like test can
     * ask the cloud who liked that post.
     */
    private static String rainyNight;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("reader@example.com", "secret123");
        Community community = cloud.community;
        community.addUser(501, "Road Owl", null);
        community.addUser(502, "Night Rider", null);
        community.addBoard(11, "Road trips");
        String a = community.addFeed(501, "Sunrise over the coast road", "Seaside", null, 11);
        // Filed on the board but never nominated, so it must stay off the hot feed.
        community.addFeed(502, "Only on the board, not recommended", null, null, 11);
        rainyNight = community.addFeed(502, "Rainy night on the ring road", null, null, 11);
        String c = rainyNight;
        // Only the first and third posts are nominated; those two are what the hot feed is
        // expected to list.
        community.nominate(a);
        community.nominate(c);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theHotFeedShowsTheRecommendedPostsWithTheirAuthors() throws Exception {
        // A carousel banner with its picture on the cloud.
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // A blank 64 by 32 RGB image written as PNG bytes, enough for the app to decode into a
        // bitmap.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        // The PNG bytes are put on the cloud's file store, and the value returned by put is handed
        // to addBanner. This happens inside the test, after the class seed and before sign-in.
        StandIns.cloud().community.addBanner(2, 0, StandIns.cloud().files.put("banner-1.png", png.toByteArray()), "1");
        AppHost host = SignIn.startLoggedIn("reader@example.com", "secret123");

        // The Community tab is the first one: its hot feed loads on its own.
        host.waitUntil(() -> host.texts().contains("Sunrise over the coast road"), Duration.ofSeconds(6));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("Sunrise over the coast road"));
        assertTrue(texts.contains("Rainy night on the ring road"));
        assertTrue(texts.contains("Road Owl"));
        assertTrue(texts.contains("Night Rider"));
        assertFalse(texts.contains("Only on the board, not recommended"));
        // Newest first.
        assertTrue(texts.indexOf("Rainy night on the ring road") < texts.indexOf("Sunrise over the coast road"));
        // Confirms the app actually asked the cloud for its banners, not only that a banner view
        // exists.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/communityApi/getBannerList"));
        // The carousel has room for its page, which shows the banner's picture.
        View banner = host.find("banner");
        // The carousel picture loads asynchronously, so this polls until picture finds a bitmap
        // drawable or five seconds pass.
        host.waitUntil(() -> picture(banner) instanceof BitmapDrawable, Duration.ofSeconds(5));
        // A height above one pixel shows the carousel got room in the layout rather than
        // collapsing.
        assertTrue("banner " + banner.getHeight() + " px high", banner.getHeight() > 1);
        assertTrue(String.valueOf(picture(banner)), picture(banner) instanceof BitmapDrawable);
    }

    /** The drawable of the first image laid out more than a pixel high under view, else null. */
    private static Drawable picture(View view) {
        // Searches depth first. An ImageView counts only when taller than one pixel, so a
        // zero-height image yields null and the search moves on to its next sibling. A group tries
        // its children in order and returns the first non-null result.
        if (view instanceof ImageView && view.getHeight() > 1) {
            return ((ImageView) view).getDrawable();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Drawable found = picture(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPostOpenedFromTheFeedIsLikedAndUnlikedOnTheCloud() {
        AppHost host = SignIn.startLoggedIn("reader@example.com", "secret123");
        // The cloud's user id for this account; likersOf must contain it after the like.
        long me = StandIns.cloud().getAccount("reader@example.com").getUserID();
        host.waitUntil(() -> host.texts().contains("Rainy night on the ring road"), Duration.ofSeconds(6));

        host.tap("Rainy night on the ring road");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        assertTrue(host.texts().contains("Night Rider"));

        // The like control is found by its view id name; its text is the like count.
        host.tap("tv_feed_like");
        host.waitUntil(() -> StandIns.cloud().community.likersOf(rainyNight).contains(me), Duration.ofSeconds(4));
        assertTrue(StandIns.cloud().community.likersOf(rainyNight).contains(me));
        // One like from this user on a post with no earlier likes makes the count read 1.
        assertEquals("1", ((TextView) host.find("tv_feed_like")).getText().toString());

        // A second tap takes the like back.
        AppHost.idle(Duration.ofMillis(1200));
        host.tap("tv_feed_like");
        // The only liker was this user, so taking the like back must leave the cloud's liker list
        // empty.
        host.waitUntil(() -> StandIns.cloud().community.likersOf(rainyNight).isEmpty(), Duration.ofSeconds(4));
        assertTrue(StandIns.cloud().community.likersOf(rainyNight).isEmpty());
        // The shown count follows the cloud back down to 0.
        assertEquals("0", ((TextView) host.find("tv_feed_like")).getText().toString());
    }
}
