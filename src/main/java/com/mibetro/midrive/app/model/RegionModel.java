/*
 * Plain holder for one region entry with no logic. Its snake_case fields and accessors such as
 * getCountry_code must keep their spelling, because a name-based JSON mapper matches keys by these
 * names.
 */
package com.mibetro.midrive.app.model;

/**
 * One entry of assets/regions.json: country code, English and Chinese names, pinyin for sorting
 * and the flag drawable name.
 */
public class RegionModel {

    private String country_code;
    private String en_name;
    private String cn_name;
    /**
     * Kept apart from cn_name, so list order can come from this text instead of from the Chinese
     * characters.
     */
    private String pinyin;
    /**
     * Holds a resource name as text, not a resource id, so it has to be resolved before use.
     */
    private String flag;

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getEn_name() {
        return en_name;
    }

    public void setEn_name(String en_name) {
        this.en_name = en_name;
    }

    public String getCn_name() {
        return cn_name;
    }

    public void setCn_name(String cn_name) {
        this.cn_name = cn_name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
