package com.mibetro.calverel.model;

/**
 * Status marker sent by DeviceStatusHelper to its observers: No SIM card was returned for the device.
 */
public class EmptySimList {
}
