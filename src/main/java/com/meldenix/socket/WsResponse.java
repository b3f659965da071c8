package com.meldenix.socket;

import com.google.gson.JsonElement;

/**
 * A message from the socket: {"type":..,"deviceId":..,"obj":{"code":..,"object":{..}}}. Replies
 * to requests and pushes share this shape.
 */
public class WsResponse {
    private int type;
    private String deviceId;
    private ResponseBody obj;

    public int getType() {
        return type;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ResponseBody getObj() {
        return obj;
    }

    public static class ResponseBody {
        private int code;
        private JsonElement object;

        public int getCode() {
            return code;
        }

        /** The payload as parsed JSON (null when absent). */
        public JsonElement getObject() {
            return object;
        }
    }

    /** Base of payload beans carried in "object". */
    public static class Payload {
    }
}
