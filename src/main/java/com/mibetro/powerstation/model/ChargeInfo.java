/*
 * Mutable value holding a type string, an int count and a float total, filled either all at once
 * through the three-argument constructor or one field at a time through the setters.
 */
package com.mibetro.powerstation.model;

public class ChargeInfo {
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    String type;
    int count;
    float total;

    public ChargeInfo(String type, int count, float total) {
        this.type = type;
        this.count = count;
        this.total = total;
    }

    public ChargeInfo() {
    }


    public int getCount() {
        return count;
    }

    public float getTotal() {
        return total;
    }

    public String getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    public void setType(String type) {
        this.type = type;
    }
}
