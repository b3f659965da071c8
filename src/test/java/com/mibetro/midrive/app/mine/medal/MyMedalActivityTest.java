package com.mibetro.midrive.app.mine.medal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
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
public class MyMedalActivityTest {

    @BeforeClass
    public static void seed() throws Exception {
        CloudStandIn cloud = StandIns.start();
        long me = cloud.addAccount("medals@example.com", "secret123");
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
        host.waitUntil(() -> host.texts().contains("2 medals"), Duration.ofSeconds(5));
        host.tap("2 medals");
        assertTrue(String.valueOf(host.current()), host.current() instanceof MyMedalActivity);
        host.waitUntil(() -> host.texts().contains("First trip"), Duration.ofSeconds(4));
        List<String> texts = host.texts();
        assertTrue(texts.toString(), texts.contains("First trip"));
        assertTrue(texts.contains("Night owl"));
        assertTrue("the header counts the received ones", texts.contains("2"));
        assertTrue("the wall also shows the medal still to earn", texts.contains("Long haul"));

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
        assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Long haul", "Not earned yet")));
    }
}
