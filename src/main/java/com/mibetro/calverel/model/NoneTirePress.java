package com.mibetro.calverel.model;

/**
 * Status marker sent by DeviceStatusHelper to its observers: No tire-pressure sensor is bound to the device.
 */
public class NoneTirePress {
}
