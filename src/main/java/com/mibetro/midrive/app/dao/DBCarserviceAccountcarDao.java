/*
 * Maps DBCarserviceAccountcar objects to rows of the SQLite table CarserviceAccountcar through
 * greenDAO's AbstractDao, keyed by a nullable Long id. bindValues writes five fields and
 * readEntity reads them back, in the column order fixed by createTable and the Properties
 * ordinals. The key property here is id rather than pk, so updateKeyAfterInsert and getKey work
 * through setId and getId. Null fields round-trip as SQL NULL.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBCarserviceAccountcar;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CarserviceAccountcar".
*/
public class DBCarserviceAccountcarDao extends AbstractDao<DBCarserviceAccountcar, Long> {

    public static final String TABLENAME = "CarserviceAccountcar";

    /**
     * Properties of entity DBCarserviceAccountcar.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each ordinal gives the cursor offset delta, and the ordinal plus one gives the bind
         * index; id at ordinal 0 is the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property CarName = new Property(1, String.class, "carName", false, "CAR_NAME");
        public final static Property CarLicenseCode = new Property(2, String.class, "carLicenseCode", false, "CAR_LICENSE_CODE");
        public final static Property Mile = new Property(3, Long.class, "mile", false, "MILE");
        public final static Property ShoppingTime = new Property(4, Long.class, "shoppingTime", false, "SHOPPING_TIME");
    }


    public DBCarserviceAccountcarDao(DaoConfig config) {
        super(config);
    }
    
    public DBCarserviceAccountcarDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID declared as INTEGER PRIMARY KEY aliases the rowid; MILE and SHOPPING_TIME are plain
        // INTEGER columns that hold the Long fields as given.
        db.execSQL("CREATE TABLE " + constraint + "\"CarserviceAccountcar\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CAR_NAME\" TEXT," + // 1: carName
                "\"CAR_LICENSE_CODE\" TEXT," + // 2: carLicenseCode
                "\"MILE\" INTEGER," + // 3: mile
                "\"SHOPPING_TIME\" INTEGER);"); // 4: shoppingTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CarserviceAccountcar\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBCarserviceAccountcar entity) {
        // Clearing first means any null field skipped below is written as NULL instead of a stale
        // value from the statement's previous use.
        stmt.clearBindings();
 
        // A null id leaves index 1 NULL, so SQLite assigns one on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String carName = entity.getCarName();
        if (carName != null) {
            stmt.bindString(2, carName);
        }
 
        String carLicenseCode = entity.getCarLicenseCode();
        if (carLicenseCode != null) {
            stmt.bindString(3, carLicenseCode);
        }
 
        Long mile = entity.getMile();
        if (mile != null) {
            stmt.bindLong(4, mile);
        }
 
        Long shoppingTime = entity.getShoppingTime();
        if (shoppingTime != null) {
            stmt.bindLong(5, shoppingTime);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key column is at offset + 0; NULL maps to null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBCarserviceAccountcar readEntity(Cursor cursor, int offset) {
        // Arguments must stay in column order: id, carName, carLicenseCode, mile, shoppingTime,
        // each null when its column is NULL.
        DBCarserviceAccountcar entity = new DBCarserviceAccountcar( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // carName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // carLicenseCode
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // mile
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // shoppingTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBCarserviceAccountcar entity, int offset) {
        // Overwrites all five fields of an existing entity from the current cursor row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCarName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCarLicenseCode(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMile(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setShoppingTime(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBCarserviceAccountcar entity, long rowId) {
        // For example, an insert with a null id into a table whose largest ID is 7 gets rowId 8,
        // which becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBCarserviceAccountcar entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True matches the setters used above to fill and re-key entities.
        return true;
    }
    
}
