/*
 * Maps UpdateBo objects to rows of the UPDATE_BO table for greenDAO's AbstractDao, using the fid
 * field as the key in the _id column. Each of the nine properties is a long, so every column is
 * INTEGER NOT NULL and nothing is bound or read conditionally. Property ordinal n is column n in
 * createTable, parameter n+1 in bindValues and cursor column offset+n in readKey and readEntity,
 * so these four must stay in step. AbstractDao binds entities for writes, rebuilds them from
 * cursor rows and passes the insert rowid back through updateKeyAfterInsert, which stores it in
 * fid.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.UpdateBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Key type Long wraps the primitive long fid.
 */
public class UpdateBoDao extends AbstractDao<UpdateBo, Long> {

    /**
     * createTable and dropTable repeat this table name literally, so a rename must touch all
     * three.
     */
    public static final String TABLENAME = "UPDATE_BO";

    /**
     * Properties of entity UpdateBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is the fid field, not a field named id, yet it is still stored in the column
         * _id; key handling below reads and writes fid.
         */
        public final static Property Fid = new Property(0, long.class, "fid", true, "_id");
        /**
         * Ordinals 1 to 8 are plain long values with no nullable member, which is why the bind and
         * read code has no null checks.
         */
        public final static Property MediaT = new Property(1, long.class, "mediaT", false, "MEDIA_T");
        public final static Property RecordT = new Property(2, long.class, "recordT", false, "RECORD_T");
        public final static Property VoiceT = new Property(3, long.class, "voiceT", false, "VOICE_T");
        public final static Property WeightT = new Property(4, long.class, "weightT", false, "WEIGHT_T");
        public final static Property HeightT = new Property(5, long.class, "heightT", false, "HEIGHT_T");
        public final static Property GroupT = new Property(6, long.class, "groupT", false, "GROUP_T");
        public final static Property AlbumTemplateT = new Property(7, long.class, "albumTemplateT", false, "ALBUM_TEMPLATE_T");
        public final static Property StickerTemplateT = new Property(8, long.class, "stickerTemplateT", false, "STICKER_TEMPLATE_T");
    }


    /**
     * Passes only the config; the other constructor also hands a DaoSession to AbstractDao.
     */
    public UpdateBoDao(DaoConfig config) {
        super(config);
    }

    public UpdateBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true gives CREATE TABLE IF NOT EXISTS, so a second call on the same database
        // is a no-op rather than an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id as INTEGER PRIMARY KEY aliases the SQLite rowid, so fid and the rowid are the same
        // number.
        db.execSQL("CREATE TABLE " + constraint + "\"UPDATE_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: fid
                "\"MEDIA_T\" INTEGER NOT NULL ," + // 1: mediaT
                "\"RECORD_T\" INTEGER NOT NULL ," + // 2: recordT
                "\"VOICE_T\" INTEGER NOT NULL ," + // 3: voiceT
                "\"WEIGHT_T\" INTEGER NOT NULL ," + // 4: weightT
                "\"HEIGHT_T\" INTEGER NOT NULL ," + // 5: heightT
                "\"GROUP_T\" INTEGER NOT NULL ," + // 6: groupT
                "\"ALBUM_TEMPLATE_T\" INTEGER NOT NULL ," + // 7: albumTemplateT
                "\"STICKER_TEMPLATE_T\" INTEGER NOT NULL );"); // 8: stickerTemplateT
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL raises an SQL error when UPDATE_BO does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UPDATE_BO\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, UpdateBo entity) {
        // Every parameter is bound below, so clearing leaves no stale value behind; parameter n+1
        // takes ordinal n, e.g. StickerTemplateT (8) binds to 9.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFid());
        stmt.bindLong(2, entity.getMediaT());
        stmt.bindLong(3, entity.getRecordT());
        stmt.bindLong(4, entity.getVoiceT());
        stmt.bindLong(5, entity.getWeightT());
        stmt.bindLong(6, entity.getHeightT());
        stmt.bindLong(7, entity.getGroupT());
        stmt.bindLong(8, entity.getAlbumTemplateT());
        stmt.bindLong(9, entity.getStickerTemplateT());
    }

    /**
     * Same bindings for the platform SQLiteStatement; keep it identical to the DatabaseStatement
     * overload.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, UpdateBo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getFid());
        stmt.bindLong(2, entity.getMediaT());
        stmt.bindLong(3, entity.getRecordT());
        stmt.bindLong(4, entity.getVoiceT());
        stmt.bindLong(5, entity.getWeightT());
        stmt.bindLong(6, entity.getHeightT());
        stmt.bindLong(7, entity.getGroupT());
        stmt.bindLong(8, entity.getAlbumTemplateT());
        stmt.bindLong(9, entity.getStickerTemplateT());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is fid, read from offset+0, the first column of this entity's block in the row.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UpdateBo readEntity(Cursor cursor, int offset) {
        // No isNull checks are needed because every column is NOT NULL; values come from offset+0
        // through offset+8 in property order.
        UpdateBo entity = new UpdateBo(
            cursor.getLong(offset + 0), // fid
            cursor.getLong(offset + 1), // mediaT
            cursor.getLong(offset + 2), // recordT
            cursor.getLong(offset + 3), // voiceT
            cursor.getLong(offset + 4), // weightT
            cursor.getLong(offset + 5), // heightT
            cursor.getLong(offset + 6), // groupT
            cursor.getLong(offset + 7), // albumTemplateT
            cursor.getLong(offset + 8) // stickerTemplateT
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UpdateBo entity, int offset) {
        // Refreshes an existing UpdateBo in place, setting all nine fields from the same offsets
        // as the constructor form.
        entity.setFid(cursor.getLong(offset + 0));
        entity.setMediaT(cursor.getLong(offset + 1));
        entity.setRecordT(cursor.getLong(offset + 2));
        entity.setVoiceT(cursor.getLong(offset + 3));
        entity.setWeightT(cursor.getLong(offset + 4));
        entity.setHeightT(cursor.getLong(offset + 5));
        entity.setGroupT(cursor.getLong(offset + 6));
        entity.setAlbumTemplateT(cursor.getLong(offset + 7));
        entity.setStickerTemplateT(cursor.getLong(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(UpdateBo entity, long rowId) {
        // The rowid SQLite assigned is stored in fid, since fid is the key field backing _id.
        entity.setFid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UpdateBo entity) {
        // A null entity yields a null key; otherwise the boxed fid.
        if(entity != null) {
            return entity.getFid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(UpdateBo entity) {
        // Always throws, so key presence cannot be checked through this method.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
