/*
 * Shows a BLE scan panel with a spinning scan icon and a horizontal list of found devices. When
 * the list is empty it shows a not-found message and a help link instead. An arrow with a count
 * stands for the devices that do not fit. onMeasure works out how many items fit in the width; the
 * adapter shows at most that many, and updateMoreArrow shows the rest as a count and makes the
 * whole panel clickable. Device taps go to the BleDevice consumer, panel taps to the item click
 * listener, and the help link opens a web page whose URL comes from the app config.
 */
package com.mibetro.midrive.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.MiDrive;
import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.browser.WebViewActivity;
import com.mibetro.midrive.app.service.AppConfigManager;
import com.mibetro.midrive.base.model.DeviceType;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.utils.DensityUtils;
import com.xiaomi.miot.core.bluetooth.ble.BleDevice;

import functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BleScanner extends FrameLayout {
    private View rootView;

    private ImageView scanIcon;
    private TextView notFoundText;
    private TextView helpText;
    private RecyclerView deviceList;
    private View arrowContainer;
    private TextView countText;
    private DeviceAdapter adapter;

    /**
     * Number of items that fit in the current width, set by onMeasure; zero means no cap.
     */
    private int maxVisibleCount;

    private View.OnClickListener itemClickListener;
    private Consumer<BleDevice> bleDeviceClickListener;
    /**
     * Holds the caller's list itself, not a copy; setDevices may set it to null.
     */
    private List<BleDevice> devices = new ArrayList<>();

    public BleScanner(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BleScanner(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.item_ble_scanner, this);
        this.rootView = findViewById(R.id.root);
        this.scanIcon = findViewById(R.id.scan_icon);
        this.notFoundText = findViewById(R.id.scan_not_find);
        this.helpText = findViewById(R.id.scan_help);
        this.deviceList = findViewById(R.id.recyclerview);
        this.arrowContainer = findViewById(R.id.arrow_container);
        this.countText = findViewById(R.id.count);

        helpText.setOnClickListener(this::onHelpClick);

        this.adapter = new DeviceAdapter();

        deviceList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        deviceList.setAdapter(adapter);
    }

    private void onHelpClick(View view) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, because
        // there is no current task to join.
        if (!(getContext() instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("url", AppConfigManager.getInstance().getAppConfigs().appParamList.h5BleScanHelper);
        getContext().startActivity(intent);
    }

    private void onMoreClick(View view) {
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    /**
     * One linear turn per second about the icon's centre, repeated until onDetachedFromWindow
     * clears it.
     */
    private void startScanAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        scanIcon.startAnimation(rotateAnimation);

    }

    private void updateMoreArrow() {
        // Example: with room for 3 items and 5 devices, the arrow shows 2 and taps on the root go
        // to itemClickListener. Otherwise the arrow hides and the root's click listener is
        // removed.
        if (maxVisibleCount > 0 && getDeviceItemCount() > maxVisibleCount) {
            arrowContainer.setVisibility(VISIBLE);
            countText.setText(String.valueOf(getDeviceItemCount() - maxVisibleCount));
            rootView.setOnClickListener(this::onMoreClick);
        } else {
            arrowContainer.setVisibility(GONE);
            rootView.setOnClickListener(null);
        }
    }

    /**
     * A null or empty list shows the not-found text and help link in place of the list.
     * updateMoreArrow runs after the adapter refresh so the count matches the new list.
     */
    public void setDevices(List<BleDevice> devices) {
        this.devices = devices;
        if (this.getDeviceItemCount() == 0) {
            notFoundText.setVisibility(VISIBLE);
            helpText.setVisibility(VISIBLE);
            deviceList.setVisibility(GONE);
        } else {
            notFoundText.setVisibility(GONE);
            helpText.setVisibility(GONE);
            deviceList.setVisibility(VISIBLE);
        }
        adapter.notifyDataSetChanged();
        updateMoreArrow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The animation runs only while attached, so starting it here restores it each time the
        // view is attached again.
        startScanAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        scanIcon.clearAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Reserves three 16 dp gaps and divides the rest by a 90 dp item width. If 16 dp is 48 px
        // and 90 dp is 270 px, a 1080 px width gives (1080 - 144) / 270 = 3. Widths smaller than
        // the gaps truncate to 0, which means no cap.
        int newMaxVisibleCount = (getMeasuredWidth() -
                (int) (DensityUtils.dp2px(getResources(), 16) * 3))
                / (int) DensityUtils.dp2px(getResources(), 90);
        if (newMaxVisibleCount != maxVisibleCount) {
            maxVisibleCount = newMaxVisibleCount;
            adapter.notifyDataSetChanged();
            updateMoreArrow();
            // The item count and arrow visibility may have changed, so the children are measured
            // again.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        @NonNull
        @Override
        public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new DeviceViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ble_scanner_device, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
            holder.bind(getDevice(position));
        }

        @Override
        public int getItemCount() {
            // Caps the shown items at maxVisibleCount when it is positive; otherwise every device
            // is shown.
            return maxVisibleCount > 0 ? Math.min(getDeviceItemCount(), maxVisibleCount) : getDeviceItemCount();
        }
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView nameText;
        private BleDevice device;

        public DeviceViewHolder(@NonNull View view) {
            super(view);

            this.icon = view.findViewById(R.id.icon);
            this.nameText = view.findViewById(R.id.name);

            view.setOnClickListener(this);
        }

        /**
         * The icon comes from the first plugin that supports this type and model; when none
         * matches, the icon is left as it was.
         */
        public void bind(BleDevice bleDevice) {
            this.device = bleDevice;
            DeviceType deviceType = new DeviceType();
            deviceType.setType(bleDevice.deviceType);
            deviceType.setModule(bleDevice.deviceModel);
            IPlatformPlugin iPlatformPlugin = findPlugin(deviceType);
            if (iPlatformPlugin != null) {
                icon.setImageResource(iPlatformPlugin.getPluginSimpleIcon());
            }
            nameText.setText(bleDevice.getName());
        }

        @Override
        public void onClick(View v) {
            // Nothing happens without a listener or before a device is bound; errors thrown by the
            // consumer are printed, not rethrown.
            if (bleDeviceClickListener != null && device != null) {
                try {
                    bleDeviceClickListener.accept(device);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getDeviceItemCount() {
        return devices != null ? devices.size() : 0;
    }

    private BleDevice getDevice(int index) {
        // Only called for positions below getItemCount, which never exceeds the list size.
        return devices.get(index);
    }

    /**
     * Returns the first plugin, in the map's iteration order, whose supportList contains the type;
     * null when there are no plugins or no match.
     */
    private IPlatformPlugin findPlugin(DeviceType deviceType) {
        Map<String, IPlatformPlugin> platformPlugins = MiDrive.getFromContext(getContext()).getPlatformPlugins();
        if (platformPlugins != null && platformPlugins.size() > 0) {
            for (IPlatformPlugin plugin : platformPlugins.values()) {
                if (plugin.supportList().contains(deviceType)) {
                    return plugin;
                }
            }
        }
        return null;
    }

    /**
     * Receives the BleDevice of a tapped list item.
     */
    public void setBleDeviceClick(Consumer<BleDevice> bleDeviceClick) {
        this.bleDeviceClickListener = bleDeviceClick;

    }

    /**
     * Receives taps on the whole panel, which are wired only while the more-arrow is shown.
     */
    public void setItemClick(OnClickListener itemClick) {
        this.itemClickListener = itemClick;
    }

}
