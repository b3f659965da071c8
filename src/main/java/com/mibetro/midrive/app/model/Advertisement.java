package com.mibetro.midrive.app.model;

/**
 * Reply body of /advertisementApi/loadAdvertisement, mapped by fastjson from "resultBodyObject" (AdvertisementLoader).
 * No caller reads a field of it yet, so it declares none.
 */
public class Advertisement {
}
