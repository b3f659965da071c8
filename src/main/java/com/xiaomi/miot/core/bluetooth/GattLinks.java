/*
 * Keeps one Link per device address and drives it through opening, service discovery, an optional
 * MTU request and then a queue that runs reads, writes and configuration-descriptor writes one at
 * a time. connect, disconnect and the queued operations post their work to the handler, and every
 * GATT callback is reposted there before it touches the link. Connect requests that arrive while a
 * link is forming wait in its pending list and are answered together by completeConnect or close.
 * close is the single exit: it removes the link from the map, fails everything waiting, and tells
 * the address's state listeners when the link had been ready or the user asked.
 */
package com.xiaomi.miot.core.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Pair;

import com.mibetro.midrive.base.BaseApplication;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT links of BluetoothManager, keyed by upper-case MAC. All state is touched on the main
 * thread only: GATT callbacks are posted there first.
 */
@SuppressLint("MissingPermission")
class GattLinks {

    private static final String TAG = "GattLinks";

    /** Failure codes reported to BleResponse.onFailed besides GATT statuses. */
    static final int ERROR_NO_ADAPTER = -1;
    /**
     * Also the code every queued or running operation gets when its link closes, whatever code the
     * pending connects receive.
     */
    static final int ERROR_NOT_CONNECTED = -2;
    static final int ERROR_NO_CHARACTERISTIC = -3;
    /**
     * Reported when Android refuses to start a read, a write, a descriptor write or service
     * discovery.
     */
    static final int ERROR_BUSY = -4;
    /**
     * The link stays open; only the request whose required list is not met fails with this code.
     */
    static final int ERROR_MISSING_SERVICE = -5;
    static final int ERROR_TIMEOUT = -6;

    private final Handler handler;
    /**
     * An entry exists from the first connect until close removes it. It may still be connecting,
     * so ready must be checked before use.
     */
    private final Map<String, Link> links = new HashMap<>();
    /**
     * Kept apart from links, so listeners added before connecting, or after a close, stay
     * registered for the next connection of the same address.
     */
    private final Map<String, List<BluetoothConnectStateListener>> stateListeners = new HashMap<>();

    GattLinks(Handler handler) {
        this.handler = handler;
    }

    /**
     * Normalizes the address so that lower- and upper-case spellings share one link; null maps to
     * an empty key instead of throwing.
     */
    private static String key(String mac) {
        return mac == null ? "" : mac.toUpperCase(Locale.US);
    }

    /**
     * Always posts, even from the main thread, so the work runs after the caller returns and in
     * the order the calls were made.
     */
    private void onMain(Runnable runnable) {
        handler.post(runnable);
    }

    // ---- connect / disconnect ----

    void connect(String mac, boolean autoConnect, List<Pair<UUID, UUID>> required, int mtu, int phy,
                 int timeout, long interval, BleResponse<BluetoothGatt> response) {
        // Runs on the handler's thread, so the map lookup and the pending list cannot race with
        // GATT callbacks.
        onMain(() -> {
            String k = key(mac);
            Link link = links.get(k);
            // An already ready link answers at once. Only the required list is checked; this
            // call's mtu, phy and timeout are ignored.
            if (link != null && link.ready) {
                String missing = link.findMissing(required);
                if (missing == null) {
                    response.onResponse(link.gatt);
                } else {
                    BleLog.w(TAG, "connected " + k + " lacks " + missing);
                    response.onFailed(ERROR_MISSING_SERVICE);
                }
                return;
            }
            if (link == null) {
                link = new Link(k);
                links.put(k, link);
            }
            // While the link is connecting, each caller waits here and all are answered together
            // when the link completes or closes.
            link.pendingConnects.add(new PendingConnect(required, response));
            // Waiting callers share one MTU request and the largest wins: requests of 0 and 247
            // give 247.
            link.mtu = Math.max(link.mtu, mtu);
            // The PHY of the last caller is used; -1 (from the plain connectBle) or 0 skips
            // setPreferredPhy.
            link.phy = phy;
            // Only the first timed request of an attempt sets the budget. Later ones keep the
            // existing deadline and retry interval, because deadline returns to 0 only in
            // completeConnect or with a new link.
            if (timeout > 0 && link.deadline == 0) {
                link.deadline = SystemClock.elapsedRealtime() + timeout;
                link.retryInterval = interval;
                final Link timed = link;
                handler.postDelayed(timed.timeoutTask, timeout);
            }
            // gatt is null for a new link and during the wait between retries. In the latter case,
            // opening here starts the next attempt early and the posted retry then skips.
            if (link.gatt == null) {
                link.open(autoConnect);
            }
        });
    }

