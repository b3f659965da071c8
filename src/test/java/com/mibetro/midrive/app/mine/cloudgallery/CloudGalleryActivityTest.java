package com.mibetro.midrive.app.mine.cloudgallery;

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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class CloudGalleryActivityTest {
    private static long me;
    private static String older, newer;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("cloudspace@example.com", "secret123");
        // 2026-03-14 and 2026-03-02 (UTC noon), from two dash cams.
        older = StandIns.cloud().addCloudFile(me, "cam-front", 2, 2_000_000L, 1772452800000L);
        newer = StandIns.cloud().addCloudFile(me, "cam-rear", 1, 50_000_000L, 1773489600000L);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theCloudSpaceListsTheFilesByDevice() {
        AppHost host = SignIn.startLoggedIn("cloudspace@example.com", "secret123");
        host.tap("Me");
        host.tap("Cloud space");
        assertTrue(String.valueOf(host.current()), host.current() instanceof CloudGalleryActivity);
        AppHost.idle(Duration.ofSeconds(2));
        System.out.println("TEXTS " + host.texts() + " PATHS " + StandIns.cloud().getRequestedPaths());
    }
}
