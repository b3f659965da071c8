package com.meldenix.socket;

/**
 * A command sent to a device over the socket, serialised with Gson as
 * {"deviceId":..,"type":..,"timestamp":..,"body":{..}}. Replies carry the same type modulo 1000.
 */
public class WsRequest {
    private String deviceId;
    private int type;
    private long timestamp;
    private WsRequestBody body;

    public String getDeviceId() {
        return deviceId;
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public WsRequestBody getBody() {
        return body;
    }

    public static class WsRequestBody {
        /** Identifies one operation, e.g. "WsRequest-<ms>". */
        public String operateId;
    }

    public static class Builder {
        private final WsRequest request = new WsRequest();

        public Builder deviceId(String deviceId) {
            request.deviceId = deviceId;
            return this;
        }

        public Builder command(int type) {
            request.type = type;
            return this;
        }

        public Builder body(WsRequestBody body) {
            request.body = body;
            return this;
        }

        public Builder timestamp(long timestamp) {
            request.timestamp = timestamp;
            return this;
        }

        public WsRequest build() {
            return request;
        }
    }
}
