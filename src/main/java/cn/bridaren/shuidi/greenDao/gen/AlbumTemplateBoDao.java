/*
 * Stores and loads AlbumTemplateBo objects in the ALBUM_TEMPLATE_BO table through greenDAO's
 * AbstractDao, which drives these hooks during inserts, queries, refreshes and updates. Each of
 * the sixteen properties has an ordinal that sets its column position in createTable and its
 * cursor offset in readEntity; the ordinal plus one is its parameter index in bindValues. Only the
 * four String properties may be null; all others use long or int types backed by NOT NULL columns.
 * A new row's id flows back into the object through updateKeyAfterInsert, and DaoSession builds
 * one instance of this DAO per session.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.AlbumTemplateBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALBUM_TEMPLATE_BO".
 */
public class AlbumTemplateBoDao extends AbstractDao<AlbumTemplateBo, Long> {

    public static final String TABLENAME = "ALBUM_TEMPLATE_BO";

    /**
     * Properties of entity AlbumTemplateBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry lists ordinal, Java type, field name, key flag and SQL column. Only Id is the
         * key, stored as _id, and ordinals run 0 to 15 with no gaps.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property W = new Property(1, int.class, "w", false, "W");
        public final static Property Default_music = new Property(2, long.class, "default_music", false, "DEFAULT_MUSIC");
        public final static Property Old = new Property(3, int.class, "old", false, "OLD");
        /**
         * Music_name, Cover_scene, Scenes and Name are the String properties, and they are the
         * only ones mapped to nullable TEXT columns.
         */
        public final static Property Music_name = new Property(4, String.class, "music_name", false, "MUSIC_NAME");
        public final static Property Cover_scene = new Property(5, String.class, "cover_scene", false, "COVER_SCENE");
        public final static Property Cover = new Property(6, long.class, "cover", false, "COVER");
        public final static Property Status = new Property(7, int.class, "status", false, "STATUS");
        public final static Property Scenes = new Property(8, String.class, "scenes", false, "SCENES");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Credit = new Property(10, int.class, "credit", false, "CREDIT");
        public final static Property H = new Property(11, int.class, "h", false, "H");
        public final static Property Is_rec = new Property(12, int.class, "is_rec", false, "IS_REC");
        public final static Property Ct = new Property(13, long.class, "ct", false, "CT");
        public final static Property Del = new Property(14, int.class, "del", false, "DEL");
        public final static Property Auto = new Property(15, int.class, "auto", false, "AUTO");
    };


    public AlbumTemplateBoDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumTemplateBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // An empty constraint gives a plain CREATE TABLE, which fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns appear in ordinal order 0 to 15. "_id INTEGER PRIMARY KEY" reuses SQLite's
        // rowid, and the NOT NULL numeric columns line up with the long and int properties read
        // back with getLong and getInt.
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM_TEMPLATE_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"W\" INTEGER NOT NULL ," + // 1: w
                "\"DEFAULT_MUSIC\" INTEGER NOT NULL ," + // 2: default_music
                "\"OLD\" INTEGER NOT NULL ," + // 3: old
                "\"MUSIC_NAME\" TEXT," + // 4: music_name
                "\"COVER_SCENE\" TEXT," + // 5: cover_scene
                "\"COVER\" INTEGER NOT NULL ," + // 6: cover
                "\"STATUS\" INTEGER NOT NULL ," + // 7: status
                "\"SCENES\" TEXT," + // 8: scenes
                "\"NAME\" TEXT," + // 9: name
                "\"CREDIT\" INTEGER NOT NULL ," + // 10: credit
                "\"H\" INTEGER NOT NULL ," + // 11: h
                "\"IS_REC\" INTEGER NOT NULL ," + // 12: is_rec
                "\"CT\" INTEGER NOT NULL ," + // 13: ct
                "\"DEL\" INTEGER NOT NULL ," + // 14: del
                "\"AUTO\" INTEGER NOT NULL );"); // 15: auto
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing ifExists true makes dropping an absent table a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM_TEMPLATE_BO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlbumTemplateBo entity) {
        // Resets all sixteen parameters before binding. Null strings are skipped rather than
        // bound, so without this reset a string left from a previous call on the same statement
        // would survive.
        stmt.clearBindings();
 
        // Index 1 holds id and index 16 holds auto, because each index is the property ordinal
        // plus one.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getW());
        stmt.bindLong(3, entity.getDefault_music());
        stmt.bindLong(4, entity.getOld());
 
        // A null string is not bound. After clearBindings that parameter stays NULL, which the
        // TEXT column accepts.
        String music_name = entity.getMusic_name();
        if (music_name != null) {
            stmt.bindString(5, music_name);
        }
 
        String cover_scene = entity.getCover_scene();
        if (cover_scene != null) {
            stmt.bindString(6, cover_scene);
        }
        stmt.bindLong(7, entity.getCover());
        stmt.bindLong(8, entity.getStatus());
 
        String scenes = entity.getScenes();
        if (scenes != null) {
            stmt.bindString(9, scenes);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
        stmt.bindLong(11, entity.getCredit());
        stmt.bindLong(12, entity.getH());
        stmt.bindLong(13, entity.getIs_rec());
        stmt.bindLong(14, entity.getCt());
        stmt.bindLong(15, entity.getDel());
        stmt.bindLong(16, entity.getAuto());
    }

    /**
     * This SQLiteStatement version mirrors the method above, so any column change has to be made
     * in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AlbumTemplateBo entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getW());
        stmt.bindLong(3, entity.getDefault_music());
        stmt.bindLong(4, entity.getOld());
 
        String music_name = entity.getMusic_name();
        if (music_name != null) {
            stmt.bindString(5, music_name);
        }
 
        String cover_scene = entity.getCover_scene();
        if (cover_scene != null) {
            stmt.bindString(6, cover_scene);
        }
        stmt.bindLong(7, entity.getCover());
        stmt.bindLong(8, entity.getStatus());
 
        String scenes = entity.getScenes();
        if (scenes != null) {
            stmt.bindString(9, scenes);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
        stmt.bindLong(11, entity.getCredit());
        stmt.bindLong(12, entity.getH());
        stmt.bindLong(13, entity.getIs_rec());
        stmt.bindLong(14, entity.getCt());
        stmt.bindLong(15, entity.getDel());
        stmt.bindLong(16, entity.getAuto());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Offset + 0 is _id, the first column of this entity's slice of the row.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public AlbumTemplateBo readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, so the constructor's parameter order must match the
        // property list. For a plain query offset is 0 and auto is read from column 15. A larger
        // offset shifts every read when this entity's columns come after others in the row.
        AlbumTemplateBo entity = new AlbumTemplateBo( //
            cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // w
            cursor.getLong(offset + 2), // default_music
            cursor.getInt(offset + 3), // old
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // music_name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cover_scene
            cursor.getLong(offset + 6), // cover
            cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // scenes
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.getInt(offset + 10), // credit
            cursor.getInt(offset + 11), // h
            cursor.getInt(offset + 12), // is_rec
            cursor.getLong(offset + 13), // ct
            cursor.getInt(offset + 14), // del
            cursor.getInt(offset + 15) // auto
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlbumTemplateBo entity, int offset) {
        // Refreshes an existing object field by field rather than creating a new one. It uses the
        // same offsets and null checks as the constructor path above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setW(cursor.getInt(offset + 1));
        entity.setDefault_music(cursor.getLong(offset + 2));
        entity.setOld(cursor.getInt(offset + 3));
        entity.setMusic_name(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCover_scene(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCover(cursor.getLong(offset + 6));
        entity.setStatus(cursor.getInt(offset + 7));
        entity.setScenes(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCredit(cursor.getInt(offset + 10));
        entity.setH(cursor.getInt(offset + 11));
        entity.setIs_rec(cursor.getInt(offset + 12));
        entity.setCt(cursor.getLong(offset + 13));
        entity.setDel(cursor.getInt(offset + 14));
        entity.setAuto(cursor.getInt(offset + 15));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AlbumTemplateBo entity, long rowId) {
        // The insert's row id is the key because _id aliases the rowid. With rowId 7, the entity's
        // id becomes 7 and 7 is returned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlbumTemplateBo entity) {
        // Returns null only for a null entity; otherwise it returns the stored id boxed as a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlbumTemplateBo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
