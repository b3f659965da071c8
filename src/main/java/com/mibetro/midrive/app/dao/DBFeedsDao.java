/*
 * Maps DBFeeds objects to rows of the two-column SQLite table Feeds through greenDAO's
 * AbstractDao. Rows are keyed by a caller-supplied String id, with content as an optional text
 * value. bindValues writes id and content, and readKey and readEntity read them back starting at
 * the cursor offset they are given. The key never comes from SQLite, so updateKeyAfterInsert
 * returns the entity's id.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBFeeds;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "Feeds".
*/
public class DBFeedsDao extends AbstractDao<DBFeeds, String> {

    public static final String TABLENAME = "Feeds";

    /**
     * Properties of entity DBFeeds.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
    }


    public DBFeedsDao(DaoConfig config) {
        super(config);
    }
    
    public DBFeedsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // A TEXT primary key with NOT NULL, unlike an INTEGER PRIMARY KEY, gets no automatic
        // value.
        db.execSQL("CREATE TABLE " + constraint + "\"Feeds\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT);"); // 1: content
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Feeds\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBFeeds entity) {
        stmt.clearBindings();
 
        // The id is bound unconditionally, so it must be non-null; Android's bindString throws
        // IllegalArgumentException for null.
        stmt.bindString(1, entity.getId());
 
        // A null content is skipped and stays NULL because of clearBindings above.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read without an isNull check, relying on the NOT NULL key column.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBFeeds readEntity(Cursor cursor, int offset) {
        DBFeeds entity = new DBFeeds( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // content
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBFeeds entity, int offset) {
        // Refreshes both fields of an existing entity in place; a NULL CONTENT sets content to
        // null.
        entity.setId(cursor.getString(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBFeeds entity, long rowId) {
        // rowId is not the key for this table, so the entity's id is returned unchanged.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBFeeds entity) {
        if(entity != null) {
            return entity.getId();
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
