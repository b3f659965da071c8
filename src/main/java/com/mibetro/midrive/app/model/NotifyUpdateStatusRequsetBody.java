package com.mibetro.midrive.app.model;

import java.util.List;

/**
 * Request body that sets the status of notifications by id ("2" marks them read).
 */
public class NotifyUpdateStatusRequsetBody {

    private List<Long> listId;
    private String status;

    public List<Long> getListId() {
        return listId;
    }

    public void setListId(List<Long> listId) {
        this.listId = listId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
