package com.mibetro.airpurifier.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.mibetro.airpurifier.R;
import com.mibetro.airpurifier.model.DBDeviceFilterElement;
import com.mibetro.airpurifier.ui.helper.AirPurifierSnapshotObservable;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;

import java.util.Observable;

import app.airpurifier.AirPurifierUtils;

/** Snapshot card of a purifier: its name and the installed filter's remaining life. */
public class AirpurifierSnapshotView extends DeviceSnapshotView<AirPurifierSnapshotObservable> {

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
    public void update(Observable o, Object arg) {
        if (!(o instanceof AirPurifierSnapshotObservable)) {
            return;
        }
        TextView nameView = findViewById(R.id.name);
        TextView valueView = findViewById(R.id.value);
        if (nameView != null) {
            nameView.setText(((AirPurifierSnapshotObservable) o).getDevice().getName());
        }
        if (valueView != null) {
            DBDeviceFilterElement element = arg instanceof DBDeviceFilterElement ? (DBDeviceFilterElement) arg : null;
            if (element == null) {
                valueView.setText(R.string.ap_device_filter_empty);
            } else {
                // Same capping as the filter screens: used life above 100% shows 0 left.
                int used = AirPurifierUtils.computeFilterPercent(element.getSilentTime(), element.getStandardTime(), element.getSpeedTime());
                valueView.setText(getContext().getString(R.string.ap_filter_use_left_day, 100 - Math.min(used, 100)));
            }
        }
    }
}
