/*
 * Maps LTPushMessageEntity to five columns: an autoincrement _id key and four TEXT columns that
 * may be null. greenDAO calls bindValues to write an entity into a statement, readKey and
 * readEntity to turn a cursor row back into an object, and updateKeyAfterInsert to store the row
 * id of a new row. The column order in Properties, the CREATE statement, the bind indexes and the
 * cursor offsets must all agree; moving a column in one place without the others would mix up
 * fields.
 */
package com.jaldezo.ltfbapush.main.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jaldezo.ltfbapush.main.dbcache.LTPushMessageEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO of table "LTPUSH_MESSAGE_ENTITY" (greenDAO 3 form): one row per push message already seen.
 */
public class LTPushMessageEntityDao extends AbstractDao<LTPushMessageEntity, Long> {

    public static final String TABLENAME = "LTPUSH_MESSAGE_ENTITY";

    /**
     * Properties of entity LTPushMessageEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first number is the ordinal, which is the cursor offset used in readEntity and the
         * bind index minus one. The true flag marks this property as the primary key, stored in
         * column "_id".
         */
        public final static Property PrimaryID = new Property(0, Long.class, "primaryID", true, "_id");
        public final static Property LtMsgUniqueID = new Property(1, String.class, "ltMsgUniqueID", false, "LT_MSG_UNIQUE_ID");
        public final static Property LtMsgContent = new Property(2, String.class, "ltMsgContent", false, "LT_MSG_CONTENT");
        public final static Property CreateTime = new Property(3, String.class, "createTime", false, "CREATE_TIME");
        public final static Property MsgType = new Property(4, String.class, "msgType", false, "MSG_TYPE");
    }

    public LTPushMessageEntityDao(DaoConfig config) {
        super(config);
    }

    public LTPushMessageEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When false the prefix is empty, and CREATE TABLE then fails if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"LTPUSH_MESSAGE_ENTITY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: primaryID
                "\"LT_MSG_UNIQUE_ID\" TEXT," + // 1: ltMsgUniqueID
                "\"LT_MSG_CONTENT\" TEXT," + // 2: ltMsgContent
                "\"CREATE_TIME\" TEXT," + // 3: createTime
                "\"MSG_TYPE\" TEXT);"); // 4: msgType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LTPUSH_MESSAGE_ENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LTPushMessageEntity entity) {
        // The statement is reused for each row, so bindings are cleared first. A field that is
        // null is skipped and so binds as SQL NULL, instead of keeping the previous row's value.
        stmt.clearBindings();

        Long primaryID = entity.getPrimaryID();
        // A null id leaves _id as NULL, so SQLite's AUTOINCREMENT picks the next key; this is how
        // a new row gets inserted.
        if (primaryID != null) {
            // Bind indexes count from 1, so each one is the column ordinal plus one.
            stmt.bindLong(1, primaryID);
        }

        String ltMsgUniqueID = entity.getLtMsgUniqueID();
        if (ltMsgUniqueID != null) {
            stmt.bindString(2, ltMsgUniqueID);
        }

        String ltMsgContent = entity.getLtMsgContent();
        if (ltMsgContent != null) {
            stmt.bindString(3, ltMsgContent);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(5, msgType);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, LTPushMessageEntity entity) {
        // This mirrors the DatabaseStatement version field for field; both must change together,
        // because greenDAO calls whichever overload matches the statement type it has.
        stmt.clearBindings();

        Long primaryID = entity.getPrimaryID();
        if (primaryID != null) {
            stmt.bindLong(1, primaryID);
        }

        String ltMsgUniqueID = entity.getLtMsgUniqueID();
        if (ltMsgUniqueID != null) {
            stmt.bindString(2, ltMsgUniqueID);
        }

        String ltMsgContent = entity.getLtMsgContent();
        if (ltMsgContent != null) {
            stmt.bindString(3, ltMsgContent);
        }

        String createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindString(4, createTime);
        }

        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(5, msgType);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; it is 0 for a plain
        // query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public LTPushMessageEntity readEntity(Cursor cursor, int offset) {
        // The arguments follow column order: id, unique id, content, create time and type. They
        // must match the order of the entity's full constructor.
        LTPushMessageEntity entity = new LTPushMessageEntity( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // primaryID
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ltMsgUniqueID
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // ltMsgContent
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // msgType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, LTPushMessageEntity entity, int offset) {
        // Overwrites every field of an existing object from the row, setting null wherever a
        // column is NULL.
        entity.setPrimaryID(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLtMsgUniqueID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLtMsgContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMsgType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(LTPushMessageEntity entity, long rowId) {
        // rowId is the SQLite rowid of the inserted row; for an INTEGER PRIMARY KEY column it
        // equals _id, so the entity now carries its real key.
        entity.setPrimaryID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(LTPushMessageEntity entity) {
        // A null entity yields a null key rather than an exception.
        if (entity != null) {
            return entity.getPrimaryID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LTPushMessageEntity entity) {
        // Expects a non-null entity. An id of null means the row has not been inserted yet, and
        // greenDAO's save inserts or updates depending on this answer.
        return entity.getPrimaryID() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows existing rows to be updated by their key.
        return true;
    }
}
