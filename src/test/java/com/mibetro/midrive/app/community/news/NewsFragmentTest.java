package com.mibetro.midrive.app.community.news;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class NewsFragmentTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("newsreader@example.com", "secret123");
        cloud.community.addUser(701, "Editor Desk", null);
        // The ferry item is added before the tunnel item, so newest first means the tunnel title
        // must come before the ferry title in the screen's text list.
        cloud.community.addNews(701, "New ferry line opens in spring", null);
        cloud.community.addNews(701, "Tunnel closed for repairs this weekend", null);
        // An ordinary feed post by the same user, which the News page must leave out.
        cloud.community.addFeed(701, "An ordinary post, not news", null, null, null);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theNewsPageListsOnlyNewsNewestFirstAndOpensOne() {
        AppHost host = SignIn.startLoggedIn("newsreader@example.com", "secret123");
        host.tap("News");
        // Waiting on the later-added title gives the list time to load; the other title is then
        // asserted with no wait of its own.
        host.waitUntil(() -> host.texts().contains("Tunnel closed for repairs this weekend"), Duration.ofSeconds(6));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("New ferry line opens in spring"));
        assertFalse(texts.contains("An ordinary post, not news"));
        // indexOf gives the position in screen text order, so a smaller index means shown higher.
        assertTrue(texts.indexOf("Tunnel closed for repairs this weekend") < texts.indexOf("New ferry line opens in spring"));

        host.tap("New ferry line opens in spring");
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        assertTrue(host.texts().contains("Editor Desk"));
    }
}
