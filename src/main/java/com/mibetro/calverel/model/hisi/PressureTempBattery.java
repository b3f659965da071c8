/*
 * Maps a JSON object with the four keys tpms_lf, tpms_lr, tpms_rf and tpms_rr onto public
 * SensorData fields. Each annotated field carries both a fastjson JSONField and a JsonFieldName
 * annotation naming the same key, so either binding reads the same JSON.
 */
package com.mibetro.calverel.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;

import json.JsonFieldName;

public class PressureTempBattery {

    // 左前胎
    @JsonFieldName("tpms_lf")
    @JSONField(name = "tpms_lf")
    public SensorData mLeftFront;
    // 左后胎
    @JsonFieldName("tpms_lr")
    @JSONField(name = "tpms_lr")
    public SensorData mLeftRear;
    // 右前胎
    @JsonFieldName("tpms_rf")
    @JSONField(name = "tpms_rf")
    public SensorData mRightFront;
    // 右后胎
    @JsonFieldName("tpms_rr")
    @JSONField(name = "tpms_rr")
    public SensorData mRightRear;

    /**
     * Static nested class, so it can be instantiated without an outer object. Every value is kept
     * as a String, and temperature alone has no annotation, so fastjson binds it under its own
     * field name.
     */
    public static class SensorData {
        @JsonFieldName("id")
        @JSONField(name = "id")
        public String sensorId;
        // 胎压
        @JsonFieldName("press")
        @JSONField(name = "press")
        public String pressure;
        // 温度
        public String temperature;
        // 高气压报警标志
        @JsonFieldName("high_pressure")
        @JSONField(name = "high_pressure")
        public String highPressure;
        // 低气压报警标志
        @JsonFieldName("low_pressure")
        @JSONField(name = "low_pressure")
        public String lowPressure;
        // 高温度报警标志
        @JsonFieldName("high_temperature")
        @JSONField(name = "high_temperature")
        public String highTemperature;
        // 低温度报警标志
        @JsonFieldName("low_temperature")
        @JSONField(name = "low_temperature")
        public String lowTemperature;
        // 低电报警标志
        @JsonFieldName("low_battery")
        @JSONField(name = "low_battery")
        public String lowBattery;
    }
}
