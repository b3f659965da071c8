package com.mibetro.midrive.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import standin.cloud.CloudStandIn;

/**
 * The README's start command (not part of the test run): starts the stand-ins, starts the app from
 * its launcher, or the activity given by -Dactivity (with -Dextras=key=value,...), waits for it to
 * settle, then plays the steps of -Dsteps, separated by ';':
 * tap:ID_OR_TEXT, type:ID=TEXT, back, wait:SECONDS. -Daccounts=NAME:PASSWORD,... puts accounts in
 * the cloud stand-in first. After the start and each step it writes
 * target/screens/NN-Activity.png and prints the activity and the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class StartApp {
    private int shot;

    @BeforeClass
    public static void startStandIns() throws Exception {
        CloudStandIn cloud = StandIns.start();
        for (String account : System.getProperty("accounts", "").split(",")) {
            if (account.contains(":")) {
                cloud.addAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
            }
        }
    }

    @After
    public void resetHost() {
        AppHost.reset();
    }


    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            host.launch();
        } else {
            Intent intent = new Intent().setComponent(new ComponentName(host.application(), activity));
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            host.start(intent);
        }
        report(host, "start");
        host.waitFor(Duration.ofSeconds(3));
        report(host, "settled");
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            if (step.startsWith("tap:")) {
                host.tap(step.substring(4));
            } else if (step.startsWith("type:")) {
                String arg = step.substring(5);
                host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            } else if (step.equals("back")) {
                host.back();
            } else if (step.startsWith("wait:")) {
                host.waitFor(Duration.ofMillis((long) (Double.parseDouble(step.substring(5)) * 1000)));
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            report(host, step);
        }
    }

    private void report(AppHost host, String step) throws Exception {
        Activity activity = host.current();
        String name = activity.getClass().getSimpleName();
        File file = host.screenshot(new File(System.getProperty("basedir", "."), String.format("target/screens/%02d-%s.png", shot++, name)));
        System.out.println("== " + step + " -> " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   screen: " + file.getPath());
        for (String text : host.texts()) {
            System.out.println("   | " + text);
        }
    }
}
