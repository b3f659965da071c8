/*
 * Maps DBBanner objects to rows of the SQLite table Banner through greenDAO's AbstractDao, keyed
 * by a nullable Long pk. bindValues copies the six fields into a prepared statement. The
 * readEntity pair rebuilds or refreshes an entity from cursor columns that begin at a given
 * offset. Both sides depend on one column order, set in createTable and in the Properties
 * ordinals, and on null fields mapping to SQL NULL. An insert that leaves pk null lets SQLite
 * choose the key, which updateKeyAfterInsert stores back into the entity.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBBanner;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Banner".
*/
public class DBBannerDao extends AbstractDao<DBBanner, Long> {

    public static final String TABLENAME = "Banner";

    /**
     * Properties of entity DBBanner.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        /**
         * Type and Location use different Java types, Integer and Short, for the same SQLite
         * INTEGER storage; readEntity uses getInt and getShort to match.
         */
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Location = new Property(2, Short.class, "location", false, "LOCATION");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        public final static Property PicUrl = new Property(4, String.class, "picUrl", false, "PIC_URL");
        public final static Property AdvertisementId = new Property(5, String.class, "advertisementId", false, "ADVERTISEMENT_ID");
    }


    public DBBannerDao(DaoConfig config) {
        super(config);
    }
    
    public DBBannerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column named TEXT also has type TEXT; the double quotes keep the name an identifier.
        db.execSQL("CREATE TABLE " + constraint + "\"Banner\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"TYPE\" INTEGER," + // 1: type
                "\"LOCATION\" INTEGER," + // 2: location
                "\"TEXT\" TEXT," + // 3: text
                "\"PIC_URL\" TEXT," + // 4: picUrl
                "\"ADVERTISEMENT_ID\" TEXT);"); // 5: advertisementId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Banner\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBBanner entity) {
        // Clears earlier bindings so that a null field, left unbound below, is written as NULL.
        stmt.clearBindings();
 
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        // The Integer type and the Short location both widen to long for bindLong at indexes 2 and
        // 3; for example type 3 is stored as 3.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
 
        Short location = entity.getLocation();
        if (location != null) {
            stmt.bindLong(3, location);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(5, picUrl);
        }
 
        String advertisementId = entity.getAdvertisementId();
        if (advertisementId != null) {
            stmt.bindString(6, advertisementId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null rather than 0 for a NULL key, since getLong alone cannot tell the two
        // apart.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBBanner readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order; a row with NULL TEXT and PIC_URL yields
        // an entity whose text and picUrl are null.
        DBBanner entity = new DBBanner( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // location
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // advertisementId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBBanner entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setLocation(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPicUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAdvertisementId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBBanner entity, long rowId) {
        // rowId equals the PK value because PK aliases the rowid, so afterwards the entity carries
        // the key that getKey returns.
        entity.setPk(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBBanner entity) {
        // A null entity gives a null key, and so does an entity whose pk is still null.
        if(entity != null) {
            return entity.getPk();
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
