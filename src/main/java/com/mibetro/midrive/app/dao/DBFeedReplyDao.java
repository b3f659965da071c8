/*
 * Maps DBFeedReply objects to rows of the SQLite table FeedReply through greenDAO's AbstractDao,
 * keyed by a String id supplied by the caller. The key is a TEXT column, so SQLite does not
 * generate it. The entity must therefore carry a non-null id before insert, and the row id from
 * the insert is not used as the key. feedId and text are optional and stored as NULL when absent.
 */
package com.mibetro.midrive.app.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.mibetro.midrive.app.model.DBFeedReply;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FeedReply".
*/
public class DBFeedReplyDao extends AbstractDao<DBFeedReply, String> {

    public static final String TABLENAME = "FeedReply";

    /**
     * Properties of entity DBFeedReply.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property FeedId = new Property(1, String.class, "feedId", false, "FEED_ID");
        public final static Property Text = new Property(2, String.class, "text", false, "TEXT");
    }


    public DBFeedReplyDao(DaoConfig config) {
        super(config);
    }
    
    public DBFeedReplyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ID is TEXT PRIMARY KEY NOT NULL, so it is not a rowid alias and a row without an id is
        // rejected.
        db.execSQL("CREATE TABLE " + constraint + "\"FeedReply\" (" + //
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"FEED_ID\" TEXT," + // 1: feedId
                "\"TEXT\" TEXT);"); // 2: text
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FeedReply\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DBFeedReply entity) {
        stmt.clearBindings();
 
        // The id is bound without a null check, and Android's bindString throws
        // IllegalArgumentException on null, so id must be set before insert or update.
        stmt.bindString(1, entity.getId());
 
        String feedId = entity.getFeedId();
        if (feedId != null) {
            stmt.bindString(2, feedId);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(3, text);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // No isNull check is made here because the NOT NULL constraint on ID keeps the key column
        // from being NULL.
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DBFeedReply readEntity(Cursor cursor, int offset) {
        // id is read directly, as in readKey, while feedId and text become null for NULL columns.
        DBFeedReply entity = new DBFeedReply( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // feedId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // text
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBFeedReply entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setFeedId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DBFeedReply entity, long rowId) {
        // rowId is ignored because the TEXT key is not the rowid; the entity's own id is already
        // the key.
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(DBFeedReply entity) {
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