    void disconnect(String mac, BleResponse<Void> response) {
        onMain(() -> {
            Link link = links.get(key(mac));
            if (link != null) {
                // A close by the user notifies state listeners even if the link never became
                // ready. The response below succeeds whether or not a link existed.
                link.close(ERROR_NOT_CONNECTED, true);
            }
            if (response != null) {
                response.onResponse(null);
            }
        });
    }

    /**
     * ready holds only between completeConnect and close, so a link that is still discovering
     * services counts as not connected.
     */
    boolean isConnected(String mac) {
        Link link = links.get(key(mac));
        return link != null && link.ready;
    }

    // ---- operations ----

    void read(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        onMain(() -> {
            Link link = readyLink(mac, response);
            if (link != null) {
                // Queued rather than started, so each link has only one GATT operation
                // outstanding.
                link.enqueue(new Op(Op.READ, service, characteristic, null, response));
            }
        });
    }

    void write(String mac, UUID service, UUID characteristic, byte[] value, BleResponse<Void> response) {
        onMain(() -> {
            Link link = readyLink(mac, response);
            if (link != null) {
                link.enqueue(new Op(Op.WRITE, service, characteristic, value, response));
            }
        });
    }

    void setNotification(String mac, UUID service, UUID characteristic, boolean enable, BleResponse<Void> response) {
        onMain(() -> {
            Link link = readyLink(mac, response);
            if (link == null) {
                return;
            }
            // The local switch comes first; if Android refuses it, no descriptor write is queued.
            BluetoothGattCharacteristic ch = link.characteristic(service, characteristic);
            if (ch == null || !link.gatt.setCharacteristicNotification(ch, enable)) {
                if (response != null) {
                    response.onFailed(ERROR_NO_CHARACTERISTIC);
                }
                return;
            }
            byte[] value;
            // Indication is chosen only when the characteristic cannot notify but can indicate.
            // With both properties, or with neither, the notification value is written.
            if (!enable) {
                value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
            } else if ((ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                    && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
            } else {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            }
            // The descriptor write goes through the same queue as reads and writes, and its GATT
            // callback answers the response.
            link.enqueue(new Op(Op.DESCRIPTOR, service, characteristic, value, response));
        });
    }

    /**
     * Unlike setNotification, no descriptor is written and nothing is posted, so the result is
     * just that of the local call made on the caller's thread.
     */
    boolean registerNotificationCallback(String mac, UUID service, UUID characteristic) {
        Link link = links.get(key(mac));
        if (link == null || !link.ready) {
            return false;
        }
        BluetoothGattCharacteristic ch = link.characteristic(service, characteristic);
        return ch != null && link.gatt.setCharacteristicNotification(ch, true);
    }

    /**
     * Needs only an existing link, so responses can be added while it is still connecting. They
     * live in the Link and are dropped when it closes, so they must be added again after a
     * reconnect. Adding the same response twice keeps one entry.
     */
    boolean addNotificationResponse(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        Link link = links.get(key(mac));
        if (link == null || response == null) {
            return false;
        }
        List<BleResponse<byte[]>> list = link.notifyResponses.get(notifyKey(service, characteristic));
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            link.notifyResponses.put(notifyKey(service, characteristic), list);
        }
        if (!list.contains(response)) {
            list.add(response);
        }
        return true;
    }

    /**
     * False when there is no link or the response was not registered under that service and
     * characteristic.
     */
    boolean removeNotificationResponse(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        Link link = links.get(key(mac));
        if (link == null) {
            return false;
        }
        List<BleResponse<byte[]>> list = link.notifyResponses.get(notifyKey(service, characteristic));
        return list != null && list.remove(response);
    }

    // ---- state listeners ----

