// Stands in for com.inuker.bluetooth.library.BluetoothClient (BluetoothKit by dingjikerbo): BLE scan,
// connect, notify and write on top of Android's BluetoothAdapter / BluetoothGatt, one GATT operation at a time.
package com.inuker.bluetooth.library;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.options.BleConnectOptions;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleUnnotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * BLE scanning, connecting, characteristic writes and notification switching over Android's
 * BluetoothGatt; scan and GATT callbacks are posted to the main looper, most dropped unless still
 * tied to the current search or gatt. search runs times rounds of duration milliseconds, then
 * reports onSearchStopped; a new search or stopSearch ends it with onSearchCanceled. connect keeps
 * one Connection per MAC that connects, then discovers services under separate timeouts, retrying
 * as the options allow, and on success returns a BleGattProfile and notifies status listeners.
 * Writes and notification switches queue per connection and run one at a time, each with a
 * ten-second timeout.
 */
@SuppressLint("MissingPermission")
public class BluetoothClient {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private final Map<String, List<BleConnectStatusListener>> statusListeners = new HashMap<>();

    private ScanCallback scanCallback;
    private SearchResponse searchResponse;
    private Runnable scanStep;

    public BluetoothClient(Context context) {
        this.context = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager != null ? manager.getAdapter() : null;
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    // ---- search ----

    public void search(SearchRequest request, final SearchResponse response) {
        stopSearch();
        BluetoothAdapter adapter = adapter();
        final BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            response.onSearchCanceled();
            return;
        }
        searchResponse = response;
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, final ScanResult result) {
                final SearchResult found = new SearchResult(result.getDevice(), result.getRssi(),
                        result.getScanRecord() != null ? result.getScanRecord().getBytes() : null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchResponse == response) {
                            response.onDeviceFounded(found);
                        }
                    }
                });
            }

            @Override
            public void onScanFailed(int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (searchResponse == response) {
                            finishSearch(false);
                        }
                    }
                });
            }
        };
        response.onSearchStarted();
        final int duration = request.getDuration();
        final int[] left = {request.getTimes()};
        scanStep = new Runnable() {
            @Override
            public void run() {
                if (searchResponse != response) {
                    return;
                }
                try {
                    scanner.stopScan(scanCallback);
                } catch (Exception ignored) {
                }
                if (--left[0] <= 0) {
                    finishSearch(true);
                    return;
                }
                scanner.startScan(scanCallback);
                handler.postDelayed(this, duration);
            }
        };
        scanner.startScan(scanCallback);
        handler.postDelayed(scanStep, duration);
    }

    private void finishSearch(boolean stopped) {
        SearchResponse response = searchResponse;
        stopScanner();
        if (response != null) {
            if (stopped) {
                response.onSearchStopped();
            } else {
                response.onSearchCanceled();
            }
        }
    }

    private void stopScanner() {
        if (scanStep != null) {
            handler.removeCallbacks(scanStep);
            scanStep = null;
        }
        BluetoothAdapter adapter = adapter();
        if (scanCallback != null && adapter != null && adapter.getBluetoothLeScanner() != null) {
            try {
                adapter.getBluetoothLeScanner().stopScan(scanCallback);
            } catch (Exception ignored) {
            }
        }
        scanCallback = null;
        searchResponse = null;
    }

    public void stopSearch() {
        if (searchResponse != null) {
            finishSearch(false);
        }
    }

    // ---- connection ----

    public void connect(String mac, BleConnectResponse response) {
        connect(mac, new BleConnectOptions.Builder().build(), response);
    }

    public void connect(String mac, BleConnectOptions options, BleConnectResponse response) {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || !adapter.isEnabled()) {
            response.onResponse(Code.BLUETOOTH_DISABLED, null);
            return;
        }
        Connection connection = connections.get(mac);
        if (connection != null && connection.state == BluetoothProfile.STATE_CONNECTED && connection.profile != null) {
            response.onResponse(Code.REQUEST_SUCCESS, connection.profile);
            return;
        }
        if (connection != null) {
            connection.close();
        }
        connection = new Connection(mac, options);
        connections.put(mac, connection);
        connection.open(adapter.getRemoteDevice(mac), response, options.getConnectRetry(), options.getServiceDiscoverRetry());
    }

    public void disconnect(String mac) {
        Connection connection = connections.remove(mac);
        if (connection != null) {
            connection.close();
            dispatchStatus(mac, Constants.STATUS_DISCONNECTED);
        }
    }

    public int getConnectStatus(String mac) {
        Connection connection = connections.get(mac);
        return connection != null ? connection.state : Constants.STATUS_DEVICE_DISCONNECTED;
    }

    public void registerConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list == null) {
            list = new ArrayList<>();
            statusListeners.put(mac, list);
        }
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregisterConnectStatusListener(String mac, BleConnectStatusListener listener) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            list.remove(listener);
        }
    }

    private void dispatchStatus(String mac, int status) {
        List<BleConnectStatusListener> list = statusListeners.get(mac);
        if (list != null) {
            for (BleConnectStatusListener listener : new ArrayList<>(list)) {
                listener.onConnectStatusChanged(mac, status);
            }
        }
    }

    // ---- GATT operations ----

    public void write(String mac, UUID service, UUID character, byte[] value, final BleWriteResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.gatt == null) {
            response.onResponse(Code.REQUEST_FAILED);
            return;
        }
        connection.enqueue(new Op(Op.WRITE, service, character, value) {
            @Override
            void done(int code) {
                response.onResponse(code);
            }
        });
    }

    public void notify(String mac, UUID service, UUID character, final BleNotifyResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.gatt == null) {
            response.onResponse(Code.REQUEST_FAILED);
            return;
        }
        connection.notifyResponses.put(key(service, character), response);
        connection.enqueue(new Op(Op.NOTIFY, service, character, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) {
            @Override
            void done(int code) {
                response.onResponse(code);
            }
        });
    }

    public void unnotify(String mac, UUID service, UUID character, final BleUnnotifyResponse response) {
        Connection connection = connections.get(mac);
        if (connection == null || connection.gatt == null) {
            response.onResponse(Code.REQUEST_FAILED);
            return;
        }
        connection.notifyResponses.remove(key(service, character));
        connection.enqueue(new Op(Op.UNNOTIFY, service, character, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
            @Override
            void done(int code) {
                response.onResponse(code);
            }
        });
    }

    private static String key(UUID service, UUID character) {
        return service + "/" + character;
    }

    private abstract static class Op {
        static final int WRITE = 1;
        static final int NOTIFY = 2;
        static final int UNNOTIFY = 3;

        final int type;
        final UUID service;
        final UUID character;
        final byte[] value;

        Op(int type, UUID service, UUID character, byte[] value) {
            this.type = type;
            this.service = service;
            this.character = character;
            this.value = value;
        }

        abstract void done(int code);
    }

    private class Connection extends BluetoothGattCallback {
        final String mac;
        final BleConnectOptions options;
        final LinkedList<Op> queue = new LinkedList<>();
        final Map<String, BleNotifyResponse> notifyResponses = new HashMap<>();
        BluetoothGatt gatt;
        BleGattProfile profile;
        int state = Constants.STATUS_DEVICE_DISCONNECTED;
        Op current;
        BleConnectResponse connectResponse;
        BluetoothDevice device;
        int connectRetry;
        int discoverRetry;
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                onConnectFailed(Code.REQUEST_TIMEDOUT);
            }
        };
        final Runnable opTimeout = new Runnable() {
            @Override
            public void run() {
                finishOp(Code.REQUEST_TIMEDOUT);
            }
        };

        Connection(String mac, BleConnectOptions options) {
            this.mac = mac;
            this.options = options;
        }

        void open(BluetoothDevice device, BleConnectResponse response, int connectRetry, int discoverRetry) {
            this.device = device;
            this.connectResponse = response;
            this.connectRetry = connectRetry;
            this.discoverRetry = discoverRetry;
            state = Constants.STATUS_DEVICE_CONNECTING;
            handler.postDelayed(timeout, options.getConnectTimeout());
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                onConnectFailed(Code.REQUEST_FAILED);
            }
        }

        void onConnectFailed(int code) {
            handler.removeCallbacks(timeout);
            if (gatt != null) {
                gatt.close();
                gatt = null;
            }
            if (connectResponse == null) {
                return;
            }
            if (connectRetry > 0) {
                open(device, connectResponse, connectRetry - 1, discoverRetry);
                return;
            }
            BleConnectResponse response = connectResponse;
            connectResponse = null;
            state = Constants.STATUS_DEVICE_DISCONNECTED;
            connections.remove(mac);
            response.onResponse(code, null);
        }

        void close() {
            handler.removeCallbacks(timeout);
            handler.removeCallbacks(opTimeout);
            connectResponse = null;
            state = Constants.STATUS_DEVICE_DISCONNECTED;
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
            for (Op op : queue) {
                op.done(Code.REQUEST_CANCELED);
            }
            queue.clear();
            current = null;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        handler.removeCallbacks(timeout);
                        handler.postDelayed(timeout, options.getServiceDiscoverTimeout());
                        if (!g.discoverServices()) {
                            onConnectFailed(Code.REQUEST_FAILED);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        boolean wasConnected = state == Constants.STATUS_DEVICE_CONNECTED;
                        if (connectResponse != null) {
                            onConnectFailed(Code.REQUEST_FAILED);
                            return;
                        }
                        close();
                        connections.remove(mac);
                        if (wasConnected) {
                            dispatchStatus(mac, Constants.STATUS_DISCONNECTED);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt || connectResponse == null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        if (discoverRetry-- > 0 && g.discoverServices()) {
                            return;
                        }
                        onConnectFailed(Code.REQUEST_FAILED);
                        return;
                    }
                    handler.removeCallbacks(timeout);
                    profile = new BleGattProfile(g.getServices());
                    state = Constants.STATUS_DEVICE_CONNECTED;
                    BleConnectResponse response = connectResponse;
                    connectResponse = null;
                    dispatchStatus(mac, Constants.STATUS_CONNECTED);
                    response.onResponse(Code.REQUEST_SUCCESS, profile);
                }
            });
        }

        void enqueue(Op op) {
            queue.add(op);
            if (current == null) {
                next();
            }
        }

        private void next() {
            current = queue.poll();
            if (current == null) {
                return;
            }
            BluetoothGattService service = gatt != null ? gatt.getService(current.service) : null;
            BluetoothGattCharacteristic character = service != null ? service.getCharacteristic(current.character) : null;
            if (character == null) {
                finishOp(Code.ILLEGAL_ARGUMENT);
                return;
            }
            boolean started;
            if (current.type == Op.WRITE) {
                character.setValue(current.value);
                started = gatt.writeCharacteristic(character);
            } else {
                gatt.setCharacteristicNotification(character, current.type == Op.NOTIFY);
                BluetoothGattDescriptor descriptor = character.getDescriptor(Constants.CLIENT_CHARACTERISTIC_CONFIG);
                if (descriptor == null) {
                    // no CCCD: local enabling is all that can be done
                    finishOp(Code.REQUEST_SUCCESS);
                    return;
                }
                descriptor.setValue(current.value);
                started = gatt.writeDescriptor(descriptor);
            }
            if (!started) {
                finishOp(Code.REQUEST_FAILED);
                return;
            }
            handler.postDelayed(opTimeout, 10000);
        }

        private void finishOp(int code) {
            handler.removeCallbacks(opTimeout);
            Op op = current;
            current = null;
            if (op != null) {
                op.done(code);
            }
            next();
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null && current.type == Op.WRITE) {
                        finishOp(status == BluetoothGatt.GATT_SUCCESS ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g == gatt && current != null && current.type != Op.WRITE) {
                        finishOp(status == BluetoothGatt.GATT_SUCCESS ? Code.REQUEST_SUCCESS : Code.REQUEST_FAILED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            final UUID service = characteristic.getService().getUuid();
            final UUID character = characteristic.getUuid();
            final byte[] value = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BleNotifyResponse response = notifyResponses.get(key(service, character));
                    if (response != null) {
                        response.onNotify(service, character, value);
                    }
                }
            });
        }
    }
}
