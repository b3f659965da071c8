/*
 * Decodes fixed-size binary telemetry packets into RsData objects and splices packet streams by
 * time. Each packet holds GPS position, speed and heading, Adas object boxes with distances, lane
 * points, tilt and acceleration, and, in version 3, a text panel of display settings. parse reads
 * the version, packet size and GPS flag from the head of the buffer and fills one
 * generateEmptyRsData skeleton per packet. It then smooths each speed jump across the earlier
 * entries of the list. parseRsData runs parse on a background scheduler and hands the list to a
 * callback on the main thread. The two combine methods cut whole packets out of per-clip buffers,
 * using packets per second worked out from each clip's length, and write them into one destination
 * file.
 */
package tv.danmaku.ijk.media.viewer;

import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.map.model.LatLngPoint;
import com.mibetro.midrive.base.utils.FileUtils;
import com.mibetro.midrive.base.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.observers.DisposableObserver;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import functions.Consumer;
import functions.Function;

public class RsData {
    private final static String TAG = "RsData";
    /**
     * Raw latitude and longitude integers carry the coordinate scaled by this factor; transPoint
     * divides by it.
     */
    public final static int GPS_UNIT = 10_000_000;

    public final static String REGEX_COMMA  = ",";
    public final static String REGEX_LEFT_BRACE  = "{";
    public final static String REGEX_RIGHT_BRACE  = "}";
    public final static String REGEX_COLON  = ":";

    public final static String SPEED_KM_H = "KM/H";
    public final static String SPEED_MPH = "mph";

    /**
     * Every packet has a fixed number of slots whether or not they are in use: MAX_CAR_SIZE boxes
     * per forward group, and MAX_LANE_SIZE entries for the FTW and lane groups.
     */
    public final static int MAX_LANE_SIZE = 2;
    public final static int MAX_CAR_SIZE = 5;

    /**
     * These are the values of the one-byte GPS flag; parse rejects a buffer whose first packet
     * carries any other value.
     */
    public final static char GPS_AVAILABLE = 'A';
    public final static char GPS_VOID = 'V';
    public final static String GPS_VOID_STR = "V";
    public final static int FPS = 30;

    Adas adasData;
    public GpsData gpsData;
    int baseHeight;
    int baseWidth;
    int packetSize;
    Gyroscope gyroscope;
    VideoPanelInfo mVideoPanelInfo;
    private static int mPacketSize;

    /**
     * This is copied from each packet, but the optional sections that get read are chosen by the
     * first packet's version.
     */
    short version;
    /**
     * Holds milliseconds, taken from a seconds field that is present only from version 2.
     */
    long videoCreateTimestamps;

    /**
     * Allocates every nested container and list, so parse can assign fields and append objects
     * without null checks; the panel info gets this instance's own GpsData.
     */
    public static RsData generateEmptyRsData(){
        RsData rsData = new RsData();
        rsData.gpsData = new GpsData();
        rsData.adasData = new Adas();
        rsData.adasData.info = new AdasInfo();
        rsData.adasData.info.fwInfo = new FwInfo();
        rsData.adasData.info.fwInfo.fcwInfo = new FcwInfo();
        rsData.adasData.info.fwInfo.fmwInfo = new FcwInfo();
        rsData.adasData.info.fwInfo.fpwInfo = new FpwInfo();
        rsData.adasData.info.fwInfo.ftwInfo = new FtwInfo();
        rsData.adasData.info.ldwInfo = new LdwInfo();
        rsData.adasData.info.ldwInfo.ldw = new ArrayList<>();
        rsData.adasData.info.fwInfo.fcwInfo.objectInfos = new ArrayList<>();
        rsData.adasData.info.fwInfo.fpwInfo.objectInfos = new ArrayList<>();
        rsData.adasData.info.fwInfo.ftwInfo.objectInfos = new ArrayList<>();
        rsData.adasData.info.fwInfo.fmwInfo.objectInfos = new ArrayList<>();
        rsData.gyroscope = new Gyroscope();
        rsData.mVideoPanelInfo = new VideoPanelInfo(rsData.gpsData);
        return rsData;
    }

