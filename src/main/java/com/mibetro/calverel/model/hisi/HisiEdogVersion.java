package com.mibetro.calverel.model.hisi;

import java.util.List;

/**
 * The electronic dog data cached on the camera: total size and one entry per province.
 */
public class HisiEdogVersion {

    private String totalsize;
    private List<DatasBean> datas;

    public String getTotalsize() {
        return totalsize;
    }

    public void setTotalsize(String totalsize) {
        this.totalsize = totalsize;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * One cached province: its area code, data version and file size (numbers sent as text).
     */
    public static class DatasBean {

        private String adcode;
        private String version;
        private String size;

        public String getAdcode() {
            return adcode;
        }

        public void setAdcode(String adcode) {
            this.adcode = adcode;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

    }

}
