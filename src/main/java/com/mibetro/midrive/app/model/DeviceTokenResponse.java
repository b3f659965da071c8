package com.mibetro.midrive.app.model;

/**
 * Reply body of /accountApi/V2/updateDeviceToken, mapped by fastjson from "resultBodyObject" (DeviceTokenUpdater).
 * No caller reads a field of it yet, so it declares none.
 */
public class DeviceTokenResponse {
}
