/*
 * Binds four threshold values from the JSON keys press_f, press_r, temp_f and temp_r to public
 * Integer fields.
 */
package com.mibetro.calverel.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;

import json.JsonFieldName;

public class PressureTempThreshold {
    /**
     * Boxed Integer, so a key missing from the JSON leaves null rather than zero.
     */
    @JsonFieldName("press_f")
    @JSONField(name = "press_f")
    public Integer pressFront;
    @JsonFieldName("press_r")
    @JSONField(name = "press_r")
    public Integer pressureRear;
    @JsonFieldName("temp_f")
    @JSONField(name = "temp_f")
    public Integer tempFront;
    @JsonFieldName("temp_r")
    @JSONField(name = "temp_r")
    public Integer tempRear;
}
