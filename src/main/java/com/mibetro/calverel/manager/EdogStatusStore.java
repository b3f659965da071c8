/*
 * Gives process-wide access to stored EdogStatus records; every method passes straight through to
 * a DownloadDatabaseHelper on the database file electronic_dog_data.db. getInstance creates the
 * shared instance lazily, using double-checked locking and the application context.
 */
package com.mibetro.calverel.manager;

import android.content.Context;

import com.mibetro.calverel.model.EdogStatus;

import java.util.List;

public class EdogStatusStore {

    private final DownloadDatabaseHelper dbHelper;
    /**
     * Marked volatile so the double-checked creation in getInstance shows a fully built instance
     * to other threads.
     */
    private static volatile EdogStatusStore instance;

    public EdogStatusStore(Context context) {
        this.dbHelper = new DownloadDatabaseHelper(context, "electronic_dog_data.db");
    }

    public static EdogStatusStore getInstance(Context context) {
        if (instance == null) {
            synchronized (EdogStatusStore.class) {
                if (instance == null) {
                    instance = new EdogStatusStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns whatever list the helper produces for the given download state.
     */
    public List<EdogStatus> listStatuses(int downloadState) {
        return dbHelper.getAll(downloadState);
    }

    /** 取指定 adcode 的状态；不存在时返回新建的空 EdogStatus */
    public EdogStatus getStatus(String adcode, int state) {
        EdogStatus s = dbHelper.findByAdcode(adcode, state);
        return s != null ? s : new EdogStatus();
    }

    public void save(EdogStatus item, int state) {
        dbHelper.upsert(item, state);
    }

    public void insertAll(List<EdogStatus> items) {
        dbHelper.saveAll(items);
    }

    public void update(EdogStatus item) {
        dbHelper.deletePush(item);
    }

    public void clear() {
        dbHelper.clearLatest();
    }


    public void insert(EdogStatus item) {
        dbHelper.deleteDownload(item);
    }
}
