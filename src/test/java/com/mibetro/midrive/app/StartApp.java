package com.mibetro.midrive.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.compose.ui.node.RootForTest;
import androidx.compose.ui.semantics.AccessibilityAction;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;

import com.alibaba.fastjson.JSON;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function0;

import standin.ble.AirPurifierStandIn;
import standin.ble.BlePeripheral;
import standin.ble.DashCamBleStandIn;
import standin.ble.PowerStationStandIn;
import standin.ble.TireMonitorStandIn;
import standin.ble.TireSensorStandIn;
import standin.cloud.CloudStandIn;
import standin.dashcam.DashCamState;

/**
 * The README's start command (not part of the test run: surefire runs only *Test classes): starts
 * the stand-ins, starts the app from its launcher, or the activity given by -Dactivity (with
 * -Dextras=key=value,...), waits for it to settle, then plays the steps of -Dsteps, separated by ';':
 * tap:ID_OR_TEXT (the dialog or popup on top first; on a Compose screen also tap:switch:TEXT and
 * tap:icon:N, see tapCompose), touch:ID_OR_TEXT, type:ID=TEXT ($code in
 * TEXT: the last verification code the phone received), back, wait:SECONDS, allow / deny (the
 * permission request on top), wifi:on / wifi:off (the user joins or leaves the camera's Wi-Fi on
 * the system's page and comes back), link:URL (opened as a browser
 * does), push:JSON (a data message through Firebase, under the app's push data key), restart (the process ends, the launcher
 * starts the app again). -Daccounts=NAME:PASSWORD,... puts accounts in the cloud stand-in, -Dcloud=FILE
 * its other content (rows "kind | field | ...", see loadCloud), -Dcamera=PLUGIN is the stand-in
 * camera that is on, -Dble=KIND,... the Bluetooth devices on near the phone (powerstation,
 * tiremonitor, airpurifier, tiresensors, dashcam: the camera's Bluetooth side; KIND:FIELD=VALUE:... its
 * state), -Dchannel= the
 * build's channel. The phone's network is a validated internet connection, its Bluetooth and
 * location are on. After the start and each step it writes target/screens/NN-Activity.png and
 * prints the activity, the texts on screen and in the windows over it, the last toast, and each
 * verification code the cloud sends, as the SMS or mail carries it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
public class StartApp {
    private int shot;
    private AppHost host;
    private DashCamBleStandIn bleCamera;
    private Object toast;
    private final Map<String, String> codes = new HashMap<>();
    /** The last verification code the phone received: "$code" in a type: step. */
    private String code = "";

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
        host = new AppHost();
        phone();
        loadCloud(StandIns.cloud());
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
        report("start");
        host.waitFor(Duration.ofSeconds(3));
        report("settled");
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String arg = step.substring(step.indexOf(':') + 1);
            if (step.startsWith("tap:")) {
                if (!tapCompose(arg)) {
                    host.tapOnTop(arg);
                }
            } else if (step.startsWith("touch:")) {
                host.touch(host.find(arg));
            } else if (step.startsWith("type:")) {
                host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1).replace("$code", code));
            } else if (step.equals("back")) {
                host.back();
            } else if (step.startsWith("wait:")) {
                host.waitFor(Duration.ofMillis((long) (Double.parseDouble(arg) * 1000)));
            } else if (step.equals("allow") || step.equals("deny")) {
                host.answerPermissions(step.equals("allow"));
            } else if (step.equals("wifi:on") || step.equals("wifi:off")) {
                DashCamState cam = StandIns.dashCam().camera();
                WifiInfo info = ShadowWifiInfo.newInstance();
                if (step.equals("wifi:on")) {
                    shadowOf(info).setSSID(cam.wifiSsid);
                    shadowOf(info).setBSSID(bleCamera != null ? bleCamera.wifiMac : com.mibetro.calverel.DashCamSteps.BSSID);
                }
                shadowOf(host.application().getSystemService(WifiManager.class)).setConnectionInfo(info);
                AppHost.idle(Duration.ofMillis(300));
                host.visitSystemScreen();
            } else if (step.startsWith("link:")) {
                // The browser hands the link to the app whose filter answers it.
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE);
                android.content.pm.ResolveInfo target = host.application().getPackageManager().resolveActivity(view, 0);
                host.start(view.setClassName(target.activityInfo.packageName, target.activityInfo.name));
            } else if (step.startsWith("push:")) {
                Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("from", "1234567890")
                        .putExtra(com.mibetro.midrive.app.maintab.MainActivity.PUSH_DATA_KEY, arg);
                Robolectric.buildService(com.mibetro.push.firebase.FirebaseMessageService.class, message).create().startCommand(0, 1);
                host.waitFor(Duration.ofMillis(800));
            } else if (step.equals("restart")) {
                host = AppHost.startAgain();
                phone();
                host.waitFor(Duration.ofSeconds(3));
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            report(step);
        }
    }

    /** The phone: its channel, a validated network, Bluetooth and location on, the stand-in devices near it. */
    private void phone() throws Exception {
        String channel = System.getProperty("channel", "");
        if (!channel.isEmpty()) {
            shadowOf(host.application().getPackageManager()).getInternalMutablePackageInfo(host.application().getPackageName())
                    .applicationInfo.metaData.putString("MIDRIVE_CHANNEL", channel);
        }
        SignIn.onValidatedNetwork();
        BlePeripheral.bluetoothOn();
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        if (!System.getProperty("camera", "").isEmpty()) {
            StandIns.dashCam().select(System.getProperty("camera"));
            com.mibetro.calverel.DashCamSteps.decodeLiveStream();
            // Any other stream the app opens (the 4G live view's P2P pipe) plays as well, its first frame 1 ms in.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo stream = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3_600_000, 0);
                stream.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return stream;
            });
        }
        if (bleCamera != null) {
            return; // the devices stay on across a restart
        }
        for (String kind : System.getProperty("ble", "").split(",")) {
            Object made = null;
            switch (kind.trim().split(":")[0]) {
                case "powerstation":
                    // A unit bound earlier to the first account (its card comes from a cloud "device" row).
                    String owner = System.getProperty("accounts", "").split("[:,]")[0];
                    made = new PowerStationStandIn("PS-7F21", "A4:C1:38:5E:7F:21", "00112233445566778899aabbccddeeff",
                            StandIns.cloud().getAccount(owner).getUserID()).powerOn();
                    break;
                case "newpowerstation":
                    // A new unit, bound to no one, as the factory registered it with the cloud: added from the Devices tab.
                    PowerStationStandIn unit = new PowerStationStandIn("PS-9A10", "A4:C1:38:5E:9A:10", "00112233445566778899aabbccddeeff", 0);
                    StandIns.cloud().dashCam.addMadeDevice(unit.deviceId, 46, 46001, 0, unit.address(), null, unit.secret,
                            "00112233445566778899aabbccddeeff", null);
                    made = unit.powerOn();
                    break;
                case "tiremonitor":
                    made = new TireMonitorStandIn("70mai_t01_A1B2", "C4:7C:8D:6A:A1:B2", "k3y-a1b2", 1, "0.3.15", "-b7").powerOn();
                    break;
                case "airpurifier":
                    made = new AirPurifierStandIn("MaiAirPurifier_5E01", "D0:11:22:33:5E:01", "pk-5e01", 1, "1.0.4").powerOn();
                    break;
                case "tiresensors":
                    new TireSensorStandIn("B1000031", "C4:7C:8D:7A:04:01").powerOn();
                    TireSensorStandIn.kit(StandIns.dashCam().camera(), new TireSensorStandIn("A9000031", "C4:7C:8D:7A:04:02"),
                            new TireSensorStandIn("A9000032", "C4:7C:8D:7A:04:03"), new TireSensorStandIn("93000033", "C4:7C:8D:7A:04:04"),
                            new TireSensorStandIn("93000034", "C4:7C:8D:7A:04:05"));
                    break;
                case "dashcam":
                    // As the tests bind it: frames follow the clock, so the guide's endless animations draw frame by frame.
                    org.robolectric.shadows.ShadowChoreographer.setPaused(true);
                    bleCamera = com.mibetro.calverel.DashCamSteps.bleCamera(StandIns.dashCam().camera());
                    made = bleCamera.powerOn();
                    break;
                case "":
                    break;
                default:
                    throw new IllegalArgumentException("unknown device: " + kind);
            }
            // KIND:FIELD=VALUE:...: the device's state at the start (a public field or a setter of the stand-in).
            for (String set : kind.trim().split(":")) {
                if (made != null && set.contains("=")) {
                    setState(made, set.substring(0, set.indexOf('=')), set.substring(set.indexOf('=') + 1));
                }
            }
            if (made == bleCamera && bleCamera != null && !bleCamera.wwanDid.isEmpty()) {
                StandIns.cloud().dashCam4g.addMadePlugin(bleCamera.wwanDid, bleCamera.imei, bleCamera.imsi); // as the factory made it
                StandIns.cloud().dashCam.setOnline(bleCamera.camera.did, bleCamera.networkAvailable); // it reports over its plug-in
            }
        }
    }

    private static void setState(Object device, String name, String value) throws Exception {
        Class<?> type;
        try {
            java.lang.reflect.Field field = device.getClass().getField(name);
            type = field.getType();
            field.set(device, type == int.class ? (Object) Integer.parseInt(value) : type == boolean.class ? (Object) Boolean.parseBoolean(value) : value);
        } catch (NoSuchFieldException e) {
            String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            try {
                device.getClass().getMethod(setter, boolean.class).invoke(device, Boolean.parseBoolean(value));
            } catch (NoSuchMethodException e2) {
                device.getClass().getMethod(setter, int.class).invoke(device, Integer.parseInt(value));
            }
        }
    }

    /**
     * The cloud's content from -Dcloud=FILE, a row a line, "kind | field | ...", handed to the
     * stand-in's add methods (# starts a comment; an account is named, a user of the community by id):
     * account | name | password; user | id | nick name; board | id | name;
     * banner | board type | location | picture url | advertisement id; post | user id | text [| board id];
     * recommend | post id (shown under Recommended); news | user id | text; medals | account | JSON groups; notification | account | type | JSON body;
     * file | account | device id | file type | size | created ms (cloud space);
     * parking | account | device id | event status | start ms | end ms (parking videos);
     * device | account | JSON (a device bound earlier); firmware | type | module | version | url | md5 | size | text;
     * app | version | text (the app's release on offer); agreement | account | version; config | JSON;
     * signin | google/facebook/wechat/xiaomi | credential | channel user id (the account the SDK hands over);
 * a 4G camera's (device id, or "camera": the -Dcamera's) alarm | device | type | event status | minutes ago | lat | lng,
 * position | device | status | lat | lng | minutes ago, power | device | millivolts | HH:mm today;
 * edog | province adcode | version | size (speed-camera data); firmware4g | version | size | text (the 4G plug-in's).
     */
    private void loadCloud(CloudStandIn cloud) throws Exception {
        String name = System.getProperty("cloud", "");
        if (name.isEmpty()) {
            return;
        }
        File file = new File(name).isAbsolute() ? new File(name) : new File(System.getProperty("basedir", "."), name);
        for (String line : Files.readAllLines(file.toPath())) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            for (int i = 0; i < f.length; i++) {
                f[i] = f[i].trim();
            }
            String added = "";
            switch (f[0]) {
                case "account": cloud.addAccount(f[1], f[2]); break;
                case "user": cloud.community.addUser(Long.parseLong(f[1]), f[2], null); break;
                case "board": cloud.community.addBoard(Integer.parseInt(f[1]), f[2]); break;
                case "banner": cloud.community.addBanner(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4]); break;
                case "post":
                    added = cloud.community.addFeed(Long.parseLong(f[1]), f[2], null, null, f.length > 3 ? Integer.valueOf(f[3]) : null);
                    break;
                case "recommend": cloud.community.nominate(f[1]); break;
                case "news": added = cloud.community.addNews(Long.parseLong(f[1]), f[2], null); break;
                case "medals": cloud.community.setMedalGroups(user(cloud, f[1]), JSON.parseArray(f[2])); break;
                case "notification": added = "" + cloud.addNotification(user(cloud, f[1]), Integer.parseInt(f[2]), f[3]); break;
                case "file":
                    added = cloud.addCloudFile(user(cloud, f[1]), f[2], Integer.parseInt(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]));
                    break;
                case "parking":
                    cloud.me.addMonitorVideo(user(cloud, f[1]), f[2], Integer.parseInt(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]));
                    break;
                case "device": cloud.addOfflineDevice(f[1], JSON.parseObject(f[2])); break;
                case "firmware":
                    cloud.dashCam.addFirmware(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], f[4], f[5], Long.parseLong(f[6]), f[7]);
                    break;
                case "app":
                    MiDrive app = (MiDrive) host.application();
                    cloud.dashCam.addFirmware(app.getChannelCategory(), app.getChannelSubcode(), f[1],
                            "https://files.example/app-" + f[1] + ".apk", "0123456789abcdef0123456789abcdef", 52428800L, f[2]);
                    break;
                case "agreement": cloud.setAgreementVersion(f[1], Integer.parseInt(f[2])); break;
                case "config": cloud.setServedConfig(f[1]); break;
                case "signin":
                    cloud.addChannelUser(f[1], f[2], f[3]);
                    signIn(f[1], f[2], f[3]);
                    break;
                case "alarm":
                    added = cloud.dashCam4g.addAlarm(device(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]),
                            System.currentTimeMillis() - Long.parseLong(f[4]) * 60_000, Double.parseDouble(f[5]), Double.parseDouble(f[6]));
                    break;
                case "position":
                    cloud.dashCam4g.setPosition(device(f[1]), Integer.parseInt(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]),
                            System.currentTimeMillis() - Long.parseLong(f[5]) * 60_000);
                    break;
                case "power":
                    cloud.dashCam4g.addPowerReading(device(f[1]), Integer.parseInt(f[2]), java.time.LocalDate.now().atTime(java.time.LocalTime.parse(f[3]))
                            .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                    break;
                case "edog": cloud.dashCam.offerEdogProvince(cloud.getBaseUrl(), f[1], f[2], Integer.parseInt(f[3])); break;
                case "firmware4g": // the plug-in's type and module (DashCam4g.activateSimPlugin)
                    cloud.dashCam.offerFirmware(cloud.getBaseUrl(), 43, 43001, f[1], Integer.parseInt(f[2]), f[3]);
                    break;
                default: throw new IllegalArgumentException("unknown cloud row: " + line);
            }
            System.out.println("cloud: " + line + (added.isEmpty() ? "" : "  -> id " + added));
        }
    }

    /** A device id of a -Dcloud row; "camera": the -Dcamera's. */
    private static String device(String id) throws Exception {
        return id.equals("camera") ? StandIns.dashCam().camera().did : id;
    }

    private static long user(CloudStandIn cloud, String account) {
        return cloud.getAccount(account).getUserID();
    }

    /** The third-party SDK stand-in hands the app this account when the user signs in with it. */
    private static void signIn(String channel, String credential, String userId) {
        switch (channel) {
            case "google":
                com.google.android.gms.auth.api.signin.GoogleSignIn.setSignedInAccount(
                        new com.google.android.gms.auth.api.signin.GoogleSignInAccount(userId + "@gmail.com", credential));
                break;
            case "facebook": com.facebook.login.LoginManager.setSignedInUser(credential, userId); break;
            case "wechat": com.tencent.mm.opensdk.openapi.WXAPIFactory.setSignedInCode(credential); break;
            case "xiaomi": com.xiaomi.account.openauth.XiaomiOAuthorize.setSignedInAccessToken(credential); break;
            default: throw new IllegalArgumentException("unknown sign-in channel: " + channel);
        }
    }

    /**
     * A tap on a Compose screen (the window on top first), where no view shows the target: the innermost
     * clickable node that shows the text; for "switch:TEXT" the innermost switch (a toggleable node) that shows
     * it; for "icon:N" the Nth clickable node without a text (icons, outer ones first). False when the screen
     * has no such node.
     */
    private boolean tapCompose(String target) {
        List<View> roots = new ArrayList<>(host.windowsOnTop());
        java.util.Collections.reverse(roots);
        roots.add(host.current().getWindow().getDecorView());
        for (View root : roots) {
            View compose = AppHost.composeRoot(root);
            if (compose == null || (root == roots.get(roots.size() - 1) && host.find(target) != null)) {
                continue;
            }
            AppHost.composeTexts(compose); // a frame drawn: the tree is up to date
            List<SemanticsNode> icons = new ArrayList<>();
            SemanticsNode hit = null;
            for (SemanticsNode node : AppHost.clickables(((RootForTest) compose).getSemanticsOwner().getUnmergedRootSemanticsNode(), new ArrayList<>())) {
                List<String> texts = new ArrayList<>();
                AppHost.collectSemantics(node, texts);
                if (texts.isEmpty()) {
                    icons.add(node);
                } else if ((texts.contains(target) || target.startsWith("switch:") && texts.contains(target.substring(7))
                        && node.getConfig().contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getToggleableState()))
                        && (hit == null || enabled(node) || !enabled(hit))) {
                    hit = node; // the innermost, an enabled one before a disabled one (which passes the finger on)
                }
            }
            if (hit == null && target.matches("icon:\\d+") && Integer.parseInt(target.substring(5)) <= icons.size()) {
                hit = icons.get(Integer.parseInt(target.substring(5)) - 1);
            }
            if (hit != null) {
                scrollIntoView(hit, compose.getHeight());
                AccessibilityAction<?> click = hit.getConfig().get(SemanticsActions.INSTANCE.getOnClick());
                if (enabled(hit)) {
                    ((Function0<?>) click.getAction()).invoke(); // a disabled one takes no tap
                }
                host.waitFor(Duration.ofMillis(800));
                return true;
            }
        }
        return false;
    }

    /**
     * As a finger scrolls first: a node outside the upper two thirds of the window (or clipped to nothing) is
     * brought there by the vertical scroller around it, a third of the window at a time, until it stops moving.
     */
    private void scrollIntoView(SemanticsNode node, int height) {
        SemanticsNode scroller = node.getParent();
        while (scroller != null && !scroller.getConfig().contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getVerticalScrollAxisRange())) {
            scroller = scroller.getParent();
        }
        AccessibilityAction<?> scroll = scroller == null ? null : scroller.getConfig().getOrElseNullable(SemanticsActions.INSTANCE.getScrollBy(), () -> null);
        for (int i = 0; scroll != null && i < 20; i++) {
            androidx.compose.ui.geometry.Rect bounds = node.getBoundsInWindow();
            boolean clipped = bounds.getHeight() <= 0;
            if (!clipped && bounds.getTop() >= 0 && bounds.getTop() <= height * 2 / 3f) {
                return;
            }
            ((kotlin.jvm.functions.Function2<Float, Float, ?>) scroll.getAction()).invoke(0f, (!clipped && bounds.getTop() < 0 ? -1 : 1) * height / 3f);
            host.waitFor(Duration.ofMillis(100));
            AppHost.composeTexts(host.current().getWindow().getDecorView());
            if (!clipped && node.getBoundsInWindow().getTop() == bounds.getTop()) {
                return; // the scroller's end
            }
        }
    }

    private static boolean enabled(SemanticsNode node) {
        return !node.getConfig().contains(androidx.compose.ui.semantics.SemanticsProperties.INSTANCE.getDisabled());
    }

    private void report(String step) throws Exception {
        Activity activity = host.current();
        String name = activity.getClass().getSimpleName();
        File file = host.screenshot(new File(System.getProperty("basedir", "."), String.format("target/screens/%02d-%s.png", shot++, name)));
        System.out.println("== " + step + " -> " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("   screen: " + file.getPath());
        for (String text : host.texts()) {
            System.out.println("   | " + text);
        }
        for (String text : AppHost.composeTexts(activity.getWindow().getDecorView())) {
            System.out.println("   | " + text);
        }
        for (View window : host.windowsOnTop()) {
            System.out.println("   window over it:");
            for (String text : AppHost.textsOf(window)) {
                System.out.println("   || " + text);
            }
            for (String text : AppHost.composeTexts(window)) {
                System.out.println("   || " + text);
            }
        }
        Object latest = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (latest != null && latest != toast) {
            toast = latest;
            System.out.println("   toast: " + AppHost.lastToast());
        }
        for (Map.Entry<String, String> code : StandIns.cloud().getLastVerifyCodes().entrySet()) {
            if (!code.getValue().equals(codes.put(code.getKey(), code.getValue()))) {
                this.code = code.getValue();
                System.out.println("   " + (code.getKey().contains("@") ? "mail to " : "SMS to ") + code.getKey()
                        + ": your verification code is " + code.getValue());
            }
        }
    }
}
