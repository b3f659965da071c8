/*
 * Drives a device settings screen. The constructor reads a data_type code from the launching
 * intent, builds that screen's menu list from the device's setting config and hands it to the
 * adapter, while subclasses supply values, labels and saving through the abstract methods. A
 * second job is a repeat-with-delay chain: postDelayedMessage runs a callback, the callback may
 * call the Action it receives to schedule another round on a main-looper Handler, and
 * MessageHandler runs the callback again while count stays below maxCount. Rounds that come due
 * while the activity is not resumed are parked and resent by resumeDelayed, and cancelTimer or
 * reset drops them. It also holds one loading dialog at a time.
 */
package com.mibetro.calverel.ui.presenter;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.synchronizedPath.SyncHelper;
import com.mibetro.calverel.model.SettingMenu;
import com.mibetro.calverel.model.SettingMenuItem;
import com.mibetro.calverel.ui.activity.BaseDeviceActivity;
import com.mibetro.calverel.ui.adapter.SettingMenuAdapter2;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

public abstract class BaseSettingPresenter implements BackPresenter {
    /**
     * dataType codes, read from the data_type intent extra, that buildMenuItems maps to a settings
     * list; codes 0 to 9 are matched there as plain numbers.
     */
    public static final int TYPE_100 = 100;
    public static final int TYPE_101 = 101;
    public static final int TYPE_102 = 102;
    public static final int TYPE_103 = 103;
    public static final int TYPE_104 = 104;
    public static final int TYPE_105 = 105;
    public static final int TYPE_106 = 106;
    public static final int TYPE_107 = 107;
    public static final int TYPE_108 = 108;
    public static final int TYPE_109 = 109;
    public static final int TYPE_110 = 110;
    public static final int TYPE_111 = 111;
    public static final int TYPE_112 = 112;
    public static final int TYPE_113 = 113;
    public static final int TYPE_114 = 114;
    public static final int TYPE_115 = 115;
    public static final int TYPE_116 = 116;
    public static final int TYPE_117 = 117;
    public static final int TYPE_118 = 118;
    public static final int TYPE_119 = 119;
    public static final int TYPE_120 = 120;
    public static final int TYPE_121 = 121;
    public static final int TYPE_122 = 122;
    public static final int TYPE_123 = 123;
    public static final int TYPE_124 = 124;
    public static final int TYPE_125 = 125;
    public static final int TYPE_126 = 126;
    public static final int TYPE_127 = 127;

    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;

    /**
     * Intent extra key: createIntent writes it and the constructor reads it, falling back to 0,
     * the main menu, when it is absent.
     */
    public static final String DATA_TYPE_KEY = "data_type";

    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int INDEX_8 = 8;
    public static final int INDEX_9 = 9;

    /**
     * Static, so shared by every instance: each constructor overwrites it, and buildMenuItems in
     * any instance compares it with OPTION_36 when building the main menu.
     */
    private static int sCurrentType = CalveRelConstants.OPTION_36;

    /**
     * List built by the last buildMenuItems call, before filtering; the adapter receives the
     * filtered result instead.
     */
    public List<SettingMenuItem> menuItems;
    public SettingMenu settingMenu;
    private int dataType = 0;
    public Handler handler;
    public BaseDeviceActivity activity;
    public SettingMenuAdapter2 adapter;
    /**
     * Holds at most one parked round, and a second park overwrites the first. pendingDelay is that
     * round's delay in milliseconds; at 0 nothing is resent.
     */
    private DelayedMessage pendingMessage;
    private long pendingDelay;
    LoadingDialog2 dialog;

    private SyncHelper syncHelper;

