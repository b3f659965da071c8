package com.mibetro.midrive.app;

import standin.cloud.CloudStandIn;
import standin.dashcam.DashCamStandIn;

/**
 * Starts the stand-in servers on loopback and points the app's settings at them. Call it from
 * {@code @BeforeClass}: the Application reads its config while Robolectric creates it, before a
 * test method runs. One set serves the whole test process, as the app's singletons keep the
 * address they first read; the servers stop when the process ends.
 */
public final class StandIns {
    private static CloudStandIn cloud;

    private StandIns() {
    }

    public static synchronized CloudStandIn start() throws Exception {
        AppHost.reset();
        if (cloud == null) {
            cloud = new CloudStandIn();
            cloud.start(0);
            CloudStandIn running = cloud;
            Runtime.getRuntime().addShutdownHook(new Thread(running::stop));
        }
        // Set on every start: a class with its own Robolectric config runs in another sandbox,
        // whose stand-ins took this process-wide setting while it ran.
        System.setProperty("midrive.cloud.host", cloud.getBaseUrl());
        // The dash cam the phone is on; sets calverel.device.host to its loopback address.
        DashCamStandIn.start();
        return cloud;
    }

    public static synchronized CloudStandIn cloud() {
        return cloud;
    }

    /** The dash cam stand-in (started by {@link #start()}). */
    public static DashCamStandIn dashCam() throws Exception {
        return DashCamStandIn.start();
    }
}