    /**
     * 获取每包的大小
     */
    public static int getPacketSize(byte[] buffer) {
        // Reads the 4-byte size field that follows the 2-byte version, so the buffer must hold at
        // least 6 bytes.
        byte[] sizeBytes = new byte[4];
        System.arraycopy(buffer, 2, sizeBytes, 0, 4);
        return BytesReader.byte2Int(sizeBytes);
    }

    /**
     * 将byte数组解析成list
     */
    public static List<RsData> parse(byte[] buffer) {

        // The first packet's version decides, for every packet in the buffer, whether the
        // version-2 and version-3 sections are read.
        short version = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).getShort();

        List<RsData> rsDataList = new ArrayList<>();
        if(version > 3){
            return rsDataList;
        }
        //获取每包的大小
        byte[] sizeBytes = new byte[4];
        System.arraycopy(buffer, 2, sizeBytes, 0, 4);

        // Byte 14 comes after the 2-byte version and three 4-byte ints, so it is the first
        // packet's GPS flag. The buffer must have at least 15 bytes, or arraycopy throws.
        byte[] calibFlagBytes = new byte[1];
        System.arraycopy(buffer, 14, calibFlagBytes, 0, 1);
        char calibFlag = (char) calibFlagBytes[0];

        if(calibFlag != GPS_AVAILABLE && calibFlag != GPS_VOID) {
            return new ArrayList<>();
        }

        int mPacketSize = BytesReader.byte2Int(sizeBytes);
        // A size that is zero, negative or larger than the buffer yields an empty list rather than
        // a division error or an out-of-range copy.
        if (mPacketSize <= 0 || mPacketSize > buffer.length) {
            return new ArrayList<>();
        }

        //计算包的数量
        int count = buffer.length / mPacketSize;
        //计算插值时使用的数据
        int first = -1;
        int lastIndex = 0;