    /**
     * dataType and activity are assigned before buildMenuItems is called because it reads both;
     * since the call happens during construction, a subclass override of buildMenuItems runs
     * before that subclass's own field initializers.
     */
    public BaseSettingPresenter(BaseDeviceActivity activity, SettingMenuAdapter2 adapter, int optionType) {
        sCurrentType = optionType;
        // A missing intent leaves dataType at 0, so the main menu is built.
        if (activity.getIntent() != null) {
            dataType = activity.getIntent().getIntExtra(DATA_TYPE_KEY, 0);
        }
        this.activity = activity;
        this.adapter = adapter;
        this.adapter.setPresenter(this);
        this.adapter.setItems(buildMenuItems());
        // The main looper means every round delivered by the handler runs its callback on the UI
        // thread.
        handler = new MessageHandler(this.activity.getMainLooper());
        SyncHelper helper = new SyncHelper(this.activity);
        // The helper returned here, configured with the plugin name, device id and the device's
        // user id, is the one closeSync uses.
        syncHelper = helper.setSyncArgs(this.activity.getPluginName(), this.activity.deviceId, this.activity.getDevice().getUserId());
    }

    /**
     * Runs when a callback calls its Action. count is raised before the resumed check, so a parked
     * round counts too: with count 0 and maxCount 2, one call makes count 1, and the handler will
     * still run the callback once more.
     */
    private void dispatchDelayedMessage(DelayedMessage message) throws Exception {
        Message m = Message.obtain();
        message.setCount(message.getCount() + 1);
        m.what = message.getWhat();
        m.obj = message;
        // When the round is parked, the Message obtained above is not sent; resumeDelayed builds a
        // new one from pendingMessage.
        if (!activity.resumed) {
            // Keep the message until the activity resumes
            pendingMessage = message;
            pendingDelay = message.getDelay();
        } else {
            handler.sendMessageDelayed(m, message.getDelay());
        }
    }

    /**
     * One instance travels through every round of a chain, so a change made through a setter, such
     * as a new delay, applies to the rounds that follow. what is the Message code the handler
     * clears duplicates by, and delay is in milliseconds.
     */
    public static class DelayedMessage {
        private int count;
        private int maxCount;
        private long delay;
        private int what;
        private Consumer<Action> callback;

        public DelayedMessage(int count, int maxCount, long delay, int what, Consumer<Action> callback) {
            this.count = count;
            this.maxCount = maxCount;
            this.delay = delay;
            this.what = what;
            this.callback = callback;
        }

        public int getWhat() {
            return what;
        }

        public Consumer<Action> getCallback() {
            return callback;
        }

        public int getCount() {
            return count;
        }

        public long getDelay() {
            return delay;
        }

        public int getMaxCount() {
            return maxCount;
        }

        public void setWhat(int what) {
            this.what = what;
        }

        public void setCallback(Consumer<Action> callback) {
            this.callback = callback;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setDelay(long delay) {
            this.delay = delay;
        }

        public void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }
    }

    /**
     * Returns the label at the index of the first entry in valueArray equal to value, or an empty
     * string when either array is null, their lengths differ or nothing matches. Matching uses
     * String.equals, so value must be a String: with labels {"Off","On"} and values {"0","1"}, "1"
     * gives "On" but Integer 1 gives "". A null entry in valueArray throws NullPointerException.
     */
    private String findDisplayValue(String[] displayArray, String[] valueArray, Object value) {
        if (displayArray == null || valueArray == null || displayArray.length != valueArray.length) {
            return "";
        }
        for (int i = 0; i < valueArray.length; i++) {
            if (valueArray[i].equals(value)) {
                return displayArray[i];
            }
        }
        return "";
    }

    /**
     * The menu is ignored: selected maps to 0 and anything else to 1.
     */
    public int getStateIndex(SettingMenu menu, boolean isSelect) {
        return isSelect ? 0 : 1;
    }

