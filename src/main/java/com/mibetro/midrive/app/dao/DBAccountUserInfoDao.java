/*
 * Maps DBAccountUserInfo objects to rows of the SQLite table AccountUserInfo through greenDAO's
 * AbstractDao, keyed by a nullable Long pk. Seven columns go out through bindValues into a
 * prepared statement and come back through readEntity from a cursor. Both directions follow the
 * order fixed by createTable and the Properties ordinals. Short and Long fields share SQLite
 * INTEGER storage. Every field but the key may be null, and null is kept as SQL NULL in both
 * directions. On insert, the assigned row id becomes the entity's pk.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountUserInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AccountUserInfo".
*/
public class DBAccountUserInfoDao extends AbstractDao<DBAccountUserInfo, Long> {

    public static final String TABLENAME = "AccountUserInfo";

    /**
     * Properties of entity DBAccountUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property FaceImageUrl = new Property(1, String.class, "faceImageUrl", false, "FACE_IMAGE_URL");
        /**
         * Gender is a Short in Java but an INTEGER column; it is widened to long on write and read
         * back with getShort.
         */
        public final static Property Gender = new Property(2, Short.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(3, Long.class, "birthday", false, "BIRTHDAY");
        public final static Property DrivingExperience = new Property(4, Long.class, "drivingExperience", false, "DRIVING_EXPERIENCE");
        public final static Property RealName = new Property(5, String.class, "realName", false, "REAL_NAME");
        public final static Property Address = new Property(6, String.class, "address", false, "ADDRESS");
    }


    public DBAccountUserInfoDao(DaoConfig config) {
        super(config);
    }
    
    public DBAccountUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only PK carries a constraint; the other six columns accept NULL and any value, so no
        // range for gender or birthday is checked by the schema.
        db.execSQL("CREATE TABLE " + constraint + "\"AccountUserInfo\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"FACE_IMAGE_URL\" TEXT," + // 1: faceImageUrl
                "\"GENDER\" INTEGER," + // 2: gender
                "\"BIRTHDAY\" INTEGER," + // 3: birthday
                "\"DRIVING_EXPERIENCE\" INTEGER," + // 4: drivingExperience
                "\"REAL_NAME\" TEXT," + // 5: realName
                "\"ADDRESS\" TEXT);"); // 6: address
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AccountUserInfo\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountUserInfo entity) {
        // Resets all seven parameters to NULL so that any field skipped below for being null is
        // written as NULL, not a value left from a previous binding.
        stmt.clearBindings();
 
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        String faceImageUrl = entity.getFaceImageUrl();
        if (faceImageUrl != null) {
            stmt.bindString(2, faceImageUrl);
        }
 
        // bindLong widens the Short; for example gender 2 is stored as INTEGER 2.
        Short gender = entity.getGender();
        if (gender != null) {
            stmt.bindLong(3, gender);
        }
 
        Long birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(4, birthday);
        }
 
        Long drivingExperience = entity.getDrivingExperience();
        if (drivingExperience != null) {
            stmt.bindLong(5, drivingExperience);
        }
 
        String realName = entity.getRealName();
        if (realName != null) {
            stmt.bindString(6, realName);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(7, address);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, at offset + 0; offset lets the same
        // reader work when these columns follow other columns in the cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAccountUserInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order 0 to 6, each null when its column is NULL, so a row with
        // only PK and ADDRESS set yields an entity with five null fields.
        DBAccountUserInfo entity = new DBAccountUserInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // faceImageUrl
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2), // gender
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // birthday
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // drivingExperience
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // realName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // address
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAccountUserInfo entity, int offset) {
        // Refreshes an existing instance in place instead of allocating one; every field is
        // overwritten, and NULL columns set their field to null.
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFaceImageUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGender(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2));
        entity.setBirthday(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setDrivingExperience(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRealName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAddress(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAccountUserInfo entity, long rowId) {
        // PK aliases the rowid, so rowId is the key SQLite stored; writing it back lets getKey
        // return it for later updates and deletes.
        entity.setPk(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAccountUserInfo entity) {
        if(entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True suits this entity, whose fields are all written through setters above.
        return true;
    }
    
}