        // Bytes after the last whole packet are ignored: a 1000-byte buffer with 300-byte packets
        // gives 3 packets and drops 100 bytes. first holds the speed of the current run of equal
        // speeds, and lastIndex is the index where that run began.
        for (int i = 0; i < count; i++) {

            byte[] data = new byte[mPacketSize];
            System.arraycopy(buffer, i * mPacketSize, data, 0, mPacketSize);
            // Each packet is copied into its own array and read in sequence, so the order of the
            // reads below must match the packet layout exactly.
            BytesReader reader = new BytesReader(data);

            RsData rsData = generateEmptyRsData();

            rsData.version = reader.readShort();
            // Each packet's own size is stored here, but the slicing above always uses the first
            // packet's size.
            rsData.packetSize = reader.readInt();
            rsData.baseWidth = reader.readInt();
            rsData.baseHeight = reader.readInt();
            // This flag is stored per packet, so hasAvailableGPS can differ between packets even
            // though parse checked only the first one.
            rsData.gpsData.calibFlag = reader.readChar();
            rsData.gpsData.nsLatitude = reader.readInt();
            rsData.gpsData.ewLongitude = reader.readInt();
            rsData.gpsData.directionAngle = reader.readInt();
            rsData.gpsData.speed = reader.readInt();
            rsData.gpsData.altitude = reader.readInt();

            rsData.adasData.enable = reader.readChar();
            rsData.adasData.calibFlag = reader.readChar();
            rsData.adasData.state = reader.readInt();

            //init FCW
            rsData.adasData.info.fwInfo.fcwInfo.num = reader.readInt();
            // Slot 0 is the front object. It is kept out of the sort and put back at the head, so
            // the list reads front object first, then the other four by ascending distance.
            ObjectInfo frontInfo = null;
            for (int j = 0; j < MAX_CAR_SIZE; j++) {
                ObjectInfo oi = new ObjectInfo();
                oi.dis = reader.readFloat();
                oi.rect = new Rect();
                oi.rect.x = reader.readInt(); // x
                oi.rect.y = reader.readInt(); // y
                // Width and height are made non-negative for the FCW, FPW and FMW boxes, but not
                // for FTW.
                oi.rect.w = Math.abs(reader.readInt()); // w
                oi.rect.h = Math.abs(reader.readInt());// h
                if(j == 0){
                    frontInfo = oi;
                }else {
                    rsData.adasData.info.fwInfo.fcwInfo.objectInfos.add(oi);
                }
            }
            //排序
            Collections.sort(rsData.adasData.info.fwInfo.fcwInfo.objectInfos, new Comparator<ObjectInfo>() {
                @Override
                public int compare(ObjectInfo o1, ObjectInfo o2) {
                    // Distances are compared as floats, so equal distances keep their read order,
                    // as Collections.sort is stable.
                    return Float.compare(o1.dis, o2.dis);
                }
            });
            // frontInfo is assigned in the j == 0 pass, so it is set by this point.
            frontInfo.isFront = true;
            rsData.adasData.info.fwInfo.fcwInfo.objectInfos.add(0,frontInfo);


            //init FPW
            rsData.adasData.info.fwInfo.fpwInfo.num = reader.readInt();
            for (int j = 0; j < MAX_CAR_SIZE; j++) {
                ObjectInfo oi = new ObjectInfo();
                oi.dis = reader.readFloat();
                oi.rect = new Rect();
                oi.rect.x = reader.readInt(); // x
                oi.rect.y = reader.readInt(); // y
                oi.rect.w = Math.abs(reader.readInt()); // w
                oi.rect.h = Math.abs(reader.readInt());// h

                rsData.adasData.info.fwInfo.fpwInfo.objectInfos.add(oi);
            }

            //init FTW
            rsData.adasData.info.fwInfo.ftwInfo.num = reader.readInt();
            // FTW has an extra float speed before its two boxes, and their sizes are kept signed.
            rsData.adasData.info.fwInfo.ftwInfo.speed = reader.readFloat();
            for (int j = 0; j < MAX_LANE_SIZE; j++) {
                ObjectInfo oi = new ObjectInfo();
                oi.dis = reader.readFloat();
                oi.rect = new Rect();
                oi.rect.x = reader.readInt(); // x
                oi.rect.y = reader.readInt(); // y
                oi.rect.w = reader.readInt(); // w
                oi.rect.h = reader.readInt();// h

                rsData.adasData.info.fwInfo.ftwInfo.objectInfos.add(oi);
            }

            //init LDW
            for (int j = 0; j < MAX_LANE_SIZE; j++) {
                // Each lane is two points of two ints each; Java evaluates the arguments left to
                // right, so x is read before y.
                LaneInfo li = new LaneInfo();
                li.points = new ArrayList<>();
                for (int k = 0; k < 2; k++) {
                    Point pI = new Point(reader.readInt(), reader.readInt());
                    li.points.add(pI);
                }
                rsData.adasData.info.ldwInfo.ldw.add(li);
            }

            rsData.gyroscope.accelerationFlag = reader.readInt();
            rsData.gyroscope.accelerationValue = reader.readFloat();
            // The angle is read as an int and widened into a float field.
            rsData.gyroscope.accelerationAngle = reader.readInt();
            rsData.gyroscope.pitchingAngle = reader.readInt();
            rsData.gyroscope.rollAngle = reader.readInt();

            // Version 2 and later add a seconds timestamp and a further MAX_CAR_SIZE boxes stored
            // in fmwInfo, unsorted and with no front marker.
            if(version >= 2){
                // The 1000L literal widens the value to long before the multiplication, so large
                // second counts do not overflow int.
                rsData.videoCreateTimestamps = reader.readInt() * 1000L;
                rsData.adasData.info.fwInfo.fmwInfo.num = reader.readInt();
                for (int j = 0; j < MAX_CAR_SIZE; j++) {
                    ObjectInfo oi = new ObjectInfo();
                    oi.dis = reader.readFloat();
                    oi.rect = new Rect();
                    oi.rect.x = reader.readInt(); // x
                    oi.rect.y = reader.readInt(); // y
                    oi.rect.w = Math.abs(reader.readInt()); // w
                    oi.rect.h = Math.abs(reader.readInt());// h

                    rsData.adasData.info.fwInfo.fmwInfo.objectInfos.add(oi);
                }
            }

            // Only version 3 carries the text panel: two shorts, then a string read by
            // BytesReader.
            if(version == 3){
                //水印变长长度
                short fullDataLength = reader.readShort();
                //水印实际长度
                short limitLength = reader.readShort();
                String fullString = reader.readString(limitLength, fullDataLength);

                // removeBraces drops the first and last characters, so the text is expected to
                // start with { and end with }. For example, {sF:1,tF:2} becomes sF:1,tF:2 and then
                // two entries.
                if(fullString.contains(REGEX_LEFT_BRACE) && fullString.contains(REGEX_RIGHT_BRACE)){
                    final StringBuilder stringBuilder = new StringBuilder(fullString);
                    removeBraces(stringBuilder);
                    String[] split = splitComma(stringBuilder.toString());
                    if (split.length > 0) {
                        rsData.mVideoPanelInfo.initData(split);
                    }
                }
            }

            // The packet is added before smoothing, so index i in rsDataList is this packet and
            // the loop below rewrites only earlier entries.
            rsDataList.add(rsData);

            if (first == -1) {
                //取最新的车速
                first = rsData.gpsData.speed;
            }

            // When the speed changes, the run lastIndex..i-1, all at the old speed, is rewritten
            // as a staircase toward the new speed. If the change delta is smaller than the run
            // length lastX, one unit step comes every pre = lastX/(delta+1) packets; otherwise
            // step is 0 and the run keeps the old speed. Example: 0..29 at 50 and packet 30 at 53
            // give lastX 30, delta 3 and pre 7, so 7..13 become 51, 14..20 become 52 and 21..29
            // become 53.
            if (first != rsData.gpsData.speed) {
                int lastX = i - lastIndex;
                int delta = rsData.gpsData.speed - first;
                int k = 1;
                if (delta < 0) {
                    k = -1;
                }
                delta = Math.abs(delta);
                int pre;
                int step;
                if (lastX != 0 && delta / lastX == 0) {
                    pre = lastX / (delta + 1);
                    step = 1;
                } else {
                    pre = 1;
                    step = 0;
                }
                int d = 0;
                for (int j = lastIndex; j < i; j++) {
                    // The first pre packets of the run keep their value. Steps fall where the
                    // absolute index j is a multiple of pre, at most delta of them, and each
                    // builds on the previous entry's already rewritten speed.
                    if ((j - lastIndex) / pre > 0) {
                        if (j % pre == 0 && d < delta) {
                            d++;
                            rsDataList.get(j).gpsData.speed = rsDataList.get(j - 1).gpsData.speed + step * k;
                        } else {
                            rsDataList.get(j).gpsData.speed = rsDataList.get(j - 1).gpsData.speed;
                        }
                    }
                }
                // Packet i, with its raw speed, starts the next run.
                lastIndex = i;
                first = rsData.gpsData.speed;
            }
        }
        return rsDataList;

    }

    /**
     * 解析rsd文件或者解析byte
     * @param fileName
     */
    public static void parseRsData(final String fileName, final Consumer<List<RsData>> action){
        // With fromRSD set to true, fileName is resolved through FileUtils.getFile rather than
        // used as a plain path.
        parseRsData(fileName, true, action);
    }

    /**
     * Deletes the first and last characters without checking them; the caller's brace check
     * ensures there are at least two.
     */
    private static StringBuilder removeBraces(StringBuilder stringBuilder){
        //去除左右花括号
        stringBuilder.deleteCharAt(0);
        stringBuilder.deleteCharAt(stringBuilder.length()-1);
        return stringBuilder;
    }

    private static String[] splitComma(String string){
        // String.split takes a regex, but the comma and colon have no special meaning in one, and
        // trailing empty entries are dropped.
        return string.split(REGEX_COMMA);
    }

    private static String[] splitColon(String string){
        return string.split(REGEX_COLON);
    }

    /**
     * 转换经纬度
     * @return 转换后的经纬度
     */
    public static LatLngPoint tranGPSOriginData(RsData rsData) {
        // Returns null unless the flag equals GPS_AVAILABLE.
        if(rsData.hasAvailableGPS()){
            double nsLatitude = transPoint(rsData.gpsData.getNsLatitude());
            double ewLongitude = transPoint(rsData.gpsData.getEwLongitude());
            return new LatLngPoint(nsLatitude, ewLongitude);
        }else {
            return null;
        }
    }

    /**
     * 计算经纬度
     *
     * @param v_latitude 原始经纬度
     * @return 转换后经纬度
     */
    public static double transPoint(double v_latitude) {
        // The integer part of coord is taken as degrees and the fraction as minutes divided by
        // 100. Raw 311234567 gives 31.1234567, so the result is 31 + 0.1234567*100/60, about
        // 31.2057612. The int cast truncates toward zero, so a negative value keeps its sign in
        // both parts.
        double coord = v_latitude / GPS_UNIT;
        double v1 = (int) coord;
        double v2 = (coord - v1) * 100.0D / 60.0D;
        return (v1 + v2);
    }

    public String getSpeedUnitText() {
        String speedUnitText = SPEED_KM_H;
        // A missing or empty unit, or any value other than "1", gives KM/H.
        if (!TextUtils.isEmpty(mVideoPanelInfo.speedUnit)) {
            //"1"为英制车速单位
            if (mVideoPanelInfo.speedUnit.equals("1")) {
                speedUnitText = SPEED_MPH;
            }
        }
        return speedUnitText;
    }

    public String getTimePatten() {
        String timePatten = "MM/dd HH:mm";
        // A missing or empty format, or any value other than "2", keeps the month-first pattern.
        if (!TextUtils.isEmpty(mVideoPanelInfo.timeFormat)) {
            //"2"为日在前的时间样式
            if (mVideoPanelInfo.timeFormat.equals("2")) {
                timePatten = "dd/MM HH:mm";
            }
        }
        return timePatten;
    }

    public boolean hasAvailableGPS() {
        return gpsData.getCalibFlag() == GPS_AVAILABLE;
    }


    public Gyroscope getGyroscope() {
        return gyroscope;
    }

    public void setGyroscope(Gyroscope gyroscope) {
        this.gyroscope = gyroscope;
    }

    public Adas getAdasData() {
        return adasData;
    }

    public void setAdasData(Adas adasData) {
        this.adasData = adasData;
    }

    public GpsData getGpsData() {
        return gpsData;
    }

    public void setGpsData(GpsData gpsData) {
        this.gpsData = gpsData;
    }


    public VideoPanelInfo getmVideoPanelInfo() {
        return mVideoPanelInfo;
    }

    public void setmVideoPanelInfo(VideoPanelInfo mVideoPanelInfo) {
        this.mVideoPanelInfo = mVideoPanelInfo;
    }

    /**
     * Raw GPS fields of one packet; latitude and longitude are scaled by GPS_UNIT and decoded by
     * transPoint.
     */
    public static class GpsData {
        public int getNsLatitude() {
            return nsLatitude;
        }

        public void setNsLatitude(int nsLatitude) {
            this.nsLatitude = nsLatitude;
        }

        public int getEwLongitude() {
            return ewLongitude;
        }

        public void setEwLongitude(int ewLongitude) {
            this.ewLongitude = ewLongitude;
        }

        public int getSpeed() {
            return speed;
        }

        public void setSpeed(int speed) {
            this.speed = speed;
        }

        public int getDirectionAngle() {
            return directionAngle;
        }

        public void setDirectionAngle(int directionAngle) {
            this.directionAngle = directionAngle;
        }

        public int getAltitude() {
            return altitude;
        }

        public void setAltitude(int altitude) {
            this.altitude = altitude;
        }

        public char getCalibFlag() {
            return calibFlag;
        }

        public void setCalibFlag(char calibFlag) {
            this.calibFlag = calibFlag;
        }

        /**
         * 4字节，Int格式(注：小端存储)，最大值:2147483647
         */
        int nsLatitude;
        /**
         * 4字节，Int
         */
        int ewLongitude;
        /**
         * 4字节，Int
         */
        int speed;
        /**
         * 航向角
         */
        int directionAngle;
        /**
         * 海拔
         */
        int altitude;
        /**
         * 1字节，char,'A'->有效，'V'->无效
         */
        char calibFlag;
    }

    static class Gyroscope {
        int accelerationFlag;
        float accelerationValue;
        float accelerationAngle;
        /**
         * 俯仰角
         */
        int pitchingAngle;
        /**
         * 横滚角
         */
        int rollAngle;
    }

    /**
     * Display settings parsed from the version-3 text panel as key:value entries; each value stays
     * null when its key is absent.
     */
    public static class VideoPanelInfo {
        //倾斜角:pA=>pitchingAngle,rA=>rollAngle
        public final static String KEY_PITCHINGANGLE = "pA";
        public final static String KEY_ROLLANGLE = "rA";
        //车速单位:sF=>speedUnit
        public final static String KEY_SPEEDUNIT = "sF";
        //时间样式:tF=>timeFormat
        public final static String KEY_TIMEFORMAT = "tF";

        String rollAngleEnable;
        String pitchingAngleEnable;
        //车速单位
        String speedUnit ;
        //时间样式
        String timeFormat;

        private GpsData receiveGpsData;

        public VideoPanelInfo(GpsData gpsData) {
            this.receiveGpsData = gpsData;
        }

        /**
         * 倾斜角V,V则不显示倾斜角
         */
        public boolean angleNotEnable(){
            // The angles count as disabled only when both values are present and both equal V; a
            // missing value counts as enabled.
            if (rollAngleEnable == null || pitchingAngleEnable == null){
                return false;
            }
            return rollAngleEnable.equals(GPS_VOID_STR) && pitchingAngleEnable.equals(GPS_VOID_STR);
        }

        public void initData(String[] splits) {
            for (String split : splits) {
                // Each entry is split on its colon. A known key with nothing after it leaves no
                // tag[1] and throws, unknown keys are ignored, and a repeated key keeps its last
                // value.
                String[] tag = splitColon(split);
                String key = tag[0];
                switch (key) {
                    case KEY_PITCHINGANGLE:
                        pitchingAngleEnable = tag[1];
                        break;
                    case KEY_ROLLANGLE:
                        rollAngleEnable = tag[1];
                        break;
                    case KEY_SPEEDUNIT:
                        speedUnit = tag[1];
                        break;
                    case KEY_TIMEFORMAT:
                        timeFormat = tag[1];
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * fromRSD decides how fileName is resolved: through FileUtils.getFile when true, or as a plain
     * path when false.
     */
    public static void parseRsData(final String fileName, boolean fromRSD, final Consumer<List<RsData>> action) {
        // A null or empty name returns without ever calling action.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // Observable.just evaluates its argument at once, so the File is built on the calling
        // thread; only reading and parsing run on the io scheduler.
        Observable.just(
                fromRSD ? FileUtils.getFile(fileName) : new File(fileName)
        ).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<File, ObservableSource<List<RsData>>>() {
                    @Override
                    public ObservableSource<List<RsData>> apply(@NonNull File file) {
                        byte[] data = FileUtils.readBytes(file);
                        List<RsData> rsDatas = RsData.parse(data);
                        return Observable.just(rsDatas);
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<List<RsData>>() {
                    @Override
                    public void onNext(@NonNull List<RsData> rsDatas) {
                        // action runs on the Android main thread; an exception it throws is
                        // printed and does not reach onError.
                        try {
                            action.accept(rsDatas);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A read or parse failure ends here, and action is never called.
                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    static class Point {

        int x;
        int y;

        public Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    static class Rect {

        /**
         * 左上角
         */
        int x;
        int y;
        /**
         * 边框的宽、高
         */
        int w;
        int h;
    }

    /**
     * One detected box with its distance; isFront marks the FCW slot-0 object that parse keeps at
     * the head of its list.
     */
    static class ObjectInfo {

        float dis;
        Rect rect;
        boolean isFront;

        public ObjectInfo(float dis, Rect rect) {
            this.dis = dis;
            this.rect = rect;
        }

        public ObjectInfo() {
        }
    }

    static class LaneInfo {

        List<Point> points;
    }

    /**
     * This type is used for both the fcw and the fmw groups in FwInfo.
     */
    static class FcwInfo {
        int num;
        List<ObjectInfo> objectInfos;
    }

    static class FpwInfo {
        int num;
        List<ObjectInfo> objectInfos;
    }

    static class FtwInfo {
        int num;
        float speed;
        List<ObjectInfo> objectInfos;
    }

    static class LdwInfo {
        List<LaneInfo> ldw;
    }

    static class FwInfo {
        FcwInfo fcwInfo;
        FcwInfo fmwInfo;
        FpwInfo fpwInfo;
        FtwInfo ftwInfo;
    }

    static class AdasInfo {
        FwInfo fwInfo;
        LdwInfo ldwInfo;
    }

    static class Adas {
        char enable;
        char calibFlag;
        int state;
        AdasInfo info;
    }

    /**
     * 合并rs数据（字节数组）
     */
    public static Observable<Object> combineRsDataFromBytes(final List<Pair<byte[], Long>> byteList, final long start, final long end, final File dest){
        // Observable.create defers all work until subscription, and each subscription deletes and
        // rewrites dest. start is an offset into the first buffer and end an offset into the last;
        // both are in milliseconds and truncated to whole seconds. Each pair's second value is
        // that buffer's length in milliseconds.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                // 合并rs文件
                if (dest.exists()) {
                    dest.delete();
                }
                try (RandomAccessFile raf = new RandomAccessFile(dest, "rw")) {
                    for (int currentIndex = 0; currentIndex < byteList.size(); currentIndex++) {
                        byte[] buffer = byteList.get(currentIndex).first;
                        byte[] sizeBytes = new byte[4];
                        System.arraycopy(buffer, 2, sizeBytes, 0, 4);
                        // The size comes from the first packet's 4-byte size field, as in
                        // getPacketSize.
                        int packetSize = BytesReader.byte2Int(sizeBytes);

                        long listTimeTmp = byteList.get(currentIndex).second/1000;
                        int listTime = (int) (listTimeTmp);
                        long startTime = (start /1000);
                        int startTimeInt = (int) (startTime);
                        long endTime = (end/1000);
                        int endTimeInt = (int) (endTime);
                        //每秒的包数
                        int space = buffer.length / packetSize/ listTime;

                        // space is this buffer's packets per second; a length under 1000 ms makes
                        // listTime 0, the division throws, and the subscriber gets onError.
                        // Example: a 60 s buffer of 360000 bytes with 200-byte packets gives space
                        // 30, and start 10000 ms gives startIndex 10*30*200 = 60000.
                        int startIndex = startTimeInt * space * packetSize;

                        int length = (endTimeInt - startTimeInt) * space * packetSize;
                        // A single buffer that runs past end is cut on both sides: with the
                        // numbers above and end 40000 ms, length is 30*30*200 = 180000, so packets
                        // 300 to 1199 are written. Any other lone buffer takes the first-buffer
                        // branch and is kept from start to its own end.
                        if(byteList.size() == 1 && endTimeInt > 0 && listTime > endTimeInt){
                            raf.write(buffer, startIndex, length);
                        }else {
                            //第一条为截取后面的
                            if(currentIndex == 0) {
                                raf.write(buffer, startIndex, buffer.length - startIndex);
                            }else if(currentIndex == byteList.size()-1){
                                //最后一条截取到结束时间
                                raf.write(buffer, 0, endTimeInt * space * packetSize);
                            }else {
                                //中间的完整写入
                                raf.write(buffer, 0, buffer.length);
                            }
                        }
                    }
                    // One true is emitted, followed by completion, only after every buffer has
                    // been written.
                    emitter.onNext(true);
                    emitter.onComplete();
                }catch (Exception e){
                    // Any failure, including an out-of-range slice, is logged and passed to
                    // onError, and dest keeps whatever was written before it.
                    LogUtils.error(TAG, e);
                    emitter.onError(e);
                }
            }
        });
    }


    /**
     * 合并rs数据（文件）
     */
    public static Observable<Object> combineRsData(final List<Pair<File, Long>> filePathList, final long start, final long end, final File dest){
        // The slicing is the same as in combineRsDataFromBytes, but each buffer is read from its
        // file inside subscribe, on whichever thread subscribes.
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Object> emitter) throws Exception {
                // 合并rs文件
                if (dest.exists()) {
                    dest.delete();
                }
                try (RandomAccessFile raf = new RandomAccessFile(dest, "rw")) {
                    for (int currentIndex = 0; currentIndex < filePathList.size(); currentIndex++) {
                        byte[] buffer = FileUtils.readBytes(filePathList.get(currentIndex).first);
                        byte[] sizeBytes = new byte[4];
                        System.arraycopy(buffer, 2, sizeBytes, 0, 4);
                        int packetSize = BytesReader.byte2Int(sizeBytes);

                        long listTimeTmp = filePathList.get(currentIndex).second/1000;
                        int listTime = (int) (listTimeTmp);
                        long startTime = (start /1000);
                        int startTimeInt = (int) (startTime);
                        long endTime = (end/1000);
                        int endTimeInt = (int) (endTime);
                        //每秒的包数
                        int space = buffer.length / packetSize/ listTime;

                        int startIndex = startTimeInt * space * packetSize;

                        int length = (endTimeInt - startTimeInt) * space * packetSize;
                        // As in the byte variant, a lone file that runs past end is cut on both
                        // sides; otherwise the first file is cut at start and the last at end.
                        if(filePathList.size() == 1 && endTimeInt > 0 && listTime > endTimeInt){
                            raf.write(buffer, startIndex, length);
                        }else {
                            //第一条为截取后面的
                            if(currentIndex == 0) {
                                raf.write(buffer, startIndex, buffer.length - startIndex);
                            }else if(currentIndex == filePathList.size()-1){
                                //最后一条截取到结束时间
                                raf.write(buffer, 0, endTimeInt * space * packetSize);
                            }else {
                                //中间的完整写入
                                raf.write(buffer, 0, buffer.length);
                            }
                        }
                    }
                    // Emits true once every file has been written.
                    emitter.onNext(true);
                    emitter.onComplete();
                }catch (Exception e){
                    LogUtils.error(TAG, e);
                    emitter.onError(e);
                }
            }
        });
    }


}
