/*
 * Maps DBDeviceOtaInfo objects to rows of one SQLite table keyed by the device id text, on top of
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. On writes the base class
 * calls bindValues to fill a prepared statement, and on reads it calls readKey and readEntity with
 * the cursor column where this entity starts. The column order in Properties, the CREATE
 * statement, the bind indices and the cursor offsets must stay aligned, because every method
 * addresses columns by position, not by name.
 */
package com.mibetro.powerstation.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.powerstation.model.DBDeviceOtaInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** greenDAO DAO for DBDeviceOtaInfo rows in table "DB_DEVICE_OTA_INFO". */
public class DBDeviceOtaInfoDao extends AbstractDao<DBDeviceOtaInfo, String> {

    public static final String TABLENAME = "DB_DEVICE_OTA_INFO";

    /**
     * Properties of entity DBDeviceOtaInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key; only DeviceId sets it, matching TEXT PRIMARY
         * KEY in createTable. Each ordinal is the cursor offset used by readEntity and is one less
         * than the bind index used by bindValues.
         */
        public final static Property DeviceId = new Property(0, String.class, "deviceId", true, "DEVICE_ID");
        /**
         * Declared Boolean but kept in an INTEGER column as 1 or 0, converted in bindValues and
         * readEntity.
         */
        public final static Property NewVersion = new Property(1, Boolean.class, "newVersion", false, "NEW_VERSION");
        public final static Property Version = new Property(2, String.class, "version", false, "VERSION");
        public final static Property SubVersion = new Property(3, String.class, "subVersion", false, "SUB_VERSION");
        public final static Property FileUrl = new Property(4, String.class, "fileUrl", false, "FILE_URL");
        public final static Property FileMd5 = new Property(5, String.class, "fileMd5", false, "FILE_MD5");
        public final static Property FileSize = new Property(6, Long.class, "fileSize", false, "FILE_SIZE");
        public final static Property Desc = new Property(7, String.class, "desc", false, "DESC");
        public final static Property ReleaseTime = new Property(8, Long.class, "releaseTime", false, "RELEASE_TIME");
        public final static Property QueryTime = new Property(9, Long.class, "queryTime", false, "QUERY_TIME");
    }


    public DBDeviceOtaInfoDao(DaoConfig config) {
        super(config);
    }

    /**
     * Form used by DaoSession, which hands in its own cloned config so the identity scope belongs
     * to that session.
     */
    public DBDeviceOtaInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement succeeds on a database that already has the table,
        // so schema setup can run more than once.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DB_DEVICE_OTA_INFO\" (" +
                "\"DEVICE_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: deviceId
                "\"NEW_VERSION\" INTEGER ," + // 1: newVersion
                "\"VERSION\" TEXT ," + // 2: version
                "\"SUB_VERSION\" TEXT ," + // 3: subVersion
                "\"FILE_URL\" TEXT ," + // 4: fileUrl
                "\"FILE_MD5\" TEXT ," + // 5: fileMd5
                "\"FILE_SIZE\" INTEGER ," + // 6: fileSize
                "\"DESC\" TEXT ," + // 7: desc
                "\"RELEASE_TIME\" INTEGER ," + // 8: releaseTime
                "\"QUERY_TIME\" INTEGER);"); // 9: queryTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB_DEVICE_OTA_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBDeviceOtaInfo entity) {
        // A statement may be reused for many entities; clearing first keeps an earlier entity's
        // values out of parameters that this entity leaves unbound, and an unbound parameter goes
        // to SQLite as NULL.
        stmt.clearBindings();
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            // SQLite parameters are 1-based, so column ordinal 0 binds at index 1. A null deviceId
            // stays unbound, and the NOT NULL primary key rejects the row, so the id must be set
            // before inserting.
            stmt.bindString(1, deviceId);
        }
 
        Boolean newVersion = entity.getNewVersion();
        if (newVersion != null) {
            // true is stored as 1 and false as 0; a null Boolean is left unbound and stored as
            // NULL.
            stmt.bindLong(2, newVersion ? 1L: 0L);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(3, version);
        }
 
        String subVersion = entity.getSubVersion();
        if (subVersion != null) {
            stmt.bindString(4, subVersion);
        }
 
        String fileUrl = entity.getFileUrl();
        if (fileUrl != null) {
            stmt.bindString(5, fileUrl);
        }
 
        String fileMd5 = entity.getFileMd5();
        if (fileMd5 != null) {
            stmt.bindString(6, fileMd5);
        }
 
        Long fileSize = entity.getFileSize();
        if (fileSize != null) {
            stmt.bindLong(7, fileSize);
        }
 
        String desc = entity.getDesc();
        if (desc != null) {
            stmt.bindString(8, desc);
        }
 
        Long releaseTime = entity.getReleaseTime();
        if (releaseTime != null) {
            stmt.bindLong(9, releaseTime);
        }
 
        Long queryTime = entity.getQueryTime();
        if (queryTime != null) {
            stmt.bindLong(10, queryTime);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column, so it sits at the offset itself.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DBDeviceOtaInfo readEntity(Cursor cursor, int offset) {
        // The offset lets the entity be read from a cursor whose columns for this table do not
        // start at 0; with offset 3, deviceId comes from column 3 and queryTime from column 12.
        // Every column passes through isNull so SQL NULL becomes Java null instead of 0 or false.
        DBDeviceOtaInfo entity = new DBDeviceOtaInfo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // deviceId
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // newVersion
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // version
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // subVersion
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileMd5
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // fileSize
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // desc
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // releaseTime
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // queryTime
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBDeviceOtaInfo entity, int offset) {
        // Fills an existing object in place with the same column mapping as the constructor form,
        // overwriting every field, including with null.
        entity.setDeviceId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setNewVersion(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setVersion(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubVersion(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFileUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileMd5(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFileSize(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setDesc(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReleaseTime(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setQueryTime(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBDeviceOtaInfo entity, long rowId) {
        // The key is the device id text, not the SQLite rowid, so rowId is ignored and the
        // entity's key stays as inserted.
        return entity.getDeviceId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DBDeviceOtaInfo entity) {
        // A null entity yields a null key instead of throwing.
        if (entity != null) {
            return entity.getDeviceId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
