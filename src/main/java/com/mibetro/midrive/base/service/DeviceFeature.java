/*
 * Implementations are initialized with a context, report a code, a name and a drawable type id,
 * and accept a device type.
 */
package com.mibetro.midrive.base.service;

import android.content.Context;

import androidx.annotation.DrawableRes;

import com.mibetro.midrive.base.model.DeviceType;

public abstract class DeviceFeature {
    public abstract void initialize(Context context);
    public abstract int getCode();
    public abstract String getName();
    @DrawableRes
    public abstract int getTypeId();
    public abstract void setDeviceType(DeviceType deviceType);

}
