/*
 * Maps DBAccountUser objects to rows of the SQLite table AccountUser through greenDAO's
 * AbstractDao, keyed by a nullable Long. bindValues writes the six fields into a prepared
 * statement. readKey and the two readEntity methods read the same columns back from a cursor,
 * starting at an offset the caller supplies. The column order in createTable, the ordinals in
 * Properties, the bind indexes and the cursor offsets must all agree, so moving or adding a column
 * means changing each of them. After an insert, the row id SQLite returns is copied back into the
 * entity's pk.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBAccountUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "AccountUser".
*/
public class DBAccountUserDao extends AbstractDao<DBAccountUser, Long> {

    public static final String TABLENAME = "AccountUser";

    /**
     * Properties of entity DBAccountUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal: it is the cursor offset delta in readEntity
         * and one less than the bind index in bindValues; true marks pk as the key.
         */
        public final static Property Pk = new Property(0, Long.class, "pk", true, "PK");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property NickName = new Property(2, String.class, "nickName", false, "NICK_NAME");
        public final static Property Mobile = new Property(3, String.class, "mobile", false, "MOBILE");
        public final static Property Email = new Property(4, String.class, "email", false, "EMAIL");
        public final static Property PassWord = new Property(5, String.class, "passWord", false, "PASS_WORD");
    }


    public DBAccountUserDao(DaoConfig config) {
        super(config);
    }
    
    public DBAccountUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PK declared as INTEGER PRIMARY KEY aliases the SQLite rowid, so an insert with PK left
        // unbound gets the next row id, which updateKeyAfterInsert stores in the entity.
        db.execSQL("CREATE TABLE " + constraint + "\"AccountUser\" (" + //
                "\"PK\" INTEGER PRIMARY KEY ," + // 0: pk
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"NICK_NAME\" TEXT," + // 2: nickName
                "\"MOBILE\" TEXT," + // 3: mobile
                "\"EMAIL\" TEXT," + // 4: email
                "\"PASS_WORD\" TEXT);"); // 5: passWord
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AccountUser\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBAccountUser entity) {
        // Clearing resets every parameter to NULL, so a field skipped below because it is null is
        // stored as NULL rather than as a value left from an earlier use of the statement.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, ordinal plus one: pk goes to 1 and passWord to 6; a null pk
        // leaves index 1 NULL so SQLite picks the key.
        Long pk = entity.getPk();
        if (pk != null) {
            stmt.bindLong(1, pk);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(3, nickName);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(4, mobile);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(5, email);
        }
 
        String passWord = entity.getPassWord();
        if (passWord != null) {
            stmt.bindString(6, passWord);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is checked first because getLong cannot report NULL; a NULL key column gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBAccountUser readEntity(Cursor cursor, int offset) {
        DBAccountUser entity = new DBAccountUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // pk
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // nickName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mobile
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // email
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // passWord
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBAccountUser entity, int offset) {
        entity.setPk(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNickName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMobile(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEmail(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPassWord(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DBAccountUser entity, long rowId) {
        // For example, inserting an entity with a null pk into an empty table returns rowId 1, and
        // pk becomes 1.
        entity.setPk(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DBAccountUser entity) {
        // A null entity, or one not yet inserted whose pk is still null, yields a null key.
        if(entity != null) {
            return entity.getPk();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True fits this entity, whose fields are all written through setters in readEntity and
        // updateKeyAfterInsert.
        return true;
    }
    
}
