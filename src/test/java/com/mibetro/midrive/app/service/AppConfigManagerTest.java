/*
 * Checks that a launch fetches the config the cloud serves and saves it under the app's files
 * directory for the next start. The served JSON is set before the class runs and cleared after all
 * its tests, and AppHost is reset after each test.
 */
package com.mibetro.midrive.app.service;

import static org.junit.Assert.assertTrue;

import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.StandIns;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppConfigManagerTest {
    private static final String SERVED = "{\"server\":{\"host\":\"https://eu-api.midrive.example\"},"
            + "\"agreementVersion\":1,\"min-version-order\":\"3.0.0\",\"websit\":\"https://www.served.example\","
            + "\"app-param\":{\"h5policy\":\"https://h5.served.example/policy.html\"}}";

    @BeforeClass
    public static void serveAConfig() throws Exception {
        StandIns.start().setServedConfig(SERVED);
    }

    @AfterClass
    public static void stopServing() {
        // Setting null stops serving this config once the class is done.
        StandIns.cloud().setServedConfig(null);
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void theStartSavesTheSignedConfigTheCloudServesForTheNextStart() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        File saved = new File(host.application().getFilesDir(), "config/app_config.json");
        // The saved file may appear only after launch returns, so the test polls for it for up to
        // four seconds.
        host.waitUntil(saved::exists, Duration.ofSeconds(4));

        assertTrue(saved.exists());
        String text = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // Only the JSON is kept: the signature in front of it was checked and dropped.
        assertTrue(text, text.startsWith("{") && text.contains("www.served.example"));
    }
}
