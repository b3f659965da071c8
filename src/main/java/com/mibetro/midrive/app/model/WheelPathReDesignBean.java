/*
 * Serializable model of a trip listing: a DeviceTripStatisticsDTOBean summary with a count, the
 * longest and total distance, total time and a type, plus a list of ListBean trips. Each ListBean
 * describes one trip's device, channel, speeds, start and end addresses and points of interest,
 * timestamps, distance and file path, and can be filled from a DBGpsInfo record through
 * setGpsData. The fastjson JSONField names map the JSON keys tripDistance, startTimestamp and
 * endTimestamp onto the fields distance, startTs and endTs. Several getters replace a missing
 * value with zero.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class WheelPathReDesignBean implements Serializable {


    private DeviceTripStatisticsDTOBean deviceTripStatisticsDTO;
    /**
     * getList returns this field as stored, so callers must allow for null.
     */
    private List<ListBean> list;

    public DeviceTripStatisticsDTOBean getDeviceTripStatisticsDTO() {
        return deviceTripStatisticsDTO;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setDeviceTripStatisticsDTO(DeviceTripStatisticsDTOBean deviceTripStatisticsDTO) {
        this.deviceTripStatisticsDTO = deviceTripStatisticsDTO;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Summary numbers for the trips; the boxed fields may be null, and their getters turn null
     * into zero of the matching type.
     */
    public static class DeviceTripStatisticsDTOBean implements Serializable {

        private Integer count;
        private Float maxDistance;
        private Float totalDistance;
        private Long totalTime;
        /**
         * A primitive, so it reads 0 rather than null when never set.
         */
        private int type;


        public Integer getCount() {
            return count == null ? 0 : count;
        }

        public Float getMaxDistance() {
            return maxDistance == null ? 0f : maxDistance;
        }

        public Float getTotalDistance() {
            return totalDistance == null ? 0f : totalDistance;
        }

        /**
         * The int 0 and the Long operand are promoted to long, so a null totalTime returns 0L.
         */
        public Long getTotalTime() {
            return totalTime == null ? 0 : totalTime;
        }

        public int getType() {
            return type;
        }

        public void setCount(Integer count) {
            this.count = count;
        }

        public void setMaxDistance(Float maxDistance) {
            this.maxDistance = maxDistance;
        }

        public void setTotalDistance(Float totalDistance) {
            this.totalDistance = totalDistance;
        }

        public void setTotalTime(Long totalTime) {
            this.totalTime = totalTime;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * One trip. Primitive fields such as deviceChannel and endTs read 0 when never set, while
     * reference fields such as maxSpeed, storeType and avgSpeed stay null and their getters return
     * null.
     */
    public static class ListBean implements Serializable {
        private String avgSpeed;
        private int deviceCategory;
        private int deviceChannel;
        private String deviceId;
        private int deviceModule;
        private int deviceType;
        /**
         * tripDistance
         */
        @JSONField(name = "tripDistance")
        private Double distance;
        private String endAddress;
        private String endPoi;
        /**
         * endTimestamp
         */
        @JSONField(name = "endTimestamp")
        private long endTs;
        private String filePath;

        private String id;
        private boolean isFirstTrip;
        private Double maxSpeed;
        private String startAddress;
        private String startPoi;
        /**
         * startTimestamp
         */
        @JSONField(name = "startTimestamp")
        private Long startTs;

        private String storageConfigType;
        private Integer storeType;

        /**
         * Copies start and end time, device id, channel, module and type, maximum speed, distance
         * and path from dbGpsInfo, which must not be null; addresses, points of interest, id,
         * speed text and store fields keep their values. The channel goes through String.valueOf
         * and Integer.parseInt to become an int, which throws NumberFormatException if its text is
         * not a whole number.
         */
        public void setGpsData(DBGpsInfo dbGpsInfo) {
            this.setStartTs(dbGpsInfo.getStartTime());
            this.setEndTs(dbGpsInfo.getEndTime());
            this.setDeviceId(dbGpsInfo.getDeviceId());
            this.setDeviceChannel(Integer.parseInt(String.valueOf(dbGpsInfo.getDeviceChannel())));
            this.setDeviceModule(dbGpsInfo.getDeviceModule());
            this.setDeviceType(dbGpsInfo.getDeviceType());
            this.setMaxSpeed(dbGpsInfo.getMaxSpeed());
            this.setDistance(dbGpsInfo.getDistance());
            this.setFilePath(dbGpsInfo.getPath());
        }

        /**
         * Both overloads store into the same Integer field: an int argument picks this one and is
         * boxed, while an Integer argument, null included, picks the next.
         */
        public void setStoreType(int storeType) {
            this.storeType = storeType;
        }

        public void setStoreType(Integer storeType) {
            this.storeType = storeType;
        }

        public String getAvgSpeed() {
            return avgSpeed;
        }

        public int getDeviceCategory() {
            return deviceCategory;
        }

        public int getDeviceChannel() {
            return deviceChannel;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getDeviceModule() {
            return deviceModule;
        }

        public int getDeviceType() {
            return deviceType;
        }

        /**
         * Null and negative distances both read as 0.0, e.g. a stored -1.5 returns 0.0;
         * setDistance still stores the raw value.
         */
        public Double getDistance() {
            if (distance == null || distance < 0)
                return 0.0;
            return distance;
        }

        public String getEndAddress() {
            return endAddress;
        }

        public String getEndPoi() {
            return endPoi;
        }

        public long getEndTs() {
            return endTs;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getId() {
            return id;
        }

        public Double getMaxSpeed() {
            return maxSpeed;
        }

        public String getStartAddress() {
            return startAddress;
        }

        public String getStartPoi() {
            return startPoi;
        }

        /**
         * A null start timestamp reads as 0 here; getEndTs needs no such check since endTs is a
         * primitive.
         */
        public Long getStartTs() {
            return startTs == null ? 0 : startTs;
        }

        public String getStorageConfigType() {
            return storageConfigType;
        }

        /**
         * Returns null when no store type was set.
         */
        public Integer getStoreType() {
            return storeType;
        }

        public boolean isFirstTrip() {
            return isFirstTrip;
        }

        public void setAvgSpeed(String avgSpeed) {
            this.avgSpeed = avgSpeed;
        }

        public void setDeviceCategory(int deviceCategory) {
            this.deviceCategory = deviceCategory;
        }

        public void setDeviceChannel(int deviceChannel) {
            this.deviceChannel = deviceChannel;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setDeviceModule(int deviceModule) {
            this.deviceModule = deviceModule;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public void setDistance(Double tripDistance) {
            this.distance = tripDistance;
        }

        public void setEndAddress(String endAddress) {
            this.endAddress = endAddress;
        }

        public void setEndPoi(String endPoi) {
            this.endPoi = endPoi;
        }

        public void setEndTs(long endTs) {
            this.endTs = endTs;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public void setFirstTrip(boolean firstTrip) {
            isFirstTrip = firstTrip;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMaxSpeed(Double maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

        public void setStartAddress(String startAddress) {
            this.startAddress = startAddress;
        }

        public void setStartPoi(String startPoi) {
            this.startPoi = startPoi;
        }

        public void setStartTs(Long startTimestamp) {
            this.startTs = startTimestamp;
        }

        public void setStorageConfigType(String storageConfigType) {
            this.storageConfigType = storageConfigType;
        }

    }
}
