package com.mibetro.calverel.model;

/**
 * Number of external-power records on one day (date is the day start in milliseconds).
 */
public class OutPowerCount {

    private Long date;

    private Integer count;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
