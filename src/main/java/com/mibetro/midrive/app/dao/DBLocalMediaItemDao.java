/*
 * Maps DBLocalMediaItem entities to rows of the LocalGallery SQLite table for greenDAO, keyed by
 * the text name column. Properties fixes each column's position, and every method here uses that
 * same position: bindValues writes field n into statement slot n+1, while readKey and both
 * readEntity methods read column offset+n from a cursor. createTable and dropTable are static, so
 * schema code can run them before any DAO exists. Booleans are stored as 0 or 1 integers, and
 * nullable fields map to SQL NULL in both directions, so a field left null on write comes back
 * null on read.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBLocalMediaItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LocalGallery".
*/
public class DBLocalMediaItemDao extends AbstractDao<DBLocalMediaItem, String> {

    /**
     * Name of the table built by createTable and dropTable; those two spell the name out in their
     * own SQL rather than reading this constant, so a rename has to touch all three.
     */
    public static final String TABLENAME = "LocalGallery";

    /**
     * Properties of entity DBLocalMediaItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark the primary key. Each ordinal must match four things:
         * the column order in createTable, the bind slot (ordinal + 1) in bindValues, and the
         * cursor index (offset + ordinal) in both readEntity methods. Adding a column therefore
         * means renumbering in every one of those places.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Path = new Property(1, String.class, "path", false, "PATH");
        public final static Property Type = new Property(2, Short.class, "type", false, "TYPE");
        public final static Property Size = new Property(3, Long.class, "size", false, "SIZE");
        public final static Property CreateTimeStamp = new Property(4, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property Channel = new Property(5, Long.class, "channel", false, "CHANNEL");
        public final static Property DeviceModule = new Property(6, Integer.class, "deviceModule", false, "DEVICE_MODULE");
        public final static Property DeviceType = new Property(7, Integer.class, "deviceType", false, "DEVICE_TYPE");
        /**
         * Declared Boolean but held in an INTEGER column as 1 or 0; HAS_EXT_INFO below is stored
         * the same way.
         */
        public final static Property Hevc = new Property(8, Boolean.class, "hevc", false, "HEVC");
        public final static Property DeviceId = new Property(9, String.class, "deviceId", false, "DEVICE_ID");
        public final static Property From = new Property(10, Integer.class, "from", false, "FROM");
        public final static Property HasExtInfo = new Property(11, Boolean.class, "hasExtInfo", false, "HAS_EXT_INFO");
        /**
         * Width, height and both coordinates are stored as TEXT, so SQL ordering or comparison on
         * them is by string, not by number: "9" sorts after "10".
         */
        public final static Property Width = new Property(12, String.class, "width", false, "WIDTH");
        public final static Property Height = new Property(13, String.class, "height", false, "HEIGHT");
        public final static Property Latitude = new Property(14, String.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(15, String.class, "longitude", false, "LONGITUDE");
        public final static Property PoiName = new Property(16, String.class, "poiName", false, "POI_NAME");
        public final static Property PoiAddress = new Property(17, String.class, "poiAddress", false, "POI_ADDRESS");
        public final static Property PhotoDateTime = new Property(18, String.class, "photoDateTime", false, "PHOTO_DATE_TIME");
        public final static Property ExtFile = new Property(19, String.class, "extFile", false, "EXT_FILE");
        /**
         * Float property in a REAL column: written through bindDouble and read back with getFloat.
         */
        public final static Property Fps = new Property(20, Float.class, "fps", false, "FPS");
        public final static Property Duration = new Property(21, Long.class, "duration", false, "DURATION");
    }


