/*
 * Models one recorded file entry, keeping every attribute as the raw string it arrived in and
 * converting only on read. Duration is stored in 10 ms units and read three ways:
 * getOriginDuration gives exact milliseconds, getDuration rounds up to whole seconds, and
 * getDurationWithTimelapse multiplies by the time-lapse scale for time-lapse files. The type code
 * decides which category predicate is true, and the rear and rs flags are true only for the exact
 * string "1".
 */
package com.mibetro.calverel.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;
import com.mibetro.calverel.utils.CalveRelUtils;

/**
 * <pre>
 *         "name": 文件名
 *         "path": 文件路径
 *         "size": 文件大小
 *         "type": 文件类型
 *         "time": 文件时间
 *         "duration": 视频时长，单位是10毫秒
 *         "width": 视频画面宽
 *         "height": 视频画面高
 *         "videoencode": 视频编码
 *         "rs": 当前通道
 *         "rear": 有后置视频 1表示有 其余没有
 *         "fps": 当前文件的fps
 *         "lapsecale": 延时摄影倍数，默认30
 * </pre>
 */
public class HisiFileNode {

    private String name;
    private String path;
    private String size;
    private String type;
    private String time;

    private String duration;

    /**
     * For time-lapse types, converts 10 ms units to milliseconds without rounding and multiplies
     * by the scale: duration "1500" with scale 30 gives 15.0 s, times 1000 is 15000, times 30 is
     * 450000. Other types fall back to getDuration, which rounds up.
     */
    public int getDurationWithTimelapse() {
        if (isTimeLapse()) {
            int timeLapingScale = getTimeLapseScale();
            return timeLapingScale * (int) (CalveRelUtils.parseIntOrZero(duration)/100f * 1000);
        } else {
            return getDuration();
        }
    }

    public int getTimeLapseScale() {
        // A null scale yields 30; otherwise 30 is also passed as the fallback value for the parse.
        return timeLapseScale != null ? CalveRelUtils.parseIntOrDefault(timeLapseScale, 30) : 30;
    }

    private String width;
    private String height;

    private String videoencode;
    private String rs;
    private String fps;
    /**
     * fastjson maps the JSON key "lapsecale" onto this field.
     */
    @JSONField(name = "lapsecale")
    private String timeLapseScale;

    private String rear;

    /**
     * The four category checks use disjoint code pairs, so at most one is true; a code outside 1,
     * 2 and 4 to 9, such as "3" or null, makes all of them false.
     */
    public boolean isEvent() {
        return "1".equals(getType()) || "6".equals(getType());
    }

    public boolean isNormal() {
        return "4".equals(getType()) || "8".equals(getType());
    }

    public boolean isPark() {
        return "2".equals(getType()) || "7".equals(getType());
    }

    public boolean isTimeLapse() {
        return "5".equals(getType()) || "9".equals(getType());
    }

    public int getDuration() {
        try {
            // The cast applies to the ceiling before multiplying: "1234" gives 12.34, ceiling 13,
            // so 13000 ms. Null or non-numeric input throws NumberFormatException and returns 0.
            return (int) Math.ceil(Integer.parseInt(duration) / 100f) * 1000;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getFileSize() {
        int fileSize = 0;
        // Any parse failure, including null or a value beyond Integer.MAX_VALUE, leaves 0.
        try {
            fileSize = Integer.parseInt(size);
        } catch (Exception ignore) {
        }

        return fileSize;
    }

    public String getFps() {
        return fps;
    }

    public String getHeight() {
        return height;
    }

    public String getName() {
        return name;
    }

    public int getOriginDuration() {
        // No rounding is applied, so "1234" becomes 12340 ms.
        return CalveRelUtils.parseIntOrZero(duration) * 10;
    }

    public String getPath() {
        return path;
    }

    public String getRear() {
        return rear;
    }

    public String getRs() {
        return rs;
    }

    public String getSize() {
        return size;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getVideoencode() {
        return videoencode;
    }

    public String getWidth() {
        return width;
    }

    public boolean hasRs() {
        return "1".equals(rs);
    }

    public boolean haveRear() {
        return "1".equals(rear);
    }

    public boolean isHevc() {
        // The match is exact and case-sensitive, so "HEVC" returns false.
        return "hevc".equals(videoencode);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFps(String fps) {
        this.fps = fps;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setRear(String rear) {
        this.rear = rear;
    }

    public void setRs(String rs) {
        this.rs = rs;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTimeLapseScale(String timeLapseScale) {
        this.timeLapseScale = timeLapseScale;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVideoencode(String videoencode) {
        this.videoencode = videoencode;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "HisiFileNode{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", size='" + size + '\'' +
                ", type='" + type + '\'' +
                ", time='" + time + '\'' +
                ", duration='" + duration + '\'' +
                ", width='" + width + '\'' +
                ", height='" + height + '\'' +
                ", videoencode='" + videoencode + '\'' +
                ", rs='" + rs + '\'' +
                ", fps='" + fps + '\'' +
                ", timeLapseScale='" + timeLapseScale + '\'' +
                ", rear='" + rear + '\'' +
                '}';
    }
}
