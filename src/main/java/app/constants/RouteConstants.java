/*
 * Holds navigation route paths, a module name, two result codes and three extra-parameter keys.
 * Each path starts with a slash and a group segment such as /app, /app_second, /plugin or /base.
 */
package app.constants;

public class RouteConstants {
    public static final String ROUTE_DEVICE_DETAILS = "/plugin/deviceDetails";
    public static final String ROUTE_LOGIN = "/app/login";
    public static final String ROUTE_WEBVIEW = "/app/webview";

    /**
     * This value matches the first path segment of ROUTE_LOCAL_GALLERY and ROUTE_FEED_PERSONAL.
     */
    public static final String MODULE_APP_SECOND = "app_second";
    public static final String ROUTE_CORP = "/base/corp";
    /**
     * Written in hex, but the values are just 1 and 2.
     */
    public static final int RESULT_CODE_1 = 0x01;
    public static final int RESULT_CODE_2 = 0x02;
    public static final String ROUTE_LOCAL_GALLERY = "/app_second/localgallery";
    public static final String ROUTE_VIDEO_TRIM = "/app/videoTrim";
    public static final String ROUTE_FEED_PERSONAL = "/app_second/feed/personal";

    public static final String ROUTE_TRAVEL = "/app/travel";

    /**
     * Keys for extra parameters passed along with a route.
     */
    public static final String PARAM_KEY_1 = "key_param1";
    public static final String PARAM_KEY_2 = "key_param2";
    public static final String PARAM_KEY_3 = "key_param3";
}
