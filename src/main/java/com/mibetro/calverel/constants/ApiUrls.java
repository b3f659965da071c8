/*
 * Builds URLs for the camera's plain-text CGI commands, nearly all through cgi. That method joins
 * the host from HisiCommands.getDeviceHost, the /cgi-bin/ path, the lower-cased command with .cgi
 * added, and URL-encoded query values. The host is read again on every call, so each URL follows
 * the address HisiCommands resolves at that moment, including the tunnel port during a P2P
 * session. File URLs leave out the CGI path and put the card path straight after the host. None of
 * these URLs carries a session token.
 */
package com.mibetro.calverel.constants;

import android.content.Context;

import com.mibetro.calverel.model.hisi.HisiFileNode;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * URLs of the camera's older CGI command set: {@code http://<host>/cgi-bin/<command>.cgi?...}, with
 * plain-text replies ("0\nOK\n" for success, "key=value" lines for values, "701"/"724"/"709"/"799"
 * first lines for errors). The host is the one HisiCommands resolves (fixed camera address, or the
 * {@code calverel.device.host} system property).
 */
public final class ApiUrls {

    /**
     * This is the shared prefix of every URL that cgi builds. FILE_LIST_PATH is the full path of
     * the listing command.
     */
    public static final String CGI_PATH = "/cgi-bin/";
    public static final String FILE_LIST_PATH = CGI_PATH + "listfiles.cgi";
    /**
     * This is a bare command name; passed to cgi it gives a URL ending in cancelota.cgi.
     */
    public static final String CANCEL_OTA = "cancelota";

    /** Album queries: all files by folder, or the selectable list. */
    public static final int QUERY_TYPE_DEFAULT = 0;
    public static final int QUERY_TYPE_ALTERNATE = 1;

    /** Keys of "key=value" reply lines. */
    public static final String VALUE_KEY = "value";
    /**
     * Each of these five names holds the same key text as VALUE_KEY. They are separate constants,
     * so changing one does not change the others.
     */
    public static final String valueKey = "value";
    public static final String RESPONSE_VALUE_KEY = "value";
    public static final String STRING_RESULT_COMMAND_A_KEY = "value";
    public static final String STRING_RESULT_COMMAND_B_KEY = "value";
    public static final String STRING_RESULT_COMMAND_C_KEY = "value";
    public static final String successKey = "success";
    /**
     * Holds "unitsize", the word that the getunitsize command built by unitSizeUrl is named after.
     */
    public static final String channelKey = "unitsize";

    private ApiUrls() {
    }

    /**
     * All four host getters return HisiCommands.getDeviceHost(), which may include a port, e.g.
     * during a P2P session.
     */
    public static String getHost(Context context) {
        return HisiCommands.getDeviceHost();
    }

    public static String getDeviceHost(Context context) {
        return HisiCommands.getDeviceHost();
    }

    public static String getDeviceIp(Context context) {
        return HisiCommands.getDeviceHost();
    }

    public static String hostAddress(Context context) {
        return HisiCommands.getDeviceHost();
    }

