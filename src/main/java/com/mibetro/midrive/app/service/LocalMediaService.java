/*
 * Stores local media items keyed by name through the DBLocalMediaItemDao from DbService's session,
 * and keeps each item's extra file on disk in step with its row. Saving an item whose stored
 * version points at a different extra file deletes the old file. Deleting an item deletes its
 * extra file. Both file deletions are fire-and-forget Rx observables, while the database change
 * happens at once on the caller's thread.
 */
package com.mibetro.midrive.app.service;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.app.dao.DBLocalMediaItemDao;
import com.mibetro.midrive.app.model.DBLocalMediaItem;
import com.mibetro.midrive.base.utils.RxSchedulers;

import de.greenrobot.dao.query.QueryBuilder;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.File;
import java.util.List;

public class LocalMediaService {
    private static final String TAG = "n";

    private Context context;
    private DBLocalMediaItemDao localMediaItemDao;
    /**
     * Created on the first getInstance call from the application context.
     */
    private static LocalMediaService instance;

    private LocalMediaService(Context context) {
        this.context = context;
        localMediaItemDao = DbService.getInstance(context).getLocalMediaItemDao();
    }

    public static LocalMediaService getInstance(Context context) {
        if (instance == null) {
            instance = new LocalMediaService(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The file removal is only scheduled while the row is deleted at once, so the row can be gone
     * before the file.
     */
    public void deleteLocalMediaItem(DBLocalMediaItem gallery) {
        deleteFileAsync(gallery.getExtFile());
        localMediaItemDao.delete(gallery);
    }

    /**
     * Emits true and completes in every case, including an empty path, a missing file, a failed
     * delete or a caught exception, so subscribers never receive an error. The result of
     * File.delete is not checked.
     */
    private static void deleteFile(String path, ObservableEmitter emitter) throws Exception {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void deleteFileAsync(String path) {
        // RxSchedulers.ioToMainTransformer chooses the threads. subscribe() is called with no
        // handlers, so the emitted value is dropped.
        Observable.create(emitter -> {
            deleteFile(path, emitter);
        }).compose(RxSchedulers.ioToMainTransformer()).subscribe();
    }

    /**
     * Does nothing when no item has this name.
     */
    public void deleteLocalMediaItemByName(String entityName) {
        DBLocalMediaItem entity = getLocalMediaItem(entityName);
        if (entity != null) {
            deleteLocalMediaItem(entity);
        }
    }

    /**
     * Returns items of the given type, newest creation timestamp first.
     */
    public List<DBLocalMediaItem> getLocalMediaItemsByType(short type) {
        QueryBuilder<DBLocalMediaItem> queryBuilder = localMediaItemDao.queryBuilder()
                .where(DBLocalMediaItemDao.Properties.Type.eq(type)).orderDesc(DBLocalMediaItemDao.Properties.CreateTimeStamp);
        return queryBuilder.list();
    }

    /**
     * If the stored extFile is /a.dat and the new one is /b.dat, /a.dat is deleted. A new null
     * extFile also deletes it, since equals(null) is false. An equal or empty stored path deletes
     * nothing. The item is then inserted or replaced by name and reloaded.
     */
    public DBLocalMediaItem saveLocalMediaItem(DBLocalMediaItem gallery) {
        DBLocalMediaItem entity = getLocalMediaItem(gallery.getName());
        if (entity != null) {
            if (!TextUtils.isEmpty(entity.getExtFile())
                    && !entity.getExtFile().equals(gallery.getExtFile())) {
                deleteFileAsync(entity.getExtFile());
            }
        }
        localMediaItemDao.insertOrReplace(gallery);
        return localMediaItemDao.load(gallery.getName());
    }

    public DBLocalMediaItem getLocalMediaItem(String entityName) {
        return localMediaItemDao.load(entityName);
    }
}
