// Stand-in state of one dash cam (model, settings, SD card, files, Wi-Fi, sessions) for DashCamStandIn.
package standin.dashcam;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * One camera. The model fields are the ones the app's Mai*CalveRel classes name (device type,
 * module, plugin, Wi-Fi SSID prefix, whether it pairs over BLE). Settings are the camera's menu as
 * the app reads it ("getmenu" answers the HisiMenu fields). Files live in memory by their full path
 * on the card ("/SD/Normal/20240501-101500-0001.mp4": the app reads the
 * time as the 15 characters before the name's last "-"); file type codes are the app's: 0 loop video,
 * 1 event, 2 parking, 3 photo, 5 time-lapse, 8 the rear lens's loop videos. The lists and counts name a file by its model's code
 * ({@link #code}): the front lens's loop videos are "4" on the models that ask for it
 * (GalleryPresenter.buildItems: those with a rear lens, and the A500), else "0".
 */
public class DashCamState {

    public static final String TYPE_NORMAL = "0";
    public static final String TYPE_EVENT = "1";
    public static final String TYPE_PARKING = "2";
    public static final String TYPE_PHOTO = "3";
    public static final String TYPE_TIMELAPSE = "5";
    /** The rear lens's loop videos (the 2510's second source of "4"); counted only when the card has some. */
    public static final String TYPE_REAR_NORMAL = "8";

    /** Card folders by type code, as the older file list names them ("property"). */
    static final Map<String, String> FOLDERS = new LinkedHashMap<>();

    static {
        FOLDERS.put(TYPE_NORMAL, "Normal");
        FOLDERS.put(TYPE_EVENT, "Event");
        FOLDERS.put(TYPE_PARKING, "Parking");
        FOLDERS.put(TYPE_PHOTO, "Photo");
        FOLDERS.put(TYPE_TIMELAPSE, "TimeLapse");
        FOLDERS.put(TYPE_REAR_NORMAL, "NormalRear");
    }

    /** A file on the card. */
    public static final class CardFile {
        public final String path;
        public final String name;
        public final String type;
        /** "yyyyMMdd-HHmmss". */
        public final String time;
        public final byte[] data;
        /** Seconds; 0 for photos. */
        public final int duration;
        /** The recording's data track (GPS) the camera keeps beside it, its "rs" channel (getRsData); or null. */
        public byte[] track;

        CardFile(String path, String name, String type, String time, byte[] data, int duration) {
            this.path = path;
            this.name = name;
            this.type = type;
            this.time = time;
            this.data = data;
            this.duration = duration;
        }

        public String fullPath() {
            return path + name;
        }

        public boolean isPhoto() {
            return TYPE_PHOTO.equals(type);
        }
    }

    // ---- model ----
    public final int deviceType;
    public final int deviceModule;
    public final String plugin;
    public final String ssidPrefix;
    public final boolean pairsOverBle;
    public final boolean has4g;
    public final String did;
    /** The last three digits of the channel the camera reports (16001000 + 1: the D02 of channel 16001001). */
    public int channelVariant;

    // ---- firmware ----
    public String firmwareVersion;
    public String firmwareDate;
    public String gpsDataVersion = "1";
    /** The code the lists and counts give the front lens's loop videos ("0" or "4"). */
    public String normalCode = TYPE_NORMAL;
    /** Model code a firmware push names ("startOta?command="); null: the camera takes no pushes. */
    public String otaCode;
    /** The push in progress: version, MD5 and segment count announced by startOta, and the segments received. */
    String otaVersion;
    String otaMd5;
    int otaSegments;
    final Map<Integer, byte[]> otaReceived = new java.util.TreeMap<>();
    /** The 4G module's firmware, as getStatus4G reports it, and the code its pushes name (null: none). */
    public String module4gVersion = "1.0";
    public String ota4gCode;
    /** The 4G module's own id (the cloud's pluginDeviceId), as getStatus4G reports it; null: the camera's did. */
    public String wwanDid;
    /** The 4G module push in progress (byte-wise, uploadResource): version, MD5, size and the bytes received. */
    String ota4gVersion;
    String ota4gMd5;
    long ota4gSize;
    final java.io.ByteArrayOutputStream ota4gReceived = new java.io.ByteArrayOutputStream();

    // ---- Wi-Fi ----
    public String wifiSsid;
    public String wifiKey = "12345678";

    // ---- settings (HisiMenu fields) and other values set by commands ----
    final Map<String, Object> menu = new LinkedHashMap<>();
    /** Values of commands that have no menu field, by command name ("setflagone" -> "1"). */
    final Map<String, String> otherValues = new LinkedHashMap<>();

    /** Adds (or replaces) a GPS track file with the given text. */
    public synchronized void addGpsFile(String name, String text) {
        gpsFiles.put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    // ---- speed-camera data ----
    /** Province data the camera holds, by adcode: version, size, md5 (at most EDOG_PROVINCES). */
    final Map<String, String[]> edogData = new LinkedHashMap<>();
    static final int EDOG_PROVINCES = 3;
    /** The push under way: adcode, version, size, md5; and the bytes received so far. */
    String[] edogPush;
    final ByteArrayOutputStream edogReceived = new ByteArrayOutputStream();

    // ---- tire pressure ----
    /** Wheels in the order the camera lists them. */
    public static final String[] WHEELS = {"lf", "rf", "lr", "rr"};
    /** The sensor bound to each wheel ("lf" left front ... "rr" right rear). */
    final Map<String, String> tireSensors = new LinkedHashMap<>();
    /** What the sensors in range send: id -> pressure (kPa), temperature (°C), low battery (0/1). */
    final Map<String, int[]> sensorReadings = new LinkedHashMap<>();
    /** Standard pressure of the front and rear wheels (kPa) and their high-temperature alarm (°C). */
    public int pressFront = 250;
    public int pressRear = 250;
    public int tempFront = 75;
    public int tempRear = 75;

    /** A sensor in range sends these readings. */
    public synchronized void sensorSends(String id, int pressureKpa, int temperature, boolean lowBattery) {
        sensorReadings.put(id, new int[]{pressureKpa, temperature, lowBattery ? 1 : 0});
    }

    /** The sensor bound to this wheel, or null. */
    public synchronized String tireSensor(String wheel) {
        return tireSensors.get(wheel);
    }

    // ---- pan/tilt motor (the X200's lens turns) ----
    /** The lens's angle now, in degrees from 0 to ptzAngleMax. */
    public int ptzAngle = 90;
    public int ptzAngleMax = 180;
    /** While a turn button is held: -1 toward 0, 1 toward ptzAngleMax (0: still), since when and from where. */
    int ptzTurning;
    long ptzTurnSince;
    int ptzTurnFrom;

    // ---- first-use guide ----
    /**
     * A new camera waits for its first-use guide: it reports guidemode "1" and newGuideMode 0 until
     * the app ends the guide ("reset", or "sendReservation" for the models whose guide work mode is 3).
     */
    public boolean guidePending = true;

    // ---- recording ----
    public boolean recording = true;
    /** The lens the live stream shows ("sensor" of getDvrState): "0" front, "1" rear; the app switches it with setPower. */
    public String sensor = "0";

    // ---- SD card ----
    public boolean sdInserted = true;
    public long sdCapacity = 32L * 1024 * 1024 * 1024;
    /** Bytes used by things other than the listed files (file system, other folders). */
    public long sdReserved = 64L * 1024 * 1024;
    /** Set by a format: the card reports "Optimizing" until this time. */
    long optimizingUntil;
    /** Number of formats done since start. */
    public int formatCount;

    // ---- files ----
    final List<CardFile> files = new ArrayList<>();
    private int fileSerial = 1;
    /** GPS track files by name, served from GPS_DIR; the app lists them with getGpsFileList. */
    static final String GPS_DIR = "/SD/GPS/";
    final Map<String, byte[]> gpsFiles = new LinkedHashMap<>();

    // ---- clock: the camera's time is the host time plus this offset ----
    long clockOffsetMs;
    String timeZone = TimeZone.getDefault().getID();

    // ---- access ----
    /** Token the camera issued at binding (models without BLE send it with every command). */
    public String connectKey;
    /** User id of the last binding request, and the timestamp it was given. */
    String bindUserId;
    String bindTimestamp;
    /** The person at the camera declines binding requests: the login after one is refused. */
    public boolean bindRefused;
    /** Session tokens issued by the key exchange (models that pair over BLE). */
    final Set<String> sessionTokens = new HashSet<>();
    /** Address of the phone that holds the camera (sent with "ipconnect"); null when free. */
    String connectedIp;
    /** The camera holds a licence to stream its live view over 4G (getStreamLicense). */
    public boolean streamLicensed = true;
    /** The camera runs on the parking wire (hard-wired power): remote parking settings then stay as they are. */
    public boolean parkingWired;
    /** Source ("WIFI"/"4G") and user of the last key exchange. */
    String lastExchangeSource;
    String lastExchangeUser;

    /** RSA key pair of the camera; the public key (X.509, Base64) is what the app encrypts with. */
    final KeyPair rsaKeys;

    private final SecureRandom random = new SecureRandom();

    DashCamState(int deviceType, int deviceModule, String plugin, String ssidPrefix, boolean pairsOverBle,
                 boolean has4g, String firmwareVersion) {
        this.deviceType = deviceType;
        this.deviceModule = deviceModule;
        this.plugin = plugin;
        this.ssidPrefix = ssidPrefix;
        this.pairsOverBle = pairsOverBle;
        this.has4g = has4g;
        this.firmwareVersion = firmwareVersion;
        this.firmwareDate = "20240315";
        String suffix = String.format("%04X", random.nextInt(0x10000));
        this.did = deviceType + "" + deviceModule + suffix;
        this.wifiSsid = ssidPrefix + suffix;
        this.connectKey = newToken();
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            // 1024 bits: the app encrypts in 117-byte chunks, the PKCS#1 limit for this size.
            generator.initialize(1024, random);
            this.rsaKeys = generator.generateKeyPair();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        defaultMenu();
    }

    String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** The public key as the app stores it (DBDevice.wifiPublicKey): X.509 DER, Base64 without line breaks. */
    public String publicKeyBase64() {
        return Base64.getEncoder().encodeToString(rsaKeys.getPublic().getEncoded());
    }

    private void defaultMenu() {
        // Switches are "1" on / "0" off, as the app's menus read them.
        menu.put("speed_unit", "km/h");
        // The models that tie HDR to the frame rate (X200, 2510) report "WIDTHxHEIGHTPfps", as the app parses it.
        menu.put("resolution", deviceType == 47 || deviceType == 69 ? "2560x1440P30" : "1440P");
        menu.put("videoencode", "h264");
        menu.put("splittime", "1");
        menu.put("volume", "2");
        menu.put("language_default", "English");
        menu.put("language_support", new String[]{"English", "简体中文"});
        menu.put("timezone", timeZone);
        menu.put("dateformat", "0");
        menu.put("wdr_enable", "1");
        menu.put("watermark_on", "1");
        menu.put("logoshowenable", "1");
        menu.put("speed_mark_enable", "1");
        menu.put("latitude_mark_enable", "0");
        menu.put("audioin_mute", "0");
        menu.put("soundenable", "1");
        menu.put("bootmusic", "1");
        menu.put("voicecontrolenable", "1");
        menu.put("lcdbrightness", "2");
        menu.put("screensaver_time", "60");
        menu.put("screenautosleep_time", "0");
        menu.put("screenoff_type", "0");
        menu.put("collision_level", "2");
        menu.put("collision_response_strategy", "0");
        menu.put("Parking_on", "0");
        menu.put("Parking_threshold", "2");
        menu.put("Parking_entertime", "10");
        menu.put("Parking_delaytime", "30");
        menu.put("parking_duration", new String[]{"12", "24", "48"});
        menu.put("lapserec_on", "0");
        menu.put("lapse_duration", "12");
        menu.put("enablewifi", "1");
        menu.put("wifibootenable", "1");
        menu.put("wifi_band", "5G");
        menu.put("gpstime_enable", "1");
        menu.put("networktime_enable", "1");
        menu.put("edog_on", "0");
        menu.put("edog_photo_enable", "1");
        menu.put("edog_ratelimit_enable", "1");
        menu.put("adas_on", "0");
        menu.put("adas_lane_departure", "0");
        menu.put("adas_people_crash", "0");
        menu.put("front_flip_enable", "0");
        menu.put("pre_record_enable", "0");
        menu.put("support_device_log", "1");
        if (has4g) {
            // Newer firmware reports parking collision detection in place of the plain threshold.
            menu.put("collision_detection_enable", "1");
            menu.put("collision_detection_sens", "2");
            menu.put("remote_live_enable", "1");
            menu.put("supportStopRecord4G", "1");
            menu.put("support_take_photo_4g", "1");
            menu.put("voltage_threshold", "12.0");
            menu.put("battery_protection_level", "1");
            menu.put("parking_activity_enable", "0");
            menu.put("parking_activity_sens", "2");
            menu.put("parking_activity_res_strategy", "0");
            menu.put("backsensorrec", "1");
            menu.put("back_flip_enable", "0");
            // The user's agreement to share data for the cloud speed-camera service ("1" agreed).
            menu.put("edog_auth", "0");
        }
        if (deviceType == 47) {
            // The X200's lens turns to these angles on boot and when parked.
            menu.put("motor_boot_position", "90");
            menu.put("motor_parking_position", "90");
        }
        if (pairsOverBle) {
            menu.put("blemode", "1");
            menu.put("bleWifiPwd", wifiKey);
        }
    }

    // ---- clock ----

    public long deviceTimeMillis() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    /** Sets the camera's clock (it then runs on from there). */
    public synchronized void setClock(long deviceMillis) {
        clockOffsetMs = deviceMillis - System.currentTimeMillis();
    }

    // ---- SD card ----

    public synchronized long usedBytes() {
        long used = sdReserved;
        for (CardFile f : files) {
            used += f.data.length;
        }
        return used;
    }

    public synchronized long freeBytes() {
        return Math.max(0, sdCapacity - usedBytes());
    }

    /**
     * The card state the app reads: "NotFound" without a card, "Optimizing" just after a format,
     * "LowSpace" under 5% free, else "Normal".
     */
    public synchronized String sdState() {
        if (!sdInserted) {
            return "NotFound";
        }
        if (System.currentTimeMillis() < optimizingUntil) {
            return "Optimizing";
        }
        if (freeBytes() * 20 < sdCapacity) {
            return "LowSpace";
        }
        return "Normal";
    }

    /** Deletes every file; the card reports "Optimizing" for a second. */
    public synchronized boolean format() {
        if (!sdInserted) {
            return false;
        }
        files.clear();
        formatCount++;
        optimizingUntil = System.currentTimeMillis() + 1000;
        return true;
    }

    // ---- files ----

    public synchronized List<CardFile> files() {
        return new ArrayList<>(files);
    }

    /** Files of one type, newest first. */
    public synchronized List<CardFile> filesOfType(String type) {
        List<CardFile> out = new ArrayList<>();
        for (CardFile f : files) {
            if (f.type.equals(type)) {
                out.add(f);
            }
        }
        out.sort((a, b) -> b.time.compareTo(a.time));
        return out;
    }

    /** The code the camera lists files of this type under. */
    public String code(String type) {
        return TYPE_NORMAL.equals(type) ? normalCode : type;
    }

    /** The type of the files listed under this code, or null. */
    public String typeOf(String code) {
        for (String t : FOLDERS.keySet()) {
            if (code(t).equals(code)) {
                return t;
            }
        }
        return null;
    }

    public synchronized CardFile find(String fullPath) {
        for (CardFile f : files) {
            if (f.fullPath().equals(fullPath)) {
                return f;
            }
        }
        return null;
    }

    public synchronized boolean delete(String fullPath) {
        CardFile f = find(fullPath);
        return f != null && files.remove(f);
    }

    /** Adds a file of the given type recorded at the given camera time; returns it. */
    public synchronized CardFile addFile(String type, long timeMillis, byte[] data, int duration) {
        String time = new java.text.SimpleDateFormat("yyyyMMdd-HHmmss", java.util.Locale.ENGLISH)
                .format(new java.util.Date(timeMillis));
        String folder = FOLDERS.get(type);
        if (folder == null) {
            throw new IllegalArgumentException("unknown file type " + type);
        }
        String ext = TYPE_PHOTO.equals(type) ? ".jpg" : ".mp4";
        CardFile f = new CardFile("/SD/" + folder + "/", time + String.format("-%04d", fileSerial++) + ext,
                type, time, data, duration);
        files.add(f);
        return f;
    }

    // ---- speed-camera data ----

    /** The version of a province's data the camera holds, or null. */
    public synchronized String edogVersion(String adcode) {
        String[] d = edogData.get(adcode);
        return d == null ? null : d[0];
    }

    // ---- the older (Mstar) command set ----
    /** The camera speaks the older command set (plain-text replies; menu keyed by the app's MenuSettings fields). */
    public boolean mstar;
    /** Shares of the card an Mstar camera keeps for each folder (the rest is loop video). */
    static final double EVENT_SHARE = 0.10;
    static final double PARK_SHARE = 0.10;
    static final double PHOTO_SHARE = 0.05;
    /** Space a photo takes in the photo share, for the count of photos that still fit. */
    static final long PHOTO_BYTES = 1024L * 1024;

    /** Makes this an Mstar camera: its menu holds the MenuSettings fields the app reads. */
    void useMstarMenu() {
        mstar = true;
        guidePending = false;
        menu.clear();
        menu.put("apkBranchId", String.valueOf(deviceModule * 1000L + 1));
        menu.put("DID", did);
        menu.put("FWversion", firmwareVersion);
        menu.put("FWversionDate", firmwareDate);
        menu.put("GSensor", "2");
        menu.put("apkGetMic", "1");
        menu.put("apkGetVol", "2");
        menu.put("apkRecQuality", "1");
        menu.put("apkGetSpeechSens", "1");
        for (String adas : new String[]{"ADAS", "adasMark", "SAG", "LDWS", "FCWS"}) {
            menu.put(adas, "OFF");
        }
    }

    /** Bytes of the card's files of this type. */
    synchronized long folderBytes(String type) {
        long used = 0;
        for (CardFile f : files) {
            if (f.type.equals(type)) {
                used += f.data.length;
            }
        }
        return used;
    }

    /** Space left in a folder's share of the card, or (photos) how many more photos fit. */
    public synchronized String mstarFolderSpace(String type) {
        double share = TYPE_EVENT.equals(type) ? EVENT_SHARE : TYPE_PARKING.equals(type) ? PARK_SHARE
                : TYPE_PHOTO.equals(type) ? PHOTO_SHARE : 1 - EVENT_SHARE - PARK_SHARE - PHOTO_SHARE;
        long left = Math.max(0, (long) (sdCapacity * share) - folderBytes(type));
        return TYPE_PHOTO.equals(type) ? String.valueOf(left / PHOTO_BYTES) : gigabytes(left);
    }

    static String gigabytes(long bytes) {
        return String.format(java.util.Locale.ENGLISH, "%.1fGB", bytes / (1024.0 * 1024 * 1024));
    }

    /** The menu as an Mstar camera reports it: its settings, the card's state, capacity and space per folder. */
    synchronized Map<String, Object> mstarMenu() {
        Map<String, Object> m = new LinkedHashMap<>(menu);
        m.put("apkGetFirstRunFlag", guidePending ? "TRUE" : "FALSE");
        m.put("ssid", wifiSsid);
        m.put("passWD", wifiKey);
        m.put("apkTFStatus", sdState());
        if (sdInserted) {
            m.put("apkStorage", gigabytes(sdCapacity));
            m.put("apkNormalStorageAvailable", mstarFolderSpace(TYPE_NORMAL));
            m.put("apkEventStorageAvailable", mstarFolderSpace(TYPE_EVENT));
            m.put("apkParkStorageAvailable", mstarFolderSpace(TYPE_PARKING));
            m.put("apkPhotoStorageAvailable", mstarFolderSpace(TYPE_PHOTO));
        }
        return m;
    }

    // ---- settings ----

    public synchronized Object menuValue(String key) {
        return menu.get(key);
    }

    public synchronized void setMenuValue(String key, Object value) {
        menu.put(key, value);
    }

    public synchronized Map<String, Object> menu() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(menu));
    }

    /** The value a command without a menu field last set, by command name. */
    public synchronized String otherValue(String command) {
        return otherValues.get(command);
    }

    // ---- generated media ----

    private static final Map<Integer, byte[]> VIDEOS = new java.util.HashMap<>();

    /**
     * A recording as the camera writes it: a real H.264 MP4 as long as its data track (160x90, 5 frames a second,
     * ffmpeg's moving test picture, made once per length by the machine's ffmpeg), the track also in a box after it.
     */
    public static byte[] recording(byte[] track) {
        int seconds = track.length / TRACK_PACKET;
        byte[] video;
        synchronized (VIDEOS) {
            video = VIDEOS.get(seconds);
            if (video == null) {
                try {
                    java.io.File out = java.io.File.createTempFile("standin-video", ".mp4");
                    Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i",
                            "testsrc=size=160x90:rate=5", "-t", String.valueOf(seconds), "-c:v", "libx264", "-pix_fmt", "yuv420p",
                            "-movflags", "+faststart", out.getPath()).redirectErrorStream(true).start();
                    ffmpeg.getInputStream().readAllBytes();
                    if (ffmpeg.waitFor() != 0) {
                        throw new IllegalStateException("ffmpeg could not make the video");
                    }
                    video = java.nio.file.Files.readAllBytes(out.toPath());
                    out.delete();
                } catch (java.io.IOException | InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                VIDEOS.put(seconds, video);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(video, 0, video.length);
        writeBox(out, "gpsd", track);
        return out.toByteArray();
    }

    private static List<byte[]> liveFrames;

    /**
     * What the lens sees, as the camera's encoder hands it to its live stream: ten seconds of H.264 (Annex B,
     * 320x180, 10 frames a second, a key frame each second, no B-frames; ffmpeg's moving test picture, made once by
     * the machine's ffmpeg), one access unit (from its delimiter) an element.
     */
    public static synchronized List<byte[]> liveFrames() {
        if (liveFrames == null) {
            byte[] stream;
            try {
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i",
                        "testsrc=size=320x180:rate=" + LIVE_FPS, "-t", "10", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                        "-g", String.valueOf(LIVE_FPS), "-bf", "0", "-x264-params", "aud=1", "-f", "h264", "-").start();
                stream = ffmpeg.getInputStream().readAllBytes();
                if (ffmpeg.waitFor() != 0) {
                    throw new IllegalStateException("ffmpeg could not make the live stream");
                }
            } catch (java.io.IOException | InterruptedException e) {
                throw new IllegalStateException(e);
            }
            List<byte[]> frames = new ArrayList<>();
            int start = 0;
            for (int i = 1; i + 4 < stream.length; i++) {
                // 00 00 00 01 09: the access unit delimiter that opens each frame.
                if (stream[i] == 0 && stream[i + 1] == 0 && stream[i + 2] == 0 && stream[i + 3] == 1 && (stream[i + 4] & 0x1f) == 9) {
                    frames.add(java.util.Arrays.copyOfRange(stream, start, i));
                    start = i;
                }
            }
            frames.add(java.util.Arrays.copyOfRange(stream, start, stream.length));
            liveFrames = frames;
        }
        return liveFrames;
    }

    /** Frames a second of the live stream. */
    public static final int LIVE_FPS = 10;

    /** Header 14, GPS 21, ADAS 6 + 104 + 104 + 48 + 32, gyroscope 20 bytes. */
    static final int TRACK_PACKET = 349;

    /**
     * A data track of this many seconds: one packet a second (the RsData layout, version 1) with a GPS fix
     * moving north-east from lat/lng at 36 km/h; its ADAS and gyroscope blocks empty.
     */
    public static byte[] track(int seconds, double lat, double lng) {
        java.nio.ByteBuffer track = java.nio.ByteBuffer.allocate(TRACK_PACKET * seconds).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < seconds; i++) {
            track.position(i * TRACK_PACKET);
            track.putShort((short) 1).putInt(TRACK_PACKET).putInt(1920).putInt(1080);
            track.put((byte) 'A').putInt(degreesAndMinutes(lat + i * 0.00007)).putInt(degreesAndMinutes(lng + i * 0.00007))
                    .putInt(45).putInt(36).putInt(20);
        }
        return track.array();
    }

    /** A position as the camera writes it: degrees and minutes / 100, times 10^7 (22.5 degrees: 223000000). */
    private static int degreesAndMinutes(double degrees) {
        int whole = (int) degrees;
        return (int) Math.round((whole + (degrees - whole) * 60 / 100) * 1e7);
    }

    private static void writeBox(ByteArrayOutputStream out, String type, byte[] body) {
        int size = 8 + body.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(body, 0, body.length);
    }
}
