package com.mibetro.calverel.model.hisi;

/**
 * One GPS track file on the camera; path is its directory on the device web server, name the file name.
 */
public class HisiGpsFileNode {

    private String name;

    private String path;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
