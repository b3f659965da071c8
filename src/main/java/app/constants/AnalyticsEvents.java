/*
 * Static helpers send analytics events to the analyst object that BaseApplication exposes. Each
 * send path looks up the application from the app context on every call. If the application or its
 * analyst is null, the event is dropped without any error and nothing is queued. The convenience
 * senders build a fresh HashMap keyed by the EVENT_KEY family and pass it under one of the EVENT_*
 * names through sendEventWithParams. sendEventValue is a separate path that calls onEventValue
 * with a string map and an int label.
 */
package app.constants;

import com.mibetro.midrive.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEvents {

    /**
     * These groups are plain string values; none of the methods in this class reads them.
     */
    public static final String NETWORK_TYPE_2 = "2";
    public static final String NETWORK_TYPE_3 = "3";
    public static final String NETWORK_TYPE_4 = "4";

    public static final String OTA_STATUS_0 = "0";
    public static final String OTA_STATUS_1 = "1";
    public static final String OTA_STATUS_2 = "2";
    public static final String OTA_STATUS_3 = "3";
    public static final String OTA_STATUS_4 = "4";

    public static final String LOCATION_MODE_0 = "0";
    public static final String LOCATION_MODE_1 = "1";
    public static final String LOCATION_MODE_2 = "2";
    public static final String LOCATION_MODE_3 = "3";

    /**
     * Parameter names used as map keys. sendOtaEvent fills all five, and the single-value senders
     * fill only EVENT_KEY.
     */
    public static final String EVENT_KEY = "key";
    public static final String EVENT_KEY_1 = "key_1";
    public static final String EVENT_KEY_2 = "key_2";
    public static final String EVENT_KEY_3 = "key_3";
    public static final String EVENT_KEY_4 = "key_4";

    /**
     * Event names passed to the analyst as eventName.
     */
    public static final String EVENT_INPAGE = "Event_inpage";
    public static final String EVENT_OUTPAGE = "Event_outpage";
    public static final String EVENT_COMMUNITY_COMMENT = "Event_community_comment";
    public static final String EVENT_COMMUNITY_LIKE = "Event_community_like";
    public static final String EVENT_DEVICE_OTA = "Event_device_ota";
    public static final String EVENT_ROUNDING = "Event_rounding";
    public static final String EVENT_COMMUNITY_SHARE = "Event_community_share";
    public static final String EVENT_COMMUNITY_PUBLISH = "Event_community_publish";
    public static final String EVENT_COMMUNITY_PLAY = "Event_community_play";
    public static final String EVENT_DEVICE_4G_REMOTE_00 = "Event_device_4g_remote_00";
    public static final String EVENT_DEVICE_4G_REMOTE_LONG = "Event_device_4g_remotelong";
    public static final String EVENT_DEVICE_4G_LOCATION_00 = "Event_device_4g_location_00";
    public static final String EVENT_DEVICE_4G_LOCATION_LONG = "Event_device_4g_locationlong";
    public static final String EVENT_DEVICE_4G_LOCATION_01 = "Event_device_4g_location_01";

    public static final String CATEGORY_0 = "0";
    public static final String CATEGORY_1 = "1";
    public static final String CATEGORY_2 = "2";
    public static final String CATEGORY_3 = "3";

    public static final String SCENE_0 = "0";
    public static final String SCENE_1 = "1";
    public static final String SCENE_2 = "2";
    public static final String SCENE_3 = "3";

    public static final String FLAG_0 = "0";
    public static final String FLAG_1 = "1";

    public static final String TOGGLE_0 = "0";
    public static final String TOGGLE_1 = "1";

    /**
     * Sends an event with no parameters. The null checks make this a silent no-op before the
     * application or its analyst is available.
     */
    public static void sendEvent(String eventName) {
        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        if (null != application && null != application.getAnalyst()) {
            application.getAnalyst().onEvent(eventName);
        }
    }

    /**
     * The map goes to onEvent exactly as passed. The senders below build a new map on every call,
     * so no map is shared between events.
     */
    public static void sendEventWithParams(String eventName, Map<String, Object> params) {
        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        if (null != application && null != application.getAnalyst()) {
            application.getAnalyst().onEvent(eventName, params);
        }
    }

    /**
     * The comment, like, play and share senders each wrap one string under EVENT_KEY. A null key
     * is still stored, because HashMap accepts null values.
     */
    public static void sendCommentEvent(String key) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, key);
        sendEventWithParams(EVENT_COMMUNITY_COMMENT, value);
    }

    public static void sendLikeEvent(String key) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, key);
        sendEventWithParams(EVENT_COMMUNITY_LIKE, value);
    }

    public static void sendPlayEvent(String key) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, key);
        sendEventWithParams(EVENT_COMMUNITY_PLAY, value);
    }

    public static void sendShareEvent(String key) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, key);
        sendEventWithParams(EVENT_COMMUNITY_SHARE, value);
    }

    /**
     * Fills key through key_4 in argument order.
     */
    public static void sendOtaEvent(String firmwareId, String version, int networkType, int modelCode,
                                    long beforeElectricity) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, firmwareId);
        value.put(EVENT_KEY_1, version);
        // The numeric arguments go through String.valueOf, so every value in the map is a String
        // even though the map type is Object. For example, networkType 4, modelCode 12 and
        // beforeElectricity 85L give key_2 "4", key_3 "12" and key_4 "85".
        value.put(EVENT_KEY_2, String.valueOf(networkType));
        value.put(EVENT_KEY_3, String.valueOf(modelCode));
        value.put(EVENT_KEY_4, String.valueOf(beforeElectricity));
        sendEventWithParams(EVENT_DEVICE_OTA, value);
    }

    /**
     * duration is passed through unchanged as a string under EVENT_KEY.
     */
    public static void sendRoundingEvent(String duration) {
        Map<String, Object> value = new HashMap<String, Object>();
        value.put(EVENT_KEY, duration);
        sendEventWithParams(EVENT_ROUNDING, value);
    }

    /**
     * Unlike the other paths, this one calls onEventValue and takes a Map of String to String plus
     * an int label, with the same null guard.
     */
    public static void sendEventValue(String eventName, Map<String, String> value, int label) {
        BaseApplication application = BaseApplication.fromContext(BaseApplication.getAppContext());
        if (null != application && null != application.getAnalyst()) {
            application.getAnalyst().onEventValue(eventName, value, label);
        }
    }

    /**
     * Sends only the EVENT_COMMUNITY_PUBLISH name through sendEvent, with no parameters.
     */
    public static void sendPublishEvent(String shareObjectSn) {
        sendEvent(EVENT_COMMUNITY_PUBLISH);
    }
}
