/*
 * Holds one device alarm message and turns its numeric type code into the app's handling decision
 * and its on-screen text. The getters and setters only store values; canHandler, getAlarmTitle and
 * getAlarmDetail all branch first on alramType against the private codes 101 to 108. For code 101
 * the eventStatus field refines the answer, and for codes 103 and 106 the detail text depends on
 * qiniuSychronized. A null or unknown type gives false or an empty string. Reason and Attachment
 * are the entry types for the two lists the message carries.
 */
package com.mibetro.calverel.model;

import android.content.Context;

import com.mibetro.calverel.R;

import java.util.List;

/**
 * The codes below are private, so only the three branching methods of this class read them; adding
 * a new code means adding a branch to each method that should know it.
 */
public class DeviceAlarm {

    /**
     * 电量告警
     */
    private final static int ALARM_POWER = 105;
    /**
     * 停车视频事件
     */
    private final static int ALARM_CRASH = 101;
    /**
     * 告警照片
     */
    private final static int ALARM_UPLOAD_PHOTO = 106;
    /**
     * 告警视频
     */
    private final static int ALARM_REMOTE_VIEW = 103;
    /**
     * 围栏
     */
    private final static int ALARM_FENCE = 102;

    /**
     * 高温
     */
    private final static int ALARM_HIGH_TEMPERATURE = 104;

    /**
     * 检测到人视频上传
     */
    private final static int ALARM_DETECT_PEOPLE = 107;

    /**
     * 停车全局定时
     */
    private final static int ALARM_PARK_GLOBAL_TIMING = 108;


    /**
     * Type code matched against the constants above; when it is null every branching method skips
     * straight to its fallback.
     */
    private Integer alramType;
    /**
     * Read only when alramType is 101: the values 1, 2 and 3 pick different title and detail text,
     * and only 3 makes the alarm handleable.
     */
    private Integer eventStatus;
    private String deviceId;
    private String deviceNickName;
    private String id;
    private List<Reason> reasonList;
    private String pictureUrl;
    private Integer deviceType;
    private List<Attachment> attachmentList;
    private String attachment;
    private Long updateTime;
    private Long createTime;
    private Long updateTimestamp;
    private Long createTimestamp;
    private String body;
    private Integer deviceModule;
    private Long deviceChannel;
    private String monitorSessionId;
    private String coordinatesLng;
    private String coordinatesLat;
    private String videoLocalName;
    private String coverUrl;
    private String codec;
    private String qiniuKey;
    private String qiniuCoverKey;
    private String videoUrl;
    private Short sychronized;
    /**
     * Read by getAlarmDetail for codes 103 and 106: 1 or more picks the uploaded text, -1 the
     * stopped text, and null, 0 or any other value the started text.
     */
    private Short qiniuSychronized;


    public Integer getAlramType() {
        return alramType;
    }

    public void setAlramType(Integer alramType) {
        this.alramType = alramType;
    }

