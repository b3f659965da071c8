/*
 * Holds shared constants: server API paths, Wi-Fi name prefixes and model and product identifiers,
 * request, result and type codes, intent action strings, setting values and parsing patterns. The
 * only logic is static initialization, which runs the first time the class initializes. At that
 * point RTSP_LIVE_STREAM_URL asks HisiCommands for the device IP, and the fields built from
 * OPTION_36 and OPTION_37 copy their values in declaration order. Most members are static final
 * and never change. The non-final statics are global state that any caller can reassign, and later
 * changes to a source field do not reach fields already copied from it.
 */
package com.mibetro.calverel.constants;

import app.constants.AppConfig;

/**
 * Extends AppConfig, so AppConfig's accessible static members can also be reached through this
 * class name; every member shown here is static, and nothing prevents creating an instance.
 */
public class CalveRelConstants extends AppConfig {

    public static final String EXTRA_DATA = "data";
    //SSID
    public static final String SSID_PREFIX_A810 = "70mai_A810";
    public static final String PROTOCOL_MIDRV1 = "midrv1";
    public static final String PROTOCOL_MIDRV2 = "midrv2";
    public static final String PROTOCOL_MIDRM1 = "midrm1";
    public static final String MENU_NAME = "menu";
    /**
     * A full name rather than a prefix: SSID_PREFIX_M300 is this value plus an underscore, so
     * every name that starts with SSID_PREFIX_M300 also starts with this one, but not the reverse.
     */
    public static final String SSID_M300 = "70mai_M300";
    /**
     * STRING_ZERO, STRING_ONE, STATE_OFF and STATE_ON hold the same text as the final
     * VALUE_ZERO_STRING, VALUE_ONE_STRING, VALUE_OFF and VALUE_ON, but they are not final. Any
     * code may reassign them, and as non-constant fields they cannot be switch case labels.
     * Compare them with equals, since a reassigned value need not be the same object.
     */
    public static String STRING_ZERO = "0";
    public static String STRING_ONE = "1";
    public static String STATE_OFF = "OFF";
    public static String STATE_ON = "ON";

