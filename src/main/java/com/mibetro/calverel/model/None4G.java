package com.mibetro.calverel.model;

/**
 * Status marker sent by DeviceStatusHelper to its observers: the cloud holds no 4G status for the device (empty reply or code 503403).
 */
public class None4G {
}
