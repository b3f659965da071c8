/*
 * Holds one banner entry (id, title, detail, logo and three timestamps) and converts it into a
 * DBBanner whose text joins the title, an id marker and the detail.
 */
package com.mibetro.midrive.app.model;

public class BannerV2 {
    private Long id;
    private String title;
    private String detail;
    private String logo;
    private Long orderTimeStamp;
    private Long beginTimeStamp;
    private Long endTimeStamp;


    /**
     * Returns null when id is null. Otherwise it builds a DBBanner with pk = id, type 4 and
     * location 0. Example: id 12, title "A", detail "B" gives the text "A@12@B". A null title or
     * detail adds nothing, and a null logo leaves the picture URL unset. The three timestamps are
     * not carried over.
     */
    public DBBanner convertDBBanner() {
        DBBanner banner = null;

        if (id != null) {
            banner = new DBBanner();
            banner.setPk(id);
            banner.setType(4);
            banner.setLocation((short) 0);

            String text = "";
            if (title != null) {
                text += title;
            }

            text += getBannerTextF(id);

            if (detail != null) {
                text += detail;
            }

            banner.setText(text);
            if (logo != null) {
                banner.setPicUrl(logo);
            }
        }
        return banner;

    }

    private static String getBannerTextF(Long bannerId) {
        return "@" + bannerId + "@";
    }

    public Long getBeginTimeStamp() {
        return beginTimeStamp;
    }

    public String getDetail() {
        return detail;
    }

    public Long getEndTimeStamp() {
        return endTimeStamp;
    }

    public Long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public Long getOrderTimeStamp() {
        return orderTimeStamp;
    }

    public String getTitle() {
        return title;
    }

    public void setBeginTimeStamp(Long beginTimeStamp) {
        this.beginTimeStamp = beginTimeStamp;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setEndTimeStamp(Long endTimeStamp) {
        this.endTimeStamp = endTimeStamp;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setOrderTimeStamp(Long orderTimeStamp) {
        this.orderTimeStamp = orderTimeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
