/*
 * Seeds one account with a single medal group of three medals, signs in through
 * SignIn.startLoggedIn, and checks the Me tab's header, its medal count, the request behind that
 * count and the way to the settings screen. The w360dp-h1400dp qualifiers give a tall screen, so
 * more of the page is laid out without scrolling.
 */
package com.mibetro.midrive.app.mine;

import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.mine.set.SettingsActivity;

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
public class MineFragmentTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        long me = cloud.addAccount("me-tab@example.com", "secret123");
        // Two of the three medals received.
        JSONArray groups = JSON.parseArray("[{\"type\":1,\"typeName\":\"Driving\",\"medals\":["
                + "{\"id\":71,\"title\":\"First trip\",\"iconUrl\":null,\"receiveFlag\":true},"
                + "{\"id\":72,\"title\":\"Night owl\",\"iconUrl\":null,\"receiveFlag\":true},"
                + "{\"id\":73,\"title\":\"Long haul\",\"iconUrl\":null,\"receiveFlag\":false}]}]");
        // Medal groups are stored per user, so setMedalGroups takes the id that addAccount
        // returned.
        cloud.community.setMedalGroups(me, groups);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theMeTabShowsTheUserAndTheirMedalCountAndOpensTheSettings() {
        AppHost host = SignIn.startLoggedIn("me-tab@example.com", "secret123");

        host.tap("Me");
        // The count arrives only after the tab has opened, so the test waits up to five seconds
        // for its text.
        host.waitUntil(() -> host.texts().contains("2 medals"), Duration.ofSeconds(5));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("2 medals"));
        // No nickname yet: the account's user name stands in the header.
        assertTrue(texts.toString(), texts.contains(StandIns.cloud().getAccount("me-tab@example.com").getUserName()));
        // getRequestedPaths proves that the app asked the cloud's getMedalCountByUser for the
        // count, rather than counting the medals itself.
        assertTrue(StandIns.cloud().getRequestedPaths().contains("/communityApi/getMedalCountByUser"));

        host.tap("Settings");
        // Tapping Settings must open SettingsActivity directly.
        assertTrue(String.valueOf(host.current()), host.current() instanceof SettingsActivity);
    }
}
