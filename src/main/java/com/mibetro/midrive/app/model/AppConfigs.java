/*
 * Maps the app's configuration JSON onto public fields through fastjson JSONField names. Server
 * hosts, web page addresses, device type and further parameter strings are nested in static inner
 * classes. No method reads or checks any value here.
 */
package com.mibetro.midrive.app.model;

import com.alibaba.fastjson.annotation.JSONField;

import json.JsonFieldName;

public class AppConfigs {
    /**
     * The JSON key "server" fills the field interfaces; the annotation, not the field name,
     * decides which key is read.
     */
    @JSONField(name = "server")
    public Interfaces interfaces;
    @JSONField(name = "appDeviceType")
    public DeviceType appDeviceType;
    @JSONField(name = "agreementVersion")
    public int agreementVersion = 0;
    @JSONField(name = "websit")
    public String webSit;
    /**
     * Keys with hyphens, such as "min-version-order", cannot be Java names, so the annotation is
     * the only link between key and field.
     */
    @JSONField(name = "min-version-order")
    public String minVersion;
    @JSONField(name = "app-param")
    public AppParamList appParamList;
    @JSONField(name = "yz-param")
    public YzParam mYzParam;

    /**
     * The primary and backup addresses for the host and for resources come from four separate
     * keys; nothing here falls back from one to the other.
     */
    public static class Interfaces {
        @JSONField(name = "host")
        public String host;
        @JSONField(name = "backup-host")
        public String backHost;
        @JSONField(name = "resource")
        public String resource;
        @JSONField(name = "backup-resource")
        public String backupResource;
        /**
         * Starts at 0, like agreementVersion, unless the key is present.
         */
        @JSONField(name = "wx-miniProgram")
        public int wxMinProgramEnvironment = 0;
    }

    public static class YzParam {
        @JSONField(name = "integral")
        public String integral;
        @JSONField(name = "addressList")
        public String addressList;
        @JSONField(name = "orderList")
        public String orderList;
        @JSONField(name = "homepage")
        public String homepage;
    }

    /**
     * Each field holds one string from the "app-param" object. Several keys differ from their
     * fields only by case or by a suffix (h5feedpage and h5FeedPage, networkCheckedDownloadAddr
     * and networkCheckedDownloadUrl), so a field can be renamed only if its annotation name stays
     * the same.
     */
    public static class AppParamList {
        @JSONField(name = "h5policy")
        public String h5policy;
        @JSONField(name = "h5protocol")
        public String h5protocol;
        @JSONField(name = "contactCustomerUrl")
        public String contactCustomerUrl;

        @JSONField(name = "networkCheckedDownloadAddr")
        public String networkCheckedDownloadUrl;

        @JSONField(name = "h5feedpage")
        public String h5FeedPage;

        @JSONField(name = "h5feedhelper")
        public String h5FeedHelper;

        @JSONField(name = "h5deviceHelper")
        public String h5DeviceHelper;

        @JSONField(name = "h5CloudGalleryHelp")
        public String h5CloudGalleryHelp;

        @JSONField(name = "h5BleScanHelper")
        public String h5BleScanHelper;

        @JSONField(name = "h5mijiaconnecthelper")
        public String h5MiJiaConnectHelper;

        @JSONField(name = "h5DownloadPage")
        public String h5DownloadPage;

        @JSONField(name = "h5mijiaconnectsupport")
        public String h5MiJiaConnectSupport;

        @JSONField(name = "h5parkmonitorhelper")
        public String h5ParkMonitorHelper;

        @JSONField(name = "h5PointsDesc")
        public String h5PointsDesc;

        @JSONField(name = "h5AccountTransfer")
        public String h5AccountTransfer;

        @JSONField(name = "h5DrivingRouteHelp")
        public String h5DrivingRouteHelp;

        @JSONField(name = "h5RealnameAuth")
        public String h5RealnameAuth;

        @JSONField(name = "h5WarrantyActivation")
        public String h5WarrantyActivation;

        @JSONField(name = "h5MobileData")
        public String h5MobileData;
    }

    /**
     * These fields use JsonFieldName instead of the JSONField annotations used elsewhere in this
     * class. channel is a long, while model and type are ints.
     */
    public static class DeviceType {
        @JsonFieldName("model")
        public int model;
        @JsonFieldName("type")
        public int type;
        @JsonFieldName("channel")
        public long channel;
    }
}
