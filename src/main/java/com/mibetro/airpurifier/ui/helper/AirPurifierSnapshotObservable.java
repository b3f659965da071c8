/*
 * On each run it looks up the stored device record by the platform device's id, then that record's
 * filter element. It hands the element, or null if either is missing, to observers such as
 * AirpurifierSnapshotView.
 */
package com.mibetro.airpurifier.ui.helper;

import android.content.Context;

import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.model.DBDeviceInfo;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;

/**
 * Feeds a purifier's snapshot card from the local store: each run notifies observers with the
 * installed filter element (or null when none is recorded).
 */
public class AirPurifierSnapshotObservable extends AutoRunObservable {

    private final Context context;
    private final PlatformDevice device;

    public AirPurifierSnapshotObservable(Context context, BaseService service, PlatformDevice device) {
        super(service);
        this.context = context;
        this.device = device;
    }

    public PlatformDevice getDevice() {
        return device;
    }

    @Override
    public void run() throws Exception {
        DeviceManager manager = DeviceManager.getInstance(context);
        DBDeviceInfo info = manager.getDeviceInfo(device.getDeviceId());
        DBDeviceFilterElement element = info != null ? manager.getFilterElement(info.getFilterId()) : null;
        // java.util.Observable notifies only when its changed flag is set, so setChanged must come
        // first on every run, even when the element is the same as last time.
        setChanged();
        notifyObservers(element);
    }
}
