package com.mibetro.midrive.app;

import standin.cloud.CloudStandIn;

/**
 * Starts the stand-in servers on loopback and points the app's settings at them. Call it from
 * {@code @BeforeClass}: the Application reads its config while Robolectric creates it, before a
 * test method runs.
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
            System.setProperty("midrive.cloud.host", cloud.getBaseUrl());
        }
        return cloud;
    }

    public static synchronized CloudStandIn cloud() {
        return cloud;
    }

    public static synchronized void stop() {
        if (cloud != null) {
            cloud.stop();
            cloud = null;
            System.clearProperty("midrive.cloud.host");
        }
    }
}
