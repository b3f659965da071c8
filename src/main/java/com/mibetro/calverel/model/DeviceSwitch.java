/*
 * Holds a device's event switch settings: a list of per-event details and a monitor-video-upload
 * flag. Each SwitchDetail pairs an event type code with a list of resource key strings. The nested
 * constants give the known event codes and the two video keys.
 */
package com.mibetro.calverel.model;

import java.util.List;

public class DeviceSwitch {
    private List<SwitchDetail> details;
    private Boolean monitorVedioUpload;

    public List<SwitchDetail> getDetails() {
        return details;
    }

    public void setDetails(List<SwitchDetail> details) {
        this.details = details;
    }

    public Boolean getMonitorVedioUpload() {
        return monitorVedioUpload;
    }

    public void setMonitorVedioUpload(Boolean monitorVedioUpload) {
        this.monitorVedioUpload = monitorVedioUpload;
    }

    public static class SwitchDetail {
        /**
         * The event codes are boxed Integer values, so comparing them with eventType should use
         * equals rather than ==.
         */
        public static final Integer CRASH = 3;

        public static final Integer DETACH = 6;

        /**
         * These two strings equal DeviceAlarm.Attachment's FRONT and BACK, so keys from either
         * class compare equal.
         */
        public static final String FRONT = "front_video";
        public static final String BACK = "backend_video";
        private Integer eventType;
        private List<String> resourceKeys;

        public Integer getEventType() {
            return eventType;
        }

        public void setEventType(Integer eventType) {
            this.eventType = eventType;
        }

        public List<String> getResourceKeys() {
            return resourceKeys;
        }

        public void setResourceKeys(List<String> resourceKeys) {
            this.resourceKeys = resourceKeys;
        }
    }
}
