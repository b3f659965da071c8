package com.mibetro.calverel.model;

/**
 * Which help page SettingCommonHelperActivity shows; travels as a Serializable extra.
 */
public enum HelperModel {
    GUIDE_NO_PARA,
    GUIDE_ADAS,
    GUIDE_AR_NAV,
    GUIDE_VOICE
}
