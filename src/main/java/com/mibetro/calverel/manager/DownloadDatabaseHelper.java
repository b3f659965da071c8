/*
 * Stores download records (EdogStatus objects) in SQLite across three tables with identical
 * columns: download, push and latest. In upsert, getAll and findByAdcode a numeric type picks the
 * table: 1 for push, 2 for latest, anything else for download. The delete, insert and update
 * helpers name their table directly. Rows are matched by the adcode column. toContentValues turns
 * an EdogStatus into column values for writes, and the read methods rebuild EdogStatus objects
 * from a fixed column projection. saveAll batches upserts into the latest table in one
 * transaction.
 */
package com.mibetro.calverel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.mibetro.calverel.model.EdogStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBHelper";
    /**
     * The push and latest tables are created with literal SQL, so renaming these constants does
     * not rename those tables.
     */
    private static final String TABLE_DOWNLOAD = "download";
    private static final String TABLE_PUSH = "push";
    private static final String TABLE_LATEST = "latest";
    /**
     * Column names shared by all three tables; the adcode, totalSize and updated keys are used the
     * same way as the COLUMN_ constants.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";
    private static final String COLUMN_DOWNLOAD_STATE = "downloadState";
    private static final String COLUMN_FILEPATH = "filepath";
    private static final String COLUMN_FILENAME = "filename";
    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_MD5 = "md5";
    private static final String COLUMN_FINISHED_SIZE = "finishedSize";
    private static final String KEY_ADCODE = "adcode";
    private static final String KEY_TOTAL_SIZE = "totalSize";
    private static final String KEY_UPDATED = "updated";

    /**
     * The schema version is fixed at 1 and the caller supplies the file name, so different names
     * give separate databases.
     */
    public DownloadDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create download table.");
        StringBuffer buffer = new StringBuffer();
        buffer.append("create table ").append(TABLE_DOWNLOAD).append("(");
        buffer.append(COLUMN_ID).append(" integer primary key autoincrement, ");
        // url is unique within each table, so two rows with the same URL cannot both exist, even
        // under different adcodes.
        buffer.append(COLUMN_URL).append(" text unique, ");
        buffer.append(COLUMN_DOWNLOAD_STATE).append(" integer,");
        buffer.append(COLUMN_FILEPATH).append(" text, ");
        buffer.append(COLUMN_FILENAME).append(" text, ");
        buffer.append(COLUMN_VERSION).append(" text, ");
        buffer.append(COLUMN_MD5).append(" text, ");
        buffer.append(COLUMN_FINISHED_SIZE).append(" integer, ");
        buffer.append(KEY_ADCODE).append(" text,");
        buffer.append(KEY_UPDATED).append(" text,");
        buffer.append(KEY_TOTAL_SIZE).append(" integer)");
        db.execSQL(buffer.toString());

        // Same column layout as the download table, written out as literal SQL.
        String createPushTable = "create table push(_id integer primary key autoincrement, url text unique,downloadState integer,filepath text,filename text,version text, md5 text, finishedSize integer, adcode text,updated text,totalSize integer)";
        db.execSQL(createPushTable);

        String createLatestTable = "create table latest(_id integer primary key autoincrement, url text unique,downloadState integer,filepath text,filename text,version text, md5 text, finishedSize integer, adcode text,updated text,totalSize integer)";
        db.execSQL(createLatestTable);
    }

    /**
     * Builds the values for insert and update. downloadState and adcode are put as strings, and
     * SQLite stores them under each column's declared affinity. Example: state 3 goes in as "3"
     * and lands in the integer column as 3.
     */
    private ContentValues toContentValues(EdogStatus downloadInfo) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, downloadInfo.getDownloadUrl());
        values.put(COLUMN_DOWNLOAD_STATE, String.valueOf(downloadInfo.getDownloadState()));
        values.put(COLUMN_FILEPATH, downloadInfo.getFilePath());
        values.put(COLUMN_FILENAME, downloadInfo.getFileName());
        values.put(COLUMN_VERSION, downloadInfo.getVersion());
        values.put(COLUMN_MD5, downloadInfo.getMd5());
        values.put(COLUMN_FINISHED_SIZE, Long.valueOf(downloadInfo.getFinishedSize()));
        // getSize() is boxed as an Integer into totalSize.
        values.put(KEY_TOTAL_SIZE, Integer.valueOf(downloadInfo.getSize()));
        values.put(KEY_ADCODE, String.valueOf(downloadInfo.getAdcode()));
        values.put(KEY_UPDATED, downloadInfo.getUpdate());
        return values;
    }

    public void clearLatest() {
        // Empties the latest table and leaves download and push untouched.
        getWritableDatabase().execSQL("delete from latest");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteDownload(EdogStatus downloadInfo) {
        SQLiteDatabase db = getWritableDatabase();
        // Removes every download row with this adcode.
        db.delete(TABLE_DOWNLOAD, "adcode=?", new String[]{String.valueOf(downloadInfo.getAdcode())});
    }

    public void deletePush(EdogStatus downloadInfo) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(TABLE_PUSH, "adcode=?", new String[]{String.valueOf(downloadInfo.getAdcode())});
    }

    public void insertDownload(EdogStatus downloadInfo) {
        // Plain insert with no adcode check, unlike upsert.
        getWritableDatabase().insert(TABLE_DOWNLOAD, null, toContentValues(downloadInfo));
    }

    /**
     * Writes each item to the latest table (type 2) inside one transaction. An exception escaping
     * an upsert skips setTransactionSuccessful, so endTransaction rolls the whole batch back. The
     * database is closed afterwards, and the next getWritableDatabase call opens it again.
     */
    public void saveAll(List<EdogStatus> updateList) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (EdogStatus update : updateList) {
               upsert(update, 2);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns true when an existing row was updated, false when a new row was inserted or on error.
     */
    public boolean upsert(EdogStatus downloadInfo, int type) {
        String table;
        // Example: type 1 uses push and 2 uses latest; 0 and 7 both fall through to download.
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                table = TABLE_DOWNLOAD;
                break;
        }

        SQLiteDatabase db = getWritableDatabase();
        int result = 0;
        // The existence check uses only the row count; the projected columns are not read.
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILEPATH, COLUMN_FILENAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, KEY_ADCODE, KEY_UPDATED, KEY_TOTAL_SIZE},
                KEY_ADCODE + "=?", new String[]{String.valueOf(downloadInfo.getAdcode())},
                null, null, null);
        try {

            // When one or more rows carry the adcode, the update rewrites all of them.
            if (null != cursor && cursor.getCount() > 0) {
                db.update(table, toContentValues(downloadInfo), KEY_ADCODE + "=?", new String[]{String.valueOf(downloadInfo.getAdcode())});
                result = 1;
            } else {
                db.insert(table, null, toContentValues(downloadInfo));
                result = 0;
            }
        } catch (Exception e) {
            result = 0;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return result > 0;
    }

    /**
     * Returns every row of the chosen table in no declared order; an empty table gives an empty
     * list.
     */
    public List<EdogStatus> getAll(int type) {
        String table;
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                table = TABLE_DOWNLOAD;
                break;
        }

        SQLiteDatabase db = getReadableDatabase();
        List<EdogStatus> result = new ArrayList<>();
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILEPATH, COLUMN_FILENAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, KEY_ADCODE, KEY_UPDATED, KEY_TOTAL_SIZE},
                null, null, null, null, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                // Reads by column index, so the projection order matters. Columns 0 url, 2
                // filepath, 3 filename, 4 version and 7 adcode go to the constructor. Then 1
                // state, 6 finished size, 9 total size, 5 md5 and 8 updated go through setters.
                EdogStatus downloadInfo = new EdogStatus(cursor.getString(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(7));
                downloadInfo.setDownloadState(cursor.getInt(1));
                downloadInfo.setFinishedSize(cursor.getInt(6));
                downloadInfo.setSize(cursor.getInt(9));
                downloadInfo.setMd5(cursor.getString(5));
                downloadInfo.setUpdate(cursor.getString(8));
                result.add(downloadInfo);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Returns the first matching row only, or null when none exists. The adcode is bound as given,
     * whereas writes bind String.valueOf(getAdcode()).
     */
    public EdogStatus findByAdcode(String adcode, int type) {
        String table;
        switch (type) {
            case 1:
                table = TABLE_PUSH;
                break;
            case 2:
                table = TABLE_LATEST;
                break;
            default:
                table = TABLE_DOWNLOAD;
                break;
        }
        SQLiteDatabase db = getReadableDatabase();
        EdogStatus downloadInfo = null;
        Cursor cursor = db.query(table,
                new String[]{COLUMN_URL, COLUMN_DOWNLOAD_STATE, COLUMN_FILEPATH, COLUMN_FILENAME, COLUMN_VERSION,
                        COLUMN_MD5, COLUMN_FINISHED_SIZE, KEY_ADCODE, KEY_UPDATED, KEY_TOTAL_SIZE},
                KEY_ADCODE + "=?", new String[]{adcode},
                null, null, null);
        if (null != cursor) {
            if (cursor.moveToNext()) {
                downloadInfo = new EdogStatus(cursor.getString(0), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(7));
                downloadInfo.setDownloadState(cursor.getInt(1));
                downloadInfo.setFinishedSize(cursor.getInt(6));
                downloadInfo.setSize(cursor.getInt(9));
                downloadInfo.setMd5(cursor.getString(5));
                downloadInfo.setUpdate(cursor.getString(8));
            }
            cursor.close();
        }
        return downloadInfo;
    }

    /**
     * Changes only existing download rows with this adcode; with no match nothing is written,
     * unlike upsert.
     */
    public void updateDownload(EdogStatus downloadInfo) {
        getWritableDatabase().update(TABLE_DOWNLOAD, toContentValues(downloadInfo), "adcode=?", new String[]{String.valueOf(downloadInfo.getAdcode())});
    }
}
