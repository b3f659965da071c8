/*
 * Carries four tire-pressure sensor IDs, one per wheel. Each field has both a fastjson JSONField
 * annotation and a JsonFieldName annotation with the same key (tpms_id_lf, tpms_id_lr, tpms_id_rf
 * or tpms_id_rr), so both mappings use one JSON shape. Renaming one annotation without the other
 * would make them disagree.
 */
package com.mibetro.calverel.model.hisi;

import com.alibaba.fastjson.annotation.JSONField;

import json.JsonFieldName;

public class TirePressureBind {
    /**
     * The fields are public, so a serializer or caller can reach them directly. The get and set
     * methods only mirror them, with no checks.
     */
    @JSONField(name = "tpms_id_lf")
    @JsonFieldName("tpms_id_lf")
    public String mLeftFront;
    @JSONField(name = "tpms_id_lr")
    @JsonFieldName("tpms_id_lr")
    public String mLeftRear;
    @JSONField(name = "tpms_id_rf")
    @JsonFieldName("tpms_id_rf")
    public String mRightFront;
    @JSONField(name = "tpms_id_rr")
    @JsonFieldName("tpms_id_rr")
    public String mRightRear;

    public String getLeftFront() {
        return mLeftFront;
    }

    public String getLeftRear() {
        return mLeftRear;
    }

    public String getRightFront() {
        return mRightFront;
    }

    public String getRightRear() {
        return mRightRear;
    }

    public void setLeftFront(String mLeftFront) {
        this.mLeftFront = mLeftFront;
    }

    public void setLeftRear(String mLeftRear) {
        this.mLeftRear = mLeftRear;
    }

    public void setRightFront(String mRightFront) {
        this.mRightFront = mRightFront;
    }

    public void setRightRear(String mRightRear) {
        this.mRightRear = mRightRear;
    }
}
