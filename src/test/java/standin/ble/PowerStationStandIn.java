package standin.ble;

import com.google.protobuf.nano.MessageNano;
import com.mibetro.powerstation.protobuf.nano.AuthProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto;
import com.mibetro.powerstation.protobuf.nano.DeviceProto2;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A power station near the phone. The phone writes messages to characteristic 0001 of service
 * FD4E and hears the unit on 0002 (notify). A message is [packet][flags][length, 2 bytes LE]
 * [payload], cut into frames of [index][up to 19 bytes]; flag bit 0 marks a payload under AES/CBC
 * with the unit's key (IV in front). The payload is a DeviceEnvelope: sequence 3 authenticates
 * (the user id encrypted with the key), 1 reads the status, 27 switches the unit, 20/22 set the
 * DC/AC output (timer mode 1 off now, 2 on now, 3/4 after minutes), 18 the lamp's mode (0 off,
 * 1 on, 2 SOS), 30 quick charge, 28/29 set/read the AC output's voltage and frequency, 33/34
 * set/read the screen's rest time and brightness, 40 switches the ECO mode and 37 sets its time,
 * 2, 25, 27, 32 and 34 also report the firmware, the DC countdown, the charging state, the record
 * statistics and the screen's brightness (beside their payload),
 * 0 without a payload restores the factory settings. Sequence 4 asks the unit to get ready for a firmware image (it answers 4, refused,
 * below 10% battery, as the app tells a type-46 unit's user, else 0); the image then comes on packet 4 in segments, each acknowledged,
 * as [command][argument][image length, 4 bytes LE][image]. An image starts with its version
 * text, ended by a 0 byte; the unit runs the image it received in full. The unit keeps its state:
 * battery, outputs, timers, light, quick charge, AC output and screen settings, fault code,
 * firmware and the last image received.
 */
public class PowerStationStandIn extends BlePeripheral {

    private static final UUID SERVICE = UUID.fromString("0000FD4E-0000-1000-8000-00805F9B34FB");
    private static final UUID WRITE = UUID.fromString("00000001-0000-1000-8000-00805F9B34FB");
    private static final UUID NOTIFY = UUID.fromString("00000002-0000-1000-8000-00805F9B34FB");

    private final String aesKey;
    private long owner;
    /** The unit's device id and factory secret (hex) as the cloud knows them. */
    public final String deviceId;
    public final String secret;
    private long offeredUser;
    private byte[] nonce;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private boolean authenticated;
    private final ByteArrayOutputStream transfer = new ByteArrayOutputStream();
    /** The last firmware image received in full, or null. */
    public byte[] image;

    public int batteryLevel = 76;
    public boolean powerOn = true;
    public boolean acOutputOn;
    public boolean dcOutputOn;
    public boolean charging;
    public boolean quickCharge;
    public int lightMode;
    public int brightness = 50;
    public int acTimerMode;
    public int acTimerMinutes;
    public int dcTimerMode;
    public int dcTimerMinutes;
    public int acWatt = 120;
    public int dcWatt = 30;
    public int faultCode;
    public int batteryTemperature = 25;
    public String firmware = "1.0.3";
    // AC output voltage and frequency as 1-based positions (100/110/120 V, 50/60 Hz)
    public int voltage = FACTORY_VOLTAGE;
    public int frequency = FACTORY_FREQUENCY;
    // screen rest time as a position (0 never, 30 s, 60 s, 5 min), brightness 0..15
    public int screenRestTime = FACTORY_REST_TIME;
    public int screenBrightness = FACTORY_BRIGHTNESS;
    public boolean ecoMode;
    // the ECO mode's effective time as sent (1-based)
    public int ecoTime;
    // the record statistics (sequence 32): type 6 the usage count, type 8 the solar energy charged in total (Wh)
    public int usageCount = 1;
    public int solarEnergy;

    public static final int FACTORY_VOLTAGE = 3;
    public static final int FACTORY_FREQUENCY = 2;
    public static final int FACTORY_REST_TIME = 2;
    public static final int FACTORY_BRIGHTNESS = 8;

    /** owner: the user id the unit is bound to; aesKey: its key, as the cloud holds it (hex). */
    public PowerStationStandIn(String name, String address, String aesKey, long owner) {
        super(name, address);
        this.aesKey = aesKey;
        this.owner = owner;
        this.deviceId = "PS46001" + address.replace(":", "").substring(6);
        byte[] b = new byte[16];
        new SecureRandom().nextBytes(b);
        this.secret = hex(b);
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    @Override
    protected UUID serviceUuid() {
        return SERVICE;
    }

    @Override
    protected UUID commandUuid() {
        return NOTIFY;
    }

    @Override
    protected UUID[] extraUuids() {
        return new UUID[]{WRITE};
    }

    /** The vendor beacon: type 46, model 46001 (little-endian), channel 0. */
    @Override
    protected UUID advertisedService() {
        return com.xiaomi.miot.ble.BluetoothConstants.MISERVICE;
    }

    @Override
    protected byte[] advertisedData() {
        return new byte[]{46, 0, (byte) 0xb1, (byte) 0xb3, 0, 0, 0, 0, 0, 0};
    }

    @Override
    protected byte[] answer(byte[] frame) {
        return null;
    }

    @Override
    protected void onExtraWrite(UUID characteristic, byte[] frame) {
        if (!WRITE.equals(characteristic) || frame.length == 0) {
            return;
        }
        received().add(frame);
        if (frame[0] == 0) {
            incoming.reset();
        }
        incoming.write(frame, 1, frame.length - 1);
        byte[] buffered = incoming.toByteArray();
        if (buffered.length < 4 || buffered.length < 4 + ((buffered[2] & 0xff) | (buffered[3] & 0xff) << 8)) {
            return;
        }
        incoming.reset();
        int length = (buffered[2] & 0xff) | (buffered[3] & 0xff) << 8;
        byte[] payload = Arrays.copyOfRange(buffered, 4, 4 + length);
        try {
            if ((buffered[1] & 1) != 0) {
                payload = crypt(Cipher.DECRYPT_MODE, payload);
            }
            if (buffered[0] == 4) {
                receiveSegment(payload);
                return;
            }
            DeviceProto.DeviceEnvelope reply = handle(DeviceProto.DeviceEnvelope.parseFrom(payload));
            if (reply != null) {
                // answered as asked: the phone installs the key only after the auth reply
                send(buffered[0], reply, (buffered[1] & 1) != 0);
            }
        } catch (Exception e) {
            throw new IllegalStateException("bad message from the phone", e);
        }
    }

    private DeviceProto.DeviceEnvelope handle(DeviceProto.DeviceEnvelope request) throws Exception {
        DeviceProto.DeviceEnvelope reply = new DeviceProto.DeviceEnvelope();
        reply.kind = DeviceProto.DeviceEnvelope.KIND_RESPONSE;
        reply.sequence = request.sequence;
        if (request.hasAuthentication()) {
            AuthProto.AuthRequest auth = request.getAuthentication().getRequest();
            AuthProto.AuthChallengeBody challenge = request.getAuthentication().getChallenge();
            if (auth != null && auth.encryptedUserId.length == 0) {
                offeredUser = auth.userId;
                nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                AuthProto.AuthChallengeBody body = new AuthProto.AuthChallengeBody();
                body.deviceId = deviceId;
                body.response = com.xiaomi.common.util.DeviceAesCrypt.encrypt(secret, nonce);
                return reply.setAuthentication(new AuthProto.Authentication().setChallenge(body));
            }
            if (challenge != null && nonce != null) {
                byte[] expected = (hex(nonce) + ":" + offeredUser).getBytes(StandardCharsets.UTF_8);
                byte[] got;
                try {
                    got = com.xiaomi.common.util.DeviceAesCrypt.decrypt(secret, challenge.response);
                } catch (Exception e) {
                    got = null;
                }
                nonce = null;
                AuthProto.Authentication answer = new AuthProto.Authentication();
                if (Arrays.equals(expected, got)) {
                    owner = offeredUser;
                    authenticated = true;
                } else {
                    AuthProto.AuthError error = new AuthProto.AuthError();
                    error.errorCode = 1;
                    answer.setError(error);
                }
                return reply.setAuthentication(answer);
            }
            String user = auth == null ? null : new String(crypt(Cipher.DECRYPT_MODE, auth.encryptedUserId), StandardCharsets.UTF_8);
            AuthProto.Authentication answer = new AuthProto.Authentication();
            if (String.valueOf(owner).equals(user)) {
                authenticated = true;
            } else {
                AuthProto.AuthError error = new AuthProto.AuthError();
                error.errorCode = 1;
                answer.setError(error);
            }
            return reply.setAuthentication(answer);
        }
        if (!authenticated) {
            return reply.setErrorCode(401);
        }
        DeviceProto2.DeviceMessage message = request.getStatus();
        if (request.sequence == 4 && message != null && message.getOtaRequest() != null) {
            transfer.reset();
            DeviceProto2.OtaPayload.OtaResponse ready = new DeviceProto2.OtaPayload.OtaResponse();
            ready.result = batteryLevel < 10 ? 4 : 0;
            DeviceProto2.DeviceMessage answer = new DeviceProto2.DeviceMessage();
            answer.setOtaResponse(ready);
            return reply.setStatus(answer);
        }
        DeviceProto2.DeviceStatus set = request.getStatus() == null ? null : request.getStatus().getStatus();
        if (request.sequence == 28 || request.sequence == 29) {
            DeviceProto2.PowerSettings power = message == null ? null : message.getPowerSettings();
            if (request.sequence == 28 && power != null) {
                // 0 leaves a value as it is
                voltage = power.voltage != 0 ? power.voltage : voltage;
                frequency = power.frequency != 0 ? power.frequency : frequency;
            }
            DeviceProto2.PowerSettings now = new DeviceProto2.PowerSettings();
            now.voltage = voltage;
            now.frequency = frequency;
            DeviceProto2.DeviceMessage answer = new DeviceProto2.DeviceMessage();
            answer.setPowerSettings(now);
            return reply.setStatus(answer);
        }
        if (request.sequence == 33 || request.sequence == 34) {
            DeviceProto2.ScreenAutoCloseValue screen = message == null ? null : message.getScreenAutoClose();
            if (request.sequence == 33 && screen != null) {
                screenRestTime = screen.screenCloseTime;
                screenBrightness = screen.brightness;
            }
            DeviceProto2.ScreenAutoCloseValue now = new DeviceProto2.ScreenAutoCloseValue();
            now.screenCloseTime = screenRestTime;
            now.brightness = screenBrightness;
            DeviceProto2.DeviceMessage answer = new DeviceProto2.DeviceMessage();
            answer.setScreenAutoClose(now);
            return reply.setStatus(withDetails(request.sequence, answer));
        }
        if (request.sequence == 0 && message == null) {
            voltage = FACTORY_VOLTAGE;
            frequency = FACTORY_FREQUENCY;
            screenRestTime = FACTORY_REST_TIME;
            screenBrightness = FACTORY_BRIGHTNESS;
        }
        if (request.sequence == 27 && set != null && set.outputSwitch != null) {
            powerOn = set.outputSwitch.enabled;
        } else if (request.sequence == 18 && request.getStatus() != null && request.getStatus().getSolar() != null) {
            lightMode = request.getStatus().getSolar().mode;
        } else if (request.sequence == 30 && request.getStatus() != null && request.getStatus().getAutoClose() != null) {
            quickCharge = request.getStatus().getAutoClose().enabled;
        } else if (request.sequence == 40 && message != null && message.getEco() != null) {
            ecoMode = message.getEco().enabled;
        } else if (request.sequence == 37 && message != null && message.getEco() != null) {
            ecoTime = message.getEco().index;
        } else if ((request.sequence == 22 || request.sequence == 20) && request.getStatus() != null) {
            // the phone's time plan message (ChartRendererKt.setTimePlan): 22 the AC output, 20 DC
            DeviceProto2.TimePlan plan = request.getStatus().getTimePlan();
            if (plan != null) {
                applyTimer(request.sequence == 22, plan.mode, plan.minutes);
            }
        }
        return reply.setStatus(withDetails(request.sequence, new DeviceProto2.DeviceMessage().setStatus(status())));
    }

    /** What the unit reports beside the payload for sequences 2, 25, 27, 32 and 34. */
    private DeviceProto2.DeviceMessage withDetails(int sequence, DeviceProto2.DeviceMessage answer) {
        if (sequence == 2) {
            DeviceProto2.Command command = new DeviceProto2.Command();
            command.version = firmware;
            answer.setCommand(command);
        } else if (sequence == 25) {
            answer.setDcOutput(single(dcTimerMinutes));
        } else if (sequence == 27) {
            answer.setCharging(single(charging ? 1 : 0));
        } else if (sequence == 34) {
            answer.setLight(single(screenBrightness));
        } else if (sequence == 32) {
            DeviceProto2.RecordStatisticList list = new DeviceProto2.RecordStatisticList();
            list.item = new DeviceProto2.RecordStatisticList.Item[]{new DeviceProto2.RecordStatisticList.Item(),
                    new DeviceProto2.RecordStatisticList.Item()};
            list.item[0].type = 6;
            list.item[0].value = usageCount;
            list.item[1].type = 8;
            list.item[1].value = solarEnergy;
            answer.setRecordStatisticList(list);
        }
        return answer;
    }

    private static DeviceProto2.SingleValue single(int a) {
        DeviceProto2.SingleValue value = new DeviceProto2.SingleValue();
        value.a = a;
        return value;
    }

    /** One segment of a firmware transfer: kept, acknowledged; a whole image is run. */
    private void receiveSegment(byte[] segment) throws Exception {
        transfer.write(segment);
        byte[] data = transfer.toByteArray();
        if (data.length >= 6) {
            int length = (data[2] & 0xff) | (data[3] & 0xff) << 8 | (data[4] & 0xff) << 16 | (data[5] & 0xff) << 24;
            if (data.length >= 6 + length) {
                transfer.reset();
                image = Arrays.copyOfRange(data, 6, 6 + length);
                int end = 0;
                while (end < image.length && image[end] != 0) {
                    end++;
                }
                firmware = new String(image, 0, end, StandardCharsets.US_ASCII);
            }
        }
        sendRaw(4, new byte[]{0}, false);
    }

    private void applyTimer(boolean ac, int mode, int minutes) {
        if (mode == 1 || mode == 2) {
            if (ac) {
                acOutputOn = mode == 2;
                acTimerMode = 0;
                acTimerMinutes = 0;
            } else {
                dcOutputOn = mode == 2;
                dcTimerMode = 0;
                dcTimerMinutes = 0;
            }
        } else if (ac) {
            acTimerMode = mode;
            acTimerMinutes = minutes;
        } else {
            dcTimerMode = mode;
            dcTimerMinutes = minutes;
        }
    }

    /** The status report: outputs read 0 when on, charge inputs 1 while charging. */
    public DeviceProto2.DeviceStatus status() {
        DeviceProto2.DeviceStatus status = new DeviceProto2.DeviceStatus();
        status.power = new DeviceProto2.AutoCloseValue();
        status.power.enabled = powerOn;
        status.battery = new DeviceProto2.BatteryInfo();
        status.battery.level = batteryLevel;
        status.battery.acChargeState = charging ? 1 : 0;
        status.battery.acOutputState = acOutputOn ? 0 : 1;
        status.battery.dcOutputState = dcOutputOn ? 0 : 1;
        status.battery.discharge = new DeviceProto2.PowerTime();
        int out = (acOutputOn ? acWatt : 0) + (dcOutputOn ? dcWatt : 0);
        // 1 kWh of capacity at the level left
        status.battery.discharge.minutes = out == 0 ? 0 : batteryLevel * 600 / out;
        status.timePlanAc = new DeviceProto2.TimePlan();
        status.timePlanAc.mode = acTimerMode;
        status.timePlanAc.minutes = acTimerMinutes;
        status.timePlanDc = new DeviceProto2.TimePlan();
        status.timePlanDc.mode = dcTimerMode;
        status.timePlanDc.minutes = dcTimerMinutes;
        status.light = new DeviceProto2.LightInfo();
        status.light.mode = lightMode;
        status.light.brightness = brightness;
        status.lamp = new DeviceProto2.LightInfo();
        status.lamp.mode = lightMode;
        status.solar = new DeviceProto2.SolarInfo();
        status.solar.mode = lightMode;
        status.superCharge = new DeviceProto2.AutoCloseValue();
        status.superCharge.enabled = quickCharge;
        status.batteryTemperature = batteryTemperature;
        status.errorCode = faultCode;
        status.acDcInfo = new DeviceProto2.AcDcInfo();
        status.acDcInfo.powerReadings = new DeviceProto2.PowerReadings();
        status.acDcInfo.powerReadings.acPower = acOutputOn ? acWatt : 0;
        status.acDcInfo.powerReadings.dcPower = dcOutputOn ? dcWatt : 0;
        status.outputSwitch = new DeviceProto2.AutoCloseValue();
        status.outputSwitch.enabled = powerOn;
        status.eco = new DeviceProto2.EcoInfo();
        status.eco.enabled = ecoMode;
        status.eco.index = ecoTime;
        return status;
    }

    /** Raises a status report by itself (sequence 1), as the unit does when its state changes. */
    public void report() throws Exception {
        DeviceProto.DeviceEnvelope envelope = new DeviceProto.DeviceEnvelope();
        envelope.kind = DeviceProto.DeviceEnvelope.KIND_REQUEST;
        envelope.sequence = 1;
        send(2, envelope.setStatus(new DeviceProto2.DeviceMessage().setStatus(status())), authenticated);
    }

    private void send(int packet, DeviceProto.DeviceEnvelope envelope, boolean aes) throws Exception {
        sendRaw(packet, MessageNano.toByteArray(envelope), aes);
    }

    private void sendRaw(int packet, byte[] payload, boolean aes) throws Exception {
        if (aes) {
            payload = crypt(Cipher.ENCRYPT_MODE, payload);
        }
        byte[] message = new byte[4 + payload.length];
        message[0] = (byte) packet;
        message[1] = (byte) (aes ? 1 : 0);
        message[2] = (byte) payload.length;
        message[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, message, 4, payload.length);
        for (int i = 0, start = 0; start < message.length; i++, start += 19) {
            byte[] frame = new byte[Math.min(19, message.length - start) + 1];
            frame[0] = (byte) i;
            System.arraycopy(message, start, frame, 1, frame.length - 1);
            raise(frame);
        }
    }

    private byte[] crypt(int mode, byte[] data) throws Exception {
        byte[] key = new byte[aesKey.length() / 2];
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) Integer.parseInt(aesKey.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        if (mode == Cipher.ENCRYPT_MODE) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(data);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        }
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
        return cipher.doFinal(data, 16, data.length - 16);
    }
}
