package com.mibetro.calverel.model;

/**
 * Status marker sent by DeviceStatusHelper to its observers: The device list card should hide its 4G section.
 */
public class Hide4G {
}
