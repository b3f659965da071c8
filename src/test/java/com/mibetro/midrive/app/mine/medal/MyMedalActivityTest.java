/*
 * Robolectric tests of the medal wall, the medal detail page and the medal share page. The account
 * is seeded with three medals in one group: 71 and 72 received, 73 not. Each test opens the wall
 * from the Me tab through its "2 medals" label. The share test counts SnsStandIn.received() to
 * prove a share reaches the package named SnsStandIn.WECHAT only after that package is installed.
 */
package com.mibetro.midrive.app.mine.medal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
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
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import standin.cloud.CloudStandIn;
import standin.sns.SnsStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class MyMedalActivityTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        // The account id is local here because no test looks anything up by it.
        long me = cloud.addAccount("medals@example.com", "secret123");
        // receiveFlag true on 71 and 72 gives the count of 2 that the tests look for. 73 stays
        // unearned.
        cloud.community.setMedalGroups(me, JSON.parseArray("[{\"type\":1,\"typeName\":\"Driving\",\"medals\":["
                + "{\"id\":71,\"title\":\"First trip\",\"iconUrl\":null,\"receiveFlag\":true},"
                + "{\"id\":72,\"title\":\"Night owl\",\"iconUrl\":null,\"receiveFlag\":true},"
                + "{\"id\":73,\"title\":\"Long haul\",\"iconUrl\":null,\"receiveFlag\":false}]}]"));
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void myMedalWallShowsEveryMedalAndTheToggleNarrowsItToTheReceivedOnes() {
        AppHost host = SignIn.startLoggedIn("medals@example.com", "secret123");
        host.tap("Me");
        // "2 medals" counts only the two received medals, and it appears once the Me page has
        // loaded them.
        host.waitUntil(() -> host.texts().contains("2 medals"), Duration.ofSeconds(5));
        host.tap("2 medals");
        assertTrue(String.valueOf(host.current()), host.current() instanceof MyMedalActivity);
        host.waitUntil(() -> host.texts().contains("First trip"), Duration.ofSeconds(4));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("First trip"));
        assertTrue(texts.contains("Night owl"));
        // The bare "2" is the header's count of received medals.
        assertTrue("the header counts the received ones", texts.contains("2"));
        assertTrue("the wall also shows the medal still to earn", texts.contains("Long haul"));

        // Tapping the toggle narrows the wall to received medals, so "Long haul" (73) disappears.
        host.tap("personal_medal_wall");
        texts = host.texts();
        assertTrue(texts.toString(), texts.contains("First trip"));
        assertFalse(texts.contains("Long haul"));
    }

    @Test
    public void aTappedMedalOpensItsDetail() {
        AppHost host = SignIn.startLoggedIn("medals@example.com", "secret123");
        host.tap("Me");
        host.waitUntil(() -> host.texts().contains("2 medals"), Duration.ofSeconds(5));
        host.tap("2 medals");
        host.waitUntil(() -> host.texts().contains("Long haul"), Duration.ofSeconds(4));
        host.tap("Long haul");
        host.waitUntil(() -> host.current() instanceof MedalDetailActivity && host.texts().contains("Long haul"), Duration.ofSeconds(4));
        assertTrue(String.valueOf(host.current()), host.current() instanceof MedalDetailActivity);
        // Medal 73 has receiveFlag false, so its detail page says it is not earned.
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Long haul", "Not earned yet")));
    }

    @Test
    public void theSharedWallHoldsTheReceivedMedalsAndGoesToWeChatOnlyWhenInstalled() {
        AppHost host = SignIn.startLoggedIn("medals@example.com", "secret123");
        host.tap("Me");
        host.waitUntil(() -> host.texts().contains("2 medals"), Duration.ofSeconds(5));
        host.tap("2 medals");
        host.waitUntil(() -> host.texts().contains("Long haul"), Duration.ofSeconds(4));
        host.tap("Share");
        host.waitUntil(() -> host.current() instanceof MedalShareActivity, Duration.ofSeconds(3));
        List<String> texts = host.texts();
        // The share page shows the group name, the two received medals and their count, and leaves
        // out 73.
        assertTrue(texts.toString(), texts.containsAll(List.of("Driving", "First trip", "Night owl", "2")));
        assertFalse(texts.contains("Long haul"));

        host.tap("share");
        host.waitFor(Duration.ofMillis(500));
        // The share image dialog is found by the text of its save button.
        android.app.Dialog image = AppHost.dialogWith(host.current().getString(R.string.common_save));
        // Baseline count of shares recorded so far. New shares are read from this index on.
        int sent = SnsStandIn.received().size();
        shareToWeChat(host, image);
        // Without the package installed, the share shows this toast and records nothing.
        String missing = host.current().getString(R.string.wx_share_not_install);
        host.waitUntil(() -> missing.equals(AppHost.lastToast()), Duration.ofSeconds(3));
        assertEquals(missing, AppHost.lastToast());
        assertEquals(sent, SnsStandIn.received().size());

        // Registering a PackageInfo with that name on the shadow package manager makes the app see
        // the package as installed.
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = SnsStandIn.WECHAT;
        org.robolectric.Shadows.shadowOf(host.current().getPackageManager()).installPackage(weChat);
        shareToWeChat(host, image);
        host.waitUntil(() -> SnsStandIn.received().size() > sent, Duration.ofSeconds(3));
        // Each recorded share starts with the target package name followed by "|".
        assertTrue(SnsStandIn.received().get(sent).startsWith(SnsStandIn.WECHAT + "|"));
        // A successful share also dismisses the image dialog.
        assertFalse(image.isShowing());
    }

    private static void shareToWeChat(AppHost host, android.app.Dialog image) {
        host.tapInDialog(image, host.current().getString(R.string.share));
        // Resets ClickThrottle between the share tap and the wx click, which follow each other
        // within moments.
        ClickThrottle.reset();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.wx).performClick();
        // Lets the share attempt run before the caller checks toasts or the received list.
        AppHost.idle(Duration.ofMillis(300));
    }
}
