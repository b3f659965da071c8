/*
 * Opens app links the way the system delivers them, as a VIEW intent on SplashActivity for a
 * signed-in user, and checks where each link lands. A feed link carrying the id of a post seeded
 * in the community data opens FeedDetailActivity with the post's text and poster, and back then
 * reaches MainActivity. A web link carrying an encoded page URL opens WebViewActivity with that
 * exact URL.
 */
package com.mibetro.midrive.app.shema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.community.feed.detail.FeedDetailActivity;
import com.mibetro.midrive.app.start.splash.SplashActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.cloud.CloudStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class DeepLinkTest {
    /**
     * The id addFeed returns, placed later in the feed link's id parameter.
     */
    private static String post;

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        cloud.addAccount("deeplink@example.com", "secret123");
        cloud.community.addUser(701, "Link Poster", null);
        post = cloud.community.addFeed(701, "Shared from a link", null, null, null);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    /** The link opened from another app: a VIEW intent on the launcher screen, as the system delivers it. */
    private static AppHost open(String link) {
        AppHost host = SignIn.startLoggedIn("deeplink@example.com", "secret123");
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setClass makes the intent explicit, so it goes straight to SplashActivity instead of
        // being resolved through intent filters.
        view.setClass(host.application(), SplashActivity.class);
        host.start(view);
        return host;
    }

    private static String scheme() {
        // The scheme is read from app resources, so the links match what the app's strings
        // declare.
        return org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.app_scheme);
    }

    @Test
    public void aFeedLinkOpensThePost() {
        AppHost host = open(scheme() + "://app/feed?id=" + post);
        // The test polls for up to eight seconds for both the screen and the post text, since the
        // post's content may arrive after the screen opens.
        host.waitUntil(() -> host.current() instanceof FeedDetailActivity && host.texts().contains("Shared from a link"), Duration.ofSeconds(8));
        assertTrue(String.valueOf(host.current()), host.current() instanceof FeedDetailActivity);
        assertTrue(host.texts().toString(), host.texts().contains("Shared from a link"));
        assertTrue(host.texts().contains("Link Poster"));
        // Back leaves the post for the main screen the link opened under it.
        host.back();
        assertTrue(String.valueOf(host.current()), host.current() instanceof com.mibetro.midrive.app.maintab.MainActivity);
    }

    @Test
    public void aUrlLinkOpensTheBrowserOnIt() {
        String page = StandIns.cloud().getBaseUrl() + "/help/index.html";
        // Uri.encode escapes the page URL's slashes and colons so they stay inside the url
        // parameter; the activity must receive it decoded, equal to page.
        AppHost host = open(scheme() + "://app/web?url=" + Uri.encode(page));
        host.waitUntil(() -> host.current() instanceof WebViewActivity, Duration.ofSeconds(8));
        assertTrue(String.valueOf(host.current()), host.current() instanceof WebViewActivity);
        assertEquals(page, host.current().getIntent().getStringExtra(WebViewActivity.EXTRA_URL));
    }
}
