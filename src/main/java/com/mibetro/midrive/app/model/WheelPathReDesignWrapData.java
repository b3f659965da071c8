/*
 * Wraps one row of a typed list: the int type picks the row kind, and the constructor used decides
 * whether a title or a WheelPathReDesignBean.ListBean payload rides along.
 */
package com.mibetro.midrive.app.model;

public class WheelPathReDesignWrapData {

    private String title ;
    private int type;

    /**
     * Stays null unless the (type, ListBean) constructor was used; the other two constructors
     * leave it unset.
     */
    private WheelPathReDesignBean.ListBean bean;

    public WheelPathReDesignWrapData(int type){
        this.type = type;
    }
    public WheelPathReDesignWrapData(String title ,int type){
        this.title = title;
        this.type = type;
    }
    public WheelPathReDesignWrapData(int type,WheelPathReDesignBean.ListBean b){
        this.type = type;
        this.bean = b;
    }

    public WheelPathReDesignBean.ListBean getBean() {
        return bean;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
