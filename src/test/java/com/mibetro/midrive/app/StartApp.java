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
 * tap:ID_OR_TEXT (the dialog or popup on top first; a disabled view takes no tap; on a Compose screen also
 * tap:switch:TEXT and tap:icon:N, see tapCompose), touch:ID_OR_TEXT, type:ID=TEXT (the window on top first; $code in
 * TEXT: the last verification code the phone received), longpress:ID_OR_TEXT, pick:[ID=]TEXT (a wheel picker
 * turned to an item), gallery:FILE (the album file the user taps in the gallery the app opens next), slide:ID=VALUE or slide:TEXT=PERCENT (a SeekBar, or a Compose drag bar below the text),
 * qr:TEXT (a code before the scanner's camera), js:METHOD[=ARG|...] (a page calls the browser's JS bridge),
 * back, wait:SECONDS, allow / deny (the
 * permission request on top, or the screen-capture consent), wifi:on / wifi:off (the user joins or leaves the camera's Wi-Fi on
 * the system's page and comes back), link:URL (opened as a browser
 * does), push:JSON (a data message through Firebase, under the app's push data key), restart (the process ends, the launcher
 * starts the app again). -Daccounts=NAME:PASSWORD,... puts accounts in the cloud stand-in, -Dcloud=FILE
 * its other content (rows "kind | field | ...", see loadCloud), -Dcamera=PLUGIN is the stand-in
 * camera that is on, -Dble=KIND,... the Bluetooth devices on near the phone (powerstation,
 * tiremonitor, airpurifier, tiresensors, dashcam: the camera's Bluetooth side; KIND:FIELD=VALUE:... its
 * state), -Dchannel= the
 * build's channel. The phone's network is a validated internet connection, its Bluetooth and
 * location are on. After the start and each step it writes target/screens/NN-Activity.png and
 * prints the activity, the texts on screen and in the windows over it, the last toast, each
 * verification code the cloud sends, as the SMS or mail carries it, what the app handed to other apps
 * and the page an in-app browser shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The FFmpeg service's package is instrumented so that its System.loadLibrary of the native ffmpeg is a no-op (its
// stand-in runs the system ffmpeg), as in VideoTrimTest.
@Config(qualifiers = "w360dp-h720dp-xxhdpi", application = StartApp.Phone.class, shadows = {AppHost.PhoneMediaExtractor.class, AppHost.PhoneMediaRetriever.class},
        instrumentedPackages = "com.mibetro.midrive.remote")
