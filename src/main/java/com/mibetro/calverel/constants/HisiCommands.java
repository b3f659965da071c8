/*
 * Decides where camera commands go and builds their URLs for the JSON command set. getDeviceHost
 * picks the host: the local tunnel during a P2P session, otherwise the system property, otherwise
 * the default address. apiUrl turns a command and its key/value pairs into a URL. command waits
 * for sessionToken and then appends the token, so most builders return an Observable that yields a
 * URL only once a token is known. The static volatile fields hold the state these methods share:
 * the 4G token and tunnel port, the cached Wi-Fi token and its key, and the latest snapshot node.
 */
package com.mibetro.calverel.constants;

import android.content.Context;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.interactor.hisicardvapi.SecretKeyExchangeRequest;
import com.mibetro.calverel.model.hisi.HisiFileNode;
import com.mibetro.calverel.ui.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callback.ResultCallback;
import io.reactivex.Observable;

/**
 * Addresses and command URLs of the camera's HTTP command set (replies are JSON with "ResultCode"
 * and "Result"). Commands are {@code http://<host>/cgi-bin/<command>.cgi?<params>&token=<session token>}
 * (command names lower-cased, as in "setparkingenable.cgi").
 * Over Wi-Fi the host is the camera's fixed address; the system property
 * {@code calverel.device.host} (host[:port]) overrides it. During a 4G (P2P) session the commands go
 * through the local tunnel port instead.
 */
public final class HisiCommands {

    /**
     * Used when no tunnel is active and the property is unset or blank.
     */
    public static final String DEFAULT_DEVICE_IP = "192.168.0.1";
    /**
     * Read on every getDeviceHost call, so setting it at runtime changes the next URL that is
     * built.
     */
    public static final String HOST_PROPERTY = "calverel.device.host";
    public static final String API_PATH = "/cgi-bin/";
    /**
     * This is the query key that command appends; networkRetryQuery also uses it for its login
     * parameter.
     */
    public static final String TOKEN_KEY = "token";
    /** Folder code of photos in the file list; video folders are the other type codes. */
    public static final String PHOTO_TYPE = "3";

    /** Session token of the current 4G (P2P) connection; null outside a remote session. */
    public static volatile String activeSession;
    /** Local tunnel port that maps the device's HTTP port during a P2P session. */
    public static volatile Integer p2pSessionValue;
    /** Public key the cached Wi-Fi session token was exchanged with. */
    public static volatile String cachedKey;
    /** Wi-Fi session token got by key exchange (models that pair over BLE). */
    public static volatile String cachedValue;
    /** Latest photo taken remotely. */
    private static volatile HisiFileNode latestSnapshot;

    private HisiCommands() {
    }

    // ---- addresses ----

    /** host[:port] the HTTP commands go to. */
    public static String getDeviceHost() {
        // Reads the volatile port once into a local, so the check and the returned string use the
        // same value even if another thread changes the field in between.
        Integer tunnelPort = p2pSessionValue;
        // The tunnel is used only when a session token is set and the port is above 0. With no
        // session, or with port 0 or null, the Wi-Fi host applies.
        if (activeSession != null && tunnelPort != null && tunnelPort > 0) {
            return "127.0.0.1:" + tunnelPort;
        }
        String host = System.getProperty(HOST_PROPERTY);
        // A blank property counts as unset, and surrounding spaces are trimmed, so " cam:8080 "
        // gives "cam:8080".
        return host == null || host.trim().isEmpty() ? DEFAULT_DEVICE_IP : host.trim();
    }

    /** The host without a port (RTSP adds its own port 554). */
    public static String getDeviceIp() {
        String host = getDeviceHost();
        // Strips the port, so "cam:8080" gives "cam". Because the test is colon > 0, a host that
        // starts with ':' comes back whole.
        int colon = host.indexOf(':');
        return colon > 0 ? host.substring(0, colon) : host;
    }

    /**
     * getCameraIp returns the host without a port; getIpAddress returns the host with any port.
     */
    public static String getCameraIp() {
        return getDeviceIp();
    }

    public static String getIpAddress() {
        return getDeviceHost();
    }

    public static String getMediaUrl() {
        // Built from the host without its port plus 554, so the host's own port never appears in
        // the stream URL.
        return "rtsp://" + getDeviceIp() + ":554/livestream/12";
    }

    public static StringBuilder getSnapshotPathBuilder() {
        // Returns a new builder on each call, holding only the scheme and the host; the caller
        // appends the file path.
        return new StringBuilder("http://").append(getDeviceHost());
    }

