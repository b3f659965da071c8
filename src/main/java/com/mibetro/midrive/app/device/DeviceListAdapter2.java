/*
 * Builds the home device list: each PlatformDevice becomes a DeviceItem tagged with a view type,
 * and that type later picks both the view created for a row and how it is bound. The constructor
 * numbers the platform plugins from 1000 upward. addItem maps a device to its plugin's number, or
 * to the unknown type, and caches one snapshot observable per device id, which the holder hands to
 * the plugin's snapshot view. Callers fill the list through addDevices, replaceDevices or
 * showEmptyState, and attachTo adds a tap forwarder to the RecyclerView.
 */
package com.mibetro.midrive.app.device;

import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.app.maintab.MainActivity;
import com.mibetro.midrive.app.view.HomeStreamEmptyView;
import com.mibetro.midrive.app.view.HomeStreamUnKnowView;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.BaseService;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.service.PlatformDevice;
import com.mibetro.midrive.base.ui.helper.AutoRunObservable;
import com.mibetro.midrive.base.ui.helper.ClickTouchListener;
import com.mibetro.midrive.base.ui.view.DeviceSnapshotView;
import com.mibetro.midrive.base.ui.widget.CustomShadowLayout;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base adapter for device
 */
public class DeviceListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * Plugin view types count up from this value, so bind treats any type from here up to below
     * UNKNOWN_VIEW_TYPE as a plugin row.
     */
    public static final int PLUGIN_VIEW_TYPE_BASE = 1000;
    /**
     * Lies above the plugin range, so onCreateViewHolder must test it before the >=
     * PLUGIN_VIEW_TYPE_BASE branch, which it would otherwise also match.
     */
    public static final int UNKNOWN_VIEW_TYPE = 999999997;
    public static final int EMPTY_VIEW_TYPE = 4;
    private static final String TAG = "o";
    private final BaseService service;
    /**
     * Position i in this list is adapter position i, and each entry carries its own view type.
     */
    protected List<DeviceItem> items = new ArrayList<>();
    private final Map<String, Integer> pluginViewTypes = new HashMap<>();
    /**
     * One observable per device id, created on the first add of that id and reused afterwards,
     * including after replaceDevices, which clears only items.
     */
    private final Map<String, AutoRunObservable> snapshotObservables = new HashMap<>();
    private final Map<String, IPlatformPlugin> plugins;

    protected MainActivity activity;

    public DeviceListAdapter2(MainActivity activity) {
        this.activity = activity;
        service = new BaseService();
        plugins = BaseApplication.fromContext(activity).getPlatformPlugins();
        // Types follow the map's iteration order: with two plugins the first gets 1000 and the
        // second 1001.
        int index = 0;
        for (IPlatformPlugin plugin : plugins.values()) {
            pluginViewTypes.put(plugin.getPlugin(), PLUGIN_VIEW_TYPE_BASE + index++);
        }
    }

    private void attachGestureListener(RecyclerView recyclerView) {


        final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(activity, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent motionEvent) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // Forward the tap, relative to the tapped child, to views that handle clicks themselves
                View childViewUnder = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
                if (null != childViewUnder) {
                    // Converts the RecyclerView-relative tap into the child's own frame by
                    // removing its position and any translation.
                    float x = motionEvent.getX() - childViewUnder.getLeft() - childViewUnder.getTranslationX();
                    float y = motionEvent.getY() - childViewUnder.getTop() - childViewUnder.getTranslationY();
                    // A shadow wrapper holds the row as its first child, so the point is shifted
                    // again: a tap at x=150 on a wrapper at left 20 whose inner child sits at left
                    // 10 arrives as x=120.
                    if (childViewUnder instanceof CustomShadowLayout) {
                        childViewUnder = ((CustomShadowLayout) childViewUnder).getChildAt(0);
                        x -= childViewUnder.getLeft();
                        y -= childViewUnder.getTop();
                    }
                    if (childViewUnder instanceof ClickTouchListener) {
                        ((ClickTouchListener) childViewUnder).handleTouch(x, y);
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent motionEvent) {

            }

            @Override
            public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
                return false;
            }
        });
        // With long press off, a slow press and release still ends in onSingleTapUp instead of
        // being taken as a long press.
        gestureDetector.setIsLongpressEnabled(false);
        // The detector only watches: every callback returns false, so onInterceptTouchEvent
        // returns false and the touch still reaches the RecyclerView and its children.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                return gestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {
            }
        });
    }

    /**
     * The literal "unkown" key gets the unknown row and no snapshot observable; other keys take
     * their plugin's assigned type.
     */
    protected void addItem(PlatformDevice t) {
        DeviceItem deviceItem = null;
        if ("unkown".equals(t.getPlugin())) {
            deviceItem = new DeviceItem(UNKNOWN_VIEW_TYPE, t);
        } else {
            deviceItem = new DeviceItem(pluginViewTypes.get(t.getPlugin()), t);
            // Adding the same device id again reuses the stored observable instead of asking the
            // plugin for a new one.
            if (!snapshotObservables.containsKey(t.getDeviceId())) {
                final IPlatformPlugin plugin = plugins.get(t.getPlugin());
                if (plugin != null) {
                    AutoRunObservable snapshotObservable = plugin.getDeviceSnapshotObservable(activity, service, t);
                    snapshotObservables.put(t.getDeviceId(), snapshotObservable);
                }
            }
        }
        items.add(deviceItem);
    }

    /**
     * Reports only the inserted range: with 3 rows and 2 new devices, positions 3 and 4 are
     * announced. A null list changes nothing and sends no notification.
     */
    public void addDevices(List<PlatformDevice> devices) {
        if (null != devices) {
            int oldSize = items.size();
            int addSize = devices.size();
            for (PlatformDevice d : devices) {
                addItem(d);
            }
            notifyItemRangeInserted(oldSize, addSize);
        }
    }

    /**
     * A null list leaves the list empty; a full data-set change is sent either way.
     */
    public void replaceDevices(List<PlatformDevice> data) {
        items.clear();
        if (null != data) {
            for (PlatformDevice d : data) {
                addItem(d);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces all rows with one placeholder whose data is null; binding gives the empty view a
     * callback that opens the plugin selector.
     */
    public void showEmptyState() {
        items.clear();
        items.add(new DeviceItem(EMPTY_VIEW_TYPE, null));
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final DeviceItem item = items.get(position);
        ((DeviceViewHolder) holder).bind(item);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = new View(parent.getContext());
        if (viewType == UNKNOWN_VIEW_TYPE) {
            view = new HomeStreamUnKnowView(activity);
        } else if (viewType >= PLUGIN_VIEW_TYPE_BASE) {
            for (Map.Entry<String, Integer> entry : pluginViewTypes.entrySet()) {
                if (entry.getValue() == viewType) {
                    view = plugins.get(entry.getKey()).getDeviceSnapshotViewR3(activity, inflater);
                    break;
                }
            }
        } else if (viewType == EMPTY_VIEW_TYPE) {
            view = new HomeStreamEmptyView(activity);
        }
        view.setBackgroundResource(R.drawable.bg_pugin_item);
        return new DeviceViewHolder(view);
    }

    public void attachTo(RecyclerView recyclerView) {
        attachGestureListener(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    /**
     * data holds the PlatformDevice for device rows and null for the placeholder.
     */
    public static class DeviceItem {
        public int viewType;
        public Object data;

        public DeviceItem(int viewType, Object data) {
            this.data = data;
            this.viewType = viewType;
        }
    }

    public class DeviceViewHolder extends RecyclerView.ViewHolder {
        View view;

        public DeviceViewHolder(View view) {
            super(view);
            this.view = view;
        }

        /**
         * Plugin rows receive their device's cached observable by device id; unknown rows need no
         * binding here.
         */
        public void bind(DeviceItem item) {
            int viewType = item.viewType;
            if (viewType >= PLUGIN_VIEW_TYPE_BASE && viewType < UNKNOWN_VIEW_TYPE) {
                final PlatformDevice device = (PlatformDevice) item.data;
                ((DeviceSnapshotView) view).setObservable(snapshotObservables.get(device.getDeviceId()));
            } else if (viewType == EMPTY_VIEW_TYPE) {
                ((HomeStreamEmptyView) view).bind(viewType, this::openPluginSelector);
            }
        }

        private void openPluginSelector() throws Exception {
            RouteNavigator.navigateToWithActivity("/app_second/plugin/select", activity);
        }
    }
}
