/*
 * Maps MediaMsgBean objects to rows of the MEDIA_MSG_BEAN SQLite table for greenDAO's AbstractDao,
 * keyed by a nullable Long row id. The Properties indices, the CREATE TABLE column order, the
 * 1-based statement bind positions and the cursor offsets in both readEntity methods all describe
 * the same thirteen columns, so a column added or moved must change all of them together. Writes
 * go through bindValues, and after an insert updateKeyAfterInsert copies the row id SQLite
 * assigned back into the entity. Reads either build a new bean or refill an existing one from a
 * cursor.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.greenDao.bean.MediaMsgBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MediaMsgBeanDao extends AbstractDao<MediaMsgBean, Long> {

    public static final String TABLENAME = "MEDIA_MSG_BEAN";

    /**
     * Gives ordinal, Java type, property name, primary-key flag and column name for each column;
     * the ordinal is the column's position in the table and in cursor rows.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property serverId = new Property(1, long.class, "serverId", false, "serverId");
        public final static Property createTime = new Property(2, long.class, "createTime", false, "createTime");
        public final static Property createrId = new Property(3, long.class, "createrId", false, "createrId");
        public final static Property size = new Property(4, long.class, "size", false, "size");
        public final static Property thumbSize = new Property(5, long.class, "thumbSize", false, "thumbSize");
        public final static Property screenOrientation = new Property(6, int.class, "screenOrientation", false, "screenOrientation");
        public final static Property type = new Property(7, int.class, "type", false, "type");
        public final static Property localId = new Property(8, String.class, "localID", false, "localID");
        public final static Property fileSuffix = new Property(9, String.class, "fileSuffix", false, "fileSuffix");
        public final static Property isFavor = new Property(10, boolean.class, "isFavor", false, "isFavor");
        public final static Property isNeedUpload = new Property(11, boolean.class, "isNeedUpload", false, "isNeedUpload");
        public final static Property groupInfo = new Property(12, String.class, "groupInfo", false, "groupInfo");
    }


    public MediaMsgBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false it fails in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // serverId is NOT NULL UNIQUE, so inserting a second row with a serverId already present
        // breaks the constraint; boolean columns are INTEGER holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_MSG_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE ," + // 0: id
                "\"serverId\" INTEGER NOT NULL UNIQUE ," + // 1: serverId
                "\"createTime\" INTEGER NOT NULL ," + // 2: createTime
                "\"createrId\" INTEGER NOT NULL ," + // 3: createrId
                "\"size\" INTEGER NOT NULL ," + // 4: size
                "\"thumbSize\" INTEGER NOT NULL ," + // 5: thumbSize
                "\"screenOrientation\" INTEGER NOT NULL ," + // 6: screenOrientation
                "\"type\" INTEGER NOT NULL ," + // 7: type
                "\"localID\" TEXT," + // 8: localId
                "\"fileSuffix\" TEXT," + // 9: fileSuffix
                "\"isFavor\" INTEGER NOT NULL ," + // 10: isFavor
                "\"isNeedUpload\" INTEGER NOT NULL ," + // 11: isNeedUpload
                "\"groupInfo\" TEXT);"); // 12: groupInfo
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_MSG_BEAN\"";
        db.execSQL(sql);
    }

    /**
     * Binds values for greenDAO's Database-wrapper statements; the SQLiteStatement overload below
     * must bind the same values in the same positions. Bind position is property ordinal plus one,
     * e.g. serverId with ordinal 1 goes to position 2.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaMsgBean entity) {
        // Clearing first resets every slot to NULL, so a null field skipped below is written as
        // NULL rather than keeping a value bound for a previous entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the key unbound, letting the AUTOINCREMENT primary key choose the row
        // id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getCreaterId());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getThumbSize());
        stmt.bindLong(7, entity.getScreenOrientation());
        stmt.bindLong(8, entity.getType());
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(9, localId);
        }
 
        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(10, fileSuffix);
        }
        // Booleans are stored as 1 for true and 0 for false; readEntity turns any non-zero value
        // back into true.
        stmt.bindLong(11, entity.getIsFavor() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsNeedUpload() ? 1L: 0L);
 
        String groupInfo = entity.getGroupInfo();
        if (groupInfo != null) {
            stmt.bindString(13, groupInfo);
        }
    }

    /**
     * Makes the same bindings as the overload above, for plain Android SQLiteStatement objects.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaMsgBean entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getServerId());
        stmt.bindLong(3, entity.getCreateTime());
        stmt.bindLong(4, entity.getCreaterId());
        stmt.bindLong(5, entity.getSize());
        stmt.bindLong(6, entity.getThumbSize());
        stmt.bindLong(7, entity.getScreenOrientation());
        stmt.bindLong(8, entity.getType());
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(9, localId);
        }
 
        String fileSuffix = entity.getFileSuffix();
        if (fileSuffix != null) {
            stmt.bindString(10, fileSuffix);
        }
        stmt.bindLong(11, entity.getIsFavor() ? 1L: 0L);
        stmt.bindLong(12, entity.getIsNeedUpload() ? 1L: 0L);
 
        String groupInfo = entity.getGroupInfo();
        if (groupInfo != null) {
            stmt.bindString(13, groupInfo);
        }
    }

    /**
     * Writes the new row id into the entity so it carries its database key after insert.
     */
    @Override
    protected final Long updateKeyAfterInsert(MediaMsgBean entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null both for a null entity and for one not yet inserted; hasKey, unlike this, needs
     * a non-null entity.
     */
    @Override
    public Long getKey(MediaMsgBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MediaMsgBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * Reads column n of the entity at cursor index offset + n, so the row can sit inside a wider
     * result; e.g. with offset 4, serverId comes from index 5. Nullable Long and String columns
     * are checked with isNull first, while NOT NULL columns are read directly.
     */
    @Override
    public MediaMsgBean readEntity(Cursor cursor, int offset) {
        MediaMsgBean entity = new MediaMsgBean(
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getLong(offset + 1), // serverId
                cursor.getLong(offset + 2), // createTime
                cursor.getLong(offset + 3), // createrId
                cursor.getLong(offset + 4), // size
                cursor.getLong(offset + 5), // thumbSize
                cursor.getInt(offset + 6), // screenOrientation
                cursor.getInt(offset + 7), // type
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // localId
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // fileSuffix
                cursor.getShort(offset + 10) != 0, // isFavor
                cursor.getShort(offset + 11) != 0, // isNeedUpload
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // groupInfo
        );
        return entity;
    }
     
    /**
     * Refills an existing entity with the same column mapping as the constructor-based readEntity
     * above; both must stay in step.
     */
    @Override
    public void readEntity(Cursor cursor, MediaMsgBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.getLong(offset + 1));
        entity.setCreateTime(cursor.getLong(offset + 2));
        entity.setCreaterId(cursor.getLong(offset + 3));
        entity.setSize(cursor.getLong(offset + 4));
        entity.setThumbSize(cursor.getLong(offset + 5));
        entity.setScreenOrientation(cursor.getInt(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setLocalId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFileSuffix(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setIsFavor(cursor.getShort(offset + 10) != 0);
        entity.setIsNeedUpload(cursor.getShort(offset + 11) != 0);
        entity.setGroupInfo(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
}