    public static String fileUploadUrl() {
        // Upload URLs are plain strings with no token, unlike the Observable commands.
        return apiUrl("uploadFile");
    }

    public static String resourceUploadUrl(Context context) {
        return apiUrl("uploadResource");
    }

    // ---- session token ----

    /**
     * The token commands carry: the 4G session when one is active; for models with a Wi-Fi public
     * key, a token exchanged once per key and cached; otherwise the connect key from binding.
     */
    public static Observable<String> sessionToken(Context context) {
        // The token sources are tried in order: the active 4G session, then the connect key (when
        // there is no Wi-Fi public key), then the cached exchanged token, then a new exchange.
        String session = activeSession;
        if (session != null) {
            // The active 4G token is used as it is, even when a Wi-Fi key exists.
            return Observable.just(session);
        }
        final String publicKey = MainActivity.wifiPublicKey;
        if (publicKey == null || publicKey.isEmpty()) {
            String connectKey = MainActivity.connectKey;
            // A missing connect key gives an empty token, so command still builds a URL, ending in
            // "token=".
            return Observable.just(connectKey == null ? "" : connectKey);
        }
        String cached = cachedValue;
        // The cache is used only if its token was exchanged for this same public key; a different
        // key forces a new exchange.
        if (cached != null && publicKey.equals(cachedKey)) {
            return Observable.just(cached);
        }
        // The cache is written only when the exchange emits a token; an error leaves the previous
        // cache in place.
        return exchangeKey(context, publicKey, "WIFI").doOnNext(token -> {
            cachedKey = publicKey;
            cachedValue = token;
        });
    }

    /** Runs the key exchange and emits the decrypted token; an empty token is an error. */
    public static Observable<String> exchangeKey(Context context, String publicKey, String videoType) {
        // Observable.create runs this body once per subscription, so each subscriber starts its
        // own key request.
        return Observable.create(emitter -> new SecretKeyExchangeRequest(context, new ResultCallback<String>() {
            @Override
            public void onResponse(String token) {
                // A null or empty token becomes an error, so downstream sees only non-empty tokens
                // from this path.
                if (token == null || token.isEmpty()) {
                    // tryOnError does not throw when the subscriber has already been disposed, so
                    // a late callback is ignored instead of raised as an undeliverable error.
                    emitter.tryOnError(new IllegalStateException("key exchange failed"));
                } else {
                    // onNext and then onComplete, so a successful exchange yields one token per
                    // subscription.
                    emitter.onNext(token);
                    emitter.onComplete();
                }
            }

            @Override
            public void onError(int code, String message) {
                // Callback errors become an IllegalStateException whose message is "code:
                // message".
                emitter.tryOnError(new IllegalStateException(code + ": " + message));
            }
        }).requestKey(publicKey, videoType));
    }

    /** Remote live stream: exchanges a 4G session token; the P2P monitor keeps it as the active session. */
    public static Observable<String> getStreamUrl(Context context, String publicKey, String videoType) {
        // Runs the same exchange as the Wi-Fi case but with the caller's video type; the result is
        // not cached here.
        return exchangeKey(context, publicKey, videoType);
    }

    // ---- URL building ----

