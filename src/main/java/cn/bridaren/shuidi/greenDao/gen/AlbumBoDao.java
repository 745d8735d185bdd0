/*
 * Maps AlbumBo objects to rows of the ALBUM_BO table for greenDAO's AbstractDao, which calls these
 * hooks when it inserts, loads, refreshes or updates. Each property's ordinal in Properties fixes
 * its place in three spots: the column order in createTable, the one-based bind index (ordinal
 * plus one) and the zero-based cursor offset. Writes go through bindValues and reads go through
 * readKey and the two readEntity methods. After an insert, updateKeyAfterInsert copies the new row
 * id back into the object. The static createTable and dropTable methods work on a Database without
 * needing a DAO instance.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.AlbumBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ALBUM_BO".
 */
public class AlbumBoDao extends AbstractDao<AlbumBo, Long> {

    public static final String TABLENAME = "ALBUM_BO";

    /**
     * Properties of entity AlbumBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each entry gives ordinal, Java type, field name, primary-key flag and column name. Id is
         * the only key and maps to the _id column. Ordinals 0 to 11 must stay in step with
         * createTable and with the bind and cursor positions below.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Tpl_id = new Property(2, long.class, "tpl_id", false, "TPL_ID");
        public final static Property Cover = new Property(3, long.class, "cover", false, "COVER");
        public final static Property MusicName = new Property(4, String.class, "musicName", false, "MUSIC_NAME");
        public final static Property Music = new Property(5, long.class, "music", false, "MUSIC");
        public final static Property Frames = new Property(6, String.class, "frames", false, "FRAMES");
        public final static Property Ct = new Property(7, long.class, "ct", false, "CT");
        public final static Property Show = new Property(8, int.class, "show", false, "SHOW");
        public final static Property Fid = new Property(9, long.class, "fid", false, "FID");
        public final static Property Mid = new Property(10, long.class, "mid", false, "MID");
        public final static Property Del = new Property(11, int.class, "del", false, "DEL");
    };


    public AlbumBoDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of the statement failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only TITLE, MUSIC_NAME and FRAMES accept NULL, and every numeric column is NOT NULL to
        // match the long and int property types. "_id INTEGER PRIMARY KEY" makes the key SQLite's
        // rowid alias.
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"TPL_ID\" INTEGER NOT NULL ," + // 2: tpl_id
                "\"COVER\" INTEGER NOT NULL ," + // 3: cover
                "\"MUSIC_NAME\" TEXT," + // 4: musicName
                "\"MUSIC\" INTEGER NOT NULL ," + // 5: music
                "\"FRAMES\" TEXT," + // 6: frames
                "\"CT\" INTEGER NOT NULL ," + // 7: ct
                "\"SHOW\" INTEGER NOT NULL ," + // 8: show
                "\"FID\" INTEGER NOT NULL ," + // 9: fid
                "\"MID\" INTEGER NOT NULL ," + // 10: mid
                "\"DEL\" INTEGER NOT NULL );"); // 11: del
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM_BO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AlbumBo entity) {
        // Clearing first matters because the statement may be reused, and a null title, music name
        // or frames is skipped rather than bound. Example: binding a row with title "A" and then
        // one with a null title would otherwise write "A" both times.
        stmt.clearBindings();
 
        // Parameter indexes are one-based, so id goes to 1 and del to 12.
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getTpl_id());
        stmt.bindLong(4, entity.getCover());
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(5, musicName);
        }
        stmt.bindLong(6, entity.getMusic());
 
        String frames = entity.getFrames();
        if (frames != null) {
            stmt.bindString(7, frames);
        }
        stmt.bindLong(8, entity.getCt());
        stmt.bindLong(9, entity.getShow());
        stmt.bindLong(10, entity.getFid());
        stmt.bindLong(11, entity.getMid());
        stmt.bindLong(12, entity.getDel());
    }

    /**
     * Does the same binding as the Database variant above but for Android's SQLiteStatement, so
     * the two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AlbumBo entity) {
        stmt.clearBindings();
 
        stmt.bindLong(1, entity.getId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        stmt.bindLong(3, entity.getTpl_id());
        stmt.bindLong(4, entity.getCover());
 
        String musicName = entity.getMusicName();
        if (musicName != null) {
            stmt.bindString(5, musicName);
        }
        stmt.bindLong(6, entity.getMusic());
 
        String frames = entity.getFrames();
        if (frames != null) {
            stmt.bindString(7, frames);
        }
        stmt.bindLong(8, entity.getCt());
        stmt.bindLong(9, entity.getShow());
        stmt.bindLong(10, entity.getFid());
        stmt.bindLong(11, entity.getMid());
        stmt.bindLong(12, entity.getDel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's slice of the row.
        return cursor.getLong(offset + 0);
    }    

    @Override
    public AlbumBo readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so with offset 3 the id
        // comes from column 3 and the title from column 4. Text columns go through isNull so that
        // SQL NULL becomes Java null.
        AlbumBo entity = new AlbumBo( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.getLong(offset + 2), // tpl_id
            cursor.getLong(offset + 3), // cover
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // musicName
            cursor.getLong(offset + 5), // music
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // frames
            cursor.getLong(offset + 7), // ct
            cursor.getInt(offset + 8), // show
            cursor.getLong(offset + 9), // fid
            cursor.getLong(offset + 10), // mid
            cursor.getInt(offset + 11) // del
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, AlbumBo entity, int offset) {
        // Overwrites the fields of an existing instance in place, in the same column order as the
        // constructor call above, so the object keeps its identity while its values are refreshed.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTpl_id(cursor.getLong(offset + 2));
        entity.setCover(cursor.getLong(offset + 3));
        entity.setMusicName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMusic(cursor.getLong(offset + 5));
        entity.setFrames(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCt(cursor.getLong(offset + 7));
        entity.setShow(cursor.getInt(offset + 8));
        entity.setFid(cursor.getLong(offset + 9));
        entity.setMid(cursor.getLong(offset + 10));
        entity.setDel(cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(AlbumBo entity, long rowId) {
        // Because _id is the rowid alias, the row id from the insert is the primary key. For
        // example, rowId 42 sets the entity's id to 42 and returns 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(AlbumBo entity) {
        // A null entity yields null; otherwise the id is returned boxed as a Long.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AlbumBo entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