    public Integer getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(Integer eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceNickName() {
        return deviceNickName;
    }

    public void setDeviceNickName(String deviceNickName) {
        this.deviceNickName = deviceNickName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<Reason> getReasonList() {
        return reasonList;
    }

    public void setReasonList(List<Reason> reasonList) {
        this.reasonList = reasonList;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getAttachment() {
        return attachment;
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void setAttachmentList(List<Attachment> attachmentList) {
        this.attachmentList = attachmentList;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(Long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public Long getCreateTimestamp() {
        return createTimestamp;
    }

    public void setCreateTimestamp(Long createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMonitorSessionId() {
        return monitorSessionId;
    }

    public void setMonitorSessionId(String monitorSessionId) {
        this.monitorSessionId = monitorSessionId;
    }

    public Integer getDeviceModule() {
        return deviceModule;
    }

    public void setDeviceModule(Integer deviceModule) {
        this.deviceModule = deviceModule;
    }

    public Long getDeviceChannel() {
        return deviceChannel;
    }

    public void setDeviceChannel(Long deviceChannel) {
        this.deviceChannel = deviceChannel;
    }

    public String getCoordinatesLng() {
        return coordinatesLng;
    }

    public void setCoordinatesLng(String coordinatesLng) {
        this.coordinatesLng = coordinatesLng;
    }

    public String getCoordinatesLat() {
        return coordinatesLat;
    }

    public void setCoordinatesLat(String coordinatesLat) {
        this.coordinatesLat = coordinatesLat;
    }

    public String getVideoLocalName() {
        return videoLocalName;
    }

    public void setVideoLocalName(String videoLocalName) {
        this.videoLocalName = videoLocalName;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getQiniuKey() {
        return qiniuKey;
    }

    public void setQiniuKey(String qiniuKey) {
        this.qiniuKey = qiniuKey;
    }

    public String getQiniuCoverKey() {
        return qiniuCoverKey;
    }

    public void setQiniuCoverKey(String qiniuCoverKey) {
        this.qiniuCoverKey = qiniuCoverKey;
    }

    public Short getSychronized() {
        return sychronized;
    }

    public void setSychronized(Short sychronized) {
        this.sychronized = sychronized;
    }

    public Short getQiniuSychronized() {
        return qiniuSychronized;
    }

    public void setQiniuSychronized(Short qiniuSychronized) {
        this.qiniuSychronized = qiniuSychronized;
    }

    /**
     * 判断报警消息是否可以处理
     */
    public boolean canHandler() {
        // The null check must come first, because comparing the Integer with an int constant
        // unboxes it and would throw a NullPointerException on null.
        if (alramType != null) {
            // Codes 106 and 103 are handleable whatever their status or upload state.
            if (alramType == ALARM_UPLOAD_PHOTO || alramType == ALARM_REMOTE_VIEW) {
                return true;
            }
            if (alramType == ALARM_CRASH) {
                // Code 101 is handleable only at status 3; status 1, 2 or null falls through to
                // the false at the end. For example, type 101 with status 3 gives true, but with
                // status 1 it gives false.
                if (eventStatus != null && eventStatus == 3) {
                    return true;
                }
            }

            if (alramType == ALARM_DETECT_PEOPLE) {
                return true;
            }

            // Codes 105, 104 and 108 have no branch here, so they are shown with titles and
            // details but never report as handleable.
            if (alramType == ALARM_FENCE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the localized title for the type, resolved through the given Context. It returns an
     * empty string when the type is null or unknown, or when type 101 has a status outside 1 to 3.
     */
    public String getAlarmTitle(Context context) {
        if (alramType != null) {
            // 远程告警视频上传
            if (alramType == ALARM_REMOTE_VIEW) {
                // Codes 103 and 106 share the same title resource, so only getAlarmDetail tells
                // the two apart.
                return context.getString(R.string.dc_4g_p2p);
            }

            // 远程告警照片上传
            if (alramType == ALARM_UPLOAD_PHOTO) {
                return context.getString(R.string.dc_4g_p2p);
            }

            if (alramType == ALARM_CRASH) {
                if (eventStatus != null && eventStatus == 1) {
                    return context.getString(R.string.dc_alarm_park_video_event1);
                } else if (eventStatus != null && eventStatus == 2) {
                    return context.getString(R.string.dc_alarm_park_video_event2);
                } else if (eventStatus != null && eventStatus == 3) {
                    return context.getString(R.string.dc_alarm_park_video_event3);
                } else {
                    // An unmatched status for type 101 returns here at once instead of reaching
                    // the later type checks.
                    return "";
                }
            }
            if (alramType == ALARM_DETECT_PEOPLE) {
                return context.getString(R.string.dc_alarm_detect_people);
            }

            if (alramType == ALARM_FENCE) {
                return context.getString(R.string.dc_alarm_fence);
            }

            if (alramType == ALARM_POWER) {
                return context.getString(R.string.dc_notify_low_power);
            }

            if (alramType == ALARM_HIGH_TEMPERATURE) {
                return context.getString(R.string.dc_high_temperature);
            }

            if (alramType == ALARM_PARK_GLOBAL_TIMING) {
                return context.getString(R.string.dc_alarm_park_global_timing);
            }
        }
        return "";
    }

    /**
     * Returns the localized body text for the alarm, following the same type order as
     * getAlarmTitle. For the remote video and photo types it reflects the upload state, and for
     * type 101 it reflects the status.
     */
    public String getAlarmDetail(Context context) {
        if (alramType != null) {
            // 远程告警视频上传
            if (alramType == ALARM_REMOTE_VIEW) {
                // For example, a value of 2 counts as uploaded, -1 as stopped, and null, 0 or -2
                // all fall to the started text in the else branch.
                if (qiniuSychronized != null && qiniuSychronized >= 1) {
                    return context.getString(R.string.dc_alarm_remote_video_uploaded);
                } else if (qiniuSychronized != null && qiniuSychronized == -1) {
                    return context.getString(R.string.dc_alarm_remote_video_stop_upload);
                } else {
                    return context.getString(R.string.dc_alarm_remote_video_start_upload);
                }
            }

            // 远程告警照片上传
            if (alramType == ALARM_UPLOAD_PHOTO) {
                // Same three-way split as the video branch above, but with the photo resources.
                if (qiniuSychronized != null && qiniuSychronized >= 1) {
                    return context.getString(R.string.dc_alarm_remote_photo_uploaded);
                } else if (qiniuSychronized != null && qiniuSychronized == -1) {
                    return context.getString(R.string.dc_alarm_remote_photo_stop_upload);
                } else {
                    return context.getString(R.string.dc_alarm_remote_photo_start_upload);
                }
            }

            if (alramType == ALARM_CRASH) {
                if (eventStatus != null && eventStatus == 1) {
                    return context.getString(R.string.dc_alarm_park_video_event1_des);
                } else if (eventStatus != null && eventStatus == 2) {
                    return context.getString(R.string.dc_alarm_park_video_event2_des);
                } else if (eventStatus != null && eventStatus == 3) {
                    // Status 3 gives the uploaded text; it is also the one status for which
                    // canHandler returns true.
                    return context.getString(R.string.dc_alarm_park_video_uploaded);
                } else {
                    return "";
                }
            }
            if (alramType == ALARM_DETECT_PEOPLE) {
                // The people-detection detail is fixed and does not read qiniuSychronized.
                return context.getString(R.string.dc_alarm_detect_people_video_uploaded);
            }
            if (alramType == ALARM_FENCE) {
                return context.getString(R.string.dc_alarm_fence_des);
            }

            if (alramType == ALARM_POWER) {
                return context.getString(R.string.dc_notify_low_power_des);
            }

            if (alramType == ALARM_HIGH_TEMPERATURE) {
                return context.getString(R.string.dc_high_temperature_tip);
            }

            if (alramType == ALARM_PARK_GLOBAL_TIMING) {
                return context.getString(R.string.dc_alarm_park_global_timing_msg);
            }
        }
        return "";
    }

    /**
     * A non-static inner class, so creating one needs an enclosing DeviceAlarm instance; it pairs
     * a reason code with the time it happened.
     */
    public class Reason {

        private Integer reason;
        private Long happenTime;


        public Integer getReason() {
            return reason;
        }

        public void setReason(Integer reason) {
            this.reason = reason;
        }

        public Long getHappenTime() {
            return happenTime;
        }

        public void setHappenTime(Long happenTime) {
            this.happenTime = happenTime;
        }
    }

    /**
     * The constants below are key values for front and back video and pictures. The back video key
     * uses a different prefix from the back picture key, so code that matches keys should use
     * these constants rather than build the strings.
     */
    public static class Attachment {

        private String userspaceFileId;

        private String key;

        public static final String FRONT = "front_video";
        public static final String BACK = "backend_video";

        public static final String FRONT_PIC = "front_picture";
        public static final String BACK_PIC = "back_picture";

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getUserspaceFileId() {
            return userspaceFileId;
        }

        public void setUserspaceFileId(String userspaceFileId) {
            this.userspaceFileId = userspaceFileId;
        }
    }

}
