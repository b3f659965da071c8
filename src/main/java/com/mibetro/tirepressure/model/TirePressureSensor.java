package com.mibetro.tirepressure.model;

/**
 * One wheel's live reading: pressure, temperature and the alarm flags (1 = set) for low / high
 * pressure (LP / HP) and low / high temperature (LT / HT). invaild is 0 when the reading is valid.
 */
public class TirePressureSensor {

    private Integer pressure;

    private Integer temperature;

    private Integer LP;

    private Integer HP;

    private Integer LT;

    private Integer HT;

    private Integer invaild;

    public Integer getPressure() {
        return pressure;
    }

    public void setPressure(Integer pressure) {
        this.pressure = pressure;
    }

    public Integer getTemperature() {
        return temperature;
    }

    public void setTemperature(Integer temperature) {
        this.temperature = temperature;
    }

    public Integer getLP() {
        return LP;
    }

    public void setLP(Integer LP) {
        this.LP = LP;
    }

    public Integer getHP() {
        return HP;
    }

    public void setHP(Integer HP) {
        this.HP = HP;
    }

    public Integer getLT() {
        return LT;
    }

    public void setLT(Integer LT) {
        this.LT = LT;
    }

    public Integer getHT() {
        return HT;
    }

    public void setHT(Integer HT) {
        this.HT = HT;
    }

    public Integer getInvaild() {
        return invaild;
    }

    public void setInvaild(Integer invaild) {
        this.invaild = invaild;
    }
}
