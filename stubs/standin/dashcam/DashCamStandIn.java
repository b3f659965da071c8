// Stand-in for the dash cam's HTTP command set (http://<camera>/cgi-bin/<command>.cgi, card files and its live stream), served on loopback.
package standin.dashcam;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Plain in-memory dash cam. Three cameras are known (the app's MaiHisiCalveRel and Mai16HisCalveRel,
 * which send the connect key they got at binding, and Mai2200HisiCalveRel, which pairs over BLE and
 * gets a session token by RSA/AES key exchange); one of them is the camera the phone is on ({@link #select}).
 *
 * <p>Replies of the JSON command set are HTTP 200 {"ResultCode": "0", "Result": ...}; a command
 * with a token that is neither the connect key nor an exchanged session token gets "-6677" (the
 * app's "connected elsewhere"), as does "ipconnect" while another phone holds the camera.
 * Replies of the older command set are plain text ("0\nOK\n"; the file list is XML).
 *
 * <p>Use: {@code DashCamStandIn cam = DashCamStandIn.start();} sets the system properties
 * {@code calverel.device.host} (loopback address:port) and {@code calverel.local.ip}.
 */
public class DashCamStandIn {

    public static final String HOST_PROPERTY = "calverel.device.host";
    public static final String LOCAL_IP_PROPERTY = "calverel.local.ip";
    /** The live stream (the path of its RTSP stream), served as H.264 (Annex B) as the camera encodes it. */
    public static final String LIVE_PATH = "/livestream/12";

    /** The app's "connected elsewhere / not your session" code. */
    public static final String RC_NOT_OWNER = "-6677";
    /** Login with a binding timestamp the camera did not give out (the app's "refused"). */
    public static final String RC_BIND_REFUSED = "-6675";
    /** Any other failure: bad parameter, unknown command, no card. */
    public static final String RC_FAILED = "-1";

    private static DashCamStandIn instance;

    private HttpServer server;
    private ExecutorService executor;
    private int port;

    /** The cameras by plugin name. */
    private final Map<String, DashCamState> cameras = new LinkedHashMap<>();
    private DashCamState current;
    private final List<String> requestedCommands = new ArrayList<>();
    /** Body and content type of the request being answered. */
    private byte[] requestBody;
    private String requestType;
    private byte[] videoThumbnail;

    /** Starts the one stand-in of this JVM (again: the running one) and points the app at it. */
    public static synchronized DashCamStandIn start() throws IOException {
        if (instance == null) {
            DashCamStandIn cam = new DashCamStandIn();
            cam.listen();
            instance = cam;
            DashCamStandIn running = cam;
            Runtime.getRuntime().addShutdownHook(new Thread(running::stop));
        }
        System.setProperty(HOST_PROPERTY, instance.host());
        System.setProperty(LOCAL_IP_PROPERTY, "127.0.0.1");
        // Over 4G the phone reaches the camera's HTTP port through the P2P tunnel.
        System.setProperty("tutk.standin.port", String.valueOf(instance.port));
        System.setProperty("tutk.standin.port.80", String.valueOf(instance.port));
        // Its live stream is what the P2P AV server sends once the app asks for it.
        System.setProperty("tutk.standin.av", LIVE_PATH);
        return instance;
    }

    DashCamStandIn() {
        DashCamState d02 = new DashCamState(16, 16001, "MAIHisiCalveRel", "70mai_d02_", false, false, "1.0.9");
        DashCamState x200 = new DashCamState(47, 47001, "Mai2200HisiDashCam", "70mai_X200_", true, true, "2.1.4");
        DashCamState a500 = new DashCamState(37, 37001, "Mai16HisDashCam", "70mai_A500_", false, false, "1.2.0");
        cameras.put(d02.plugin, d02);
        cameras.put(x200.plugin, x200);
        cameras.put(a500.plugin, a500);
        DashCamState m2510 = new DashCamState(69, 69001, "Mai2510HisiDashCam", "70mai_A510_", true, true, "1.0.0");
        cameras.put(m2510.plugin, m2510);
        DashCamState m1500 = new DashCamState(42, 42001, "Mai1500HisiDashCam", "70mai_M500_", true, true, "1.0.0");
        cameras.put(m1500.plugin, m1500);
        // The D05 (MAIHisiDashCam2) keeps some of its settings on an advanced page.
        DashCamState d05 = new DashCamState(26, 26001, "MAIHisiDashCam2", "70mai_d05_", false, false, "1.0.4");
        cameras.put(d05.plugin, d05);
        // The D01 (MaiCalveRel) speaks the older (Mstar) command set.
        DashCamState d01 = new DashCamState(8, 8001, "MAICalveRel", "examplecam_d01_", false, false, "1.0.5");
        d01.useMstarMenu();
        cameras.put(d01.plugin, d01);
        // The 2800 (A800S, Mai2800MstarDashCam) speaks it too, with its video and parking-entry rows.
        DashCamState m2800 = new DashCamState(39, 39001, "Mai2800MstarDashCam", "70mai_A800S_", false, false, "1.0.2");
        m2800.useMstarMenu();
        m2800.setMenuValue("videoCode", "H265");
        m2800.setMenuValue("videoResolution", "2160P30");
        m2800.setMenuValue("powerOffDelay", "10MIN");
        cameras.put(m2800.plugin, m2800);
        // The 1S (MAIDashCam1s) speaks it too; its settings keep some rows on an advanced page.
        DashCamState m1s = new DashCamState(27, 27001, "MAIDashCam1s", "examplecam_d06_", false, false, "1.0.3");
        m1s.useMstarMenu();
        cameras.put(m1s.plugin, m1s);
        // The Lite 2 (Mai10A04MstarDashCam) speaks it too; its settings are DeviceSettingsPresenter's grouped pages.
        DashCamState lite2 = new DashCamState(29, 29002, "Mai10A04MstarDashCam", "70mai_Lite2_", false, false, "1.0.1");
        lite2.useMstarMenu();
        lite2.setMenuValue("apkPowerTone", "ON");
        lite2.setMenuValue("apkGetSpeechSens", "ON");
        cameras.put(lite2.plugin, lite2);
        for (DashCamState c : cameras.values()) {
            addSampleFiles(c);
        }
        d02.otaCode = "DR0005";
        x200.ota4gCode = "DR2200_4G";
        m2510.ota4gCode = "DR2510_4G";
        // The 2510 has a rear lens; the A500 files its loop videos as "4" without one.
        m2510.normalCode = "4";
        a500.normalCode = "4";
        current = d02;
    }

    private void listen() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dashcam-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        port = server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** host:port, the value of {@code calverel.device.host}. */
    public synchronized String host() {
        return "127.0.0.1:" + port;
    }

    // ---- state access for tests ----

    /** The camera the phone is connected to. */
    public synchronized DashCamState camera() {
        return current;
    }

    /** A camera by the app's plugin name ("MAIHisiCalveRel", "Mai2200HisiDashCam"). */
    public synchronized DashCamState camera(String plugin) {
        return cameras.get(plugin);
    }

    public synchronized List<DashCamState> cameras() {
        return new ArrayList<>(cameras.values());
    }

    /** Makes the camera of this plugin the one that answers; returns it. */
    public synchronized DashCamState select(String plugin) {
        DashCamState c = cameras.get(plugin);
        if (c == null) {
            throw new IllegalArgumentException("no camera " + plugin);
        }
        current = c;
        return c;
    }

    /** Commands received so far ("getmenu", "setdemist", files as their path), oldest first. */
    public synchronized List<String> requestedCommands() {
        return Collections.unmodifiableList(new ArrayList<>(requestedCommands));
    }

    /** Makes another phone (by its address) hold the current camera, or frees it with null. */
    public synchronized void holdBy(String ip) {
        current.connectedIp = ip;
    }

    public synchronized String connectedIp() {
        return current.connectedIp;
    }

    // ---- sample content ----

    /** Puts the sample recordings and photos on this camera's card. */
    public void addSampleFiles(DashCamState c) {
        long now = System.currentTimeMillis();
        long hour = 3600_000L;
        // Real recordings with their GPS track, driven near 22.5 N 114.05 E.
        addRecording(c, DashCamState.TYPE_NORMAL, now - 3 * hour, DashCamState.track(60, 22.5, 114.05));
        addRecording(c, DashCamState.TYPE_NORMAL, now - 3 * hour + 60_000, DashCamState.track(60, 22.5042, 114.0542));
        addRecording(c, DashCamState.TYPE_EVENT, now - 2 * hour, DashCamState.track(30, 22.51, 114.06));
        addRecording(c, DashCamState.TYPE_PARKING, now - 26 * hour, DashCamState.track(20, 22.52, 114.07));
        c.addFile(DashCamState.TYPE_PHOTO, now - hour, jpeg(new Color(40, 90, 160), "photo-1"), 0);
        c.addFile(DashCamState.TYPE_PHOTO, now - hour + 5_000, jpeg(new Color(160, 90, 40), "photo-2"), 0);
    }

    private static void addRecording(DashCamState c, String type, long time, byte[] track) {
        DashCamState.CardFile f = c.addFile(type, time, DashCamState.recording(track), track.length / DashCamState.TRACK_PACKET);
        f.track = track;
    }

    /** A small JPEG of one colour (32x24). */
    public static byte[] jpeg(Color color, String label) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 32, 24);
        // A stripe whose position follows the label, so two photos differ in their bytes.
        g.setColor(Color.WHITE);
        g.fillRect(Math.abs(label.hashCode()) % 28, 0, 4, 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private synchronized byte[] videoThumbnail() {
        if (videoThumbnail == null) {
            videoThumbnail = jpeg(Color.DARK_GRAY, "video");
        }
        return videoThumbnail;
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Reply json(JSONObject o) {
            return new Reply(200, "application/json; charset=utf-8", o.toJSONString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            path = path == null ? "/" : path.replaceAll("/{2,}", "/");
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Reply reply;
            if (path.equals(LIVE_PATH)) {
                live(exchange);
                return;
            }
            synchronized (this) {
                if (path.equalsIgnoreCase("/cgi-bin/uploadfile.cgi")) {
                    requestedCommands.add("uploadfile");
                    reply = otaSegment(current, exchange.getRequestHeaders().getFirst("Content-Type"), body);
                } else if (path.startsWith("/cgi-bin/")) {
                    String command = path.substring("/cgi-bin/".length()).toLowerCase(Locale.ENGLISH);
                    if (command.endsWith(".cgi")) {
                        command = command.substring(0, command.length() - 4);
                    }
                    requestedCommands.add(command);
                    requestBody = body;
                    requestType = exchange.getRequestHeaders().getFirst("Content-Type");
                    reply = command(current, command, query);
                } else {
                    requestedCommands.add(URLDecoder.decode(path, "UTF-8"));
                    reply = file(current, URLDecoder.decode(path, "UTF-8"));
                }
            }
            send(exchange, reply);
        } catch (RuntimeException e) {
            send(exchange, new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8)));
        } finally {
            exchange.close();
        }
    }

    /** The live stream, frame by frame at its rate (the clip over again) until the phone hangs up. */
    private static void live(HttpExchange exchange) throws IOException {
        List<byte[]> frames = DashCamState.liveFrames();
        exchange.getResponseHeaders().set("Content-Type", "video/h264");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream os = exchange.getResponseBody()) {
            for (int i = 0; ; i = (i + 1) % frames.size()) {
                os.write(frames.get(i));
                os.flush();
                Thread.sleep(1000 / DashCamState.LIVE_FPS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(reply.body);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException e) {
                out.put(k, v);
            }
        }
        return out;
    }

    private static Reply ok(Object result) {
        JSONObject o = new JSONObject(true);
        o.put("ResultCode", "0");
        if (result != null) {
            o.put("Result", result);
        }
        return Reply.json(o);
    }

    private static Reply fail(String code) {
        JSONObject o = new JSONObject(true);
        o.put("ResultCode", code);
        return Reply.json(o);
    }

    // ---- card files ----

    private Reply file(DashCamState c, String path) {
        byte[] gps = path.startsWith(DashCamState.GPS_DIR) ? c.gpsFiles.get(path.substring(DashCamState.GPS_DIR.length())) : null;
        if (gps != null) {
            return new Reply(200, "text/plain", gps);
        }
        DashCamState.CardFile f = c.find(path);
        if (f == null) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, f.isPhoto() ? "image/jpeg" : "video/mp4", f.data);
    }

    // ---- commands ----

    /** Commands a phone may send before it has a session: binding, login, key exchange, thumbnails. */
    private static boolean open(String command) {
        switch (command) {
            case "exchangekey":
            case "getbindresult":
            case "login":
            case "getthumbnail":
            case "getrsdata":
            case "getrsvideo":
            case "listfiles":
            case "setssid":
            case "setpassword":
            case "uploadresource":
                return true;
            default:
                return false;
        }
    }

    private boolean tokenValid(DashCamState c, String token) {
        if (token == null || token.isEmpty()) {
            return false;
        }
        return c.sessionTokens.contains(token) || (!c.pairsOverBle && token.equals(c.connectKey));
    }

    private Reply command(DashCamState c, String command, Map<String, String> q) {
        if (c.mstar) {
            return mstarCommand(c, command, q);
        }
        if (!open(command) && !tokenValid(c, q.get("token"))) {
            return fail(RC_NOT_OWNER);
        }
        switch (command) {
            // ---- access ----
            case "exchangekey":
                return exchangeKey(c, q.get("source"), q.get("data"));
            case "getbindresult":
                return bindResult(c, q.get("id"));
            case "login":
                return !c.bindRefused && c.bindTimestamp != null && c.bindTimestamp.equals(q.get("token"))
                        ? ok(null) : fail(RC_BIND_REFUSED);
            case "ipconnect":
                return ipConnect(c, "1".equals(q.get("value")), q.get("ip"));
            case "localconnect":
                return ok(null);
            case "queryflagtwo":
            case "queryflagfour":
            case "stop":
                return ok(null);

            // ---- device ----
            case "getdeviceattr":
                return ok(deviceAttr(c));
            case "getmenu":
                return ok(menu(c));
            case "getdvrstate":
                return ok(dvrState(c));
            case "getvideostate": // 0 idle, 2 recording (3 shutting down)
                return ok(obj("state", c.recording ? "2" : "0"));
            case "getgpsstatus":
                return ok("1");
            case "getstreamlicense":
                return ok(obj("getstream", c.streamLicensed ? "1" : "0", "device_state", "0"));
            case "getstatus4g":
                return c.has4g ? ok(obj("status4G", "1", "channel4G", "1", "version4Gmodule", c.module4gVersion,
                        "wwanDid", c.wwanDid != null ? c.wwanDid : c.did))
                        : fail(RC_FAILED);
            case "getspeedunit":
                return ok(obj("speed_unit", String.valueOf(c.menuValue("speed_unit"))));
            case "getresolution":
                return ok(obj("resolution", String.valueOf(c.menuValue("resolution"))));
            case "getparkingmonitor":
                return ok(obj("parking_on", str(c.menuValue("Parking_on")), "parking_threshold",
                        str(c.menuValue("Parking_threshold")), "parking_entertime", str(c.menuValue("Parking_entertime"))));
            case "getparkingwire":
                return ok(obj("parkingwire", c.parkingWired ? "1" : "0"));
            case "getgpsfilelist": {
                JSONArray list = new JSONArray();
                for (String name : c.gpsFiles.keySet()) {
                    list.add(obj("name", name, "path", DashCamState.GPS_DIR));
                }
                return ok(list);
            }
            case "settime":
                return setTime(c, q.get("time"), q.get("timezone"));
            case "startota":
                return c.ota4gCode != null && c.ota4gCode.equals(q.get("command")) ? startOta4g(c, q) : startOta(c, q);
            case "queryota":
                return c.ota4gCode != null && c.ota4gCode.equals(q.get("command")) ? queryOta4g(c, q) : queryOta(c, q);
            case "setpower":
                // The live view's camera switch: "0" the front lens, "1" the rear one, which only a camera with its rear camera (backcam) has.
                if (!"0".equals(q.get("value")) && !("1".equals(q.get("value")) && c.has4g)) {
                    return fail(RC_FAILED);
                }
                c.sensor = q.get("value");
                return ok(null);
            case "setrecording":
                c.recording = "1".equals(q.get("value")) || "true".equals(q.get("value"));
                return ok(null);
            case "reset":
            case "sendreservation":
                // The app's ResetRequest and ReservationSender end the first-use guide (HisiGuidePresenter).
                c.guidePending = false;
                return ok(null);
            case "factoryreset":
                c.menu.clear();
                c.otherValues.clear();
                // Defaults come back as a new camera of the model has them.
                DashCamState fresh = new DashCamState(c.deviceType, c.deviceModule, c.plugin, c.ssidPrefix,
                        c.pairsOverBle, c.has4g, c.firmwareVersion);
                c.menu.putAll(fresh.menu);
                if (c.menu.containsKey("bleWifiPwd")) {
                    c.menu.put("bleWifiPwd", c.wifiKey);
                }
                return ok(null);

            case "setflagpair":
                // The video codec with the resolution to record at ("setFlagPair?key=hevc&value=1440P").
                if (q.get("key") == null || q.get("value") == null) {
                    return fail(RC_FAILED);
                }
                c.setMenuValue("videoencode", q.get("key"));
                c.setMenuValue("resolution", q.get("value"));
                return ok(null);

            // ---- Wi-Fi ----
            case "getwifiinfo":
                return ok(obj("wifissid", c.wifiSsid, "wifikey", c.wifiKey, "whichkey", "0"));
            case "setflagfifteen":
                return setWifiPassword(c, q.get("value")) ? ok(null) : fail(RC_FAILED);
            case "setpassword":
                return Reply.text(setWifiPassword(c, q.get("pass")) ? "0\nOK\n" : "709\nInvalid password\n");
            case "setssid": {
                String ssid = q.get("ssid");
                if (ssid == null || ssid.trim().isEmpty() || ssid.length() > 32) {
                    return Reply.text("709\nInvalid ssid\n");
                }
                c.wifiSsid = ssid;
                return Reply.text("0\nOK\n");
            }

            // ---- speed-camera data ----
            case "checkedogalert":
                return ok(obj("gpsattach", "1"));
            case "getadasattr":
                return ok(obj("adas_on", str(c.menuValue("adas_on")), "adas_environment_lable", str(c.menuValue("adas_environment_lable")),
                        "adas_lane_departure", str(c.menuValue("adas_lane_departure")), "adas_limber_crash", str(c.menuValue("adas_limber_crash")),
                        "adas_limber_launch", str(c.menuValue("adas_limber_launch"))));
            case "getedogattr":
                return ok(obj("edog_on", str(c.menuValue("edog_on")), "edog_photo_enable", str(c.menuValue("edog_photo_enable")),
                        "edog_ratelimit_enable", str(c.menuValue("edog_ratelimit_enable"))));
            case "getedogversion":
                return ok(edogVersion(c));
            case "getdatacollectauth":
                return ok(obj("data_collect_auth", str(c.menuValue("edog_auth"))));
            // The app's HisiEdogOptionInteractor sets the parking threshold with this name.
            case "getedogoption":
                return set(c, command, q);
            case "pushedog":
                return pushEdog(c, q);
            case "uploadresource":
                // While a 4G module push is under way, the blocks are its image.
                return c.ota4gMd5 != null ? receiveOta4g(c) : receiveEdog(c);

            // ---- tire pressure ----
            case "getpressuretempbattery":
                return ok(tires(c));
            case "bindtirepressure":
                return bindTires(c, q);
            case "getpressurethreshold":
            case "gettempthreshold":
                return ok(thresholds(c));
            case "setpressurethreshold":
            case "settempthreshold":
                return setThresholds(c, command, q);

            // ---- SD card ----
            case "getsdstate":
                return ok(obj("sdstate", c.sdState()));
            case "formatcard":
                return c.format() ? ok(null) : fail(RC_FAILED);

            // ---- files ----
            case "getfilelist":
                return fileList(c, q.get("folder"), intOf(q.get("start"), 1), intOf(q.get("end"), 1));
            case "getfilecount":
                return fileCount(c, q.get("type"));
            case "deletefile":
                return c.delete(q.get("file")) ? ok(null) : fail(RC_FAILED);
            case "getptzangle":
                return ok(ptzAngle(c));
            case "setptzangle":
                return turnPtz(c, q.get("command"), q.get("value"));
            case "settwoargs":
                return savePtzPosition(c, q.get("arg0"), q.get("arg1"));
            case "takesnapshot":
                return snapshot(c);
            case "getthumbnail":
                return thumbnail(c, q.get("file"));
            case "getrsdata":
                DashCamState.CardFile recorded = q.get("file") == null ? null : c.find(q.get("file"));
                return recorded == null || recorded.track == null ? new Reply(404, "text/plain", new byte[0])
                        : new Reply(200, "application/octet-stream", recorded.track);
            case "listfiles":
                return Reply.text(xmlFileList(c, q));

            default:
                if (command.startsWith("set") || command.startsWith("switch") || command.startsWith("setting")) {
                    return set(c, command, q);
                }
                return fail(RC_FAILED);
        }
    }

    private static String str(Object o) {
        return o == null ? null : String.valueOf(o);
    }

    private static int intOf(String s, int def) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static JSONObject obj(String... keyValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            o.put(keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    // ---- access ----

    /**
     * The app sends, RSA-encrypted with the camera's public key (PKCS#1, 117-byte chunks, Base64),
     * "user=..,source=..,aeskey=<32 hex digits>,ts=..". The camera answers {"token": Base64 of the
     * new session token AES-encrypted with that key (AES/CBC/PKCS5Padding, random IV in front,
     * key = the hex digits decoded to 16 bytes)}.
     */
    private Reply exchangeKey(DashCamState c, String source, String data) {
        if (data == null || data.isEmpty()) {
            return fail(RC_FAILED);
        }
        Map<String, String> fields = new HashMap<>();
        try {
            byte[] encrypted = Base64.getDecoder().decode(data);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, c.rsaKeys.getPrivate());
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            int block = 128;
            for (int off = 0; off < encrypted.length; off += block) {
                byte[] part = rsa.doFinal(encrypted, off, Math.min(block, encrypted.length - off));
                plain.write(part, 0, part.length);
            }
            for (String pair : new String(plain.toByteArray(), StandardCharsets.UTF_8).split(",")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            String aesKey = fields.get("aeskey");
            if (aesKey == null || aesKey.length() != 32) {
                return fail(RC_FAILED);
            }
            String token = c.newToken();
            byte[] sealed = aesEncrypt(aesKey, token.getBytes(StandardCharsets.UTF_8));
            c.sessionTokens.add(token);
            c.lastExchangeSource = fields.get("source") != null ? fields.get("source") : source;
            c.lastExchangeUser = fields.get("user");
            return ok(obj("token", Base64.getEncoder().encodeToString(sealed)));
        } catch (Exception e) {
            return fail(RC_FAILED);
        }
    }

    /**
     * AES-128/CBC/PKCS5Padding with the key given as hex digits and a fresh random 16-byte IV
     * written in front of the ciphertext: the form the app's DeviceAesCrypt reads.
     */
    static byte[] aesEncrypt(String hexKey, byte[] data) throws Exception {
        byte[] key = new byte[hexKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
        }
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new javax.crypto.spec.IvParameterSpec(iv));
        byte[] body = aes.doFinal(data);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }

    /** Binding: a new connect key for this user, and the timestamp the app then logs in with. */
    private Reply bindResult(DashCamState c, String userId) {
        if (userId == null || userId.isEmpty()) {
            return fail(RC_FAILED);
        }
        c.bindUserId = userId;
        c.connectKey = c.newToken();
        c.bindTimestamp = String.valueOf(System.currentTimeMillis() / 1000);
        c.sessionTokens.clear();
        return ok(obj("token", c.connectKey, "timestamp", c.bindTimestamp));
    }

    /** One phone holds the camera at a time: another address is refused until the holder lets go. */
    private Reply ipConnect(DashCamState c, boolean on, String ip) {
        if (ip == null || ip.isEmpty()) {
            return fail(RC_FAILED);
        }
        if (c.connectedIp != null && !c.connectedIp.equals(ip)) {
            return fail(RC_NOT_OWNER);
        }
        c.connectedIp = on ? ip : null;
        return ok(null);
    }

    // ---- device ----

    private JSONObject deviceAttr(DashCamState c) {
        JSONObject o = new JSONObject(true);
        // The app reads type = channel / 1000000 and module = channel / 1000 (e.g. 16001000: 16, 16001).
        o.put("devchannel", c.deviceModule * 1000L + c.channelVariant);
        o.put("did", c.did);
        o.put("name", c.wifiSsid);
        o.put("softversion", c.firmwareVersion);
        o.put("softversion_date", c.firmwareDate);
        o.put("gpsdataversion", c.gpsDataVersion);
        // The camera's clock as the app parses it: yyyyMMddHHmmss in the camera's zone.
        SimpleDateFormat ts = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        ts.setTimeZone(TimeZone.getTimeZone(c.timeZone));
        o.put("devts", ts.format(c.deviceTimeMillis()));
        o.put("guidemode", c.guidePending ? "1" : "0");
        o.put("newGuideMode", c.guidePending ? 0 : 1);
        return o;
    }

    private JSONObject menu(DashCamState c) {
        JSONObject o = new JSONObject(true);
        o.putAll(c.menu);
        o.put("timezone", c.timeZone);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(c.timeZone));
        o.put("systime", f.format(c.deviceTimeMillis()));
        return o;
    }

    private JSONObject dvrState(DashCamState c) {
        return obj("rec", c.recording ? "1" : "0", "acc", "1", "parking", str(c.menuValue("Parking_on")),
                "backcam", c.has4g ? "1" : "0", "sensor", c.sensor, "adas_calib", "0", "gps", "1",
                "edog", str(c.menuValue("edog_on")), "timelapse", str(c.menuValue("lapserec_on")));
    }

    /** time "yyyyMMddHHmmss" in the given zone becomes the camera's clock. */
    // ---- the older (Mstar) command set: "0\nOK\n" then key=value lines; "709" refused, "799" unknown ----

    private static final String MSTAR_OK = "0\nOK\n";

    private static Reply mstarOk(String... lines) {
        StringBuilder sb = new StringBuilder(MSTAR_OK);
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return Reply.text(sb.toString());
    }

    /** Sets one MenuSettings field and answers OK. */
    private static Reply mstarSet(DashCamState c, String field, String value) {
        if (value == null || value.isEmpty()) {
            return Reply.text("799\n");
        }
        c.setMenuValue(field, value);
        return mstarOk();
    }

    private Reply mstarCommand(DashCamState c, String command, Map<String, String> q) {
        switch (command) {
            // Binding: the user id in, "<bind session>+<connect key>" out; the session comes back to confirm.
            case "stringresultcommandb":
                c.bindUserId = q.get("param");
                c.bindTimestamp = c.newToken();
                return mstarOk("value=" + c.bindTimestamp + "+" + c.connectKey);
            case "setparam":
                return !c.bindRefused && c.bindTimestamp != null && c.bindTimestamp.equals(q.get("param"))
                        ? mstarOk() : Reply.text("709\n");
            // The link check answers exactly OK.
            case "noargequalsokcommand":
            case "heartbeat":
            case "startsession":
            case "exitapp":
            case "entervideomode":
                return mstarOk();
            case "gettimestamp": {
                java.util.Calendar t = java.util.Calendar.getInstance(TimeZone.getTimeZone(c.timeZone));
                t.setTimeInMillis(c.deviceTimeMillis());
                return mstarOk("type=0", "year=" + t.get(java.util.Calendar.YEAR), "month=" + (t.get(java.util.Calendar.MONTH) + 1),
                        "day=" + t.get(java.util.Calendar.DAY_OF_MONTH), "hour=" + t.get(java.util.Calendar.HOUR_OF_DAY),
                        "minute=" + t.get(java.util.Calendar.MINUTE), "second=" + t.get(java.util.Calendar.SECOND));
            }
            case "settimestamp": {
                SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH);
                f.setLenient(false);
                f.setTimeZone(TimeZone.getTimeZone(c.timeZone));
                try {
                    c.setClock(f.parse(String.valueOf(q.get("time"))).getTime());
                    return mstarOk();
                } catch (ParseException e) {
                    return Reply.text("799\n");
                }
            }
            case "getmenusettings": {
                List<String> lines = new ArrayList<>();
                for (Map.Entry<String, Object> e : c.mstarMenu().entrySet()) {
                    Object v = e.getValue();
                    lines.add(e.getKey() + "=" + (v instanceof String[] ? String.join(",", (String[]) v) : v));
                }
                return mstarOk(lines.toArray(new String[0]));
            }
            case "getmenu": {
                Object v = c.mstarMenu().get(q.get("property"));
                return v == null ? Reply.text("799\n") : mstarOk("value=" + v);
            }
            case "setmenu":
                return mstarSet(c, q.get("property"), q.get("value"));
            // The first-run flag ("setoptionw?cmd=FALSE" ends the first-use guide).
            case "setoptionw":
                c.guidePending = "TRUE".equalsIgnoreCase(q.get("cmd"));
                return mstarOk();
            case "getrtspav":
                return mstarOk("Camera.Preview.RTSP.av=1");
            case "getrecordstatus":
                return mstarOk("mode=Videomode", "status=" + (c.recording ? "Recording" : "Standby"));
            // Settings rows of the older menu, each its own command.
            case "argokprefixcommandc":
                return mstarSet(c, "GSensor", q.get("subcmd"));
            case "command":
                return mstarSet(c, "apkGetMic", q.get("cmd"));
            case "setcamera":
                return mstarSet(c, "apkGetVol", q.get("camera"));
            case "paramboolcommandf":
                return mstarSet(c, "apkGetSpeechSens", q.get("param"));
            // The card: format it, then its progress ("READY" once usable again) and its state.
            case "retryboolcommand":
                return c.format() ? mstarOk() : Reply.text("709\n");
            case "stringresultcommandc":
                return mstarOk("value=" + (c.sdInserted && !"Optimizing".equals(c.sdState()) ? "READY" : c.sdState()));
            case "stringresultcommanda":
                return mstarOk("value=" + c.sdState());
            // The parking monitor's entry time ("10MIN", "OFF").
            case "paramboolcommandb":
                return mstarSet(c, "powerOffDelay", q.get("param"));
            // The 2800's ADAS pages: the switch, the start alert (SAG), the lane-departure alert (LDWS); the crash alert (FCWS) is a setmenu.
            case "paramboolcommande":
                return mstarSet(c, "ADAS", q.get("param"));
            case "paramboolcommandd":
                return mstarSet(c, "SAG", q.get("param"));
            case "setwatermark":
                return mstarSet(c, "LDWS", q.get("text"));
            // The Lite 2's power-on/off sound (TURN_ON_OFF_ALERT, "ON"/"OFF").
            case "paramboolcommanda":
                return mstarSet(c, "apkPowerTone", q.get("param"));
            default:
                return Reply.text("799\n");
        }
    }

    private Reply setTime(DashCamState c, String time, String zone) {
        if (time == null || time.length() != 14) {
            return fail(RC_FAILED);
        }
        TimeZone tz = zone == null || zone.isEmpty() ? TimeZone.getTimeZone(c.timeZone) : TimeZone.getTimeZone(zone);
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        f.setLenient(false);
        f.setTimeZone(tz);
        try {
            long t = f.parse(time).getTime();
            c.clockOffsetMs = t - System.currentTimeMillis();
            c.timeZone = tz.getID();
            return ok(null);
        } catch (ParseException e) {
            return fail(RC_FAILED);
        }
    }

    private static boolean setWifiPassword(DashCamState c, String pw) {
        // The app's own rule (ModifyPassportDialog): exactly 8 ASCII letters or digits.
        if (pw == null || !pw.matches("[A-Za-z0-9]{8}")) {
            return false;
        }
        c.wifiKey = pw;
        if (c.menu.containsKey("bleWifiPwd")) {
            c.menu.put("bleWifiPwd", pw);
        }
        return true;
    }

    // ---- files ----

    private static JSONObject node(DashCamState c, DashCamState.CardFile f) {
        JSONObject o = new JSONObject(true);
        o.put("name", f.name);
        o.put("path", f.path);
        o.put("size", String.valueOf(f.data.length));
        o.put("type", c.code(f.type));
        o.put("time", f.time);
        if (!f.isPhoto()) {
            // In hundredths of a second, as HisiFileNode.getDuration reads it.
            o.put("duration", String.valueOf(f.duration * 100));
            o.put("videoencode", "h264");
            o.put("fps", "30");
            if (f.track != null) {
                o.put("rs", "1");
            }
        }
        o.put("width", "1920");
        o.put("height", "1080");
        return o;
    }

    /** Entries start..end (1-based, inclusive) of one folder (type code), newest first. */
    private Reply fileList(DashCamState c, String folder, int start, int end) {
        if (folder == null || start < 1 || end < start) {
            return fail(RC_FAILED);
        }
        if (!c.sdInserted) {
            return fail(RC_FAILED);
        }
        List<DashCamState.CardFile> all = c.filesOfType(c.typeOf(folder));
        if ("10".equals(folder)) {
            // "10" is every video of the front lens ("11" the rear's: not served), newest first.
            all = c.files();
            all.removeIf(f -> f.isPhoto() || DashCamState.TYPE_REAR_NORMAL.equals(f.type));
            all.sort((a, b) -> b.time.compareTo(a.time));
        }
        JSONArray out = new JSONArray();
        for (int i = start - 1; i < Math.min(end, all.size()); i++) {
            out.add(node(c, all.get(i)));
        }
        return ok(out);
    }

    private Reply fileCount(DashCamState c, String type) {
        JSONArray out = new JSONArray();
        for (String t : DashCamState.FOLDERS.keySet()) {
            // A rear lens's code only once the camera has filed from it.
            if ((type == null || type.isEmpty() || type.equals(c.code(t)))
                    && !(DashCamState.TYPE_REAR_NORMAL.equals(t) && c.filesOfType(t).isEmpty())) {
                out.add(obj("type", c.code(t), "count", String.valueOf(c.filesOfType(t).size())));
            }
        }
        return ok(out);
    }

    private Reply snapshot(DashCamState c) {
        if (!c.sdInserted) {
            return fail(RC_FAILED);
        }
        DashCamState.CardFile f = c.addFile(DashCamState.TYPE_PHOTO, c.deviceTimeMillis(),
                jpeg(new Color(60, 140, 60), "snapshot-" + System.nanoTime()), 0);
        return ok(obj("path", f.fullPath()));
    }

    private Reply thumbnail(DashCamState c, String path) {
        DashCamState.CardFile f = path == null ? null : c.find(path);
        if (f == null) {
            return new Reply(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "image/jpeg", f.isPhoto() ? f.data : videoThumbnail());
    }

    /**
     * The older list: listfiles.cgi?action=dir&property=<folder>&format=<all|mp4|jpeg|...>&count&from
     * (from is a 0-based offset), answered as XML {@code <DCIM><file><name>/SD/Normal/x.mp4</name>...}.
     */
    private String xmlFileList(DashCamState c, Map<String, String> q) {
        String folder = q.get("property");
        String format = q.get("format") == null ? "all" : q.get("format");
        int count = intOf(q.get("count"), 30);
        int from = intOf(q.get("from"), 0);
        String type = null;
        for (Map.Entry<String, String> e : DashCamState.FOLDERS.entrySet()) {
            if (e.getValue().equalsIgnoreCase(folder)) {
                type = e.getKey();
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n");
        if (type != null) {
            List<DashCamState.CardFile> all = c.filesOfType(type);
            List<DashCamState.CardFile> matching = new ArrayList<>();
            for (DashCamState.CardFile f : all) {
                String ext = f.isPhoto() ? "jpeg" : "mp4";
                if ("all".equalsIgnoreCase(format) || ext.equalsIgnoreCase(format)) {
                    matching.add(f);
                }
            }
            for (int i = from; i < Math.min(from + count, matching.size()); i++) {
                DashCamState.CardFile f = matching.get(i);
                sb.append("<file><name>").append(f.fullPath()).append("</name><format>")
                        .append(f.isPhoto() ? "jpeg" : "mp4").append("</format><size>").append(f.data.length)
                        .append("</size><attr>RW</attr><time>").append(f.time).append("</time><type>")
                        .append(f.type).append("</type>");
                if (!f.isPhoto()) {
                    sb.append("<duration>").append(f.duration * 100).append("</duration>");
                }
                sb.append("</file>\n");
            }
        }
        return sb.append("</DCIM>\n").toString();
    }

    // ---- speed-camera data ----

    private JSONObject edogVersion(DashCamState c) {
        JSONArray datas = new JSONArray();
        long total = 0;
        for (Map.Entry<String, String[]> e : c.edogData.entrySet()) {
            datas.add(obj("adcode", e.getKey(), "version", e.getValue()[0], "size", e.getValue()[1]));
            total += Long.parseLong(e.getValue()[1]);
        }
        JSONObject o = obj("totalsize", String.valueOf(total));
        o.put("datas", datas);
        return o;
    }

    /**
     * "how" 0 announces a province's data (backPic adcode, time version, longitude size, latitude
     * md5) and answers where to upload from; 1 asks again after an upload: the rest to upload, or
     * "update" once the data is whole and its md5 matches.
     */
    private Reply pushEdog(DashCamState c, Map<String, String> q) {
        String[] data = {q.get("backPic"), q.get("time"), q.get("longitude"), q.get("latitude")};
        int size = intOf(data[2], -1);
        if (data[0] == null || data[1] == null || size <= 0) {
            return fail(RC_FAILED);
        }
        String unit = String.valueOf(Math.max(1, size / 2));
        if ("0".equals(q.get("how"))) {
            if (data[1].equals(c.edogVersion(data[0]))) {
                return ok(obj("wrong", "packver"));
            }
            if (!c.edogData.containsKey(data[0]) && c.edogData.size() >= DashCamState.EDOG_PROVINCES) {
                return ok(obj("wrong", "flash"));
            }
            c.edogPush = data;
            c.edogReceived.reset();
            return ok(obj("offset", "0", "unitsize", unit));
        }
        if (c.edogPush == null || !java.util.Arrays.equals(c.edogPush, data)) {
            return fail(RC_FAILED);
        }
        byte[] got = c.edogReceived.toByteArray();
        if (got.length < size) {
            return ok(obj("offset", String.valueOf(got.length), "unitsize", unit));
        }
        c.edogPush = null;
        if (got.length != size || !md5(got).equalsIgnoreCase(data[3])) {
            return ok(obj("wrong", "md5check"));
        }
        c.edogData.put(data[0], new String[]{data[1], data[2], data[3]});
        return ok(obj("right", "update"));
    }

    /** A block of the data being pushed (the multipart part's content). */
    private Reply receiveEdog(DashCamState c) {
        byte[] part = multipartContent(requestBody, requestType);
        if (c.edogPush == null || part == null) {
            return fail(RC_FAILED);
        }
        c.edogReceived.write(part, 0, part.length);
        return ok(null);
    }

    private static byte[] multipartContent(byte[] body, String contentType) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0 || body == null) {
            return null;
        }
        byte[] delimiter = ("\r\n--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n");
        int end = text.indexOf(new String(delimiter, StandardCharsets.ISO_8859_1), start);
        return start < 0 || end < 0 ? null : java.util.Arrays.copyOfRange(body, start + 4, end);
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- settings ----

    /** Setting commands and the menu field ("getmenu") each one changes. */
    static final Map<String, String> MENU_FIELDS = new HashMap<>();

    static {
        String[] pairs = {
                "setadas", "adas_on", "setadaspeoplecrash", "adas_people_crash",
                "setadaslimberlaunch", "adas_limber_launch", "setadasenvironmentlabel", "adas_environment_lable",
                "setadasnonmotorvehicle", "adas_nonmotor_vehicle", "setadaslimbercrash", "adas_limber_crash",
                "setadaslanedeparture", "adas_lane_departure", "setaudiomute", "audioin_mute",
                // The older ADAS pages (AdasSettingActivity, AdasAlertSettingActivity) send these.
                "setadasswitch", "adas_on", "setlanedeparture", "adas_lane_departure", "setforwardcollision", "adas_limber_crash",
                "setbacksensorrec", "backsensorrec", "setbootmusic", "bootmusic",
                "setcollisiondetection", "collision_detection_enable", "setcollisionlevel", "collision_level",
                "setcollisionresponsestrategy", "collision_response_strategy",
                "setcrashresponse", "collision_response_strategy", "setdateformat", "dateformat",
                "setdemist", "demist_enable", "setdrivingreminder", "driving_reminder_enable",
                "setedog", "edog_on", "setedogphotoenable", "edog_photo_enable",
                "switchoption", "edog_on", "switchoptionone", "edog_photo_enable",
                "switchoptiontwo", "edog_ratelimit_enable", "switchoptionthree", "edog_roadconditions_enable",
                "setedogratelimitenable", "edog_ratelimit_enable",
                "setedogroadconditionsenable", "edog_roadconditions_enable",
                "setemergencyvideo", "emergency_video_enable", "setemergencyvideosens", "emergency_video_sens",
                "setgpstime", "gpstime_enable", "setkeyvolume", "key_volume", "setlanguage", "language_default",
                "setlatitudemark", "latitude_mark_enable", "setlogowatermark", "logoshowenable",
                "setnetworktime", "networktime_enable", "setp1n", "P1N0enable",
                "setparkingactivityenable", "parking_activity_enable",
                "setparkingactivitysensitivity", "parking_activity_sens", "setparkingactivitysens", "parking_activity_sens",
                "setparkingactivityresponse", "parking_activity_res_strategy",
                "setparkingentertime", "Parking_entertime", "setnomoveautoshutdowntime", "nomove_autoshutdown_time",
                "setparkinglight", "Parking_light_enable", "setparkingthreshold", "Parking_threshold",
                "setparkingsens", "Parking_threshold", "setparkmonitorsensitivity", "Parking_threshold",
                "setparkmonitoring", "Parking_on", "setparkingmonitor", "Parking_on", "setparkingenable", "Parking_on",
                "setparkrecordduration", "Parking_delaytime", "setparkingduration", "Parking_delaytime",
                "setphotostyle", "takestyle_mode", "setprerecord", "pre_record_enable",
                "setremotelive", "remote_live_enable", "setrestrictionboard", "restrictionboard",
                "setscreenautosleep", "screenautosleep_time", "setscreenbrightness", "lcdbrightness",
                "setscreenofftype", "screenoff_type", "setscreenprotectionmode", "screen_protection_mode",
                "setscreensaver", "screensaver_time", "setsoundenable", "soundenable",
                "setspeedmark", "speed_mark_enable", "setspeedwatermark", "watermark_on",
                "settimelapse", "lapserec_on", "setlapserecattr", "lapse_duration",
                "setvideoencode", "videoencode", "setvideocode", "videoencode",
                "setvoicelanguage", "voicecontrollanguage_default", "setvoicecontrol", "voicecontrolenable",
                "setvoltagethreshold", "voltage_threshold", "setbatteryprotection", "battery_protection_level",
                "setvolumemute", "volum_mute_enable", "setvolume", "volume", "setvolumelevel", "volume_level",
                "setwifiband", "wifi_band", "setwifiboot", "wifibootenable", "setwifi", "enablewifi",
                "setspeedunit", "speed_unit", "settimezone", "timezone", "setwdr", "wdr_enable",
                "setrearview", "rearview", "setrecordtime", "splittime", "setsatellitelocate", "satelite_position_status",
                "setmic", "audioin_mute", "setloop", "splittime",
                // The app's FlipSetter, setFlip's one caller, sends the cloud speed-camera data agreement.
                "setflip", "edog_auth",
                // The app sends the recording microphone as "setFlagOne" and then keeps the value as audioin_mute.
                "setflagone", "audioin_mute",
                // ... the G-sensor as "setAudio", the volume as "setFlagFive", the logo watermark as "settingFlagTwo".
                "setaudio", "collision_level", "setflagfive", "volume", "settingflagtwo", "logoshowenable",
                // ... and the camera's language (the guide's language step, the voice language row) as "setFlagSix".
                "setflagsix", "language_default",
                // ... and the older settings' screen standby page (ScreenStandbyModePresenter) as "settingFlagNine".
                "settingflagnine", "screenoff_type",
                // ... and the Hisi settings' boot sound, Wi-Fi at power-on, screen sleep, time-lapse and P1N rows.
                "settingflagfour", "bootmusic", "setflagseven", "wifibootenable", "settingflagthirteen", "screenautosleep_time",
                "setflagnine", "lapserec_on", "settingflagtwelve", "P1N0enable",
                // ... and the parking threshold ("getEdogOption") and parking entry time ("setVoice") rows.
                "getedogoption", "Parking_threshold", "setvoice", "Parking_entertime",
        };
        for (int i = 0; i < pairs.length; i += 2) {
            MENU_FIELDS.put(pairs[i], pairs[i + 1]);
        }
    }

    /**
     * A setting: the value is the "value" parameter, or the one other parameter a CGI setting
     * names ("setparkingenable.cgi?enable=1"). It goes to its menu field when it has one.
     */
    private Reply set(DashCamState c, String command, Map<String, String> q) {
        String value = q.get("value");
        if (value == null) {
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (!"token".equals(e.getKey())) {
                    value = value == null ? e.getValue() : value + "," + e.getKey() + "=" + e.getValue();
                }
            }
        }
        if (value == null) {
            return fail(RC_FAILED);
        }
        if ("switchon".equals(command) || "switchoff".equals(command)) {
            c.otherValues.put("switch:" + value, "switchon".equals(command) ? "1" : "0");
            return ok(null);
        }
        if ("settimezone".equals(command)) {
            c.timeZone = value;
        }
        String field = MENU_FIELDS.get(command);
        if (field != null) {
            c.menu.put(field, value);
        } else {
            c.otherValues.put(command, value);
        }
        return ok(null);
    }

    // ---- pan/tilt motor ----

    /** The lens turns 25 degrees a second while a turn button is held (the app's slider follows at that pace). */
    private static final int PTZ_DEGREES_PER_SECOND = 25;

    private static JSONObject ptzAngle(DashCamState c) {
        JSONObject o = new JSONObject(true);
        synchronized (c) {
            o.put("angle_max", c.ptzAngleMax);
            o.put("current_angle", lensAngle(c));
        }
        // 2: mounted upright, direction "0" lowers the angle (1 would be mounted the other way round).
        o.put("gsensor_status", 2);
        return o;
    }

    /** Where the lens is now: while it turns, from where it started at its pace, stopping at its ends. */
    private static int lensAngle(DashCamState c) {
        if (c.ptzTurning != 0) {
            long turned = (System.currentTimeMillis() - c.ptzTurnSince) * PTZ_DEGREES_PER_SECOND / 1000;
            c.ptzAngle = (int) Math.max(0, Math.min(c.ptzAngleMax, c.ptzTurnFrom + c.ptzTurning * turned));
        }
        return c.ptzAngle;
    }

    /**
     * Turns the lens: direction "0" toward 0, "1" toward the largest angle; action "0" (a tap) steps
     * 5 degrees, "1" (the button held) starts turning, "2" (let go) stops it.
     */
    private Reply turnPtz(DashCamState c, String direction, String action) {
        if (!c.menu.containsKey("motor_boot_position") || !("0".equals(direction) || "1".equals(direction))) {
            return fail(RC_FAILED);
        }
        int sign = "0".equals(direction) ? -1 : 1;
        synchronized (c) {
            int angle = lensAngle(c);
            c.ptzTurning = 0;
            if ("0".equals(action)) {
                c.ptzAngle = Math.max(0, Math.min(c.ptzAngleMax, angle + sign * 5));
            } else if ("1".equals(action)) {
                c.ptzTurning = sign;
                c.ptzTurnSince = System.currentTimeMillis();
                c.ptzTurnFrom = angle;
            }
            return ok(ptzAngle(c));
        }
    }

    /** Stores the boot (arg0) or parking (arg1) position, whichever is given, as a whole angle. */
    private Reply savePtzPosition(DashCamState c, String boot, String parking) {
        boolean first = boot != null && !boot.isEmpty();
        String value = first ? boot : parking;
        if (!c.menu.containsKey("motor_boot_position") || value == null || value.isEmpty()) {
            return fail(RC_FAILED);
        }
        int angle;
        try {
            angle = Math.round(Float.parseFloat(value));
        } catch (NumberFormatException e) {
            return fail(RC_FAILED);
        }
        if (angle < 0 || angle > c.ptzAngleMax) {
            return fail(RC_FAILED);
        }
        c.setMenuValue(first ? "motor_boot_position" : "motor_parking_position", String.valueOf(angle));
        return ok(null);
    }

    // ---- tire pressure ----

    /** Each wheel with a bound sensor: its id, last readings ("press" 0 when not heard) and alarm flags. */
    private static JSONObject tires(DashCamState c) {
        JSONObject o = new JSONObject(true);
        for (String wheel : DashCamState.WHEELS) {
            String id = c.tireSensors.get(wheel);
            if (id == null) {
                continue;
            }
            int[] r = c.sensorReadings.get(id);
            int standard = wheel.endsWith("f") ? c.pressFront : c.pressRear;
            int hot = wheel.endsWith("f") ? c.tempFront : c.tempRear;
            JSONObject t = new JSONObject(true);
            t.put("id", id);
            t.put("press", r == null ? "0" : String.valueOf(r[0]));
            t.put("temperature", r == null ? "" : String.valueOf(r[1]));
            t.put("low_pressure", r != null && r[0] * 4 < standard * 3 ? "1" : "0");
            t.put("high_pressure", r != null && r[0] * 4 > standard * 5 ? "1" : "0");
            t.put("high_temperature", r != null && r[1] > hot ? "1" : "0");
            t.put("low_temperature", "0");
            t.put("low_battery", r != null && r[2] == 1 ? "1" : "0");
            o.put("tpms_" + wheel, t);
        }
        return o;
    }

    /** Binds a sensor id (hex, 8 digits) to each wheel; all four are needed. */
    private static Reply bindTires(DashCamState c, Map<String, String> q) {
        JSONObject bound = new JSONObject(true);
        for (String wheel : DashCamState.WHEELS) {
            String id = q.get("tpms_id_" + wheel);
            if (id == null || !id.matches("[0-9A-Fa-f]{8}")) {
                return fail(RC_FAILED);
            }
            bound.put("tpms_id_" + wheel, id);
        }
        for (String wheel : DashCamState.WHEELS) {
            c.tireSensors.put(wheel, bound.getString("tpms_id_" + wheel));
        }
        return ok(bound);
    }

    private static JSONObject thresholds(DashCamState c) {
        JSONObject o = new JSONObject(true);
        o.put("press_f", c.pressFront);
        o.put("press_r", c.pressRear);
        o.put("temp_f", c.tempFront);
        o.put("temp_r", c.tempRear);
        return o;
    }

    private static Reply setThresholds(DashCamState c, String command, Map<String, String> q) {
        String kind = command.equals("setpressurethreshold") ? "press" : "temp";
        int front = intOf(q.get(kind + "_f"), -1);
        int rear = intOf(q.get(kind + "_r"), -1);
        if (front <= 0 || rear <= 0) {
            return fail(RC_FAILED);
        }
        if (kind.equals("press")) {
            c.pressFront = front;
            c.pressRear = rear;
        } else {
            c.tempFront = front;
            c.tempRear = rear;
        }
        return ok(null);
    }

    // ---- firmware push ----

    private static final int OTA_UNIT = 1024 * 1024;

    /**
     * startOta?command=<model code>&util=<version>&sn=<segments>&convertUtil=<image MD5>: a new push,
     * or the same image again, which goes on after the segments already received.
     */
    private Reply startOta(DashCamState c, Map<String, String> q) {
        int sn = intOf(q.get("sn"), 0);
        String version = q.get("util");
        String md5 = q.get("convertUtil");
        if (c.otaCode == null || !c.otaCode.equals(q.get("command")) || sn < 1 || version == null || version.isEmpty()
                || md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            return fail(RC_FAILED);
        }
        if (!md5.equalsIgnoreCase(c.otaMd5) || sn != c.otaSegments) {
            c.otaReceived.clear();
        }
        c.otaVersion = version;
        c.otaMd5 = md5;
        c.otaSegments = sn;
        return ok(otaStatus(c, c.otaReceived.size() == sn ? "uploadfinished" : ""));
    }

    /**
     * queryOta with the same parameters: once every segment is in and the image's MD5 matches, the
     * camera installs it and reports its version; an image that does not check out is dropped ("md5check").
     */
    private Reply queryOta(DashCamState c, Map<String, String> q) {
        if (c.otaMd5 == null || !c.otaMd5.equalsIgnoreCase(q.get("convertUtil")) || intOf(q.get("sn"), 0) != c.otaSegments) {
            return fail(RC_FAILED);
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        c.otaReceived.values().forEach(image::writeBytes);
        if (c.otaReceived.size() != c.otaSegments || !c.otaMd5.equalsIgnoreCase(md5Hex(image.toByteArray()))) {
            c.otaReceived.clear();
            return ok(otaStatus(c, "md5check"));
        }
        c.firmwareVersion = c.otaVersion;
        c.firmwareDate = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(c.deviceTimeMillis());
        c.otaMd5 = null;
        c.otaSegments = 0;
        c.otaReceived.clear();
        return ok(otaStatus(c, ""));
    }

    /**
     * startOta?command=<4G module code>&util=<version>&sn=<image size in bytes>&convertUtil=<MD5>: a new
     * push of the 4G module's image, or the same again, which goes on from the byte offset reached;
     * an image already all in answers "downloaded".
     */
    private Reply startOta4g(DashCamState c, Map<String, String> q) {
        long size = longOf(q.get("sn"));
        String version = q.get("util");
        String md5 = q.get("convertUtil");
        if (size < 1 || version == null || version.isEmpty() || md5 == null || !md5.matches("[0-9a-fA-F]{32}")) {
            return fail(RC_FAILED);
        }
        if (!md5.equalsIgnoreCase(c.ota4gMd5) || size != c.ota4gSize) {
            c.ota4gReceived.reset();
        }
        c.ota4gVersion = version;
        c.ota4gMd5 = md5;
        c.ota4gSize = size;
        return ok(c.ota4gReceived.size() == size ? obj("wrong", "downloaded")
                : obj("offset", String.valueOf(c.ota4gReceived.size()), "unitsize", String.valueOf(OTA_UNIT), "wrong", ""));
    }

    /**
     * queryOta with the same parameters: short of the size, the offset to go on from; all in and the
     * MD5 matching, the module installs it and reports its version; otherwise the image is dropped ("md5check").
     */
    private Reply queryOta4g(DashCamState c, Map<String, String> q) {
        if (c.ota4gMd5 == null || !c.ota4gMd5.equalsIgnoreCase(q.get("convertUtil")) || longOf(q.get("sn")) != c.ota4gSize) {
            return fail(RC_FAILED);
        }
        if (c.ota4gReceived.size() < c.ota4gSize) {
            return ok(obj("offset", String.valueOf(c.ota4gReceived.size()), "unitsize", String.valueOf(OTA_UNIT), "wrong", ""));
        }
        boolean good = c.ota4gReceived.size() == c.ota4gSize && c.ota4gMd5.equalsIgnoreCase(md5Hex(c.ota4gReceived.toByteArray()));
        if (good) {
            c.module4gVersion = c.ota4gVersion;
        }
        c.ota4gMd5 = null;
        c.ota4gSize = 0;
        c.ota4gReceived.reset();
        return ok(obj("wrong", good ? "" : "md5check"));
    }

    /** A block of the 4G module's image (the multipart part's content), appended at the offset reached. */
    private Reply receiveOta4g(DashCamState c) {
        byte[] part = multipartContent(requestBody, requestType);
        if (part == null || c.ota4gReceived.size() + part.length > c.ota4gSize) {
            // The uploader reads only the status line.
            return new Reply(400, "text/plain", new byte[0]);
        }
        c.ota4gReceived.write(part, 0, part.length);
        return ok(null);
    }

    private static long longOf(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject otaStatus(DashCamState c, String wrong) {
        return obj("offset", String.valueOf((long) c.otaReceived.size() * OTA_UNIT), "unitsize", String.valueOf(OTA_UNIT),
                "recv", String.valueOf(c.otaReceived.size()), "wrong", wrong);
    }

    /**
     * One segment of the pushed image, a multipart part "file" named FW_<code>.zip<index>, the last
     * one with "end". Taken only while a push is started and in order of index.
     */
    private Reply otaSegment(DashCamState c, String contentType, byte[] body) {
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (c.otaMd5 == null || b < 0) {
            return new Reply(400, "text/plain", new byte[0]);
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(b + 9).split(";")[0].replace("\"", "").trim();
        int name = text.indexOf("filename=\"");
        int head = text.indexOf("\r\n\r\n", Math.max(name, 0));
        int end = text.indexOf("\r\n" + boundary, Math.max(head, 0));
        String prefix = "FW_" + c.otaCode + ".zip";
        String file = name < 0 ? "" : text.substring(name + 10, text.indexOf('"', name + 10));
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(prefix) + "(\\d{2,3})(end)?").matcher(file);
        if (head < 0 || end < 0 || !m.matches()) {
            return new Reply(400, "text/plain", new byte[0]);
        }
        int index = Integer.parseInt(m.group(1));
        if (index > c.otaReceived.size() || index >= c.otaSegments || (m.group(2) != null) != (index == c.otaSegments - 1)) {
            return new Reply(409, "text/plain", new byte[0]);
        }
        c.otaReceived.put(index, java.util.Arrays.copyOfRange(body, head + 4, end));
        return Reply.text("0\nOK\n");
    }

    private static String md5Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte x : java.security.MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", x));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