    private static String encode(String s) {
        try {
            // Null becomes an empty string; the catch returns the text unencoded.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** http://host/cgi-bin/command.cgi?k1=v1&k2=v2 (values URL-encoded; null values are sent empty). */
    public static String apiUrl(String command, Object... keyValues) {
        String cgi = command.toLowerCase(Locale.ENGLISH);
        // The check runs on the lower-cased name, so a command given as "x.CGI" does not get a
        // second suffix.
        if (!cgi.endsWith(".cgi")) {
            cgi += ".cgi";
        }
        StringBuilder sb = new StringBuilder("http://").append(getDeviceHost()).append(API_PATH).append(cgi);
        // Pairs as key, value, and a trailing key with no value is dropped. Keys are not encoded.
        // E.g. apiUrl("getFileList", "folder", 3, "start", 1, "end", 20) ends in
        // getfilelist.cgi?folder=3&start=1&end=20.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=')
                    .append(encode(keyValues[i + 1] == null ? "" : String.valueOf(keyValues[i + 1])));
        }
        return sb.toString();
    }

    /** The command URL with the session token appended, built once the token is known. */
    public static Observable<String> command(Context context, String command, Object... keyValues) {
        // The URL is built inside map, after the token arrives, so it uses the host current at
        // that moment, not at the time command was called.
        return sessionToken(context).map(token -> {
            String url = apiUrl(command, keyValues);
            // Uses '?' when the command had no parameters and '&' otherwise; the token is
            // URL-encoded too.
            return url + (url.indexOf('?') < 0 ? '?' : '&') + TOKEN_KEY + "=" + encode(token);
        });
    }

    private static Observable<String> value(Context context, String command, Object value) {
        // Sends a single setting as value=..., e.g. value(c, "setMute", 1) gives a URL ending in
        // setmute.cgi?value=1&token=....
        return command(context, command, "value", value);
    }

    // ---- commands used before a session exists (plain URLs) ----

    public static String getBindResult(Context context, String id) {
        // No token is appended; the id is the only query value.
        return apiUrl("getBindResult", "id", id);
    }

    public static String networkRetryQuery(Context context, String param) {
        // The login parameter is sent under the token key, so the URL ends in
        // login.cgi?token=<param>.
        return apiUrl("login", TOKEN_KEY, param);
    }

    public static String secretKeyExchangeCommand(Context context, boolean remote, String encryptedExchange) {
        // source is "4G" for a remote exchange and "WIFI" otherwise; data carries the encrypted
        // exchange, URL-encoded.
        return apiUrl("exchangeKey", "source", remote ? "4G" : "WIFI", "data", encryptedExchange);
    }

    // ---- queries ----

    public static Observable<String> getDeviceAttr(Context c) { return command(c, "getDeviceAttr"); }
    /**
     * Each query here has no parameters besides the token that command appends.
     */
    public static Observable<String> getMenu(Context c) { return command(c, "getMenu"); }
    public static Observable<String> getSdState(Context c) { return command(c, "getSdState"); }
    public static Observable<String> getWifiInfo(Context c) { return command(c, "getWifiInfo"); }
    public static Observable<String> getAdasAttr(Context c) { return command(c, "getAdasAttr"); }
    public static Observable<String> getBackSensor(Context c) { return command(c, "getBackSensor"); }
    public static Observable<String> getBooleanStatus(Context c) { return command(c, "getBooleanStatus"); }
    public static Observable<String> getDataCollectAuth(Context c) { return command(c, "getDataCollectAuth"); }
    public static Observable<String> getDvrState(Context c) { return command(c, "getDvrState"); }
    public static Observable<String> getLogFile(Context c) { return command(c, "getLogFile"); }
    /**
     * Method names and command strings differ in places, e.g. getParkingMonitorCommand sends
     * getParkingMonitor. Look commands up by their string.
     */
    public static Observable<String> getParkingMonitorCommand(Context c) { return command(c, "getParkingMonitor"); }
    public static Observable<String> getParkingWire(Context c) { return command(c, "getParkingWire"); }
    public static Observable<String> getPressureTempBattery(Context c) { return command(c, "getPressureTempBattery"); }
    public static Observable<String> getPressureThreshold(Context c) { return command(c, "getPressureThreshold"); }
    public static Observable<String> getTempThreshold(Context c) { return command(c, "getTempThreshold"); }
    public static Observable<String> getPtzAngleCommand(Context c) { return command(c, "getPtzAngle"); }
    public static Observable<String> getResolution(Context c) { return command(c, "getResolution"); }
    public static Observable<String> getSatelliteLocate(Context c) { return command(c, "getSatelliteLocate"); }
    public static Observable<String> getSpeedUnit(Context c) { return command(c, "getSpeedUnit"); }
    public static Observable<String> getStatus4g(Context c) { return command(c, "getStatus4g"); }
    public static Observable<String> getStreamLicense(Context c) { return command(c, "getStreamLicense"); }
    public static Observable<String> getVideoState(Context c) { return command(c, "getVideoState"); }
    public static Observable<String> getWakeupVideoPath(Context c) { return command(c, "getWakeupVideoPath"); }
    public static Observable<String> gpsFileListCommand(Context c) { return command(c, "getGpsFileList"); }
    public static Observable<String> fileCountCommand(Context c) { return command(c, "getFileCount"); }
    public static Observable<String> queryFlagTwo(Context c) { return command(c, "queryFlagTwo"); }
    public static Observable<String> queryFlagFour(Context c) { return command(c, "queryFlagFour"); }
    public static Observable<String> edogAttrCommand(Context c) { return command(c, "getEdogAttr"); }
    public static Observable<String> edogVersionCommand(Context c) { return command(c, "getEdogVersion"); }
    public static Observable<String> checkEdogAlertCommand(Context c) { return command(c, "checkEdogAlert"); }

    public static Observable<String> getWakeupVideoState(Context c, Object date) {
        return command(c, "getWakeupVideoState", "date", date);
    }

    /**
     * Shares the getFileCount command with fileCountCommand; only the added type parameter tells
     * the two apart.
     */
    public static Observable<String> fileCountByTypeCommand(Context c, Object type) {
        return command(c, "getFileCount", "type", type);
    }

    /** Entries start..end (1-based, inclusive) of one folder (type code). */
    public static Observable<String> fileListCommand(Context c, Object folder, int start, int end) {
        // The numbers are sent as text, e.g. start 21 and end 40 ask for the second page of twenty
        // entries.
        return command(c, "getFileList", "folder", folder, "start", start, "end", end);
    }

    public static Observable<String> getPtzAngle(Context c, Object index, Object url) {
        // Sends the same command as getPtzAngleCommand, with index and url parameters added.
        return command(c, "getPtzAngle", "index", index, "url", url);
    }

    /**
     * These three send their query as value=... through value.
     */
    public static Observable<String> edogOptionCommand(Context c, Object query) { return value(c, "getEdogOption", query); }
    public static Observable<String> edogSettingCommand(Context c, Object query) { return value(c, "setEdogSetting", query); }
    public static Observable<String> edogStateCommand(Context c, Object query) { return value(c, "getEdogState", query); }

    public static Observable<String> edogPairCommand(Context c, Object idA, Object idB) {
        return command(c, "pairEdog", "idA", idA, "idB", idB);
    }

    public static Observable<String> edogQuadParamCommand(Context c, Object p1, Object p2, Object p3, Object p4) {
        return command(c, "setEdogParams", "p1", p1, "p2", p2, "p3", p3, "p4", p4);
    }

    public static Observable<String> edogPushCommand(Context c, Object how, Object backPic, Object time, Object longitude, Object latitude) {
        // Parameters go into the URL in this order, and null arguments are sent as empty values.
        return command(c, "pushEdog", "how", how, "backPic", backPic, "time", time, "longitude", longitude, "latitude", latitude);
    }

    // ---- actions ----

    public static Observable<String> takeSnapshot(Context c) { return command(c, "takeSnapshot"); }
    /**
     * FormatCardRequest's command: its callers (the settings' time row, the guide's last step) set
     * the camera's clock to the phone's; the card is formatted by formatSdCommand (FormatSdTask).
     */
    public static Observable<String> formatCard(Context c) {
        // The timestamp is formatted in the phone's default time zone, and that zone's ID is sent
        // with it so the camera gets both. A new formatter is made on each call, so no formatter
        // is shared between threads.
        return command(c, "settime", "time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()),
                "timezone", java.util.TimeZone.getDefault().getID());
    }
    public static Observable<String> formatSdCommand(Context c) { return command(c, "formatCard"); }
    public static Observable<String> reset(Context c) { return command(c, "reset"); }
    public static Observable<String> stop(Context c) { return command(c, "stop"); }
    public static Observable<String> sendReservation(Context c) { return command(c, "sendReservation"); }

    public static Observable<String> buildDeleteCommand(Context c, String path, String name) {
        // Path and name are joined as they are, with no separator, the same way as filePath below;
        // a null part counts as empty.
        return command(c, "deleteFile", "file", (path == null ? "" : path) + (name == null ? "" : name));
    }

    public static Observable<String> localConnect(Context c, boolean on) {
        // The switch state is sent as 1 or 0.
        return command(c, "localConnect", "value", on ? 1 : 0);
    }

    public static Observable<String> ipConnect(Context c, boolean on, String ip) {
        return command(c, "ipConnect", "value", on ? 1 : 0, "ip", ip);
    }

    public static Observable<String> pair(Context c, Object key, Object value) {
        return command(c, "pair", "key", key, "value", value);
    }

    public static Observable<String> bindTirePressure(Context c, Object a, Object b, Object cc, Object d) {
        // Sensor ids of the left front, right front, left rear and right rear wheels.
        return command(c, "bindTirePressure", "tpms_id_lf", a, "tpms_id_rf", b, "tpms_id_lr", cc, "tpms_id_rr", d);
    }

    /** A setting given by its CGI name and key, e.g. ("setparkingenable.cgi", "enable", "1"). */
    public static Observable<String> sendSettingCommand(Context c, String cgi, String key, Object value) {
        // The CGI name may already end in .cgi; apiUrl then keeps the suffix as it is and
        // lower-cases the name.
        return command(c, cgi, key, value);
    }

    public static Observable<String> otaWithInt(Context c, boolean start, Object command, Object util, Object sn, Object convertUtil) {
        // Both overloads send the same request; whether the caller holds an int or a long does not
        // change the URL.
        return ota(c, start, command, util, sn, convertUtil);
    }

    public static Observable<String> otaWithLong(Context c, boolean start, Object command, Object util, Object sn, Object convertUtil) {
        return ota(c, start, command, util, sn, convertUtil);
    }

    private static Observable<String> ota(Context c, boolean start, Object command, Object util, Object sn, Object convertUtil) {
        // start chooses startOta or queryOta; both send the same four parameters.
        return command(c, start ? "startOta" : "queryOta", "command", command, "util", util, "sn", sn,
                "convertUtil", convertUtil);
    }

    // ---- setters: one setting each, sent as "value" ----

    public static Observable<String> setMicrophoneCommand(Context c, Object v) { return value(c, "setMicrophone", v); }
    /**
     * Each setter sends its argument as value=..., followed by the token.
     */
    public static Observable<String> setAdasMenuCommand(Context c, Object v) { return value(c, "setAdasMenu", v); }
    public static Observable<String> setAdasSwitchCommand(Context c, Object v) { return value(c, "setAdasSwitch", v); }
    public static Observable<String> setLaneDepartureCommand(Context c, Object v) { return value(c, "setLaneDeparture", v); }
    public static Observable<String> setForwardCollisionCommand(Context c, Object v) { return value(c, "setForwardCollision", v); }
    public static Observable<String> setPedestrianCommand(Context c, Object v) { return value(c, "setPedestrian", v); }
    public static Observable<String> setSpeedLimitCommand(Context c, Object v) { return value(c, "setSpeedLimit", v); }
    public static Observable<String> setDistanceCommand(Context c, Object v) { return value(c, "setDistance", v); }
    public static Observable<String> setTrafficLightCommand(Context c, Object v) { return value(c, "setTrafficLight", v); }
    public static Observable<String> setAdasEnvironmentLabelCommand(Context c, Object v) { return value(c, "setAdasEnvironmentLabel", v); }
    public static Observable<String> setAdasLimberLaunchCommand(Context c, Object v) { return value(c, "setAdasLimberLaunch", v); }
    public static Observable<String> setAudio(Context c, Object v) { return value(c, "setAudio", v); }
    public static Observable<String> setAudioRecordCommand(Context c, Object v) { return value(c, "setAudioRecord", v); }
    public static Observable<String> setBoolFlag(Context c, Object v) { return value(c, "setBoolFlag", v); }
    public static Observable<String> setCameraModeCommand(Context c, Object v) { return value(c, "setCameraMode", v); }
    public static Observable<String> setCarBatteryCommand(Context c, Object v) { return value(c, "setCarBattery", v); }
    public static Observable<String> setClock(Context c, Object v) { return value(c, "setClock", v); }
    public static Observable<String> setDeviceBool(Context c, Object v) { return value(c, "setDeviceBool", v); }
    public static Observable<String> setEventDetectionCommand(Context c, Object v) { return value(c, "setEventDetection", v); }
    public static Observable<String> setEventRecordCommand(Context c, Object v) { return value(c, "setEventRecord", v); }
    public static Observable<String> setFatigueDrivingCommand(Context c, Object v) { return value(c, "setFatigueDriving", v); }
    public static Observable<String> setFlip(Context c, Object v) { return value(c, "setFlip", v); }
    public static Observable<String> setGps(Context c, Object v) { return value(c, "setGps", v); }
    public static Observable<String> setGpsSyncStateCommand(Context c, Object v) { return value(c, "setGpsSyncState", v); }
    public static Observable<String> setImage(Context c, Object v) { return value(c, "setImage", v); }
    public static Observable<String> setLed(Context c, Object v) { return value(c, "setLed", v); }
    public static Observable<String> setLoop(Context c, Object v) { return value(c, "setLoop", v); }
    public static Observable<String> setMic(Context c, Object v) { return value(c, "setMic", v); }
    public static Observable<String> setMode(Context c, Object v) { return value(c, "setMode", v); }
    public static Observable<String> setMute(Context c, Object v) { return value(c, "setMute", v); }
    public static Observable<String> setParkMode(Context c, Object v) { return value(c, "setParkMode", v); }
    public static Observable<String> setParking(Context c, Object v) { return value(c, "setParking", v); }
    public static Observable<String> setParkingActivityResponseCommand(Context c, Object v) { return value(c, "setParkingActivityResponse", v); }
    public static Observable<String> setParkingActivitySensitivityCommand(Context c, Object v) { return value(c, "setParkingActivitySensitivity", v); }
    public static Observable<String> setParkingMonitorCommand(Context c, Object v) { return value(c, "setParkingMonitor", v); }
    public static Observable<String> setPower(Context c, Object v) { return value(c, "setPower", v); }
    public static Observable<String> setRearviewCommand(Context c, Object v) { return value(c, "setRearview", v); }
    public static Observable<String> setRecordTimeCommand(Context c, Object v) { return value(c, "setRecordTime", v); }
    public static Observable<String> setRecording(Context c, Object v) { return value(c, "setRecording", v); }
    public static Observable<String> setSpeedUnit(Context c, Object v) { return value(c, "setSpeedUnit", v); }
    public static Observable<String> setSpeedWatermarkCommand(Context c, Object v) { return value(c, "setSpeedWatermark", v); }
    public static Observable<String> setTimeZone(Context c, Object v) { return value(c, "setTimeZone", v); }
    public static Observable<String> setVideoCodeCommand(Context c, Object v) { return value(c, "setVideoCode", v); }
    public static Observable<String> setVoice(Context c, Object v) { return value(c, "setVoice", v); }
    public static Observable<String> setVoiceControlCommand(Context c, Object v) { return value(c, "setVoiceControl", v); }
    public static Observable<String> setVolumeLevelCommand(Context c, Object v) { return value(c, "setVolumeLevel", v); }
    public static Observable<String> setVolumeModeCommand(Context c, Object v) { return value(c, "setVolumeMode", v); }
    public static Observable<String> setWdrCommand(Context c, Object v) { return value(c, "setWdr", v); }
    /**
     * switchOn and switchOff send the option under name, not under value.
     */
    public static Observable<String> switchOn(Context c, Object v) { return command(c, "switchOn", "name", v); }
    public static Observable<String> switchOff(Context c, Object v) { return command(c, "switchOff", "name", v); }
    public static Observable<String> switchOptionCommand(Context c, Object v) { return value(c, "switchOption", v); }
    public static Observable<String> switchOptionOneCommand(Context c, Object v) { return value(c, "switchOptionOne", v); }
    public static Observable<String> switchOptionTwoCommand(Context c, Object v) { return value(c, "switchOptionTwo", v); }
    public static Observable<String> switchOptionThreeCommand(Context c, Object v) { return value(c, "switchOptionThree", v); }

    /**
     * Each of these fifteen setters sends value=... to a command of its own.
     */
    public static Observable<String> setFlagOne(Context c, Object v) { return value(c, "setFlagOne", v); }
    public static Observable<String> setFlagTwo(Context c, Object v) { return value(c, "setFlagTwo", v); }
    public static Observable<String> setFlagThree(Context c, Object v) { return value(c, "setFlagThree", v); }
    public static Observable<String> setFlagFour(Context c, Object v) { return value(c, "setFlagFour", v); }
    public static Observable<String> setFlagFive(Context c, Object v) { return value(c, "setFlagFive", v); }
    public static Observable<String> setFlagSix(Context c, Object v) { return value(c, "setFlagSix", v); }
    public static Observable<String> setFlagSeven(Context c, Object v) { return value(c, "setFlagSeven", v); }
    public static Observable<String> setFlagEight(Context c, Object v) { return value(c, "setFlagEight", v); }
    public static Observable<String> setFlagNine(Context c, Object v) { return value(c, "setFlagNine", v); }
    public static Observable<String> setFlagTen(Context c, Object v) { return value(c, "setFlagTen", v); }
    public static Observable<String> setFlagEleven(Context c, Object v) { return value(c, "setFlagEleven", v); }
    public static Observable<String> setFlagTwelve(Context c, Object v) { return value(c, "setFlagTwelve", v); }
    public static Observable<String> setFlagThirteen(Context c, Object v) { return value(c, "setFlagThirteen", v); }
    public static Observable<String> setFlagFourteen(Context c, Object v) { return value(c, "setFlagFourteen", v); }
    public static Observable<String> setFlagFifteen(Context c, Object v) { return value(c, "setFlagFifteen", v); }

    public static Observable<String> settingFlagOne(Context c, Object v) { return value(c, "settingFlagOne", v); }
    public static Observable<String> settingFlagTwo(Context c, Object v) { return value(c, "settingFlagTwo", v); }
    public static Observable<String> settingFlagThree(Context c, Object v) { return value(c, "settingFlagThree", v); }
    public static Observable<String> settingFlagFour(Context c, Object v) { return value(c, "settingFlagFour", v); }
    public static Observable<String> settingFlagFive(Context c, Object v) { return value(c, "settingFlagFive", v); }
    public static Observable<String> settingFlagSix(Context c, Object v) { return value(c, "settingFlagSix", v); }
    public static Observable<String> settingFlagSeven(Context c, Object v) { return value(c, "settingFlagSeven", v); }
    public static Observable<String> settingFlagEight(Context c, Object v) { return value(c, "settingFlagEight", v); }
    public static Observable<String> settingFlagNine(Context c, Object v) { return value(c, "settingFlagNine", v); }
    /**
     * Flag ten uses one command for both states: value is fixed at 1 or 0 and the caller's
     * argument goes as flag.
     */
    public static Observable<String> settingFlagTenOn(Context c, Object v) { return command(c, "settingFlagTen", "value", 1, "flag", v); }
    public static Observable<String> settingFlagTenOff(Context c, Object v) { return command(c, "settingFlagTen", "value", 0, "flag", v); }
    public static Observable<String> settingFlagEleven(Context c, Object v) { return value(c, "settingFlagEleven", v); }
    public static Observable<String> settingFlagTwelve(Context c, Object v) { return value(c, "settingFlagTwelve", v); }
    public static Observable<String> settingFlagThirteen(Context c, Object v) { return value(c, "settingFlagThirteen", v); }
    public static Observable<String> settingFlagFourteen(Context c, Object v) { return value(c, "settingFlagFourteen", v); }

    public static Observable<String> settingMenuOne(Context c, Object menu, Object key) {
        // settingMenuOne and settingMenuTwo take the same two parameters, menu and then key.
        return command(c, "settingMenuOne", "menu", menu, "key", key);
    }

    public static Observable<String> settingMenuTwo(Context c, Object menu, Object key) {
        return command(c, "settingMenuTwo", "menu", menu, "key", key);
    }

    public static Observable<String> setFlagPair(Context c, Object key, Object v) {
        return command(c, "setFlagPair", "key", key, "value", v);
    }

    public static Observable<String> setTwoArgs(Context c, Object arg0, Object arg1) {
        return command(c, "setTwoArgs", "arg0", arg0, "arg1", arg1);
    }

    public static Observable<String> setPtzAngle(Context c, Object command, Object arg) {
        // The first argument goes as command and the second as value.
        return command(c, "setPtzAngle", "command", command, "value", arg);
    }

    public static Observable<String> setThresholdCommand(Context c, Object v, Object des) {
        // Standard pressure of the front and rear wheels, named as getPressureThreshold reports them.
        return command(c, "setPressureThreshold", "press_f", v, "press_r", des);
    }

    public static Observable<String> setThresholdRangeCommand(Context c, Object v, Object des) {
        // Same shape as setThresholdCommand, sending the front and rear temperature.
        return command(c, "setTempThreshold", "temp_f", v, "temp_r", des);
    }

    // ---- files (nodes of the file list: path + name, time "yyyyMMdd-HHmmss") ----

    public static boolean isPhoto(HisiFileNode node) {
        // A null node is not a photo; the node's type is compared as text with PHOTO_TYPE.
        return node != null && PHOTO_TYPE.equals(node.getType());
    }

    private static String filePath(HisiFileNode node) {
        // Path and name are joined with no separator, unlike ApiUrls.getDownloadUrl, which inserts
        // '/'. A null part counts as empty.
        return (node.getPath() == null ? "" : node.getPath()) + (node.getName() == null ? "" : node.getName());
    }

    public static String getFileUrl(HisiFileNode node) {
        // The file path goes in unencoded straight after the host.
        return "http://" + getDeviceHost() + filePath(node);
    }

    /**
     * These aliases, and the two plugin-name variants below, give the same URL as getFileUrl.
     */
    public static String buildDownloadUrl(HisiFileNode node) { return getFileUrl(node); }
    public static String refresh(HisiFileNode node) { return getFileUrl(node); }
    public static String getPhotoDownloadUrl(HisiFileNode node) { return getFileUrl(node); }
    public static String getVideoDownloadUrl(HisiFileNode node) { return getFileUrl(node); }

    public static String buildPlayUrl(String pluginName, HisiFileNode node, CalveRel calveRel) {
        return getFileUrl(node);
    }

    public static String getVideoUrl(String pluginName, HisiFileNode node, CalveRel calveRel) {
        return getFileUrl(node);
    }

    /** The thumbnail the camera makes for a file. */
    public static String getThumbnailUrl(String pluginName, HisiFileNode node) {
        // The file path is sent encoded as one query value, so its slashes become %2F; no token is
        // added.
        return apiUrl("getThumbnail", "file", filePath(node));
    }

    public static String getPhotoThumbUrl(String pluginName, HisiFileNode node) { return getThumbnailUrl(pluginName, node); }
    public static String getVideoThumbUrl(HisiFileNode node) { return getThumbnailUrl(null, node); }
    public static String getVideoCoverPath(String pluginName, HisiFileNode node) { return getThumbnailUrl(pluginName, node); }
    public static String getPhotoCoverPath(HisiFileNode node) { return getThumbnailUrl(null, node); }

    /** The per-file data track (the "rs" channel) shown over the video. */
    public static String getRsDataUrl(HisiFileNode node) {
        // Built the same way as the thumbnail URL: the encoded file path as one query value.
        return apiUrl("getRsData", "file", filePath(node));
    }

    public static String getRsUrl(HisiFileNode node) { return getRsDataUrl(node); }

    /**
     * The cache key is the same path text the URLs are built from, so two nodes with equal path
     * and name share one entry.
     */
    public static String getRsCacheKey(HisiFileNode node) { return filePath(node); }

    /** The video of the "rs" channel, when the file has one. */
    public static String getAltDownloadUrl(HisiFileNode node) {
        return apiUrl("getRsVideo", "file", filePath(node));
    }

    /** The node's time "yyyyMMdd-HHmmss"; taken from the name's first such part when time is empty. */
    public static String getFileNodeTimeString(HisiFileNode node) {
        // A non-empty time field is returned as it is, even if it is not in the yyyyMMdd-HHmmss
        // form.
        if (node.getTime() != null && !node.getTime().isEmpty()) {
            return node.getTime();
        }
        String name = node.getName();
        if (name != null) {
            // Looks for the first run of eight digits, a dash and six digits anywhere in the name;
            // a name without one gives the empty string.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d{8}-\\d{6}").matcher(name);
            if (m.find()) {
                return m.group();
            }
        }
        return "";
    }

    public static String getFileTimeText(HisiFileNode node) { return getFileNodeTimeString(node); }
    public static String getNodeTimeKey(HisiFileNode node) { return getFileNodeTimeString(node); }
    public static String timeKeyOf(HisiFileNode node) { return getFileNodeTimeString(node); }

    /** "yyyy-MM-dd HH:mm:ss" from the node's time, or the raw text when it does not parse. */
    public static String fileTimeOf(String pluginName, HisiFileNode node, CalveRel calveRel) {
        String text = getFileNodeTimeString(node);
        try {
            // Neither formatter sets a time zone, so both use the default and the digits pass
            // through unchanged. SimpleDateFormat is lenient by default, so out-of-range fields
            // roll over instead of failing.
            Date d = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ENGLISH).parse(text);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(d);
        } catch (ParseException e) {
            // An empty or unparsable time comes back as it is, e.g. "" stays "".
            return text;
        }
    }

    public static String fileNameOf(HisiFileNode node) {
        return node.getName();
    }

    public static long getFileSize(HisiFileNode node) {
        try {
            // The size is stored as text; null or non-numeric text gives 0.
            return Long.parseLong(node.getSize());
        } catch (Exception e) {
            return 0;
        }
    }

    /** Size in readable units, e.g. "12.3MB". */
    public static String fileSizeOf(HisiFileNode node) {
        double size = getFileSize(node);
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit is GB: 12,897,485 bytes gives
        // 12595.2 KB, then 12.3 MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Bytes print as a whole number with no decimal, e.g. "512B"; larger units get one decimal
        // place.
        return unit == 0 ? ((long) size) + units[0] : String.format(Locale.ENGLISH, "%.1f%s", size, units[unit]);
    }

    public static void saveSnapshotNode(HisiFileNode node) {
        // saveSnapshotNode and setLatestSnapshot both write this field. The write is volatile, so
        // a thread calling getLatestSnapshot sees the new node.
        latestSnapshot = node;
    }

    public static void setLatestSnapshot(HisiFileNode node) {
        latestSnapshot = node;
    }

    public static HisiFileNode getLatestSnapshot() {
        return latestSnapshot;
    }
}