public class StartApp {
    /** The app as the phone starts it: the build's channel (-Dchannel) is in its meta-data before it is created. */
    public static class Phone extends MiDrive {
        @Override
        public void onCreate() {
            if (!System.getProperty("channel", "").isEmpty()) {
                shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName())
                        .applicationInfo.metaData.putString("MIDRIVE_CHANNEL", System.getProperty("channel"));
            }
            super.onCreate();
        }
    }

    private int shot;
    private AppHost host;
    private DashCamBleStandIn bleCamera;
    private Object toast;
    private final Map<String, String> codes = new HashMap<>();
    /** The last verification code the phone received: "$code" in a type: step. */
    private String code = "";
    /** What a step saw beyond the screen (what the app hands back to a page), printed with its report. */
    private final List<String> notes = new ArrayList<>();
    /** The wall clock when the last tap or touch step ended. */
    private long lastTap;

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
            // A user's next tap comes after the screens' double-tap window (ClickThrottle, on the wall clock), as a finger's would.
            boolean finger = step.startsWith("tap:") || step.startsWith("touch:");
            long left = lastTap + com.mibetro.midrive.base.ui.ClickThrottle.MIN_CLICK_INTERVAL + 1 - System.currentTimeMillis();
            if (finger && left > 0) {
                host.waitFor(Duration.ofMillis(left));
            }
            if (step.startsWith("tap:")) {
                if (!tapCompose(arg)) {
                    host.tapOnTop(arg);
                }
            } else if (step.startsWith("touch:")) {
                host.touch(arg);
            } else if (step.startsWith("drag:")) {
                // A finger down on the view, moved sideways by VALUE dp, let go.
                View view = host.find(arg.substring(0, arg.indexOf('=')));
                float dx = Float.parseFloat(arg.substring(arg.indexOf('=') + 1)) * view.getResources().getDisplayMetrics().density;
                float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
                AppHost.drag(view, new float[][]{{x, y}, {x + dx / 2, y}, {x + dx, y}});
                host.waitFor(java.time.Duration.ofMillis(500));
            } else if (step.startsWith("longpress:")) {
                host.longPress(arg);
            } else if (step.startsWith("gallery:")) {
                host.galleryChoice = arg;
            } else if (step.startsWith("pick:")) {
                host.pick(arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : null, arg.substring(arg.indexOf('=') + 1));
            } else if (step.startsWith("slide:")) {
                String target = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : null;
                int value = Integer.parseInt(arg.substring(arg.indexOf('=') + 1));
                if (target == null || !slideCompose(target, value)) {
                    host.slide(target, value);
                }
            } else if (step.startsWith("qr:")) {
                com.mibetro.midrive.app.device.QRCodeAddTest.showCode(host, arg);
                host.waitFor(Duration.ofMillis(500));
            } else if (step.startsWith("js:")) {
                callBridge(arg);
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
                // The step ends on the page the link names (after the splash and the main screen), drawn with what it loaded.
                host.waitUntil(() -> !(host.current() instanceof com.mibetro.midrive.app.start.splash.SplashActivity)
                        && !(host.current() instanceof com.mibetro.midrive.app.maintab.MainActivity) && !host.texts().isEmpty(), Duration.ofSeconds(10));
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
            if (finger) {
                lastTap = System.currentTimeMillis();
            }
            // the phone runs the firmware push service the tire monitor's upgrade page starts
            for (Intent started; (started = shadowOf(host.application()).getNextStartedService()) != null; ) {
                if (started.getComponent() != null && com.mibetro.tirepressure.manager.DfuService.class.getName().equals(started.getComponent().getClassName())) {
                    Robolectric.buildService(com.mibetro.tirepressure.manager.DfuService.class, started).create().startCommand(0, 1);
                }
            }
            report(step);
        }
    }

    /** The phone: a validated network, free storage, the FFmpeg, upload and screen recording services, a video decoder, its position, Bluetooth and location on, the stand-in devices near it. */
    private void phone() throws Exception {
        SignIn.onValidatedNetwork();
        // Its storage: 16 GB, 8 GB free.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 4_000_000, 2_000_000, 2_000_000);
        AppHost.bindFFmpegService();
        // Its video decoder: a video the app plays lasts as long as ffprobe reads it (a stream it cannot read, an hour).
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            org.robolectric.shadows.ShadowMediaPlayer.MediaInfo info = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                    videoLength(org.robolectric.util.ReflectionHelpers.getField(source, "dataSource")), 0);
            info.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            return info;
        });
        // The app's upload service bound as the phone binds it, storing to the cloud stand-in.
        System.setProperty("midrive.qiniu.host", StandIns.cloud().getBaseUrl() + standin.cloud.Community.UPLOAD_PATH);
        AppHost.bindUploadService();
        // Its screen recording service, bound as the phone binds it (the trip animation's Share), and the screen-capture consent.
        AppHost.bindScreenRecordService();
        BlePeripheral.bluetoothOn();
        shadowOf(host.application().getSystemService(LocationManager.class)).setLocationEnabled(true);
        // Its album holds two photos and a video, which its gallery hands an app that picks one.
        java.nio.file.Files.write(new java.io.File(AppHost.album(), "IMG_0001.jpg").toPath(),
                standin.dashcam.DashCamStandIn.jpeg(new java.awt.Color(70, 140, 190), "IMG_0001"));
        java.nio.file.Files.write(new java.io.File(AppHost.album(), "IMG_0002.jpg").toPath(),
                standin.dashcam.DashCamStandIn.jpeg(new java.awt.Color(190, 120, 60), "IMG_0002"));
        java.nio.file.Files.write(new java.io.File(AppHost.album(), "VID_0003.mp4").toPath(),
                DashCamState.recording(DashCamState.track(3, 22.54, 114.06)));
        // taken one after the other: IMG_0002 is the newest photo (written in the same millisecond, either was)
        new java.io.File(AppHost.album(), "IMG_0001.jpg").setLastModified(System.currentTimeMillis() - 60_000);
        // Where it is: in Shenzhen, near the stand-in dash cam's drives.
        android.location.Location here = new android.location.Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        shadowOf(host.application().getSystemService(LocationManager.class)).simulateLocation(here);
        if (!System.getProperty("camera", "").isEmpty()) {
            StandIns.dashCam().select(System.getProperty("camera"));
            // A camera that has driven: its card holds the GPS track ("$V02": seconds, fix, lon, lat, .., speed in cm/s) of a
            // 10-minute drive north-east from near the phone, on 15 Dec 2026 from 08:00 UTC, which the wheel path's sync takes to the phone.
            StringBuilder drive = new StringBuilder("$V02\n");
            for (int i = 0; i <= 20; i++) {
                drive.append(1797321600L + 30 * i).append(String.format(java.util.Locale.ROOT, ",A,%.6f,%.6f", 114.06 + 0.002 * i, 22.54 + 0.002 * i))
                        .append(",0,1000,0,0,0,0,0,0,0\n");
            }
            StandIns.dashCam().camera().addGpsFile("20261215-080000.txt", drive.toString());
            com.mibetro.calverel.DashCamSteps.decodeLiveStream();
            // The 4G live view's P2P pipe (a FIFO, not a file) is as endless as the camera's live stream, its first frame 1 ms in; any other source as long as ffprobe reads it.
            org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
                String path = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
                java.io.File pipe = new java.io.File(path);
                org.robolectric.shadows.ShadowMediaPlayer.MediaInfo stream = new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(
                        pipe.exists() && !pipe.isFile() ? 3_600_000 : videoLength(path), 0);
                stream.scheduleInfoAtOffset(1, android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                return stream;
            });
        }
        if (bleCamera != null) {
            return; // the devices stay on across a restart
        }
        // The first account: the one a device bound earlier belongs to.
        String owner = System.getProperty("accounts", "").split("[:,]")[0];
        for (String kind : System.getProperty("ble", "").split(",")) {
            Object made = null;
            switch (kind.trim().split(":")[0]) {
                case "powerstation":
                    // A unit bound earlier to the first account (its card comes from a cloud "device" row).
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
                    // Bound earlier to the first account (its card comes from a cloud "device" row); the guide binds it to that account again.
                    AirPurifierStandIn purifier = new AirPurifierStandIn("MaiAirPurifier_5E01", "D0:11:22:33:5E:01", "pk-5e01", 1, "1.0.4");
                    purifier.bindTo(String.valueOf(StandIns.cloud().getAccount(owner).getUserID()));
                    made = purifier.powerOn();
                    break;
                case "tiresensors":
                    new TireSensorStandIn("B1000031", "C4:7C:8D:7A:04:01").powerOn();
                    TireSensorStandIn.kit(StandIns.dashCam().camera(), new TireSensorStandIn("A9000031", "C4:7C:8D:7A:04:02"),
                            new TireSensorStandIn("A9000032", "C4:7C:8D:7A:04:03"), new TireSensorStandIn("93000033", "C4:7C:8D:7A:04:04"),
                            new TireSensorStandIn("93000034", "C4:7C:8D:7A:04:05"));
                    break;
                case "dashcam":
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

    /** A video's length in milliseconds, as ffprobe reads it; an hour for a stream (rtsp:) or what it cannot read. */
    private static int videoLength(String source) {
        if (source.startsWith("rtsp:")) {
            return 3_600_000;
        }
        try {
            Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of",
                    "default=noprint_wrappers=1:nokey=1", source).redirectErrorStream(true).start();
            String out = new String(probe.getInputStream().readAllBytes()).trim();
            return probe.waitFor() == 0 ? (int) (Double.parseDouble(out) * 1000) : 3_600_000;
        } catch (Exception e) {
            return 3_600_000;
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
     * banner | board type | location | picture url or name (made and served) | advertisement id; post | user id | text [| board id];
     * recommend | post id (shown under Recommended); news | user id | text; medals | account | JSON groups; notification | account | type | JSON body;
     * file | account | device id | file type | size | created ms (cloud space);
     * parking | account | device id | event status | start ms | end ms (parking videos);
     * device | account | JSON (a device bound earlier); firmware | type | module | version | url, image file,
     * made or made.zip | md5 | size | text;
     * app | version | text (the app's release on offer, its package served); agreement | account | version; config | JSON;
     * trip | account | device id | start ms | end ms | metres (a trip in the cloud); car | account | name; order | account | order number | amount (an order of the H5 shop, never paid);
     * signin | google/facebook/wechat/xiaomi | credential | channel user id (the account the SDK hands over);
     * a 4G camera's (device id, or "camera": the -Dcamera's) alarm | device | type | event status | minutes ago | lat | lng,
     * position | device | status (1 online, 2 parked, 3 sleeping) | lat | lng | minutes ago (its last position),
     * power | device | millivolts | HH:mm today; edog | province adcode | version | size (speed-camera data);
     * firmware4g | version | size | text (the 4G plug-in's); sim | device | total MB | used MB (the plan of its plug-in's SIM).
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
                case "banner":
                    // A picture named without an address is made and served by the cloud's storage; one starting with "/"
                    // is on the cloud stand-in (a cloud-space file's /files/<id>.jpg).
                    String picture = f[3].contains("://") ? f[3] : f[3].startsWith("/") ? cloud.getBaseUrl() + f[3]
                            : cloud.files.put(f[3], standin.dashcam.DashCamStandIn.jpeg(new java.awt.Color(200, 120, 40), f[3]));
                    cloud.community.addBanner(Integer.parseInt(f[1]), Integer.parseInt(f[2]), picture, f[4]);
                    break;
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
                    // its video uploaded and served, as a cloud-space file's: a real recording as long as the event
                    cloud.me.addMonitorVideo(user(cloud, f[1]), f[2], Integer.parseInt(f[3]), Long.parseLong(f[4]), Long.parseLong(f[5]),
                            standin.dashcam.DashCamState.recording(standin.dashcam.DashCamState.track(
                                    (int) ((Long.parseLong(f[5]) - Long.parseLong(f[4])) / 1000), 22.5, 114.05)));
                    break;
                case "device": cloud.addOfflineDevice(f[1], JSON.parseObject(f[2])); break;
                case "firmware":
                    // a url that names a file on this machine: the cloud serves that file as the image; "made": an image
                    // of the size that names its version, "made.zip": that image in a DFU package (md5 and size made with it)
                    File image = new File(f[4]);
                    byte[] made = f[4].startsWith("made") ? FirmwareImages.firmwareImage(f[3], Integer.parseInt(f[6])) : null;
                    if (f[4].equals("made.zip")) {
                        made = FirmwareImages.dfuZip(made);
                    }
                    String url = made != null ? cloud.getBaseUrl() + cloud.dashCam.putImage(f[1] + "-" + f[3] + "-" + f[4], made)
                            : image.isFile() ? cloud.getBaseUrl() + cloud.dashCam.putImage(image.getName(), Files.readAllBytes(image.toPath())) : f[4];
                    cloud.dashCam.addFirmware(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3], url,
                            made != null ? md5(made) : f[5], made != null ? made.length : Long.parseLong(f[6]), f[7]);
                    break;
                case "app":
                    // Its package, served by the cloud's storage (an APK is a zip; this one holds a note).
                    java.io.ByteArrayOutputStream apk = new java.io.ByteArrayOutputStream();
                    try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(apk)) {
                        zip.putNextEntry(new java.util.zip.ZipEntry("release.txt"));
                        zip.write(("release " + f[1] + ": " + f[2]).getBytes(java.nio.charset.StandardCharsets.UTF_8));
                    }
                    MiDrive app = (MiDrive) host.application();
                    cloud.dashCam.addFirmware(app.getChannelCategory(), app.getChannelSubcode(), f[1],
                            cloud.files.put("app-" + f[1] + ".apk", apk.toByteArray()), md5(apk.toByteArray()), apk.size(), f[2]);
                    break;
                case "trip": // metres; as uploaded earlier
                    cloud.trip.addTrip(user(cloud, f[1]), f[2], Long.parseLong(f[3]), Long.parseLong(f[4]), Double.parseDouble(f[5]));
                    break;
                case "car": added = "" + cloud.addCar(user(cloud, f[1]), f[2]); break;
                case "order": cloud.me.addOrder(f[2], user(cloud, f[1]), f[3]); break;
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
                            System.currentTimeMillis() - (f.length > 5 ? Long.parseLong(f[5]) * 60_000 : 0));
                    break;
                case "power":
                    cloud.dashCam4g.addPowerReading(device(f[1]), Integer.parseInt(f[2]), java.time.LocalDate.now().atTime(java.time.LocalTime.parse(f[3]))
                            .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli());
                    break;
                case "edog": cloud.dashCam.offerEdogProvince(cloud.getBaseUrl(), f[1], f[2], Integer.parseInt(f[3])); break;
                case "firmware4g": // the plug-in's type and module (DashCam4g.activateSimPlugin)
                    cloud.dashCam.offerFirmware(cloud.getBaseUrl(), 43, 43001, f[1], Integer.parseInt(f[2]), f[3]);
                    break;
                case "sim": cloud.dashCam4g.setSimPlan(device(f[1]), Long.parseLong(f[2]) << 20, Long.parseLong(f[3]) << 20); break;
                default: throw new IllegalArgumentException("unknown cloud row: " + line);
            }
            System.out.println("cloud: " + line + (added.isEmpty() ? "" : "  -> id " + added));
        }
    }

    /** A device id of a -Dcloud row; "camera": the -Dcamera's. */
    private static String device(String id) throws Exception {
        return id.equals("camera") ? StandIns.dashCam().camera().did : id;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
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
                if (AppHost.modal(root)) {
                    return false; // a dialog takes the finger: the page under it is out of reach
                }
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
            } else if (AppHost.modal(root)) {
                return false;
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

    /**
     * A bar drawn by Compose that takes a finger's drag and has no semantics (the power station's screen
     * brightness): the first drag area below the text, dragged to its start and then along by the value's
     * share (0-100) of its width. False when no screen shows the text with such an area below it.
     */
    private boolean slideCompose(String label, int percent) {
        List<View> roots = new ArrayList<>(host.windowsOnTop());
        java.util.Collections.reverse(roots);
        roots.add(host.current().getWindow().getDecorView());
        for (View root : roots) {
            View compose = AppHost.composeRoot(root);
            if (compose == null) {
                continue;
            }
            AppHost.composeTexts(compose);
            SemanticsNode text = withText(((RootForTest) compose).getSemanticsOwner().getUnmergedRootSemanticsNode(), label);
            androidx.compose.ui.geometry.Rect bar = text == null ? null
                    : dragAreaBelow(((androidx.compose.ui.node.Owner) compose).getRoot(), text.getBoundsInWindow().getBottom(), null);
            if (bar != null) {
                int[] at = new int[2];
                compose.getLocationInWindow(at);
                float left = bar.getLeft() - at[0];
                float width = bar.getWidth();
                float y = (bar.getTop() + bar.getBottom()) / 2 - at[1];
                AppHost.drag(compose, new float[][]{{left + width - 1, y}, {left - width, y}, {left - width + width * percent / 100f, y}});
                host.waitFor(Duration.ofMillis(800));
                return true;
            }
        }
        return false;
    }

    private static SemanticsNode withText(SemanticsNode node, String text) {
        List<String> texts = new ArrayList<>();
        for (Map.Entry<? extends androidx.compose.ui.semantics.SemanticsPropertyKey<?>, ?> entry : node.getConfig()) {
            if (entry.getKey().getName().equals("Text")) {
                texts.add(String.valueOf(((List<?>) entry.getValue()).isEmpty() ? "" : ((List<?>) entry.getValue()).get(0)));
            }
        }
        if (texts.contains(text)) {
            return node;
        }
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode found = withText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The pointer-input area under node whose top is nearest below y (in the window), else best. */
    private static androidx.compose.ui.geometry.Rect dragAreaBelow(androidx.compose.ui.node.LayoutNode node, float y,
            androidx.compose.ui.geometry.Rect best) {
        for (androidx.compose.ui.layout.ModifierInfo info : node.getModifierInfo()) {
            if (info.getModifier() instanceof androidx.compose.ui.input.pointer.SuspendPointerInputElement && info.getCoordinates().isAttached()) {
                androidx.compose.ui.geometry.Rect area = androidx.compose.ui.layout.LayoutCoordinatesKt.boundsInWindow(info.getCoordinates());
                if (area.getTop() >= y && area.getWidth() > 0 && (best == null || area.getTop() < best.getTop())) {
                    best = area;
                }
            }
        }
        for (androidx.compose.ui.node.LayoutNode child : node.getChildren$ui_release()) {
            best = dragAreaBelow(child, y, best);
        }
        return best;
    }

    /**
     * Calls a method of the in-app browser's JS bridge (MiDriveAppJs) as the page's script does: "NAME" or
     * "NAME=ARG|ARG..." (a number for an int parameter); notes what it returns and what the app then hands
     * back to the page (a javascript: URL it loads or script it evaluates).
     */
    private void callBridge(String call) throws Exception {
        android.webkit.WebView web = (android.webkit.WebView) AppHost.findOfType(host.current().getWindow().getDecorView(), android.webkit.WebView.class);
        if (web == null) {
            throw new IllegalArgumentException("no page on " + host.current().getClass().getSimpleName());
        }
        String name = call.contains("=") ? call.substring(0, call.indexOf('=')) : call;
        String[] args = call.contains("=") ? call.substring(call.indexOf('=') + 1).split("\\|", -1) : new String[0];
        Object bridge = shadowOf(web).getJavascriptInterface("MiDriveAppJs");
        for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length
                    && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
                }
                String loaded = shadowOf(web).getLastLoadedUrl();
                String evaluated = shadowOf(web).getLastEvaluatedJavascript();
                Object back = method.invoke(bridge, values);
                notes.add(name + " returns to the page: " + (method.getReturnType() == void.class ? "(nothing)" : back));
                host.waitFor(Duration.ofSeconds(2));
                if (web == AppHost.findOfType(host.current().getWindow().getDecorView(), android.webkit.WebView.class)) {
                    if (!java.util.Objects.equals(loaded, shadowOf(web).getLastLoadedUrl())) {
                        notes.add("the app hands the page: " + shadowOf(web).getLastLoadedUrl());
                    }
                    if (!java.util.Objects.equals(evaluated, shadowOf(web).getLastEvaluatedJavascript())) {
                        notes.add("the app hands the page: " + shadowOf(web).getLastEvaluatedJavascript());
                    }
                }
                return;
            }
        }
        throw new IllegalArgumentException("no bridge method " + name + " with " + args.length + " arguments");
    }

    /** An intent the app handed to another app, as the phone would show it: action, data, type, target, extras. */
    private static String describe(Intent intent) {
        StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            s.append(' ').append(intent.getData());
        }
        if (intent.getType() != null) {
            s.append(" (").append(intent.getType()).append(')');
        }
        if (intent.getComponent() != null || intent.getPackage() != null) {
            s.append(" to ").append(intent.getComponent() != null ? intent.getComponent().flattenToShortString() : intent.getPackage());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                s.append(", ").append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]" : value);
            }
        }
        return s.toString();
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
        for (Intent out : host.toOtherApps) {
            System.out.println("   to another app: " + describe(out));
        }
        host.toOtherApps.clear();
        for (String note : notes) {
            System.out.println("   " + note);
        }
        notes.clear();
        View page = AppHost.findOfType(activity.getWindow().getDecorView(), android.webkit.WebView.class);
        if (page != null && shadowOf((android.webkit.WebView) page).getLastLoadedUrl() != null) {
            System.out.println("   page: " + shadowOf((android.webkit.WebView) page).getLastLoadedUrl());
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