    /**
     * A null value becomes an empty string, giving "key=". The catch returns the text unencoded.
     */
    private static String encode(Object value) {
        try {
            return URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /** http://host/cgi-bin/command.cgi?k1=v1&... ; null when the address does not form a URL. */
    public static URL cgi(String command, Object... keyValues) {
        // The command is lower-cased before use, so "GetMenu" and "getmenu" give the same path.
        StringBuilder sb = new StringBuilder("http://").append(HisiCommands.getDeviceHost()).append(CGI_PATH)
                .append(command.toLowerCase(Locale.ENGLISH));
        // The check runs on the command as given, so a name that already ends in .cgi, such as
        // "listfiles.cgi", does not get a second suffix.
        if (!command.endsWith(".cgi")) {
            sb.append(".cgi");
        }
        // Arguments come in key, value pairs. The first pair gets '?', later pairs get '&', and an
        // odd trailing key is ignored. Keys go in as given; only values are encoded, e.g.
        // cgi("setmenu", "property", "Loop", "value", 3) ends in
        // setmenu.cgi?property=Loop&value=3.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            sb.append(i == 0 ? '?' : '&').append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
        }
        return toUrl(sb.toString());
    }

    /**
     * A string that does not form a URL gives null instead of an exception, so every URL getter in
     * this class can return null.
     */
    private static URL toUrl(String s) {
        try {
            return new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    // ---- files ----

    /** A file on the card by its full path, e.g. "/SD/Normal/x.mp4". */
    public static URL buildFileUrl(Context context, String fileName) {
        // Adds the separating slash only when the name lacks one, so "SD/x.mp4" and "/SD/x.mp4"
        // both end in /SD/x.mp4 after the host.
        return toUrl("http://" + HisiCommands.getDeviceHost() + (fileName.startsWith("/") ? "" : "/") + fileName);
    }

    public static String getDownloadUrl(Context context, HisiFileNode node) {
        // Joins path, slash and name as they are, without encoding: path "/SD/Normal" and name
        // "x.mp4" give a URL ending in /SD/Normal/x.mp4.
        return "http://" + HisiCommands.getDeviceHost() + node.getPath() + "/" + node.getName();
    }

    /**
     * These commands take no parameters, so each URL ends at the .cgi name.
     */
    public static URL getGpsFileListUrl(Context context) { return cgi("getgpsfilelist"); }
    public static URL getFilePushUrl(Context context) { return cgi("upload"); }
    public static URL getUploadUrl(Context context) { return cgi("uploadsegment"); }
    public static URL rtspAvUrl(Context context) { return cgi("getrtspav"); }

    // ---- generic commands ----

    public static URL getCommandUrl(Context context, String command) { return cgi("command", "cmd", command); }
    /**
     * Each getter puts its one argument in a single query value, which cgi encodes, e.g.
     * getStatusUrl(ctx, "5") ends in getstatus.cgi?timeout=5.
     */
    public static URL getParamUrl(Context context, String param) { return cgi("setparam", "param", param); }
    public static URL getStatusUrl(Context context, String timeout) { return cgi("getstatus", "timeout", timeout); }
    public static URL getEnableUrl(Context context, String type) { return cgi("enable", "type", type); }
    public static URL getDisableUrl(Context context, String type) { return cgi("disable", "type", type); }
    public static URL getToggleUrl(Context context, String command) { return cgi("toggle", "cmd", command); }
    public static URL getValueUrl(Context context) { return cgi("getvalue"); }
    public static URL stringValueUrl(Context context) { return cgi("getstringvalue"); }
    public static URL booleanCommandUrl(Context context) { return cgi("booleancommand"); }
    public static URL checkSuccessUrl(Context context, String keyFileName) { return cgi("checksuccess", "file", keyFileName); }
    public static URL unitSizeUrl(Context context, String keyFileName) { return cgi("getunitsize", "file", keyFileName); }

    /**
     * Several getters here send a command named after the setting, not after the method, e.g.
     * getArgOkPrefixCommandFUrl sends setlanguage.cgi?lang=.... Match commands by their string,
     * not by the method name.
     */
    public static URL getArgNonEmptyOkCommandUrl(Context context, String ssid) { return cgi("setssid", "ssid", ssid); }
    public static URL getArgNonNullCommandUrl(Context context, String subcmd) { return cgi("argnonnullcommand", "subcmd", subcmd); }
    public static URL getArgOkPrefixCommandUrl(Context context, String subcmd) { return cgi("argokprefixcommand", "subcmd", subcmd); }
    public static URL getArgOkPrefixCommandBUrl(Context context, String subcmd) { return cgi("argokprefixcommandb", "subcmd", subcmd); }
    public static URL getArgOkPrefixCommandCUrl(Context context, String subcmd) { return cgi("argokprefixcommandc", "subcmd", subcmd); }
    public static URL getArgOkPrefixCommandDUrl(Context context, Object camera) { return cgi("setcamera", "camera", camera); }
    public static URL getArgOkPrefixCommandEUrl(Context context, String subcmd) { return cgi("argokprefixcommande", "subcmd", subcmd); }
    public static URL getArgOkPrefixCommandFUrl(Context context, String lang) { return cgi("setlanguage", "lang", lang); }
    public static URL getArgOkPrefixCommandGUrl(Context context, String waterText) { return cgi("setwatermark", "text", waterText); }
    public static URL getArgOkPrefixCommandHUrl(Context context, String response) { return cgi("setresponse", "response", response); }
    public static URL getBoolCommandAUrl(Context context) { return cgi("boolcommanda"); }
    public static URL getNoArgEqualsOkCommandUrl(Context context) { return cgi("noargequalsokcommand"); }
    public static URL getNoArgOkCommandUrl(Context context) { return cgi("noargokcommand"); }
    public static URL getNoArgOkCommandBUrl(Context context) { return cgi("noargokcommandb"); }
    public static URL getNoArgStringCommandUrl(Context context) { return cgi("noargstringcommand"); }
    public static URL getNotBusyCommandUrl(Context context) { return cgi("notbusy"); }
    public static URL getRetryBoolCommandUrl(Context context) { return cgi("retryboolcommand"); }
    public static URL getParamBoolCommandAUrl(Context context, Object param) { return cgi("paramboolcommanda", "param", param); }
    public static URL getParamBoolCommandBUrl(Context context, Object param) { return cgi("paramboolcommandb", "param", param); }
    public static URL getParamBoolCommandCUrl(Context context, Object param) { return cgi("paramboolcommandc", "param", param); }
    public static URL getParamBoolCommandDUrl(Context context, Object param) { return cgi("paramboolcommandd", "param", param); }
    public static URL getParamBoolCommandEUrl(Context context, Object param) { return cgi("paramboolcommande", "param", param); }
    public static URL getParamBoolCommandFUrl(Context context, Object param) { return cgi("paramboolcommandf", "param", param); }
    public static URL getStringResultCommandAUrl(Context context) { return cgi("stringresultcommanda"); }
    public static URL getStringResultCommandBUrl(Context context, Object param) { return cgi("stringresultcommandb", "param", param); }
    public static URL getStringResultCommandCUrl(Context context) { return cgi("stringresultcommandc"); }
    public static URL setOptionBoolUrl(Context context, Object name) { return cgi("setoptionbool", "name", name); }
    public static URL setOptionStringUrl(Context context, Object name) { return cgi("setoptionstring", "name", name); }
    public static URL setOptionWUrl(Context context, Object cmd) { return cgi("setoptionw", "cmd", cmd); }
    /**
     * The password is sent as a URL-encoded query value; applyPasswordUrl is the step that follows
     * it.
     */
    public static URL setOptionXUrl(Context context, Object pass) { return cgi("setpassword", "pass", pass); }
    public static URL setOptionYUrl(Context context, Object keyFileName) { return cgi("setoptiony", "file", keyFileName); }
    public static URL setOptionZUrl(Context context, Object text) { return cgi("setoptionz", "text", text); }

    // ---- menu values and session commands of the older (mstar) command set ----

    /** Sets one menu value, keyed by its MenuSettings field name. */
    public static URL setMenuValueUrl(Context context, String key, Object value) { return cgi("setmenu", "property", key, "value", value); }
    /** Reads one menu value, keyed by its MenuSettings field name; the reply carries it as value=... */
    public static URL getMenuValueUrl(Context context, String key) { return cgi("getmenu", "property", key); }
    /** All menu values as key=value lines. */
    public static URL getMenuSettingsUrl(Context context) { return cgi("getmenusettings"); }
    /** The camera clock as year=, month=, day=, hour=, minute=, second= lines. */
    public static URL getTimestampUrl(Context context) { return cgi("gettimestamp"); }
    /** Sets the camera clock; time is yyyy-MM-dd-HH-mm-ss. */
    public static URL setTimestampUrl(Context context, String time) { return cgi("settimestamp", "time", time); }
    /** Recorder mode and recording state as mode= and status= lines. */
    public static URL getRecordStatusUrl(Context context) { return cgi("getrecordstatus"); }
    /**
     * These session commands are bare .cgi URLs with no parameters.
     */
    public static URL enterVideoModeUrl(Context context) { return cgi("entervideomode"); }
    public static URL heartbeatUrl(Context context) { return cgi("heartbeat"); }
    public static URL startSessionUrl(Context context) { return cgi("startsession"); }
    /** Tells the camera the app leaves, so it returns to normal recording. */
    public static URL exitAppUrl(Context context) { return cgi("exitapp"); }
    /**
     * The file name is URL-encoded, so the slashes in a card path are sent as %2F.
     */
    public static URL deleteFileUrl(Context context, String fileName) { return cgi("deletefile", "file", fileName); }
    /** File counts per folder and camera as key=value lines. */
    public static URL getFileNumUrl(Context context) { return cgi("getfilenum"); }
    public static URL snapshotUrl(Context context) { return cgi("snapshot"); }
    /** Makes a Wi-Fi password set earlier take effect. */
    public static URL applyPasswordUrl(Context context) { return cgi("applypassword"); }
}