    public DBLocalMediaItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Form used by DaoSession, which passes its own cloned config and itself.
     */
    public DBLocalMediaItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "LocalGallery"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column name is double-quoted, which is required at least for FROM, an SQL keyword
        // that would otherwise be a syntax error. Only NAME is declared NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LocalGallery\" (" + //
                "\"NAME\" TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "\"PATH\" TEXT," + // 1: path
                "\"TYPE\" INTEGER," + // 2: type
                "\"SIZE\" INTEGER," + // 3: size
                "\"CREATE_TIME_STAMP\" INTEGER," + // 4: createTimeStamp
                "\"CHANNEL\" INTEGER," + // 5: channel
                "\"DEVICE_MODULE\" INTEGER," + // 6: deviceModule
                "\"DEVICE_TYPE\" INTEGER," + // 7: deviceType
                "\"HEVC\" INTEGER," + // 8: hevc
                "\"DEVICE_ID\" TEXT," + // 9: deviceId
                "\"FROM\" INTEGER," + // 10: from
                "\"HAS_EXT_INFO\" INTEGER," + // 11: hasExtInfo
                "\"WIDTH\" TEXT," + // 12: width
                "\"HEIGHT\" TEXT," + // 13: height
                "\"LATITUDE\" TEXT," + // 14: latitude
                "\"LONGITUDE\" TEXT," + // 15: longitude
                "\"POI_NAME\" TEXT," + // 16: poiName
                "\"POI_ADDRESS\" TEXT," + // 17: poiAddress
                "\"PHOTO_DATE_TIME\" TEXT," + // 18: photoDateTime
                "\"EXT_FILE\" TEXT," + // 19: extFile
                "\"FPS\" REAL," + // 20: fps
                "\"DURATION\" INTEGER);"); // 21: duration
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LocalGallery\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBLocalMediaItem entity) {
        // The statement is reused across entities, and null fields are skipped rather than bound,
        // so old bindings must be cleared first. Without this, a null path would keep the previous
        // entity's path instead of becoming NULL.
        stmt.clearBindings();
 
        stmt.bindString(1, entity.getName());
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(2, path);
        }
 
        Short type = entity.getType();
        if (type != null) {
            // A Short widens to long for bindLong and is read back with getShort, so stored values
            // stay in the Short range on both sides.
            stmt.bindLong(3, type);
        }
 
        Long size = entity.getSize();
        if (size != null) {
            stmt.bindLong(4, size);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(5, createTimeStamp);
        }
 
        Long channel = entity.getChannel();
        if (channel != null) {
            stmt.bindLong(6, channel);
        }
 
        Integer deviceModule = entity.getDeviceModule();
        if (deviceModule != null) {
            stmt.bindLong(7, deviceModule);
        }
 
        Integer deviceType = entity.getDeviceType();
        if (deviceType != null) {
            stmt.bindLong(8, deviceType);
        }
 
        Boolean hevc = entity.getHevc();
        if (hevc != null) {
            // true is written as 1 and false as 0; readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(9, hevc ? 1L: 0L);
        }
 
        String deviceId = entity.getDeviceId();
        if (deviceId != null) {
            stmt.bindString(10, deviceId);
        }
 
        Integer from = entity.getFrom();
        if (from != null) {
            stmt.bindLong(11, from);
        }
 
        Boolean hasExtInfo = entity.getHasExtInfo();
        if (hasExtInfo != null) {
            stmt.bindLong(12, hasExtInfo ? 1L: 0L);
        }
 
        String width = entity.getWidth();
        if (width != null) {
            stmt.bindString(13, width);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(14, height);
        }
 
        String latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindString(15, latitude);
        }
 
        String longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindString(16, longitude);
        }
 
        String poiName = entity.getPoiName();
        if (poiName != null) {
            stmt.bindString(17, poiName);
        }
 
        String poiAddress = entity.getPoiAddress();
        if (poiAddress != null) {
            stmt.bindString(18, poiAddress);
        }
 
        String photoDateTime = entity.getPhotoDateTime();
        if (photoDateTime != null) {
            stmt.bindString(19, photoDateTime);
        }
 
        String extFile = entity.getExtFile();
        if (extFile != null) {
            stmt.bindString(20, extFile);
        }
 
        Float fps = entity.getFps();
        if (fps != null) {
            // Widening float to double is exact, so getFloat in readEntity returns the same value
            // that was bound.
            stmt.bindDouble(21, fps);
        }
 
        Long duration = entity.getDuration();
        if (duration != null) {
            // Slot 22 is the last one, for ordinal 21, DURATION. Example: an entity with only name
            // and duration set binds slots 1 and 22 and leaves the other twenty as NULL.
            stmt.bindLong(22, duration);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 of the entity's block, so a cursor whose entity columns start at
        // offset 5 holds the key at index 5.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBLocalMediaItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the ordinal order exactly. Each nullable column is checked
        // with isNull first, because getLong or getShort on a NULL column returns 0 rather than
        // null.
        DBLocalMediaItem entity = new DBLocalMediaItem( //
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // path
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // size
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // createTimeStamp
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // channel
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // deviceModule
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // deviceType
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // hevc
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // deviceId
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // from
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // hasExtInfo
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // width
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // height
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // latitude
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // longitude
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // poiName
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // poiAddress
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // photoDateTime
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // extFile
            cursor.isNull(offset + 20) ? null : cursor.getFloat(offset + 20), // fps
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21) // duration
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBLocalMediaItem entity, int offset) {
        // Overwrites every field of an existing instance, setting a field to null wherever the row
        // holds NULL, so no earlier value survives a reload.
        entity.setName(cursor.getString(offset + 0));
        entity.setPath(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setSize(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setCreateTimeStamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setChannel(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setDeviceModule(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDeviceType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        // getShort(...) != 0 maps a stored 1 to true and 0 to false; a NULL stays null rather than
        // becoming false.
        entity.setHevc(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setDeviceId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFrom(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setHasExtInfo(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setWidth(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setHeight(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLatitude(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLongitude(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setPoiName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setPoiAddress(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPhotoDateTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setExtFile(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setFps(cursor.isNull(offset + 20) ? null : cursor.getFloat(offset + 20));
        entity.setDuration(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBLocalMediaItem entity, long rowId) {
        // The key is the name the caller supplied, not the SQLite row id, so rowId is ignored and
        // the entity's own name is returned as its key.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBLocalMediaItem entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getName();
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
