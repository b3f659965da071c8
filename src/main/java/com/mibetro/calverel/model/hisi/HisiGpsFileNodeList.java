package com.mibetro.calverel.model.hisi;

import java.util.List;

/**
 * GPS track files listed by the camera.
 */
public class HisiGpsFileNodeList {

    private List<HisiGpsFileNode> list;

    public List<HisiGpsFileNode> getList() {
        return list;
    }

    public void setList(List<HisiGpsFileNode> list) {
        this.list = list;
    }
}
