package com.mibetro.midrive.app.mine.homepage;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class PersonalHomePageActivityTest {
    private static long me;
    private static String oldPost;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        me = cloud.addAccount("poster@example.com", "secret123");
        cloud.community.addUser(me, "Coast Driver", null);
        cloud.community.addBoard(21, "Scenery");
        cloud.community.addFeed(777, "Someone else's post", null, null, 21);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void myHomePageSaysItHasNoPostsThenListsMyPostsAndDeletesOneOnTheCloud() {
        AppHost host = SignIn.startLoggedIn("poster@example.com", "secret123");
        host.tap("Me");
        host.tap("Home page");
        assertTrue(String.valueOf(host.current()), host.current() instanceof PersonalHomePageActivity);
        // With no posts yet, the page says so and offers to post.
        String empty = host.current().getString(host.current().getResources().getIdentifier("personal_feed_empty", "string", host.current().getPackageName()));
        host.waitUntil(() -> host.texts().contains(empty), Duration.ofSeconds(5));
        assertTrue(host.texts().toString(), host.texts().contains(empty));
        host.back();

        oldPost = StandIns.cloud().community.addFeed(me, "My first drive of the year", null, null, 21);
        StandIns.cloud().community.addFeed(me, "Fog over the bridge", null, null, 21);
        host.tap("Home page");
        host.waitUntil(() -> host.texts().contains("My first drive of the year"), Duration.ofSeconds(5));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("My first drive of the year"));
        assertTrue(texts.contains("Fog over the bridge"));
        assertTrue(texts.contains("Coast Driver"));
        assertTrue(!texts.contains("Someone else's post"));

        host.tap("My first drive of the year");
        host.tap("title_bar_more");
        android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        menu.findViewById(host.current().getResources().getIdentifier("delete", "id", host.current().getPackageName())).performClick();
        AppHost.idle(Duration.ofMillis(300));
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.findViewById(host.current().getResources().getIdentifier("btn_right", "id", host.current().getPackageName())).performClick();
        host.waitUntil(() -> StandIns.cloud().community.feedOf(oldPost) == null, Duration.ofSeconds(4));
        assertNull(StandIns.cloud().community.feedOf(oldPost));
    }
}
