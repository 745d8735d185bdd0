/*
 * Maps StickerTemplateBo objects to rows of the STICKER_TEMPLATE_BO table for greenDAO's
 * AbstractDao, keyed by a long id stored in _id. Twelve properties are tied together by ordinal:
 * createTable declares columns in that order, bindValues puts property n into parameter n+1, and
 * the readEntity methods take property n from cursor column offset+n. AbstractDao binds entities
 * before insert or update statements, rebuilds or refreshes entities from cursor rows, and calls
 * updateKeyAfterInsert with the row id an insert produced. FILL, TITLE and TITLE_EN are the
 * nullable columns; all others are NOT NULL.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.StickerTemplateBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Long is the key type although the id field is a primitive long, so readKey and getKey return
 * boxed values.
 */
public class StickerTemplateBoDao extends AbstractDao<StickerTemplateBo, Long> {

    /**
     * The same table name is written out again inside createTable and dropTable, so all three must
     * change together.
     */
    public static final String TABLENAME = "STICKER_TEMPLATE_BO";

    /**
     * Properties of entity StickerTemplateBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag is the primary key; its field id is stored in the column
         * _id.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Ct = new Property(1, long.class, "ct", false, "CT");
        /**
         * FILL, like TITLE and TITLE_EN, is a String property, and these three are the only
         * properties that bindValues and readEntity treat as possibly null.
         */
        public final static Property Fill = new Property(2, String.class, "fill", false, "FILL");
        public final static Property Is_rec = new Property(3, int.class, "is_rec", false, "IS_REC");
        public final static Property Old = new Property(4, int.class, "old", false, "OLD");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property T_h = new Property(6, int.class, "t_h", false, "T_H");
        public final static Property T_w = new Property(7, int.class, "t_w", false, "T_W");
        public final static Property Title = new Property(8, String.class, "title", false, "TITLE");
        public final static Property Title_en = new Property(9, String.class, "title_en", false, "TITLE_EN");
        public final static Property Credit = new Property(10, int.class, "credit", false, "CREDIT");
        public final static Property Del = new Property(11, int.class, "del", false, "DEL");
    }


    /**
     * Passes only the config to AbstractDao; the second constructor passes a DaoSession as well.
     */
    public StickerTemplateBoDao(DaoConfig config) {
        super(config);
    }

    public StickerTemplateBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true gives CREATE TABLE IF NOT EXISTS, which leaves an existing table
        // untouched instead of raising an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite rowid; the three TEXT columns omit NOT
        // NULL because their fields are Strings, while every primitive field gets NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"STICKER_TEMPLATE_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CT\" INTEGER NOT NULL ," + // 1: ct
                "\"FILL\" TEXT," + // 2: fill
                "\"IS_REC\" INTEGER NOT NULL ," + // 3: is_rec
                "\"OLD\" INTEGER NOT NULL ," + // 4: old
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"T_H\" INTEGER NOT NULL ," + // 6: t_h
                "\"T_W\" INTEGER NOT NULL ," + // 7: t_w
                "\"TITLE\" TEXT," + // 8: title
                "\"TITLE_EN\" TEXT," + // 9: title_en
                "\"CREDIT\" INTEGER NOT NULL ," + // 10: credit
                "\"DEL\" INTEGER NOT NULL );"); // 11: del
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, execSQL fails when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STICKER_TEMPLATE_BO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, StickerTemplateBo entity) {
        // Bindings are cleared first because any of the three String fields may be skipped below;
        // on a reused statement a skipped index would otherwise keep the previous entity's value
        // instead of NULL.
        stmt.clearBindings();
        // Ordinals start at 0 and parameters at 1, so each index is the ordinal plus one; Fill (2)
        // binds to 3, Title (8) to 9, Title_en (9) to 10.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCt());
 
        String fill = entity.getFill();
        if (fill != null) {
            // When fill is null nothing is bound, and the cleared parameter is written as SQL
            // NULL.
            stmt.bindString(3, fill);
        }
        stmt.bindLong(4, entity.getIs_rec());
        stmt.bindLong(5, entity.getOld());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getT_h());
        stmt.bindLong(8, entity.getT_w());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String title_en = entity.getTitle_en();
        if (title_en != null) {
            stmt.bindString(10, title_en);
        }
        stmt.bindLong(11, entity.getCredit());
        stmt.bindLong(12, entity.getDel());
    }

    /**
     * Mirrors the DatabaseStatement overload for the platform SQLiteStatement; keep both identical
     * so every write path stores the same row.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, StickerTemplateBo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCt());
 
        String fill = entity.getFill();
        if (fill != null) {
            stmt.bindString(3, fill);
        }
        stmt.bindLong(4, entity.getIs_rec());
        stmt.bindLong(5, entity.getOld());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getT_h());
        stmt.bindLong(8, entity.getT_w());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(9, title);
        }
 
        String title_en = entity.getTitle_en();
        if (title_en != null) {
            stmt.bindString(10, title_en);
        }
        stmt.bindLong(11, entity.getCredit());
        stmt.bindLong(12, entity.getDel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id sits at offset+0, the first column of this entity's block in the cursor row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public StickerTemplateBo readEntity(Cursor cursor, int offset) {
        // Each nullable TEXT column is checked with isNull before getString, so SQL NULL becomes a
        // null field; the INTEGER columns are NOT NULL and are read straight into long or int.
        StickerTemplateBo entity = new StickerTemplateBo(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ct
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // fill
            cursor.getInt(offset + 3), // is_rec
            cursor.getInt(offset + 4), // old
            cursor.getInt(offset + 5), // status
            cursor.getInt(offset + 6), // t_h
            cursor.getInt(offset + 7), // t_w
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // title
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // title_en
            cursor.getInt(offset + 10), // credit
            cursor.getInt(offset + 11) // del
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StickerTemplateBo entity, int offset) {
        // Refreshes an existing instance in place, setting all twelve fields from the same offsets
        // as the constructor form.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCt(cursor.getLong(offset + 1));
        entity.setFill(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIs_rec(cursor.getInt(offset + 3));
        entity.setOld(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setT_h(cursor.getInt(offset + 6));
        entity.setT_w(cursor.getInt(offset + 7));
        entity.setTitle(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTitle_en(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCredit(cursor.getInt(offset + 10));
        entity.setDel(cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(StickerTemplateBo entity, long rowId) {
        // Writes the rowid SQLite returned into id; because _id aliases the rowid, this is the
        // row's key, and later updates of this object use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(StickerTemplateBo entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(StickerTemplateBo entity) {
        // Always throws an UnsupportedOperationException, whatever the entity holds.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
