/*
 * The device list forwards touch coordinates through hasClickableAt and handleTouch to a
 * TouchClickHandler, which maps them to the two click listeners set up in onFinishInflate. update
 * takes the device and filter element from AirPurifierSnapshotObservable, keeps the device for
 * those listeners and fills the name and remaining-life texts. Tapping the card of a device stored
 * on this phone registers openOnResumed with ActivityManager. That callback requests the Bluetooth
 * permission on the resumed activity with a runnable that opens the main screen. Tapping the
 * details icon routes to the platform's device details page with the device in a bundle.
 */
package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.ui.helper.AirPurifierSnapshotObservable;
import com.mibetro.airpurifier.manager.DeviceManager;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.ActivityManager;
import com.mibetro.midrive.base.ui.CustomActivity;
import com.mibetro.midrive.base.ui.helper.ClickTouchListener;
import com.mibetro.midrive.base.ui.helper.TouchClickHandler;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.Observable;

import app.airpurifier.AirPurifierUtils;
import functions.ResultCallback;
import functions.ThrowingRunnable;

/**
 * Snapshot card of a purifier: its name and the installed filter's remaining life. The device list
 * forwards taps by position: the card opens the purifier (after the Bluetooth permission), its
 * details icon the device details.
 */
public class AirpurifierSnapshotView extends DeviceSnapshotView<AirPurifierSnapshotObservable> implements ClickTouchListener {

    /**
     * Built in a field initializer, after the View constructor has set the context that getContext
     * returns; touches resolve to nothing until onFinishInflate registers the listeners.
     */
    private final TouchClickHandler touchHelper = new TouchClickHandler(getContext(), this);
    /**
     * Null until the first update, and both click listeners do nothing while it is null.
     */
    private PlatformDevice device;

    public AirpurifierSnapshotView(Context context) {
        super(context);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AirpurifierSnapshotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean hasClickableAt(float x, float y) {
        return touchHelper.hasClickableAt(x, y);
    }

    @Override
    public boolean handleTouch(float x, float y) {
        return touchHelper.handleTouch(x, y);
    }

    /** Runs once on the resumed screen: the permission request needs an activity. */
    private final ResultCallback<CustomActivity, Lifecycle.State> openOnResumed = new ResultCallback<CustomActivity, Lifecycle.State>() {
        @Override
        public void onResult(CustomActivity activity, Lifecycle.State state) throws Exception {
            ActivityNavigator.requestBluetoothPermission(activity, null, new ThrowingRunnable() {
                @Override
                public void run() throws Exception {
                    // Reads the device field when the runnable runs, so it opens whichever device
                    // the latest update stored.
                    AirPurifierUtils.openMainActivity(getContext(), device.getDeviceId());
                }
            });
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        touchHelper.setClickListener(R.id.device_connect, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a purifier this phone has stored can be opened.
                if (device != null && DeviceManager.getInstance(getContext()).getDevice(device.getDeviceId()) != null) {
                    ActivityManager.getInstance().addStateListener(Lifecycle.State.RESUMED, openOnResumed);
                    ActivityManager.getInstance().removeStateListener(Lifecycle.State.RESUMED, openOnResumed);
                }
            }
        });
        touchHelper.setClickListener(R.id.ivDeviceDetails, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null) {
                    Bundle bundle = new Bundle();
                    // The details route receives the whole platform device as a parcelable under
                    // the key "device".
                    bundle.putParcelable("device", device);
                    RouteNavigator.navigateToWithContext("/plugin/deviceDetails", getContext(), bundle);
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Updates from any other observable are ignored and leave the card unchanged.
        if (!(o instanceof AirPurifierSnapshotObservable)) {
            return;
        }
        // Stored so that the click listeners act on the device this card currently shows.
        device = ((AirPurifierSnapshotObservable) o).getDevice();
        TextView nameView = findViewById(R.id.name);
        TextView valueView = findViewById(R.id.value);
        // Either text view may be absent from the inflated layout; each is filled only if present.
        if (nameView != null) {
            nameView.setText(((AirPurifierSnapshotObservable) o).getDevice().getName());
        }
        if (valueView != null) {
            // Anything other than a filter element, including the null sent when no element is
            // stored, shows the empty-filter text.
            DBDeviceFilterElement element = arg instanceof DBDeviceFilterElement ? (DBDeviceFilterElement) arg : null;
            if (element == null) {
                valueView.setText(R.string.ap_device_filter_empty);
            } else {
                // Same capping as the filter screens: used life above 100% shows 0 left.
                int used = AirPurifierUtils.computeFilterPercent(element.getSilentTime(), element.getStandardTime(), element.getSpeedTime());
                // For example, a used value of 45 shows 55 left.
                valueView.setText(getContext().getString(R.string.ap_filter_use_left_day, 100 - Math.min(used, 100)));
            }
        }
    }
}