    public class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages whose obj is not a DelayedMessage are ignored.
            if (null != msg && null != msg.obj && msg.obj instanceof DelayedMessage) {
                DelayedMessage delayedMessage = (DelayedMessage) msg.obj;
                int count = delayedMessage.count;
                int maxCount = delayedMessage.maxCount;
                int what = delayedMessage.what;
                // Drops every other queued message with the same what; the one being handled has
                // already left the queue, so when two chains share a what value, only this one
                // goes on.
                handler.removeMessages(what);
                // With count 0 and maxCount 3 the callback runs three times in all: once from
                // postDelayedMessage, then here at count 1 and 2; at count 3 the chain ends
                // without running it.
                if (count < maxCount) {
                    handleDelayed(delayedMessage);
                }
            }
        }
    }

    /**
     * Does nothing when no dialog is held, and nulls the field so the next call does nothing
     * either.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * True only when index lies inside getValues(menu) and that entry equals
     * getCurrentValue(menu); a null array or an out-of-range index gives false instead of
     * throwing.
     */
    public boolean isValueAt(SettingMenu menu, int index) {
        String[] values = getValues(menu);
        return values != null && index >= 0 && index < values.length && values[index].equals(getCurrentValue(menu));
    }

    /**
     * Rebuilds menuItems from scratch on each call. A null setting config, or a dataType with no
     * case, leaves it empty before filtering. Several codes share a source: 3 and TYPE_110 use
     * getParkMonitorItems, 4 and TYPE_114 getAdasSwitchItems, 5 and TYPE_115 getAdasItems, 8 and
     * TYPE_102 getSpeedWatermarkItems, 9 and TYPE_109 getParkEntertimeItems, TYPE_100 and TYPE_101
     * getWdrItems, and TYPE_119 and TYPE_127 getTimeItems.
     */
    public List<SettingMenuItem> buildMenuItems() {
        menuItems = new ArrayList<>();
        if (activity.getCalveRel().getSettingConfig() != null) {
            List<SettingMenuItem> list = null;
            switch (dataType) {
                case 0:
                    // Only the main menu, dataType 0, starts with a BG_LINE item ahead of the
                    // config's entries.
                    SettingMenuItem item = new SettingMenuItem(SettingMenu.BG_LINE);
                    menuItems.add(item);
                    // The last argument is true only while the static sCurrentType equals
                    // OPTION_36.
                    list = activity.getCalveRel().getSettingConfig().getMainMenuItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel(), sCurrentType == CalveRelConstants.OPTION_36);
                    break;
                case 1:
                    list = activity.getCalveRel().getSettingConfig().getVideoItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 2:
                    list = activity.getCalveRel().getSettingConfig().getExtraItemsX(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 3:
                    list = activity.getCalveRel().getSettingConfig().getParkMonitorItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 4:
                    list = activity.getCalveRel().getSettingConfig().getAdasSwitchItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 5:
                    list = activity.getCalveRel().getSettingConfig().getAdasItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 6:
                    list = activity.getCalveRel().getSettingConfig().getResetItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 7:
                    list = activity.getCalveRel().getSettingConfig().getLogItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 8:
                    list = activity.getCalveRel().getSettingConfig().getSpeedWatermarkItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case 9:
                    list = activity.getCalveRel().getSettingConfig().getParkEntertimeItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_100:
                case TYPE_101:
                    list = activity.getCalveRel().getSettingConfig().getWdrItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_102:
                    list = activity.getCalveRel().getSettingConfig().getSpeedWatermarkItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_103:
                    list = activity.getCalveRel().getSettingConfig().getP1nItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_104:
                    list = activity.getCalveRel().getSettingConfig().getTimeLapseItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_105:
                    list = activity.getCalveRel().getSettingConfig().getGsensorItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_106:
                    list = activity.getCalveRel().getSettingConfig().getDataItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_107:
                    list = activity.getCalveRel().getSettingConfig().getAudioNItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_108:
                    list = activity.getCalveRel().getSettingConfig().getPowerItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_109:
                    list = activity.getCalveRel().getSettingConfig().getParkEntertimeItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_110:
                    list = activity.getCalveRel().getSettingConfig().getParkMonitorItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_111:
                    list = activity.getCalveRel().getSettingConfig().getVideoCodeItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_112:
                    list = activity.getCalveRel().getSettingConfig().getVoiceControlItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_113:
                    list = activity.getCalveRel().getSettingConfig().getCloudElectronicDogItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_114:
                    list = activity.getCalveRel().getSettingConfig().getAdasSwitchItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_115:
                    list = activity.getCalveRel().getSettingConfig().getAdasItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_116:
                    list = activity.getCalveRel().getSettingConfig().getSystemItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_117:
                    list = activity.getCalveRel().getSettingConfig().getWifiSettingItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_118:
                    list = activity.getCalveRel().getSettingConfig().getWheelPathItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_119:
                case TYPE_127:
                    list = activity.getCalveRel().getSettingConfig().getTimeItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_120:
                    list = activity.getCalveRel().getSettingConfig().getTurnOnOffAlertItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_121:
                    list = activity.getCalveRel().getSettingConfig().getDetectionItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_122:
                    list = activity.getCalveRel().getSettingConfig().getMonitorLightItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_123:
                    list = activity.getCalveRel().getSettingConfig().getDetectCrashItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_124:
                    list = activity.getCalveRel().getSettingConfig().getVoltageProtectItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
                case TYPE_125:
                    // The only source here called without device type, module and channel.
                    list = activity.getCalveRel().getSettingConfig().getP2pBootItems();
                    break;
                case TYPE_126:
                    list = activity.getCalveRel().getSettingConfig().getVoltageProtectNineItems(activity.getDeviceType(), activity.getDeviceModule(), activity.getDeviceChannel());
                    break;
            }
            if (list != null) {
                menuItems.addAll(list);
            }
        }
        // The adapter shows whatever filterMenuItems returns for the collected list.
        return CalveRelUtils.filterMenuItems(activity, menuItems);
    }

    /**
     * Passing null removes every callback and message on this handler, so all chains stop and the
     * parked round is discarded. A callback that kept its Action can still call it later and start
     * a new round. reset does the same work.
     */
    public void cancelTimer() {
        pendingMessage = null;
        pendingDelay = 0;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * A parked message with a delay of 0 is never resent. pendingMessage is cleared once it is
     * resent, so a later call queues nothing until another message is parked.
     */
    public void resumeDelayed() {
        if (null != pendingMessage && pendingDelay > 0) {
            Message m = Message.obtain();
            m.what = pendingMessage.getWhat();
            m.obj = pendingMessage;
            pendingMessage = null;
            handler.sendMessageDelayed(m, pendingDelay);
        }
    }

    /**
     * Any open dialog is dismissed first, so at most one loading dialog is shown. The new one is
     * made non-cancelable and stays until dismissDialog or another showDialog call.
     */
    public void showDialog(String res) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new LoadingDialog2(activity);
        dialog.setCancelable(false);
        dialog.setMessage(res);
        dialog.show();
    }

    public abstract String[] getValues(SettingMenu menu);

    public abstract String[] getDefaultValues();

    public abstract String getTitle();

    public abstract String getSubtitle();

    public abstract String getPrefix();

    public abstract String formatValue(Object value, boolean isPercent, boolean isT);

    public abstract String[] getOptions();

    public abstract String[] getOptionsFor(boolean bool);

    protected void onShow() {

    }

    /**
     * Selected means the current value equals the first entry of getValues(menu).
     */
    public boolean isSelected(SettingMenu menu) {
        return isValueAt(menu, 0);
    }

    protected void onItemClick(SettingMenu menu) {

    }

    public abstract void applyValue(SettingMenu menu);

    /**
     * backupMsg true, used by postDelayedMessage, skips the callback when the activity is
     * destroyed or finishing; the handler path passes false and makes no such check.
     */
    public void dispatchDelayed(DelayedMessage message, boolean backupMsg) {
        if (backupMsg && (activity.isDestroyed() || activity.isFinishing())) {
            return;
        }
        runCallback(message);
    }

    /**
     * Starts a round chain: the callback runs now (unless the activity is finishing), and each
     * action it is given schedules the next round after the message's delay, up to maxCount.
     */
    public void postDelayedMessage(DelayedMessage message) {
        dispatchDelayed(message, true);
    }

    public void reset() {
        pendingMessage = null;
        pendingDelay = 0L;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The callback receives an Action that schedules the next round when run. Exceptions thrown
     * while accept runs, including the NullPointerException from a null callback or one from the
     * Action when it is called inside accept, are printed and not rethrown. An Action run later,
     * after accept returns, sends its exceptions to that caller instead.
     */
    public void runCallback(DelayedMessage message) {
        try {
            message.getCallback().accept(() -> {
                dispatchDelayedMessage(message);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the reference without dismissing the dialog it held; dismissDialog and showDialog
     * then act on the new one.
     */
    public void setDialog(LoadingDialog2 dialog) {
        this.dialog = dialog;
    }

    /**
     * A presenter built for an activity started with this intent reads the extra in its
     * constructor to pick its menu; a null dataType leaves the extra out, so that screen falls
     * back to code 0.
     */
    public Intent createIntent(Class destination, Integer dataType) {
        Intent intent = activity.createDeviceIntent(destination);
        if (dataType != null) intent.putExtra(DATA_TYPE_KEY, dataType);
        return intent;
    }

    public abstract void onDataLoaded();

    /**
     * Returns a fixed-size list backed by the display array, so add or remove throws and set
     * writes through to the array; with no display values it returns an empty, growable ArrayList.
     */
    public List<String> getValuesList(SettingMenu menu) {
        String[] valArray = menu.getValuesDisplay();
        if (valArray != null) {
            return Arrays.asList(valArray);
        }
        return new ArrayList<>();
    }

    public abstract void saveValue(SettingMenu menu, String value);

    /**
     * index is not range-checked, so a value outside the array throws
     * ArrayIndexOutOfBoundsException; null comes back only when getValues returns null. getValues
     * is called twice, so both calls must return the same array.
     */
    public String getValueAt(SettingMenu menu, int index) {
        if (getValues(menu) != null) {
            return getValues(menu)[index];
        }
        return null;
    }

    /**
     * Returns the first index whose entry equals currentValue, and 0 when nothing matches or
     * values is null, so 0 does not tell a match on the first entry from no match: values
     * {"a","b"} give 1 for "b" and 0 for both "a" and "c".
     */
    public int indexOfValue(String[] values, Object currentValue) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(currentValue)) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * PresenterUtils.handleBack has an empty body, so back does nothing here unless a subclass
     * overrides this method.
     */
    @Override
    public void onBack() {
        PresenterUtils.handleBack(this);
    }

    public abstract void refreshView();

    /**
     * Called by MessageHandler for each round whose count is still below maxCount.
     */
    public void handleDelayed(DelayedMessage message) {
        dispatchDelayed(message, false);
    }

    /**
     * True only for a value equal to CalveRelConstants.DEFAULT_ZERO; equals is called on the
     * constant, not on value.
     */
    public boolean isDefaultValue(String value) {
        return CalveRelConstants.DEFAULT_ZERO.equals(value);
    }

    public boolean shouldAutoRefresh() {
        return true;
    }

    /**
     * Starts a sync on the helper configured in the constructor.
     */
    public void closeSync() {
        syncHelper.startSync();
    }

    public abstract String[] getOptionNames();

    public abstract String[] getEntries();

    public abstract Object getCurrentValue(SettingMenu menu);

    /**
     * Label for the current value, or an empty string when that value is not among
     * getValues(menu).
     */
    public String getCurrentDisplay(SettingMenu menu) {
        return getDisplayFor(menu, getCurrentValue(menu));
    }

    public String getDisplayFor(SettingMenu menu, Object entry) {
        return findDisplayValue(menu.getValuesDisplay(), getValues(menu), entry);
    }

    /**
     * Position of the current value in getValues, falling back to 0 as indexOfValue does.
     */
    public int indexOfCurrent(SettingMenu settingMenu) {
        return indexOfValue(getValues(settingMenu), getCurrentValue(settingMenu));
    }

    public int getDataType() {
        return dataType;
    }

    public boolean isLocked() {
        return false;
    }
}
