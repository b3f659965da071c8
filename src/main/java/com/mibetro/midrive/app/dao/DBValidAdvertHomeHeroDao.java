/*
 * Maps DBValidAdvertHomeHero entities to and from the ValidAdvertHomeHero SQLite table for
 * greenDAO's AbstractDao, which calls the methods here when it inserts, updates and loads rows.
 * The Properties ordinals 0 to 9 fix one column layout that four places share: the CREATE TABLE
 * statement, the bind indexes in bindValues (column n binds at index n+1), and the cursor offsets
 * in both readEntity methods. Adding or reordering a column therefore means changing all four
 * together. PK is the Long key: getKey and readKey expose it, and updateKeyAfterInsert copies the
 * SQLite row id back into the entity after an insert.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBValidAdvertHomeHero;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ValidAdvertHomeHero".
 */
public class DBValidAdvertHomeHeroDao extends AbstractDao<DBValidAdvertHomeHero, Long> {

    /**
     * The same name is also written out literally in the SQL of createTable and dropTable, so a
     * rename has to change all three places.
     */
    public static final String TABLENAME = "ValidAdvertHomeHero";

    /**
     * Properties of entity DBValidAdvertHomeHero.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in the shared layout, and the fourth
         * argument, true, marks pk as the primary key.
         */
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property SubTitle = new Property(2, String.class, "subTitle", false, "SUB_TITLE");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property LinkUrl = new Property(4, String.class, "linkUrl", false, "LINK_URL");
        /**
         * The Short columns are stored as SQLite INTEGER. They are widened with bindLong on write
         * and narrowed back with getShort on read.
         */
        public final static Property Status = new Property(5, Short.class, "status", false, "STATUS");
        public final static Property OrderNo = new Property(6, Short.class, "orderNo", false, "ORDER_NO");
        public final static Property CreateTimeStamp = new Property(7, Long.class, "createTimeStamp", false, "CREATE_TIME_STAMP");
        public final static Property UpdateTimeStamp = new Property(8, Long.class, "updateTimeStamp", false, "UPDATE_TIME_STAMP");
        public final static Property AdvertisementId = new Property(9, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
    }


    /**
     * Builds the DAO without a session.
     */
    public DBValidAdvertHomeHeroDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Builds the DAO with the DaoSession that owns it.
     */
    public DBValidAdvertHomeHeroDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating a table that already exists does nothing instead of
        // raising an SQL error; DaoMaster.OpenHelper.onCreate passes false.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ValidAdvertHomeHero\" (" + //
                "\"PK\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: pk
                "\"TITLE\" TEXT," + // 1: title
                "\"SUB_TITLE\" TEXT," + // 2: subTitle
                "\"PIC_URL\" TEXT," + // 3: picUrl
                "\"LINK_URL\" TEXT," + // 4: linkUrl
                "\"STATUS\" INTEGER," + // 5: status
                "\"ORDER_NO\" INTEGER," + // 6: orderNo
                "\"CREATE_TIME_STAMP\" INTEGER," + // 7: createTimeStamp
                "\"UPDATE_TIME_STAMP\" INTEGER," + // 8: updateTimeStamp
                "\"ADVERTISEMENT_ID\" TEXT);"); // 9: advertisementId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, dropping a table that is not there does nothing instead of
        // raising an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ValidAdvertHomeHero\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBValidAdvertHomeHero entity) {
        // The statement may be reused for many entities, and a null field skips its bind. Without
        // clearing, a value left from the previous entity would be written where NULL is meant.
        stmt.clearBindings();
 
        // A null pk leaves index 1 unbound, so it is NULL, and on insert the INTEGER PRIMARY KEY
        // AUTOINCREMENT column picks the next row id.
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String subTitle = entity.getSubTitle();
        if (subTitle != null) {
            stmt.bindString(3, subTitle);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
 
        String linkUrl = entity.getLinkUrl();
        if (linkUrl != null) {
            stmt.bindString(5, linkUrl);
        }
 
        Short status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(6, status);
        }
 
        Short orderNo = entity.getOrderNo();
        if (orderNo != null) {
            stmt.bindLong(7, orderNo);
        }
 
        Long createTimeStamp = entity.getCreateTimeStamp();
        if (createTimeStamp != null) {
            stmt.bindLong(8, createTimeStamp);
        }
 
        Long updateTimeStamp = entity.getUpdateTimeStamp();
        if (updateTimeStamp != null) {
            stmt.bindLong(9, updateTimeStamp);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(10, advertisementId);
        }
    }

    /**
     * Returns null for a null entity and for an entity that has not been inserted yet and so has
     * no pk.
     */
    @Override
    public Long getKey(DBValidAdvertHomeHero entity) {
        if(entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row; pk is at offset+0.
        // For example, with offset 10 the pk is read from column 10 and advertisementId from
        // column 19.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBValidAdvertHomeHero readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first, so a NULL cell becomes a null field rather
        // than a primitive value read by getLong, getShort or getString.
        DBValidAdvertHomeHero entity = new DBValidAdvertHomeHero( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // linkUrl
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5), // status
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6), // orderNo
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // createTimeStamp
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // updateTimeStamp
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // advertisementId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBValidAdvertHomeHero entity, int offset) {
        // Overwrites every field of an existing instance, setting null where the column is NULL,
        // so the instance is refreshed in place without creating a new object.
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLinkUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5));
        entity.setOrderNo(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6));
        entity.setCreateTimeStamp(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setUpdateTimeStamp(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setAdvertisementId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBValidAdvertHomeHero entity, long rowId) {
        // The row id returned by the insert is the PK value, because an INTEGER PRIMARY KEY column
        // is the rowid. For example, inserting with a null pk that gets rowId 7 sets the entity's
        // pk to 7.
        entity.setPk(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows update and refresh operations on this entity type.
        return true;
    }
    
}
