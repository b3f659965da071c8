package com.mibetro.calverel.model;

/**
 * One external-power sample: keyIndex names the measure, latest the value, latestTs when it was taken.
 */
public class OutPowerEntry {

    private String keyIndex;

    private Integer latest;

    private Long latestTs;

    public String getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(String keyIndex) {
        this.keyIndex = keyIndex;
    }

    public Integer getLatest() {
        return latest;
    }

    public void setLatest(Integer latest) {
        this.latest = latest;
    }

    public Long getLatestTs() {
        return latestTs;
    }

    public void setLatestTs(Long latestTs) {
        this.latestTs = latestTs;
    }
}
