/*
 * Maps RecordMsgBean objects to rows of the RECORD_MSG_BEAN SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long row id. Eight columns are described four times, by the
 * Properties ordinals, the CREATE TABLE order, the 1-based bind positions and the cursor offsets,
 * and these must agree. Apart from the id and the three numeric NOT NULL fields, every column is a
 * nullable TEXT that is bound only when non-null and read back as null when the cursor holds NULL.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.greenDao.bean.RecordMsgBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class RecordMsgBeanDao extends AbstractDao<RecordMsgBean, Long> {

    public static final String TABLENAME = "RECORD_MSG_BEAN";

    /**
     * Each entry gives ordinal, Java type, property name, key flag and column name; ordinal n is
     * read at cursor offset + n and bound at position n + 1.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverId = new Property(1, long.class, "serverId", false, "serverId");
        public final static Property createTime = new Property(2, long.class, "createTime", false, "createTime");
        public final static Property createrId = new Property(3, long.class, "createrId", false, "createrId");
        public final static Property title = new Property(4, String.class, "title", false, "title");
        public final static Property creator = new Property(5, String.class, "creator", false, "creator");
        public final static Property childs = new Property(6, String.class, "childs", false, "childs");
        public final static Property photos = new Property(7, String.class, "photos", false, "photos");
    }


    public RecordMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // serverId is NOT NULL UNIQUE, so two rows cannot share a server id; _id is the
        // AUTOINCREMENT row id.
        db.execSQL("CREATE TABLE " + constraint + "\"RECORD_MSG_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"serverId\" INTEGER NOT NULL UNIQUE ," + // 1: serverId
                "\"createTime\" INTEGER NOT NULL ," + // 2: createTime
                "\"createrId\" INTEGER NOT NULL ," + // 3: createrId
                "\"title\" TEXT," + // 4: title
                "\"creator\" TEXT," + // 5: creator
                "\"childs\" TEXT," + // 6: childs
                "\"photos\" TEXT);"); // 7: photos
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"RECORD_MSG_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Must bind exactly as the SQLiteStatement overload below; e.g. title, ordinal 4, goes to
     * position 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, RecordMsgBean entity) {
        // Resetting all slots to NULL first is what makes skipped null strings store NULL instead
        // of a value left from the previous entity bound on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // Without a bound id the primary key is left to SQLite, which assigns it on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getCreaterId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }
 
        String childs = entity.getChilds();
        if (childs != null) {
            stmt.bindString(7, childs);
        }
 
        String photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(8, photos);
        }
    }

    /**
     * Mirrors the Database-statement overload above for Android's SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, RecordMsgBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getCreaterId());
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(6, creator);
        }
 
        String childs = entity.getChilds();
        if (childs != null) {
            stmt.bindString(7, childs);
        }
 
        String photos = entity.getPhotos();
        if (photos != null) {
            stmt.bindString(8, photos);
        }
    }

    /**
     * Stores the row id SQLite assigned into the entity, so hasKey turns true after insert.
     */
    @Override
    protected final Long updateKeyAfterInsert(RecordMsgBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity or an entity without an id; hasKey below dereferences its
     * argument and so needs a non-null entity.
     */
    @Override
    public Long getKey(RecordMsgBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(RecordMsgBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Reads only the key column, giving null for a NULL value.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * Reads columns at offset + ordinal so this row can sit inside a wider joined cursor; e.g.
     * with offset 8, photos comes from index 15.
     */
    @Override
    public RecordMsgBean readEntity(Cursor cursor, int offset) {
        RecordMsgBean entity = new RecordMsgBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // serverId
                cursor.getLong(offset + 2), // createTime
                cursor.getLong(offset + 3), // createrId
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // creator
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // childs
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // photos
        );
        return entity;
    }
     
    /**
     * Applies the same column mapping as the constructor form above to an existing entity through
     * its setters.
     */
    @Override
    public void readEntity(Cursor cursor, RecordMsgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setCreaterId(cursor.getLong(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreator(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChilds(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPhotos(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
}
