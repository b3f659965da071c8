package com.mibetro.calverel.model;

/**
 * Status marker sent by DeviceStatusHelper to its observers: A tire-pressure sensor is bound to the device.
 */
public class HasTirePress {
}
