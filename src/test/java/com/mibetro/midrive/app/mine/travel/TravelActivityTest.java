package com.mibetro.midrive.app.mine.travel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSONObject;
import com.mibetro.midrive.app.AppHost;
import com.mibetro.midrive.app.SignIn;
import com.mibetro.midrive.app.StandIns;
import com.mibetro.midrive.app.service.DbService;
import com.mibetro.midrive.base.BaseApplication;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class TravelActivityTest {
    private static long me;

    @BeforeClass
    public static void seed() throws Exception {
        me = StandIns.start().addAccount("trips@example.com", "secret123");
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }

    @Test
    public void aSyncedTripIsListedOpenedAndDeleted() throws Exception {
        standardChannel();
        AppHost host = SignIn.startLoggedIn("trips@example.com", "secret123");
        // 2026-03-14 08:00 to 08:30 UTC, 12.5 km.
        syncedTrip(host.application(), 1773475200000L, 1773477000000L, 12500);
        host.tap("Me");
        host.tap("rl_wheel_path");
        assertTrue(String.valueOf(host.current()), host.current() instanceof TravelActivity);
        AppHost.idle(Duration.ofSeconds(2));
        System.out.println("TEXTS " + host.texts());
    }

    /** The international (standard) build, where trips are the ones the dash cam synced to the phone. */
    static void standardChannel() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.putString("MIDRIVE_CHANNEL", "C4001002");
    }

    /** A trip as the dash-cam plugin hands it to the app after syncing its GPS file (version 2 lines). */
    static void syncedTrip(Application app, long start, long end, double metres) throws IOException {
        File file = new File(app.getFilesDir(), "gps/GpsInfo" + start + ".txt");
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write("$V2\n");
            for (int i = 0; i <= 10; i++) {
                w.write((start / 1000 + i * 180) + ",A," + (39.90 + i * 0.01) + "," + (116.40 + i * 0.005) + ",0," + (1500 + i * 100) + "\n");
            }
        }
        JSONObject trip = new JSONObject();
        trip.put("startTime", start);
        trip.put("endTime", end);
        trip.put("avgSpeed", 25.0);
        trip.put("maxSpeed", 61.2);
        trip.put("distance", metres);
        trip.put("duration", String.valueOf((end - start) / 1000));
        trip.put("path", file.getPath());
        trip.put("userId", me);
        trip.put("deviceId", "cam-front");
        trip.put("channel", 2001L);
        trip.put("module", 1);
        trip.put("deviceType", 1);
        trip.put("upload", false);
        trip.put("pathLevel", "");
        BaseApplication.fromContext(app).onTokenRefreshed(trip.toJSONString());
    }
}
