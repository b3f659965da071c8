package com.mibetro.calverel.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Album categories of the device gallery, in display order.
 */
public enum GalleryVideoType {
    POS_NORMAL,
    POS_EVENT,
    POS_PARK,
    POS_PHOTO,
    POS_TIME_LAPSE,
    POS_FRONT_ALL_VIDEO,
    POS_VLOG;

    /** Every category; newer mstar models list all of them. */
    public static List<GalleryVideoType> getAllVideoType() {
        return new ArrayList<>(Arrays.asList(values()));
    }

    /** The basic categories older models have: normal, event and park video and photos. */
    public static List<GalleryVideoType> getNormalVideo() {
        return new ArrayList<>(Arrays.asList(POS_NORMAL, POS_EVENT, POS_PARK, POS_PHOTO));
    }
}