    synchronized void addStateListener(String mac, BluetoothConnectStateListener listener) {
        // Runs under this object's lock, because listeners are added from any thread while
        // notifyState reads the map on the handler's thread.
        List<BluetoothConnectStateListener> list = stateListeners.get(key(mac));
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            stateListeners.put(key(mac), list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    synchronized void removeStateListener(String mac, BluetoothConnectStateListener listener) {
        List<BluetoothConnectStateListener> list = stateListeners.get(key(mac));
        if (list != null) {
            list.remove(listener);
        }
    }

    private void notifyState(String mac, int state) {
        List<BluetoothConnectStateListener> list;
        // Only the lookup is locked. The copy-on-write list lets a listener be removed, even by
        // itself, while the loop walks its snapshot.
        synchronized (this) {
            list = stateListeners.get(mac);
        }
        if (list != null) {
            for (BluetoothConnectStateListener listener : list) {
                listener.onConnectStateChanged(mac, state);
            }
        }
    }

    /**
     * Also rejects a link that exists but is not ready. When null comes back the response has
     * already been answered, so the caller must just return.
     */
    private Link readyLink(String mac, BleResponse<?> response) {
        Link link = links.get(key(mac));
        if (link == null || !link.ready) {
            if (response != null) {
                response.onFailed(ERROR_NOT_CONNECTED);
            }
            return null;
        }
        return link;
    }

    /**
     * Registration and delivery use the same format, so a notification reaches exactly the
     * responses added with its service and characteristic UUIDs.
     */
    private static String notifyKey(UUID service, UUID characteristic) {
        return service + "/" + characteristic;
    }

    private static final class PendingConnect {
        final List<Pair<UUID, UUID>> required;
        final BleResponse<BluetoothGatt> response;

        PendingConnect(List<Pair<UUID, UUID>> required, BleResponse<BluetoothGatt> response) {
            this.required = required;
            this.response = response;
        }
    }

    private static final class Op {
        static final int READ = 0;
        static final int WRITE = 1;
        static final int DESCRIPTOR = 2;

        final int kind;
        final UUID service;
        final UUID characteristic;
        /**
         * Stored as given, not copied, so changing the array before the operation starts changes
         * what is written.
         */
        final byte[] value;
        /**
         * Raw type, so one queue can hold reads answered with bytes and writes answered with null;
         * succeed passes on whatever finishCurrent receives.
         */
        final BleResponse response;

        Op(int kind, UUID service, UUID characteristic, byte[] value, BleResponse<?> response) {
            this.kind = kind;
            this.service = service;
            this.characteristic = characteristic;
            this.value = value;
            this.response = response;
        }

        @SuppressWarnings("unchecked")
        void succeed(Object value) {
            if (response != null) {
                response.onResponse(value);
            }
        }

        void fail(int code) {
            if (response != null) {
                response.onFailed(code);
            }
        }
    }

    /** One device's GATT connection with its operation queue. */
    private final class Link extends BluetoothGattCallback {
        /**
         * Already the upper-case key. close uses it to remove this entry, and notifyState uses it
         * to find the listeners.
         */
        final String mac;
        final List<PendingConnect> pendingConnects = new ArrayList<>();
        final Map<String, List<BleResponse<byte[]>>> notifyResponses = new HashMap<>();
        final Deque<Op> queue = new ArrayDeque<>();
        /**
         * completeConnect and close both remove it, so it fires only while the link is still
         * connecting, ending the link with ERROR_TIMEOUT.
         */
        final Runnable timeoutTask = () -> close(ERROR_TIMEOUT, false);
        /**
         * Null before the first open, between retries and after close. Each state and discovery
         * callback compares its gatt with this field to drop events from an attempt that was
         * closed.
         */
        BluetoothGatt gatt;
        /**
         * Set only by completeConnect and cleared by close. Operations and immediate connect
         * answers require it.
         */
        boolean ready;
        boolean autoConnect;
        int mtu;
        int phy = -1;
        /**
         * The elapsedRealtime in ms by which connecting must finish. 0 means no budget, which also
         * disables retries.
         */
        long deadline;
        long retryInterval;
        /**
         * The operation whose GATT callback is awaited; while it is null, runNext may start the
         * next one.
         */
        Op current;

        Link(String mac) {
            this.mac = mac;
        }

        /**
         * Any failure to start an attempt ends the link at once through close with
         * ERROR_NO_ADAPTER. Because the link leaves the map, no retry follows; getRemoteDevice
         * throws for a malformed address.
         */
        void open(boolean autoConnect) {
            this.autoConnect = autoConnect;
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                close(ERROR_NO_ADAPTER, false);
                return;
            }
            BluetoothDevice device;
            try {
                device = adapter.getRemoteDevice(mac);
            } catch (IllegalArgumentException e) {
                close(ERROR_NO_ADAPTER, false);
                return;
            }
            // The Link itself is the callback, so every event of this attempt comes back to this
            // object.
            gatt = device.connectGatt(BaseApplication.getAppContext(), autoConnect, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                close(ERROR_NO_ADAPTER, false);
            }
        }

        String findMissing(List<Pair<UUID, UUID>> required) {
            if (required == null) {
                return null;
            }
            for (Pair<UUID, UUID> pair : required) {
                // A null characteristic asks only that the service exist. The returned text,
                // service/characteristic, is used only for logging.
                if (pair.second == null ? gatt.getService(pair.first) == null : characteristic(pair.first, pair.second) == null) {
                    return pair.first + "/" + pair.second;
                }
            }
            return null;
        }

        BluetoothGattCharacteristic characteristic(UUID service, UUID characteristic) {
            if (gatt == null) {
                return null;
            }
            BluetoothGattService s = gatt.getService(service);
            return s == null ? null : s.getCharacteristic(characteristic);
        }

        void enqueue(Op op) {
            queue.add(op);
            runNext();
        }

        private void runNext() {
            // Loops because an operation can end without any callback. One that fails to start, or
            // a descriptor operation on a characteristic without the configuration descriptor, is
            // answered inside start, and the next one is tried at once.
            while (current == null && !queue.isEmpty()) {
                Op op = queue.poll();
                if (start(op)) {
                    current = op;
                }
            }
        }

        @SuppressWarnings("deprecation")
        private boolean start(Op op) {
            BluetoothGattCharacteristic ch = characteristic(op.service, op.characteristic);
            if (ch == null) {
                op.fail(ERROR_NO_CHARACTERISTIC);
                return false;
            }
            boolean started;
            switch (op.kind) {
                case Op.READ:
                    started = gatt.readCharacteristic(ch);
                    break;
                case Op.WRITE:
                    // The no-response type is used only when the characteristic lacks
                    // PROPERTY_WRITE but has PROPERTY_WRITE_NO_RESPONSE. Only
                    // write-without-response gives WRITE_TYPE_NO_RESPONSE; both properties give
                    // the default type.
                    int type = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0
                            && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                            ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                    // From Android 13 the value is passed in the call and an int code comes back.
                    // Earlier versions read the value from the characteristic object and return a
                    // boolean.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        started = gatt.writeCharacteristic(ch, op.value, type) == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        ch.setWriteType(type);
                        ch.setValue(op.value);
                        started = gatt.writeCharacteristic(ch);
                    }
                    break;
                default:
                    BluetoothGattDescriptor descriptor = ch.getDescriptor(BluetoothConstants.CLIENT_CHARACTERISTIC_CONFIG);
                    if (descriptor == null) {
                        // No configuration descriptor: the local switch is all there is.
                        op.succeed(null);
                        // Returning false keeps current null so runNext moves on; the operation
                        // was already answered just above.
                        return false;
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        started = gatt.writeDescriptor(descriptor, op.value) == BluetoothGatt.GATT_SUCCESS;
                    } else {
                        descriptor.setValue(op.value);
                        started = gatt.writeDescriptor(descriptor);
                    }
                    break;
            }
            if (!started) {
                // An operation that was not started gets no callback, so it fails here instead of
                // blocking the queue.
                op.fail(ERROR_BUSY);
            }
            return started;
        }

        /**
         * A status other than GATT_SUCCESS reaches the response as the GATT status itself, which
         * is non-negative, unlike this class's own codes.
         */
        private void finishCurrent(int status, Object value) {
            Op op = current;
            current = null;
            if (op != null) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    op.succeed(value);
                } else {
                    op.fail(status);
                }
            }
            runNext();
        }

        /** Ends the link: pending connects fail with code, queued operations too. */
        void close(int code, boolean byUser) {
            // The link leaves the map and ready drops before any response runs, so anything a
            // response calls sees this address as not connected rather than reaching the dying
            // link.
            handler.removeCallbacks(timeoutTask);
            links.remove(mac);
            boolean wasReady = ready;
            ready = false;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            List<PendingConnect> pending = new ArrayList<>(pendingConnects);
            // Cleared before answering, so no waiting caller is answered twice.
            pendingConnects.clear();
            for (PendingConnect p : pending) {
                p.response.onFailed(code);
            }
            Op op = current;
            current = null;
            if (op != null) {
                op.fail(ERROR_NOT_CONNECTED);
            }
            while (!queue.isEmpty()) {
                queue.poll().fail(ERROR_NOT_CONNECTED);
            }
            // A connect that never became ready stays silent to listeners; its callers learn of
            // the failure only through their responses.
            if (wasReady || byUser) {
                notifyState(mac, BluetoothProfile.STATE_DISCONNECTED);
            }
        }

        private void completeConnect() {
            handler.removeCallbacks(timeoutTask);
            deadline = 0;
            ready = true;
            List<PendingConnect> pending = new ArrayList<>(pendingConnects);
            pendingConnects.clear();
            // Listeners hear STATE_CONNECTED before any waiting caller is answered. Each caller is
            // then checked against its own required list.
            notifyState(mac, BluetoothProfile.STATE_CONNECTED);
            for (PendingConnect p : pending) {
                String missing = findMissing(p.required);
                if (missing == null) {
                    p.response.onResponse(gatt);
                } else {
                    BleLog.w(TAG, mac + " lacks " + missing);
                    p.response.onFailed(ERROR_MISSING_SERVICE);
                }
            }
        }

        // ---- GATT callbacks (binder thread), each moved to the main thread ----

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The gatt check drops events from a GATT that was already closed, either for a retry
            // or by close.
            onMain(() -> {
                if (g != gatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // setPreferredPhy exists from Android 8.0, and a phy of -1 or 0 skips it.
                    if (phy > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        g.setPreferredPhy(phy, phy, BluetoothDevice.PHY_OPTION_NO_PREFERRED);
                    }
                    if (!g.discoverServices()) {
                        close(ERROR_BUSY, false);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    long now = SystemClock.elapsedRealtime();
                    // Retries only before ready, and only when the wait still ends inside the
                    // budget. With deadline 15000 and interval 1000, a drop at 12000 retries at
                    // 13000, while a drop at 14500 ends the link, since 15500 is not below 15000.
                    if (!ready && deadline > 0 && now + retryInterval < deadline) {
                        // Another attempt fits in the time budget.
                        g.close();
                        gatt = null;
                        handler.postDelayed(() -> {
                            // Skips if the link was closed meanwhile, for example by timeoutTask,
                            // or if a new connect already reopened it.
                            if (links.get(mac) == Link.this && gatt == null) {
                                open(autoConnect);
                            }
                        }, retryInterval);
                        return;
                    }
                    // A clean disconnect is reported as ERROR_NOT_CONNECTED; any other status is
                    // passed on to the waiting callers as it is.
                    close(status == BluetoothGatt.GATT_SUCCESS ? ERROR_NOT_CONNECTED : status, false);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            onMain(() -> {
                if (g != gatt) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    close(status, false);
                } else if (mtu > 0) {
                    if (!g.requestMtu(mtu)) {
                        completeConnect();
                    }
                } else {
                    completeConnect();
                }
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int newMtu, int status) {
            onMain(() -> {
                // Completes whatever the status; the ready check keeps later MTU changes from
                // completing the link again.
                if (g == gatt && !ready) {
                    completeConnect();
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
            // Copied before posting, so the bytes delivered are exactly those of this read.
            final byte[] copy = value == null ? null : value.clone();
            onMain(() -> finishCurrent(status, copy));
        }

        /**
         * Older form of the callback. The value is taken from the characteristic and copied right
         * away, before a later operation can change it.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            final byte[] copy = ch.getValue() == null ? null : ch.getValue().clone();
            onMain(() -> finishCurrent(status, copy));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            onMain(() -> finishCurrent(status, null));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            onMain(() -> finishCurrent(status, null));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            deliverNotification(ch, value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            deliverNotification(ch, ch.getValue());
        }

        private void deliverNotification(BluetoothGattCharacteristic ch, byte[] value) {
            // A null value becomes an empty array, and every response registered under the key
            // gets this same copy.
            final byte[] copy = value == null ? new byte[0] : value.clone();
            // Built from the characteristic's own service, the same key that
            // addNotificationResponse stores under.
            final String k = notifyKey(ch.getService().getUuid(), ch.getUuid());
            onMain(() -> {
                List<BleResponse<byte[]>> list = notifyResponses.get(k);
                if (list != null) {
                    for (BleResponse<byte[]> response : list) {
                        response.onResponse(copy);
                    }
                }
            });
        }
    }
}
