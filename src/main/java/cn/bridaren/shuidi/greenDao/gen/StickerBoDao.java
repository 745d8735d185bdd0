/*
 * Maps StickerBo objects to rows of the STICKER_BO table for greenDAO's AbstractDao, keyed by a
 * long id held in the _id column. The ordinals in Properties are the contract every method shares:
 * createTable lists columns in that order, bindValues writes field n to statement parameter n+1,
 * and both readEntity forms read field n from cursor column offset+n. AbstractDao drives the
 * calls, binding an entity before a statement runs, reading rows back through readKey and
 * readEntity, and handing the new row id to updateKeyAfterInsert. Of the eleven columns only TITLE
 * may hold NULL.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.StickerBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The key type is Long while the entity's id is a primitive long, so getKey and readKey box it.
 */
public class StickerBoDao extends AbstractDao<StickerBo, Long> {

    /**
     * createTable and dropTable spell this table name out themselves, so renaming the table means
     * changing all three places.
     */
    public static final String TABLENAME = "STICKER_BO";

    /**
     * Properties of entity StickerBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; the field is id but the column is
         * _id, so queries built from Properties.Id target _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Cid = new Property(1, long.class, "cid", false, "CID");
        public final static Property Ct = new Property(2, long.class, "ct", false, "CT");
        public final static Property Ct_uid = new Property(3, long.class, "ct_uid", false, "CT_UID");
        public final static Property Favor = new Property(4, int.class, "favor", false, "FAVOR");
        public final static Property Fid = new Property(5, long.class, "fid", false, "FID");
        public final static Property Lfmid = new Property(6, long.class, "lfmid", false, "LFMID");
        /**
         * The only object-typed property, and so the only one that bindValues may leave unbound
         * and readEntity may read back as null.
         */
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Up_t = new Property(8, long.class, "up_t", false, "UP_T");
        public final static Property Comment = new Property(9, int.class, "comment", false, "COMMENT");
        public final static Property Del = new Property(10, int.class, "del", false, "DEL");
    }


    /**
     * The second constructor also passes a DaoSession on to AbstractDao; this one passes only the
     * config.
     */
    public StickerBoDao(DaoConfig config) {
        super(config);
    }

    public StickerBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as an alias of the rowid; every column
        // except TITLE is NOT NULL because the matching fields are primitives.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CID\" INTEGER NOT NULL ," + // 1: cid
                "\"CT\" INTEGER NOT NULL ," + // 2: ct
                "\"CT_UID\" INTEGER NOT NULL ," + // 3: ct_uid
                "\"FAVOR\" INTEGER NOT NULL ," + // 4: favor
                "\"FID\" INTEGER NOT NULL ," + // 5: fid
                "\"LFMID\" INTEGER NOT NULL ," + // 6: lfmid
                "\"TITLE\" TEXT," + // 7: title
                "\"UP_T\" INTEGER NOT NULL ," + // 8: up_t
                "\"COMMENT\" INTEGER NOT NULL ," + // 9: comment
                "\"DEL\" INTEGER NOT NULL );"); // 10: del
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL raise an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STICKER_BO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerBo entity) {
        // Clearing first matters when a statement is reused: a null title skips bindString, and
        // without this the previous entity's title would stay bound to parameter 8 instead of
        // NULL.
        stmt.clearBindings();
        // Parameters are 1-based while ordinals are 0-based, so Property ordinal n goes to index
        // n+1; Title, ordinal 7, goes to 8.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCid());
        stmt.bindLong(3, entity.getCt());
        stmt.bindLong(4, entity.getCt_uid());
        stmt.bindLong(5, entity.getFavor());
        stmt.bindLong(6, entity.getFid());
        stmt.bindLong(7, entity.getLfmid());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        stmt.bindLong(9, entity.getUp_t());
        stmt.bindLong(10, entity.getComment());
        stmt.bindLong(11, entity.getDel());
    }

    /**
     * Does the same binding for the platform SQLiteStatement type; the two overloads must change
     * together, or rows written through one path will differ from the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerBo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCid());
        stmt.bindLong(3, entity.getCt());
        stmt.bindLong(4, entity.getCt_uid());
        stmt.bindLong(5, entity.getFavor());
        stmt.bindLong(6, entity.getFid());
        stmt.bindLong(7, entity.getLfmid());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }
        stmt.bindLong(9, entity.getUp_t());
        stmt.bindLong(10, entity.getComment());
        stmt.bindLong(11, entity.getDel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with offset 4 in a joined
        // query the id is read from column 4.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StickerBo readEntity(Cursor cursor, int offset) {
        // TITLE is checked with isNull so that a NULL column becomes a null String; the other
        // columns are NOT NULL and are read directly.
        StickerBo entity = new StickerBo(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // cid
            cursor.getLong(offset + 2), // ct
            cursor.getLong(offset + 3), // ct_uid
            cursor.getInt(offset + 4), // favor
            cursor.getLong(offset + 5), // fid
            cursor.getLong(offset + 6), // lfmid
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
            cursor.getLong(offset + 8), // up_t
            cursor.getInt(offset + 9), // comment
            cursor.getInt(offset + 10) // del
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StickerBo entity, int offset) {
        // Overwrites every field of an existing instance from the row, using the same column order
        // as the constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCid(cursor.getLong(offset + 1));
        entity.setCt(cursor.getLong(offset + 2));
        entity.setCt_uid(cursor.getLong(offset + 3));
        entity.setFavor(cursor.getInt(offset + 4));
        entity.setFid(cursor.getLong(offset + 5));
        entity.setLfmid(cursor.getLong(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUp_t(cursor.getLong(offset + 8));
        entity.setComment(cursor.getInt(offset + 9));
        entity.setDel(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StickerBo entity, long rowId) {
        // Stores the row id SQLite assigned, which is the _id value, so later updates and deletes
        // of this object target the inserted row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StickerBo entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(StickerBo entity) {
        // Always throws, so no caller can use it to test whether a StickerBo has a key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