    /** Switch values as menu text ("ON"/"OFF") and as flags ("1"/"0"). */
    public static final String VALUE_ON = "ON";
    public static final String VALUE_OFF = "OFF";
    public static final String FLAG_ON = "1";
    public static final String FLAG_OFF = "0";
    /**
     * Also reassignable; the text is upper case, so a case-sensitive equals will not match "yes".
     */
    public static String ANSWER_YES = "YES";
    /**
     * "_", "/" and "-" have no special meaning in a regular expression outside brackets, so
     * String.split treats these three literally.
     */
    public static final String SEPARATOR_UNDERSCORE = "_";
    public static final String SEPARATOR_SLASH = "/";
    public static final String SEPARATOR_DASH = "-";
    /**
     * Endpoint paths each start with a slash, so a base address they are concatenated onto should
     * not end in one, or the result carries a double slash. Older and newer revisions of one call
     * exist side by side, e.g. PATH_ACTIVATE_CHECK and PATH_ACTIVATE_CHECK_V2, and the caller
     * chooses which one to use.
     */
    public static final String PATH_ACTIVATE_CHECK = "/calverelApi/activateCheck";
    public static final String PATH_ACTIVATE_CHECK_V2 = "/dashcamApi/activateCheckV2";
    public static final String PATH_SIM_PLUGIN_ACTIVATE = "/calverelApi/simPluginActivate";
    public static final String PATH_SIM_PLUGIN_DEBIND = "/calverelApi/simPluginDebind";
    public static final String PATH_GET_SIM_PLUGIN_DETAIL = "/calverelApi/getSimPluginDetail";
    public static final String PATH_LIVING = "/calverelApi/living";
    public static final String PATH_GET_CALVEREL_STATUS = "/calverelApi/getCalverelStatus";
    public static final String PATH_GET_CALVEREL_DETAIL = "/calverelApi/getCalverelDetail";
    public static final String PATH_GET_POSITION = "/calverelApi/getPosition";
    public static final String PATH_GET_SUBDEVICE_LIST = "/calverelApi/getSubdeviceList";
    public static final String PATH_ADD_SUBDEVICE = "/calverelApi/addSubdevice";
    public static final String PATH_UPDATE_SUBDEVICE = "/calverelApi/updateSubdevice";
    public static final String PATH_GET_SUBDEVICE = "/calverelApi/getSubdevice";
    public static final String PATH_DELETE_SUBDEVICE = "/calverelApi/deleteSubdevice";
    public static final String PATH_DELETE_DEVICE_ALARM = "/calverelApi/deleteDeviceAlarm";
    public static final String PATH_GET_DEVICE_ALARM = "/calverelApi/getDeviceAlarm";
    /**
     * The V2 alarm paths sit under a different root with the version as a middle segment, not as a
     * suffix. Switching revision therefore means switching the whole constant, not editing one
     * part of it.
     */
    public static final String PATH_GET_DEVICE_ALARM_V2 = "/dashcamApi/V2/getDeviceAlarm";
    public static final String PATH_GET_DEVICE_ALARM_LIST = "/calverelApi/getDeviceAlarmList";
    public static final String PATH_GET_DEVICE_ALARM_LIST_V2 = "/dashcamApi/V2/getDeviceAlarmList";
    public static final String PATH_LOST_ON = "/calverelApi/lostOn";
    public static final String PATH_LOST_OFF = "/calverelApi/lostOff";
    public static final String PATH_GET_LOST_STATUS = "/calverelApi/getLostStatus";
    public static final String PATH_CREATE_FENCE = "/fenceApi/createFence";
    public static final String PATH_DELETE_FENCE = "/fenceApi/deleteFence";
    public static final String PATH_UPDATE_FENCE = "/fenceApi/updateFence";
    public static final String PATH_UPDATE_FENCE_STATUS = "/fenceApi/updateFenceStatus";
    public static final String PATH_GET_FENCE = "/fenceApi/getFence";
    public static final String PATH_GET_DEVICE_SWITCH = "/deviceSwitchApi/getDeviceSwitch";
    public static final String PATH_SET_DEVICE_SWITCH = "/deviceSwitchApi/setDeviceSwitch";
    public static final String PATH_SIM_HOMESTREAM_SEARCH = "/mobiledataApi/V3/simHomestreamSearch";
    public static final String PATH_CHECK_SIM_CARD_OFFICIAL = "/mobiledataApi/V3/checkSimCardOfficialForApp";
    public static final String PATH_DIAGNOSE_SIM = "/mobiledataApi/V3/diagnoseSim";
    public static final String PATH_CHALLENGE_AUTH = "/offlineDeviceApi/V3/challengeAuth";
    public static final String PATH_CHECK_NEW_ROM_V2 = "/versionApi/V2/checkNewRomFromApp";
    public static final String PATH_CHECK_NEW_ROM_V3 = "/versionApi/V3/checkNewRomFromApp";
    public static final String PATH_SIM_PLUGIN_SUPPORT_OUT_POWER = "/offlineDeviceApi/V3/simPluginSupportOutPower";
    public static final String PATH_SIM_PLUGIN_OUT_POWER = "/offlineDeviceApi/V3/simPluginOutPower";
    public static final String PATH_GET_DEVICE_STATUS_HISTORY_DAILY = "/offlineDeviceApi/V3/getDeviceStatusHistoryDaily";
    public static final String PATH_GET_DEVICE_STATUS_HISTORY_DAILY_KEY_LIST = "/offlineDeviceApi/V3/getDeviceStatusHistoryDailyInKeyList";
    public static final String APP_TAG_V1 = "midr-cardvr-v1";

    public static final String MODULE_VOICE_SET = "VoiceSetModule";
    public static final String MODULE_VOICE_GUIDE = "VoiceGuideModule";

    /**
     * EXTRA_FILE and EXTRA_FILE_PATH both equal "file", so they name the same key. A value stored
     * under one is read back under the other, and two different items stored under both overwrite
     * each other.
     */
    public static final String EXTRA_FILE = "file";

    /**
     * Most request and result codes follow one pattern: a TYPE_ID number times 1000 plus a
     * sequence number. For example, TYPE_ID_38 is 38, and REQUEST_CODE_38001 to 38004 are
     * 38×1000+1 to +4. The codes are literals, though, so changing a TYPE_ID leaves its codes
     * unchanged. No two REQUEST_CODE or RESULT_CODE values here are equal, which keeps a returned
     * code unambiguous.
     */
    public static final int REQUEST_CODE_40000 = 40000;
    public static final int REQUEST_CODE_40001 = 40001;

    public static final int REQUEST_CODE_82001 = 82001;

    public static final int RESULT_CODE_42001 = 42001;
    public static final int REQUEST_CODE_41001 = 41001;
    public static final int REQUEST_CODE_70001 = 70001;
    public static final int REQUEST_CODE_71001 = 71001;
    public static final int REQUEST_CODE_71002 = 71002;
    public static final int REQUEST_CODE_83001 = 83001;
    public static final int REQUEST_CODE_83002 = 83002;


    public static final int REQUEST_CODE_41002 = 41002;

