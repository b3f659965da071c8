package standin.ble;

import com.mibetro.airpurifier.ble.BleUuids;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A car air purifier as the purifier plug-in talks to it (com.mibetro.airpurifier.ble.BleCommands
 * frames): binding by user id, timestamp and connect key; sales channel; firmware version; the
 * installed filter's run-time counters (silent, standard, speed) and its type (0 PM2.5,
 * 1 formaldehyde). A purifier bound to one account refuses another account's user id.
 */
public class AirPurifierStandIn extends BlePeripheral {

    private final Binding binding;
    private final int channel;
    private final String firmware;

    /** Run-time counters of the installed filter: silent, standard, speed. */
    private final int[] runTime = new int[3];
    private int filterType;

    public AirPurifierStandIn(String name, String address, String connectKey, int channel, String firmware) {
        super(name, address);
        this.channel = channel;
        this.firmware = firmware;
        this.binding = new Binding(connectKey, 1_600_000_000 + (address.hashCode() & 0xffff));
    }

    @Override
    protected UUID serviceUuid() {
        return BleUuids.getServiceUuid(null);
    }

    @Override
    protected UUID commandUuid() {
        return BleUuids.getCharacteristicUuid(null);
    }

    public String boundUser() {
        return binding.boundUser;
    }

    /** An account bound this purifier earlier. */
    public void bindTo(String userId) {
        binding.boundUser = userId;
    }

    public String connectKey() {
        return binding.connectKey;
    }

    public int[] runTime() {
        return runTime.clone();
    }

    public int filterType() {
        return filterType;
    }

    @Override
    protected byte[] answer(byte[] frame) {
        if (frame.length < 2) {
            return null;
        }
        int cmd = frame[0] & 0xff;
        byte[] data = payload(frame);
        switch (cmd) {
            case 1:
                return binding.offer(cmd, data);
            case 2:
                return binding.checkTimestamp(cmd, data);
            case 3:
                return binding.signIn(cmd, data);
            case 4:
                return reply(cmd, STATUS_OK, int32(channel));
            case 5:
                return reply(cmd, STATUS_OK, firmware.getBytes(StandardCharsets.US_ASCII));
            case 12:
                if (data.length < 12) {
                    return reply(cmd, STATUS_REFUSED);
                }
                for (int i = 0; i < 3; i++) {
                    runTime[i] = readInt(data, 4 * i);
                }
                return reply(cmd, STATUS_OK, concat(int32(runTime[0]), int32(runTime[1]), int32(runTime[2])));
            case 19:
                if (data.length < 1 || (data[0] != 0 && data[0] != 1)) {
                    return reply(cmd, STATUS_REFUSED);
                }
                filterType = data[0];
                return reply(cmd, STATUS_OK, (byte) filterType);
            default:
                return reply(cmd, STATUS_REFUSED);
        }
    }
}
