package standin.ble;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.mibetro.calverel.ble.BleConstants;
import com.mibetro.calverel.protobuf.nano.AuthenticationProtos;
import com.mibetro.calverel.protobuf.nano.CalverelProtos;
import com.mibetro.calverel.protobuf.nano.SettingMenuProtos;
import com.mibetro.calverel.protobuf.nano.SystemSettingProtos;
import com.mibetro.calverel.protobuf.nano.WwanProtos;
import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BluetoothConstants;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import standin.dashcam.DashCamState;

/**
 * The Bluetooth side of a dash cam that pairs over BLE (com.mibetro.ble.core.BleClient messages
 * of CalverelPackets). It advertises the vendor beacon (type, model, channel). Authorization:
 * the phone offers its user id; the camera (its owner presses the button unless
 * {@link #denyNext}) answers with its identity and a nonce sealed with its factory secret; the
 * cloud, which holds the same secret, seals nonce and user id back; the camera checks that and
 * from then on talks AES under its BLE key.
 */
public class DashCamBleStandIn extends BlePeripheral {
    private static final int FRAME_DATA = 19;

    public final DashCamState camera;
    public final int channel;
    public final String wifiMac;
    /** Factory secret and BLE key the cloud knows too (hex, 128 bit). */
    public final String secret;
    public final String bleKey;
    public boolean denyNext;
    /** The 4G plug-in: its DID (empty: none plugged in), the SIM in it, whether it reaches the network. */
    public String wwanDid = "";
    public String iccid = "";
    public String imsi = "";
    public String imei = "";
    public boolean networkAvailable;
    /** The SIM's network, the APNs the camera dials with, and the APN the user set by hand (JSON). */
    public String carrier = "";
    public String mcc = "";
    public String mnc = "";
    public final java.util.List<String> apns = new java.util.ArrayList<>();
    public String userApn = "";
    /** The cloud's host and DNS entries the phone gave the plug-in at activation (null: none yet). */
    public WwanProtos.Wwan.SeverNetWorkConfig serverNetConfig;
    /** The device id the camera reports (the cloud's id of it). */
    public String calverelDid;
    /** The camera gave its verdict: declined, or checked the cloud's answer. */
    private boolean decided;
    private long boundUser;
    private long offeredUser;
    private byte[] nonce;
    private boolean encrypted;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public DashCamBleStandIn(DashCamState camera, String address, int channel) {
        super(camera.wifiSsid, address);
        this.camera = camera;
        this.channel = channel;
        this.wifiMac = "0c" + address.substring(2).toLowerCase();
        this.secret = hex(16);
        this.bleKey = hex(16);
        this.calverelDid = camera.did;
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    public boolean decided() {
        return decided;
    }

    /** The account the camera is bound to (0: none). */
    public long boundUser() {
        return boundUser;
    }

    @Override
    protected UUID serviceUuid() {
        return BleConstants.SERVICE_UUID;
    }

    @Override
    protected UUID commandUuid() {
        return BleConstants.CHAR_WRITE_UUID;
    }

    @Override
    protected UUID notifyUuid() {
        return BleConstants.CHAR_NOTIFY_UUID;
    }

    @Override
    protected UUID[] extraUuids() {
        return new UUID[]{BleConstants.CHAR_INDICATE_UUID, BleConstants.CHAR_READ_UUID};
    }

    @Override
    protected UUID advertisedService() {
        return BluetoothConstants.MISERVICE;
    }

    @Override
    protected byte[] advertisedData() {
        return concat(new byte[]{(byte) camera.deviceType, (byte) (camera.deviceType >> 8)}, int32(camera.deviceModule), int32(channel));
    }

    /** Frames [index][data]; a whole message is [packet][flags][length LE16][payload]. */
    @Override
    protected byte[] answer(byte[] frame) {
        if (frame[0] == 0) {
            incoming.reset();
        }
        incoming.write(frame, 1, frame.length - 1);
        byte[] m = incoming.toByteArray();
        if (m.length < 4 || m.length < 4 + ((m[2] & 0xff) | (m[3] & 0xff) << 8)) {
            return null;
        }
        incoming.reset();
        try {
            byte[] payload = Arrays.copyOfRange(m, 4, m.length);
            if ((m[1] & 1) != 0) {
                payload = DeviceAesCrypt.decrypt(bleKey, payload);
            }
            CalverelProtos.CalverelPacket reply = handle(CalverelProtos.CalverelPacket.parseFrom(payload));
            if (reply != null) {
                send(m[0], MessageNano.toByteArray(reply));
                // After the cloud's answer or a known user's sync is accepted, the camera talks AES under its BLE key.
                if (reply.getAuthentication() != null) {
                    encrypted = reply.getAuthentication().hasAuthStatus();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    private void send(int packet, byte[] payload) throws Exception {
        byte[] body = encrypted ? DeviceAesCrypt.encrypt(bleKey, payload) : payload;
        byte[] m = concat(new byte[]{(byte) packet, (byte) (encrypted ? 1 : 0), (byte) body.length, (byte) (body.length >> 8)}, body);
        for (int i = 0; i * FRAME_DATA < m.length; i++) {
            raise(concat(new byte[]{(byte) i}, Arrays.copyOfRange(m, i * FRAME_DATA, Math.min(m.length, (i + 1) * FRAME_DATA))));
        }
    }

    private CalverelProtos.CalverelPacket handle(CalverelProtos.CalverelPacket p) throws Exception {
        if (p.type == 4 && boundUser != 0) {
            return systemSetting(p);
        }
        if (p.type == 2 && boundUser != 0) {
            return wwan(p);
        }
        if (p.type == 6 && boundUser != 0) {
            return settingMenu(p);
        }
        if (p.type != 1 || p.getAuthentication() == null) {
            return null;
        }
        AuthenticationProtos.Authentication in = p.getAuthentication();
        AuthenticationProtos.Authentication out = new AuthenticationProtos.Authentication();
        if (p.id == 1 && in.getUserInfo() != null) {
            if (denyNext) {
                denyNext = false;
                decided = true;
                AuthenticationProtos.ErrorInfo denied = new AuthenticationProtos.ErrorInfo();
                denied.errorCode = 0;
                out.setErrorInfo(denied);
            } else {
                offeredUser = in.getUserInfo().userId;
                nonce = new byte[16];
                new SecureRandom().nextBytes(nonce);
                AuthenticationProtos.AuthInfo info = new AuthenticationProtos.AuthInfo();
                info.did = camera.did;
                info.wifiMac = wifiMac.toUpperCase();
                info.wifiSsid = camera.wifiSsid;
                info.devVersion = camera.firmwareVersion;
                info.firstRun = boundUser == 0;
                info.encryptData = DeviceAesCrypt.encrypt(secret, nonce);
                out.setAuthInfo(info);
            }
        } else if (p.id == 3 && in.getSyncInfo() != null) {
            String user;
            try {
                user = new String(DeviceAesCrypt.decrypt(bleKey, in.getSyncInfo().encryptData), StandardCharsets.UTF_8);
            } catch (Exception e) {
                user = null;
            }
            if (boundUser != 0 && in.getSyncInfo().userId == boundUser && String.valueOf(boundUser).equals(user)) {
                out.setAuthStatus(true);
            } else {
                AuthenticationProtos.ErrorInfo other = new AuthenticationProtos.ErrorInfo();
                other.errorCode = 4;
                out.setErrorInfo(other);
            }
        } else if (p.id == 2 && in.getAuthInfo() != null && nonce != null) {
            byte[] expected = (hexOf(nonce) + ":" + offeredUser).getBytes(StandardCharsets.UTF_8);
            byte[] got;
            try {
                got = DeviceAesCrypt.decrypt(secret, in.getAuthInfo().encryptData);
            } catch (Exception e) {
                got = null;
            }
            nonce = null;
            decided = true;
            if (!Arrays.equals(expected, got)) {
                AuthenticationProtos.ErrorInfo wrong = new AuthenticationProtos.ErrorInfo();
                wrong.errorCode = 1;
                out.setErrorInfo(wrong);
            } else {
                boundUser = offeredUser;
                out.setAuthStatus(true);
            }
        } else {
            return null;
        }
        return reply(p, out);
    }

    /**
     * The camera carries its 4G plug-in (true) with the official SIM it ships with, on the network,
     * or none (false). The plug-in's id is made from the camera's; the camera's Wi-Fi side reports
     * the same module (getStatus4G).
     */
    public void setPlugin4g(boolean plugged) {
        String serial = String.format("%04d", Integer.parseInt(camera.did.substring(camera.did.length() - 4), 16) % 10000);
        wwanDid = plugged ? "SIM" + camera.did : "";
        imei = plugged ? "86000000000" + serial : "";
        iccid = plugged ? "8986000000000000" + serial : "";
        imsi = plugged ? "46000000000" + serial : "";
        carrier = plugged ? "CMCC" : "";
        mcc = plugged ? "460" : "";
        mnc = plugged ? "00" : "";
        apns.clear();
        // The APN its SIM's carrier gives, which the plug-in dials with and reports as its own (id 5).
        userApn = plugged ? "{\"carrier\":\"CMCC\",\"apn\":\"cmnet\",\"mcc\":\"460\",\"mnc\":\"00\",\"authtype\":\"0\",\"protocol\":\"IPv4\"}" : "";
        networkAvailable = plugged;
        camera.wwanDid = plugged ? wwanDid : null;
    }

    /** The camera was bound to this account before (it then accepts the account's sync). */
    public void bindTo(long userId) {
        boundUser = userId;
    }

    /**
     * 0: the 4G module's identity; 1: whether it reaches the network; 2: new APNs (the user's own, or
     * the carrier's list); 3: the SIM's network; 5: the user's APN; 6: the cloud's host and DNS entries; 7: the
     * plug-in's state (1 ready, 5 none).
     */
    private CalverelProtos.CalverelPacket wwan(CalverelProtos.CalverelPacket p) {
        WwanProtos.Wwan out = new WwanProtos.Wwan();
        if (p.id == 0) {
            WwanProtos.Wwan.DeviceInfo info = new WwanProtos.Wwan.DeviceInfo();
            info.calverelDid = calverelDid;
            info.wwanDid = wwanDid;
            info.iccid = iccid;
            info.imsi = imsi;
            info.imei = imei;
            info.support4G = 1;
            info.support4GOta = 1;
            out.setDeviceInfo(info);
        } else if (p.id == 1) {
            WwanProtos.Wwan.NetworkAvailableInfo net = new WwanProtos.Wwan.NetworkAvailableInfo();
            net.available = networkAvailable;
            out.setNetworkAvailInfo(net);
        } else if (p.id == 2 && p.getWwan() != null && p.getWwan().getApnSettings() != null) {
            java.util.List<String> list = new java.util.ArrayList<>();
            for (WwanProtos.Wwan.ApnInfo apn : p.getWwan().getApnSettings().list) {
                if (apn.userSet) {
                    userApn = apn.apn;
                } else {
                    list.add(apn.apn);
                }
            }
            if (!list.isEmpty()) {
                apns.clear();
                apns.addAll(list);
            }
            out.setApnSettings(p.getWwan().getApnSettings());
        } else if (p.id == 3) {
            WwanProtos.Wwan.DeviceNetWorkConfig config = new WwanProtos.Wwan.DeviceNetWorkConfig();
            config.carrier = carrier;
            config.mcc = mcc;
            config.mnc = mnc;
            out.setDeviceNetworkConfig(config);
        } else if (p.id == 5) {
            WwanProtos.Wwan.UserApnInfo info = new WwanProtos.Wwan.UserApnInfo();
            info.userApn = userApn;
            out.setUserApnInfo(info);
        } else if (p.id == 6 && p.getWwan() != null && p.getWwan().getSeverNetworkConfig() != null) {
            // The cloud's address and the DNS entries the plug-in dials it with (the international build sends them).
            serverNetConfig = p.getWwan().getSeverNetworkConfig();
            out.setSeverNetworkConfig(serverNetConfig);
        } else if (p.id == 7) {
            WwanProtos.Wwan.GetDeviceStatus status = new WwanProtos.Wwan.GetDeviceStatus();
            status.status = wwanDid.isEmpty() ? 5 : 1;
            out.setGetDeviceStatus(status);
        } else {
            return null;
        }
        CalverelProtos.CalverelPacket r = new CalverelProtos.CalverelPacket();
        r.type = p.type;
        r.id = p.id;
        r.setWwan(out);
        return r;
    }

    /** 1: Wi-Fi on or off; 2: the camera's Wi-Fi name and password. */
    private CalverelProtos.CalverelPacket systemSetting(CalverelProtos.CalverelPacket p) {
        SystemSettingProtos.SystemSetting out = new SystemSettingProtos.SystemSetting();
        if (p.id == 1 && p.getSystemSetting() != null && p.getSystemSetting().hasWifiOnoff()) {
            camera.setMenuValue("enablewifi", p.getSystemSetting().getWifiOnoff() ? "1" : "0");
            out.setWifiOnoff(p.getSystemSetting().getWifiOnoff());
        } else if (p.id == 2) {
            SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo info = new SystemSettingProtos.SystemSetting.WifiSsidPasswdInfo();
            info.ssid = camera.wifiSsid;
            info.passwd = camera.wifiKey;
            out.setWifiSsidPasswdInfo(info);
        } else {
            return null;
        }
        CalverelProtos.CalverelPacket r = new CalverelProtos.CalverelPacket();
        r.type = p.type;
        r.id = p.id;
        r.setSystemSetting(out);
        return r;
    }

    /**
     * The setting menu's entries the camera answers, by mid, with the menu values they carry: the
     * camera's own (HisiMenu's fields), which its Wi-Fi side serves and sets too. An entry
     * (SettingMenuProtos.SettingMenu.Menu) holds its value in field mid + 3, a message whose field 1
     * is the value: text for the mids in TEXT_MIDS (44 a list), else a number ("1"/"0" a switch).
     */
    private static final int[] MENU_MIDS = {0, 1, 2, 3, 4, 6, 7, 8, 9, 11, 14, 15, 16, 20, 21, 24, 30, 31, 34, 44, 45,
            46, 48, 49, 52, 54, 57, 59, 60, 65, 68, 70};
    private static final String[] MENU_KEYS = {"videoencode", "resolution", "splittime", "wdr_enable", "watermark_on",
            "collision_detection_enable", "collision_detection_sens", "collision_response_strategy", "parking_activity_enable",
            "lapserec_on", "edog_on", "voicecontrolenable", "language_default", "audioin_mute", "screenoff_type",
            "wifibootenable", "gpstime_enable", "networktime_enable", "dateformat", "language_support", "edog_photo_enable",
            "edog_ratelimit_enable", "edog_auth", "logoshowenable", "screenautosleep_time", "parking_activity_sens", "volume",
            "speed_mark_enable", "latitude_mark_enable", "remote_live_enable", "battery_protection_level",
            "parking_activity_res_strategy"};
    private static final java.util.Set<Integer> TEXT_MIDS = java.util.Set.of(0, 1, 16, 44);

    /** 3: the whole menu (the entries whose values the camera keeps); 0: a set request, kept; 1: one entry. Result code 0, or 1 for a mid it has not. */
    private CalverelProtos.CalverelPacket settingMenu(CalverelProtos.CalverelPacket p) throws Exception {
        SettingMenuProtos.SettingMenu in = p.getSettingMenu();
        java.util.List<SettingMenuProtos.SettingMenu.Menu> menus = new java.util.ArrayList<>();
        SettingMenuProtos.SettingMenu.MenuResult result = new SettingMenuProtos.SettingMenu.MenuResult();
        if (p.id == 3) {
            for (int mid : MENU_MIDS) {
                SettingMenuProtos.SettingMenu.Menu m = menuEntry(mid);
                if (m != null) {
                    menus.add(m);
                }
            }
        } else if (p.id == 0 && in != null && in.getMenuSet() != null && in.getMenuSet().menu != null) {
            SettingMenuProtos.SettingMenu.Menu set = in.getMenuSet().menu;
            int i = Arrays.binarySearch(MENU_MIDS, set.mid);
            String value = i < 0 ? null : menuValue(set);
            if (value == null) {
                result.code = 1;
            } else {
                camera.setMenuValue(MENU_KEYS[i], value);
                menus.add(menuEntry(set.mid));
            }
        } else if (p.id == 1 && in != null && in.getMenuGet() != null) {
            SettingMenuProtos.SettingMenu.Menu m = menuEntry(in.getMenuGet().mid);
            if (m == null) {
                result.code = 1;
            } else {
                menus.add(m);
            }
        } else {
            return null;
        }
        result.menus = new SettingMenuProtos.SettingMenu.Menu.List();
        result.menus.list = menus.toArray(new SettingMenuProtos.SettingMenu.Menu[0]);
        CalverelProtos.CalverelPacket r = new CalverelProtos.CalverelPacket();
        r.type = p.type;
        r.id = p.id;
        r.setSettingMenu(new SettingMenuProtos.SettingMenu().setResult(result));
        return r;
    }

    /** The entry of this mid with the camera's value, or null when the camera keeps none. */
    private SettingMenuProtos.SettingMenu.Menu menuEntry(int mid) throws Exception {
        int i = Arrays.binarySearch(MENU_MIDS, mid);
        Object v = i < 0 ? null : camera.menuValue(MENU_KEYS[i]);
        if (v == null) {
            return null;
        }
        String[] values = v instanceof String[] ? (String[]) v : new String[]{String.valueOf(v)};
        int size = 0;
        for (String s : values) {
            size += TEXT_MIDS.contains(mid) ? CodedOutputByteBufferNano.computeStringSize(1, s) : CodedOutputByteBufferNano.computeInt64Size(1, Long.parseLong(s));
        }
        byte[] value = new byte[size];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(value);
        for (String s : values) {
            if (TEXT_MIDS.contains(mid)) {
                out.writeString(1, s);
            } else {
                out.writeInt64(1, Long.parseLong(s));
            }
        }
        byte[] entry = new byte[CodedOutputByteBufferNano.computeInt32Size(1, mid) + CodedOutputByteBufferNano.computeBytesSize(mid + 3, value)];
        out = CodedOutputByteBufferNano.newInstance(entry);
        out.writeInt32(1, mid);
        out.writeBytes(mid + 3, value);
        return SettingMenuProtos.SettingMenu.Menu.parseFrom(entry);
    }

    /** The value a set request's entry carries, as the camera's menu keeps it ("1"/"0" a switch), or null. */
    private static String menuValue(SettingMenuProtos.SettingMenu.Menu set) throws Exception {
        CodedInputByteBufferNano entry = CodedInputByteBufferNano.newInstance(MessageNano.toByteArray(set));
        for (int tag; (tag = entry.readTag()) != 0; ) {
            if (tag >>> 3 != set.mid + 3) {
                entry.skipField(tag);
                continue;
            }
            CodedInputByteBufferNano value = CodedInputByteBufferNano.newInstance(entry.readBytes());
            int field = value.readTag();
            return field == 0 ? "0" : (field & 7) == 2 ? value.readString() : String.valueOf(value.readInt64());
        }
        return null;
    }

    private static CalverelProtos.CalverelPacket reply(CalverelProtos.CalverelPacket p, AuthenticationProtos.Authentication a) {
        CalverelProtos.CalverelPacket r = new CalverelProtos.CalverelPacket();
        r.type = p.type;
        r.id = p.id;
        r.setAuthentication(a);
        return r;
    }

    public static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