    public static final int RESULT_CODE_49001 = 49001;
    public static final int RESULT_CODE_42002 = 42002;
    public static final int RESULT_CODE_42003 = 42003;
    public static final int REQUEST_CODE_39001 = 39001;

    public static final int REQUEST_CODE_37001 = 37001;
    public final static int REQUEST_CODE_6001 = 6001;
    public final static int REQUEST_CODE_6002 = 6002;
    public final static int REQUEST_CODE_8001 = 8001;
    public final static int REQUEST_CODE_13001 = 13001;
    public final static int TYPE_ID_6 = 6;
    public final static int TYPE_ID_8 = 8;
    public static final int TYPE_ID_18 = 18;
    /**
     * TYPE_ID_6 and TYPE_ID_6_ALT are both 6, so a received 6 cannot show which was meant. They
     * also cannot both be case labels in one switch, because duplicate labels do not compile.
     */
    public static final int TYPE_ID_6_ALT = 6;
    public static final int TYPE_ID_26 = 26;
    public final static int REQUEST_CODE_16001 = 16001;
    public final static int TYPE_ID_13 = 13;
    public final static int TYPE_ID_16 = 16;
    public final static int REQUEST_CODE_26001 = 26001;
    public final static int TYPE_ID_35 = 35;
    public final static int REQUEST_CODE_35001 = 35001;
    public final static int REQUEST_CODE_27001 = 27001;
    public final static int REQUEST_CODE_27002 = 27002;
    public final static int REQUEST_CODE_27003 = 27003;
    public final static int TYPE_ID_37 = 37;
    public final static int TYPE_ID_38 = 38;
    public final static int TYPE_ID_41 = 41;
    public final static int REQUEST_CODE_29001 = 29001;
    public final static int REQUEST_CODE_29002 = 29002;
    public final static int REQUEST_CODE_29003 = 29003;
    public final static int TYPE_ID_39 = 39;
    public final static int TYPE_ID_40 = 40;
    public final static int TYPE_ID_49 = 49;
    public static final int REQUEST_CODE_18001 = 18001;
    public static final int TYPE_ID_29 = 29;
    public static final int TYPE_ID_30 = 30;
    public static final int TYPE_ID_27 = 27;
    public static final int REQUEST_CODE_30001 = 30001;
    public static final int TYPE_ID_42 = 42;
    public static final int REQUEST_CODE_38001 = 38001;
    public static final int REQUEST_CODE_38002 = 38002;
    public static final int REQUEST_CODE_38003 = 38003;
    public static final int REQUEST_CODE_38004 = 38004;
    // Live stream address of the connected camera
    public static String RTSP_LIVE_STREAM_URL = "rtsp://" + HisiCommands.getDeviceIp() + ":554/livestream/12";
    /**
     * These prefixes end in an underscore so that one model's prefix does not match a longer model
     * name. For example, SSID_PREFIX_A500 differs from SSID_PREFIX_A500S at the character after
     * the digits, so it never matches names built from the S prefix. SSID_PREFIX_A510 and
     * SSID_PREFIX_A510_LITE behave the same way.
     */
    public static final String SSID_PREFIX_X200 = "70mai_X200_";
    public static final String SSID_PREFIX_X800 = "70mai_X800_";
    public static final String SSID_PREFIX_S500 = "70mai_S500_";
    public static final String SSID_PREFIX_A200 = "70mai_A200_";
    public static final String SSID_PREFIX_A510_LITE = "70mai_A510Lite_";
    public static final String SSID_PREFIX_A510 = "70mai_A510_";
    public static final String SSID_PREFIX_M200 = "70mai_M200_";
    public static final String SSID_PREFIX_M310 = "70mai_M310_";
    public static final String SSID_PREFIX_M800 = "70mai_M800_";
    public static final String SSID_PREFIX_T800 = "70mai_T800_";
    /**
     * These use a lowercase letter, unlike MODEL_NAME_D01 and its neighbours, so a case-sensitive
     * match against one spelling misses the other.
     */
    public static final String SSID_PREFIX_D01 = "70mai_d01_";
    public static final String SSID_PREFIX_D02 = "70mai_d02_";
    public static final String SSID_PREFIX_D03 = "70mai_d03_";
    public static final String SSID_PREFIX_D05 = "70mai_d05_";
    public static final String SSID_PREFIX_D06 = "70mai_d06_";
    public static final String SSID_PREFIX_D07 = "70mai_d07_";
    public static final String SSID_PREFIX_D08 = "70mai_d08_";
    public static final String SSID_PREFIX_LITE2 = "70mai_Lite2_";
    public static final String SSID_PREFIX_A500_LITE = "70mai_A500Lite_";
    public static final String SSID_PREFIX_A800_4K = "70mai_A800_4K_";
    public static final String SSID_PREFIX_A500 = "70mai_A500_";
    public static final String SSID_PREFIX_M300 = "70mai_M300_";
    public static final String SSID_PREFIX_A500S = "70mai_A500S_";
    public static final String SSID_PREFIX_A800S = "70mai_A800S_";
    public static final String SSID_PREFIX_A400 = "70mai_A400_";
    public static final String SSID_PREFIX_C460 = "70mai_C460_";
    public static final String SSID_PREFIX_M500 = "70mai_M500_";
    /**
     * This prefix and the next use hyphens and different capitalisation, and this one has a space
     * after its first hyphen. Matching must reproduce them exactly, because none of the underscore
     * prefixes above covers these names.
     */
    public static final String SSID_PREFIX_HI_M500 = "Hi- 70Mai-M500-";
    public static final String SSID_PREFIX_HILINK_M500 = "HiLink-70Mai-M500-";
    public static final String SSID_PREFIX_CALVEREL_1S_V2 = "MiCalveRel1s_v2_";
    /**
     * Contains a space and a plus sign. The plus is a quantifier in regular expressions, so
     * building this into a pattern needs quoting, for example with Pattern.quote.
     */
    public static final String SSID_PREFIX_PRO_PLUS = "70mai_Pro Plus+_";
    public static final String SSID_PREFIX_MIRM_CAM_V1 = "MiRMCam_v1_";
    public static final String MODEL_NAME_D01 = "Midrive D01";
    public static final String MODEL_NAME_D02 = "Midrive D02";
    public static final String MODEL_NAME_D03 = "Midrive D03";
    public static final String MODEL_NAME_D05 = "Midrive D05";
    public static final String MODEL_NAME_D06 = "Midrive D06";
    public static final String MODEL_NAME_D07 = "Midrive D07";
    public static final String MODEL_NAME_D08 = "Midrive D08";
    public static final String MODEL_NAME_D1500 = "Midrive D1500";
    public static final String MODEL_NAME_D2200 = "Midrive D2200";
    public static final String MODEL_NAME_D1200 = "Midrive D1200";
    /**
     * MODEL_A800 is a prefix of MODEL_A800S, and MODEL_A500 appears inside MODEL_A500S. A
     * startsWith or contains test must therefore try the longer value first, or equals must be
     * used, to tell them apart.
     */
    public static final String MODEL_A800S = "A800S";
    public static final String MODEL_A500S = "70MAIA500S";
    public static final String MODEL_A800 = "A800";
    public static final String MODEL_A500 = "A500";
    public static final String MODEL_A400 = "70MAIA400";
    /**
     * PRODUCT_MJ_CALVEREL is a prefix of PRODUCT_MJ_CALVEREL_1S, so only an exact equals separates
     * those two identifiers.
     */
    public static final String PRODUCT_MAI_CALVEREL = "MAICalveRel";
    public static final String PRODUCT_MJ_CALVEREL = "MJCalveRel";
    public static final String PRODUCT_MJ_MIRROR_CALVEREL = "MJMirrorCalveRel";
    public static final String PRODUCT_MJ_CALVEREL_1S = "MJCalveRel1s";
    public static final String PRODUCT_MAI_HISI_CALVEREL = "MAIHisiCalveRel";
    public static final String PRODUCT_MAI_HISI_MIRROR_CALVEREL = "MAIHisiMirrorCalveRel";
    public static final String PRODUCT_MAI_HISI_CALVEREL_2 = "MAIHisiDashCam2";
    public static final String PRODUCT_MAI_STREAM_MEDIA_CALVEREL = "MAIStreamMediaCalveRel";
    public static final String PRODUCT_MAI_CALVEREL_1S = "MAIDashCam1s";
    public static final String PRODUCT_MAI_LOW_COST_DOWN = "MaiCalveRelLowCostDown";
    /**
     * Each Intl model is its base name followed by Intl; for example, MODEL_MAI2810_HISI_INTL is
     * MODEL_MAI2810_HISI plus that suffix. A startsWith or contains test with the base name also
     * matches the Intl one, while equals keeps them apart.
     */
    public final static String MODEL_MAI2810_HISI_INTL = "Mai2810HisiDashCamIntl";
    public final static String MODEL_MAI2810_HISI = "Mai2810HisiDashCam";
    public final static String MODEL_MAI4800_HISI_INTL = "Mai4800HisiDashCamIntl";
    public final static String MODEL_MAI4800_HISI = "Mai4800HisiDashCam";
    public final static String MODEL_MAI3500_MSTAR_INTL = "Mai3500MstarDashCamIntl";
    public final static String MODEL_MAI3500_MSTAR = "Mai3500MstarDashCam";
    public final static String MODEL_MAI2210_HISI_INTL = "Mai2210HisiDashCamIntl";
    public final static String MODEL_MAI2210_HISI = "Mai2210HisiDashCam";
    public final static String MODEL_MAI2510_HISI_INTL = "Mai2510HisiDashCamIntl";
    public final static String MODEL_MAI2510_HISI = "Mai2510HisiDashCam";
    public final static String MODEL_MAI1200_MSTAR_INTL = "Mai1200MstarDashCamIntl";
    public final static String MODEL_MAI1200_MSTAR = "Mai1200MstarDashCam";
    public final static String MODEL_MAI2211_HISI = "Mai2211HisiDashCam";
    public final static String MODEL_MAI1310_MSTAR = "Mai1310MstarDashCam";
    public final static String MODEL_MAI1800_HISI = "Mai1800HisiDashCam";
    public final static String MODEL_MAI5800_HISI_INTL = "Mai5800HisiDashCamIntl";
    public final static String MODEL_MAI5800_HISI = "Mai5800HisiDashCam";
    public final static String MODEL_MAI10A04_MSTAR = "Mai10A04MstarDashCam";
    public final static String MODEL_MAI_4K_HISI = "MAI4KHisiDashCam";
    public final static String MODEL_MAI16_HIS = "Mai16HisDashCam";
    public final static String MODEL_MAI1300_HIS = "Mai1300HisDashCam";
    public final static String MODEL_MAI2500_HISI_INTL = "Mai2500HisiDashCamIntl";
    public final static String MODEL_MAI2500_HISI = "Mai2500HisiDashCam";
    public final static String MODEL_MAI2800_MSTAR = "Mai2800MstarDashCam";
    public final static String MODEL_MAI2400_HISI = "Mai2400HisiDashCam";
    public final static String MODEL_MAI2401_HISI = "Mai2401HisiDashCam";
    public static final String MODEL_MAI1500_HISI = "Mai1500HisiDashCam";
    public static final String MODEL_MAI1500_HISI_INTL = "Mai1500HisiDashCamIntl";
    public static final String MODEL_MAI2200_HISI = "Mai2200HisiDashCam";
    public static final String MODEL_MAI2200_HISI_INTL = "Mai2200HisiDashCamIntl";
    /**
     * The OPTION values come in runs that reuse the same numbers: OPTION_1, OPTION_13, OPTION_16,
     * OPTION_19, OPTION_24 and OPTION_28 are all 1. A number received at runtime therefore cannot
     * tell which constant produced it, and constants with equal values cannot share one switch.
     * Each run has to be read against its own group.
     */
    public static final int OPTION_1 = 1;
    /**
     * OPTION_2 to OPTION_10 count down one per name from -1 to -9; OPTION_11 does not continue
     * that sequence.
     */
    public static final int OPTION_2 = -1;
    public static final int OPTION_3 = -2;
    public static final int OPTION_4 = -3;
    public static final int OPTION_5 = -4;
    public static final int OPTION_6 = -5;
    public static final int OPTION_7 = -6;
    public static final int OPTION_8 = -7;
    public static final int OPTION_9 = -8;
    public static final int OPTION_10 = -9;
    public static final int OPTION_11 = -6699;
    public static final int OPTION_12 = 0;
    public static final int OPTION_13 = 1;
    public static final int OPTION_14 = 2;
    public static final int OPTION_15 = 3;
    public static final int OPTION_16 = 1;
    public static final int OPTION_17 = 2;
    public static final int OPTION_18 = 0;
    public static final int OPTION_19 = 1;
    public static final int OPTION_20 = 2;
    public static final int OPTION_21 = 3;
    public static final int OPTION_22 = 4;
    public static final int OPTION_23 = 2;
    public static final int OPTION_24 = 1;
    public static final int OPTION_25 = 2;
    public static final int OPTION_26 = 2;
    public static final int OPTION_27 = 3;
    public static final int OPTION_28 = 1;
    public static final int OPTION_29 = 2;
    public static final int OPTION_30 = 3;
    public static final int OPTION_31 = 4;
    public static final int OPTION_32 = 5;
    /**
     * OPTION_33 to OPTION_38 are not final, so they are not constant expressions: they cannot be
     * switch labels, and any code may reassign them. PLATFORM_HISI, DEFAULT_OPTION_TYPE and
     * OPTION_ABOUT_ACTIVITY_DOWNLOADFLOW copy OPTION_36 (1), and OPTION_BLUETOOTH copies OPTION_37
     * (2), once at class initialization in declaration order. Reassigning OPTION_36 later changes
     * none of them, and moving these sources below their readers would leave the readers at 0.
     */
    public static int OPTION_33 = 1;
    public static int OPTION_34 = 2;
    public static int OPTION_35 = 3;
    public static int OPTION_36 = 1;
    public static int OPTION_37 = 2;
    public static int OPTION_38 = 3;
    /** Connection types by what they mean: settings of a HiSilicon camera over its Wi-Fi, and over Bluetooth. */
    public static int PLATFORM_HISI = OPTION_36;
    public static int OPTION_BLUETOOTH = OPTION_37;
    /** The settings list starts as the Wi-Fi one until a presenter names its connection type. */
    public static int DEFAULT_OPTION_TYPE = OPTION_36;
    /** The about screen opened from the Wi-Fi settings list (no 4G values from the launch data). */
    public static int OPTION_ABOUT_ACTIVITY_DOWNLOADFLOW = OPTION_36;
    /**
     * Set while a device screen was opened from the device detail page, so a lost Wi-Fi link
     * reopens the connect screen without connecting on its own; each device screen clears it.
     */
    public static boolean FLAG_FALSE = false;
    /**
     * These runs are final again but not contiguous: OPTION_47 to OPTION_59 go 0, 1, then 3 up to
     * 11, then 20 and 21. Adding 1 to a named value does not always land on another named one.
     */
    public static final int OPTION_39 = 0;
    public static final int OPTION_40 = 1;
    public static final int OPTION_41 = 2;
    public static final int OPTION_42 = 3;
    public static final int OPTION_43 = 1;
    public static final int OPTION_44 = 0;
    public static final int OPTION_45 = 2;
    public static final int OPTION_46 = 3;
    public static final int OPTION_47 = 0;
    public static final int OPTION_48 = 1;
    public static final int OPTION_49 = 3;
    public static final int OPTION_50 = 4;
    public static final int OPTION_51 = 5;
    public static final int OPTION_52 = 6;
    public static final int OPTION_53 = 7;
    public static final int OPTION_54 = 8;
    public static final int OPTION_55 = 9;
    public static final int OPTION_56 = 10;
    public static final int OPTION_57 = 11;
    public static final int OPTION_58 = 20;
    public static final int OPTION_59 = 21;
    public static final int QUALITY_CODE_22 = 22;
    /**
     * Declared out of numeric order, with CODE_106 placed between CODE_103 and CODE_104, but each
     * name still equals its own number.
     */
    public static final int CODE_101 = 101;
    public static final int CODE_102 = 102;
    public static final int CODE_103 = 103;
    public static final int CODE_106 = 106;
    public static final int CODE_104 = 104;
    public static final int CODE_105 = 105;
    public static final int CODE_107 = 107;
    public static final int CODE_108 = 108;
    public static final int TYPE_ID_65 = 65;
    public static final int TYPE_ID_82 = 82;
    public static final int TYPE_ID_83 = 83;
    public static final int TYPE_ID_86 = 86;
    public static final int TYPE_ID_87 = 87;
    /**
     * A sender and a receiver match an action only on exactly the same text, so none of these
     * strings can be changed on one side alone. Two naming styles coexist: dotted package-like
     * names and short names beginning with "action.".
     */
    public static final String INTENT_EXIT_GUIDE = "com.midr.cardvr.exit.guide";
    public static final String INTENT_BACK_TO_MAIN = "com.midr.cardvr.backto.main";
    public static final String INTENT_BACK_TO_APP = "com.midr.cardvr.backto.app";
    public static final String INTENT_CAMERA_SNIFFER = "com.maidr.v1.camera.sniffer";
    public static final String ACTION_PTZ_TIP = "com.mibetro.calverel.ptz.tip";
    public static final String ACTION_EXIT_DEVICE = "action.exit.devcice";
    public static final String ACTION_DELETE_DEVICE_FILE = "action.delete.device.file";
    public static final String ACTION_REFRESH_DEVICE_FILE = "action.refresh.device.file";
    public static final String ACTION_DOWNLOAD_DEVICE_FILE = "action.download.device.file";
    public static final String ACTION_GUIDE_REBIND_SENSOR = "com.mibetro.calverel.guide.rebind.sensor";
    public static final String ACTION_PLUGIN_4G_ACTIVE = "action.plugin.4g.active";
    public static final String ACTION_PLUGIN_4G_INACTIVE = "action.plugin.4g.inactive";
    public static final String ACTION_DEVICE_LOCK_TIP = "com.mibetro.calverel.device.lock.tip";
    public static final String ACTION_BROWSER_TIP = "com.mibetro.calverel.browser.tip";
    public static final String ACTION_BROWSER_DIALOG = "com.mibetro.calverel.browser.dialog";
    public static final String ACTION_IMAGE_COMPRESSED_TIP = "com.mibetro.calverel.image_compressed.tip";
    public static final String ACTION_WHEEL_PATH_TIP = "com.mibetro.calverel.wheel_path.tip";
    public static final String ACTION_AUTO_SYNCHRONIZE = "com.mibetro.calverel.auto_synchronize";
    public static final String ACTION_AUTO_SYNCHRONIZE_FIRST_CLICK = "com.mibetro.calverel.auto_synchronize_first_click";
    public static final String ACTION_WHEEL_PATH = "com.mibetro.calverel.wheelPath";
    public static final String ACTION_WHEEL_PATH_UPGRADE = "com.mibetro.calverel.wheelPath.upgrade";
    public static final String EXTRA_FILE_PATH = "file";
    public static final String PREFIX_HTTP = "http://";
    public static final String VALUE_ZERO_STRING = "0";
    public static final String VALUE_ONE_STRING = "1";
    /** A switch setting's values: "1"/"0" as flags, "OFF" as menu text. */
    public static final String SWITCH_ON = VALUE_ONE_STRING;
    public static final String SWITCH_OFF = VALUE_ZERO_STRING;
    /**
     * Because VALUE_OFF and VALUE_ZERO_STRING are final literals, these aliases are constant
     * expressions too. SWITCH_OFF, VOLUME_MUTE and DEFAULT_SETTING_VALUE are all "0", and
     * SWITCH_OFF_ALT and VOLUME_MUTE_ALT are both "OFF". A test for off or mute must accept both
     * spellings, and equal aliases cannot share one switch.
     */
    public static final String SWITCH_OFF_ALT = VALUE_OFF;
    /** A volume muted: level "0", or "OFF" as menu text. */
    public static final String VOLUME_MUTE = VALUE_ZERO_STRING;
    public static final String VOLUME_MUTE_ALT = VALUE_OFF;
    /** A setting left at its default (the off flag). */
    public static final String DEFAULT_SETTING_VALUE = VALUE_ZERO_STRING;
    /**
     * Decimal text for 2 through 14, which together with VALUE_ZERO_STRING and VALUE_ONE_STRING
     * covers "0" to "14". These are compared as strings, so "02" or " 2" does not equal
     * VALUE_TWO_STRING.
     */
    public static final String VALUE_TWO_STRING = "2";
    public static final String VALUE_THREE_STRING = "3";
    public static final String VALUE_FOUR_STRING = "4";
    public static final String VALUE_FIVE_STRING = "5";
    public static final String VALUE_SIX_STRING = "6";
    public static final String VALUE_SEVEN_STRING = "7";
    public static final String VALUE_EIGHT_STRING = "8";
    public static final String VALUE_NINE_STRING = "9";
    public static final String VALUE_TEN_STRING = "10";
    public static final String VALUE_ELEVEN_STRING = "11";
    public static final String VALUE_TWELVE_STRING = "12";
    public static final String VALUE_THIRTEEN_STRING = "13";
    public static final String VALUE_FOURTEEN_STRING = "14";
    public static final String SEPARATOR_SPACE = " ";
    public static final String SEPARATOR_EQUALS = "=";
    public static final String SEPARATOR_COMMA = ",";
    /**
     * "(" and ")" are regular-expression metacharacters. Passing either one alone to String.split
     * or replaceAll throws PatternSyntaxException, so use replace or Pattern.quote with them.
     */
    public static final String PAREN_OPEN = "(";
    public static final String PAREN_CLOSE = ")";
    public static final String ASPECT_RATIO_16_9 = "16:9";
    public static final String ASPECT_RATIO_4_3 = "4:3";
    public static final String FORMAT_RESOLUTION_SEPARATOR = " %x ";
    public static final String KEY_SAVED_DEFAULT_LANGUAGE = "saved.app.intl.default_language";
    public static final String PATH_GET_SUM_COUNT_BY_CREATE_TIME = "/calverelApi/getSumCountGroupByCreateTime";
    public static String DEFAULT_ONE = "1";
    public static String DEFAULT_ZERO = "0";
    /**
     * Matches an optional non-digit lead-in, a width, a lowercase x, a height and trailing word
     * characters. "1920x1080" gives groups 1920 and 1080. "2560x1440P30" also matches, because \w*
     * takes "P30". "1920X1080" fails on the uppercase X, and "1920x1080 30" fails because a space
     * is not a word character.
     */
    public static final String PATTERN_RESOLUTION = "^\\D*(\\d+)x(\\d+)\\w*$";
    /**
     * Adds a frame rate as a third group: "2560x1440P30" yields 2560, 1440 and 30. The P must be
     * uppercase, and only non-digits may follow the rate, so "1920x1080P30fps" matches with 30,
     * while "1920x1080" with no P part does not match.
     */
    public static final String PATTERN_RESOLUTION_P = "^\\D*(\\d+)x(\\d+)P(\\d+)\\D*$";
    public static final String MODE_ALL = "All";
    public static final String MODE_EVENT = "Event";
    public static final String MODE_MONITOR = "Monitor";
    public static final String MODE_NORMAL = "Normal";
    public static final String MODE_PARKING = "Parking";
    public static final String MODE_PICTURE = "Picture";
    public static final String MODE_TIME_LAPSE = "TimeLaspe";
    /**
     * The key of the standard Java system property holding the platform line separator;
     * System.getProperty with it returns "\n" on Android.
     */
    public static final String KEY_LINE_SEPARATOR = "line.separator";
    /**
     * If this serves as the database name, changing it points at a different, empty store instead
     * of the existing data.
     */
    public static final String DATABASE_NAME = "CalveRel_db";
    public static final String VERSION_V1 = "V1";
    public static final String VERSION_V2 = "V2";
    /**
     * H265 and hevc name the same codec, HEVC being the standard's other name. Upper- and
     * lower-case spellings differ under equals, so a check for one codec may have to accept both
     * of its spellings.
     */
    public static final String CODEC_H265_UPPER = "H265";
    public static final String CODEC_H264_UPPER = "H264";
    public static final String CODEC_H264_LOWER = "h264";
    public static final String CODEC_HEVC_LOWER = "hevc";
    public static final int TYPE_ID_68 = 68;
    public static final int TYPE_ID_69 = 69;
    public static final int TYPE_ID_70 = 70;
    public static final int TYPE_ID_71 = 71;
    public static final String PATH_GET_TUTK_TOKEN = "/calverelApi/getTutkToken";
    public static final int REQUEST_CODE_90002 = 90002;
    public static final int RESULT_CODE_86001 = 86001;
    public static final int RESULT_CODE_86002 = 86002;
    public static final int RESULT_CODE_79001 = 79001;
    public static final int TYPE_ID_79 = 79;
    public static final int REQUEST_CODE_87002 = 87002;
    public static final int REQUEST_CODE_87001 = 87001;
    public static final int RESULT_CODE_65001 = 65001;
    public static final int RESULT_CODE_65002 = 65002;
    public static final int RESULT_CODE_47001 = 47001;
    public static final int RESULT_CODE_47002 = 47002;
    public static final int RESULT_CODE_68001 = 68001;
    public static final int RESULT_CODE_68002 = 68002;
    public static final int RESULT_CODE_69001 = 69001;
    public static final int RESULT_CODE_69002 = 69002;
    public static final int RESULT_CODE_70002 = 70002;
    /**
     * Device endpoints under this root mix revisions: updating device detail is under V3, while
     * add, delete, detail, bind, debind and report calls are under V2.
     */
    public static final String PATH_UPDATE_DEVICE_DETAIL = "/offlineDeviceApi/V3/updateDeviceDetail";
    public static final String PATH_ADD_UPDATE_DEVICE = "/offlineDeviceApi/V2/addUpdateDevice";
    public static final String PATH_DELETE_DEVICE = "/offlineDeviceApi/V2/deleteDevice";
    public static final String PATH_GET_DEVICE_DETAIL = "/offlineDeviceApi/V2/getDeviceDetail";
    public static final String PATH_BIND_ACCOUNT_CAR = "/offlineDeviceApi/V2/offlineDeviceBindAccountCar";
    public static final String PATH_DEBIND_ACCOUNT_CAR = "/offlineDeviceApi/V2/debindOfflineDeviceAccountCar";
    public static final String PATH_REPORT_DEVICE_STATUS = "/offlineDeviceApi/V2/reportDeviceStatus";
    public static final String PATH_GET_EDOG_CONFIG = "/offlineDeviceApi/V2/getEdogConfig";
    public static final String PATH_REPORT_OFFLINE_STATISTICS = "/offlineDeviceApi/V2/reportOfflineDeviceStatistics";
    public static final int TYPE_ID_47 = 47;
    public static final String PATH_DEVICE_MOBILE_NETWORK_CONFIG = "/deviceMobileNetworkConfigApi/getDeviceMobileNetworkConfig";


    /**
     * Starts false each time the class initializes, and any code can change it. The value stays in
     * this static field for as long as the class remains loaded, so a true set by one caller is
     * still seen by the next until something resets it.
     */
    public static boolean FLAG_ENABLED = false;
}
