package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.UUID;

import standin.dashcam.DashCamState;

/**
 * Stands in for a tire pressure sensor of the dash cam's tire kit: it takes no connections and
 * only advertises, under the name "BHSENS", its manufacturer data (13 bytes: company id 0x0603 least
 * significant byte first, two reserved bytes, its 4-byte id, then what it measures: pressure in kPa
 * (2 bytes, big-endian), temperature in °C and a low-battery flag, and one reserved byte).
 */
public class TireSensorStandIn extends BlePeripheral {
    private static final UUID NONE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private final String id;
    public int pressureKpa = 240;
    public int temperature = 25;
    public boolean lowBattery;

    /** A sensor with this 8-digit hex id (as printed on it) at this Bluetooth address. */
    public TireSensorStandIn(String id, String address) {
        super("BHSENS", address);
        this.id = id;
    }

    /**
     * A kit of four sensors, one per wheel (left front, right front, left rear, right rear), still in
     * their box: a sensor keeps quiet until it is screwed onto its wheel's valve, then sends a burst
     * that the phone, if it listens for sensors then, hears, and so does the camera in range, which
     * keeps hearing it. The user puts the next sensor on each time the phone starts listening for
     * one (a scan for "BHSENS"), so each wheel's identification hears its own sensor.
     */
    public static void kit(DashCamState camera, TireSensorStandIn... wheels) {
        Handler main = new Handler(Looper.getMainLooper());
        Set<ShadowBluetoothLeScanner.ScanParams> heard = Collections.newSetFromMap(new IdentityHashMap<>());
        int[] next = {0};
        main.post(new Runnable() {
            @Override
            public void run() {
                BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
                for (ShadowBluetoothLeScanner.ScanParams scan : scanner == null ? java.util.List.<ShadowBluetoothLeScanner.ScanParams>of()
                        : shadowOf(scanner).getActiveScans()) {
                    if (next[0] < wheels.length && scan.scanCallback() != null && heard.add(scan) && listensForSensors(scan)) {
                        TireSensorStandIn sensor = wheels[next[0]++];
                        camera.sensorSends(sensor.id, sensor.pressureKpa, sensor.temperature, sensor.lowBattery);
                        BluetoothDevice device = adapter().getRemoteDevice(sensor.address());
                        shadowOf(device).setName(sensor.name());
                        scan.scanCallback().onScanResult(1, new ScanResult(device, sensor.scanRecord(), -50, System.nanoTime()));
                    }
                }
                if (next[0] < wheels.length) {
                    main.postDelayed(this, 200);
                }
            }
        });
    }

    /**
     * A scan that asks for the sensors' name: in the controller's filters, or, where the phone's
     * controller filters nothing, in those of the scanner library that filters the results itself
     * (the library's wrapper around the callback holds them).
     */
    private static boolean listensForSensors(ShadowBluetoothLeScanner.ScanParams scan) {
        java.util.List<?> filters = scan.scanFilters();
        if (filters == null || filters.isEmpty()) {
            Object wrapper = org.robolectric.util.ReflectionHelpers.getField(scan.scanCallback(), "this$0");
            filters = org.robolectric.util.ReflectionHelpers.getField(wrapper, "filters");
        }
        for (Object filter : filters == null ? java.util.List.of() : filters) {
            String name = filter instanceof ScanFilter ? ((ScanFilter) filter).getDeviceName()
                    : ((no.nordicsemi.android.support.v18.scanner.ScanFilter) filter).getDeviceName();
            if ("BHSENS".equals(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected byte[] manufacturerData() {
        int code = (int) Long.parseLong(id, 16);
        return new byte[]{0x03, 0x06, 0, 0, (byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code,
                (byte) (pressureKpa >>> 8), (byte) pressureKpa, (byte) temperature, (byte) (lowBattery ? 1 : 0), 0};
    }

    @Override
    protected UUID serviceUuid() {
        return NONE;
    }

    @Override
    protected UUID commandUuid() {
        return NONE;
    }

    @Override
    protected byte[] answer(byte[] frame) {
        return null;
    }
}
