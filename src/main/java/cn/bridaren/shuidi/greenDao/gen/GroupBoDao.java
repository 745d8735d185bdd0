/*
 * Maps GroupBo objects to rows of the GROUP_BO SQLite table and back, as a greenDAO AbstractDao
 * keyed by the gno value. The Properties ordinals set one column order that createTable, both
 * bindValues overloads and both readEntity methods follow: ordinal n is bound as statement
 * parameter n + 1 and read from cursor index offset + n. After an insert, updateKeyAfterInsert
 * writes the new row id into gno, which getKey then returns as the entity's key.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.GroupBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "GROUP_BO".
*/
public class GroupBoDao extends AbstractDao<GroupBo, Long> {

    /**
     * createTable and dropTable use their own literal rather than this constant, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "GROUP_BO";

    /**
     * Properties of entity GroupBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only gno is the key, stored in "_id", and ordinals 0 to 8 must follow createTable's
         * column order.
         */
        public final static Property Gno = new Property(0, long.class, "gno", true, "_id");
        public final static Property Cter_id = new Property(1, long.class, "cter_id", false, "CTER_ID");
        public final static Property Cid = new Property(2, long.class, "cid", false, "CID");
        public final static Property Fid = new Property(3, long.class, "fid", false, "FID");
        public final static Property When = new Property(4, long.class, "when", false, "WHEN");
        /**
         * Where, Title and Info are the only nullable columns, so they are the only fields that
         * bindValues and readEntity check for null.
         */
        public final static Property Where = new Property(5, String.class, "where", false, "WHERE");
        public final static Property Title = new Property(6, String.class, "title", false, "TITLE");
        public final static Property Info = new Property(7, String.class, "info", false, "INFO");
        public final static Property Del = new Property(8, int.class, "del", false, "DEL");
    }


    public GroupBoDao(DaoConfig config) {
        super(config);
    }
    
    public GroupBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Quoting every column name lets the reserved word WHERE serve as a column; "_id" as
        // INTEGER PRIMARY KEY becomes SQLite's row id, and with ifNotExists false the statement
        // fails on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"GROUP_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: gno
                "\"CTER_ID\" INTEGER NOT NULL ," + // 1: cter_id
                "\"CID\" INTEGER NOT NULL ," + // 2: cid
                "\"FID\" INTEGER NOT NULL ," + // 3: fid
                "\"WHEN\" INTEGER NOT NULL ," + // 4: when
                "\"WHERE\" TEXT," + // 5: where
                "\"TITLE\" TEXT," + // 6: title
                "\"INFO\" TEXT," + // 7: info
                "\"DEL\" INTEGER NOT NULL );"); // 8: del
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROUP_BO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, GroupBo entity) {
        // A null string skips its bind, so on a reused statement this reset is what leaves that
        // parameter NULL instead of the previous entity's value.
        stmt.clearBindings();
        // Parameters are one-based, so ordinal n goes to index n + 1; Title, ordinal 6, is bound
        // at 7.
        stmt.bindLong(1, entity.getGno());
        stmt.bindLong(2, entity.getCter_id());
        stmt.bindLong(3, entity.getCid());
        stmt.bindLong(4, entity.getFid());
        stmt.bindLong(5, entity.getWhen());
 
        String where = entity.getWhere();
        if (where != null) {
            stmt.bindString(6, where);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(8, info);
        }
        stmt.bindLong(9, entity.getDel());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, GroupBo entity) {
        // Same bindings on Android's SQLiteStatement; both overloads must keep identical indices
        // and null handling.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getGno());
        stmt.bindLong(2, entity.getCter_id());
        stmt.bindLong(3, entity.getCid());
        stmt.bindLong(4, entity.getFid());
        stmt.bindLong(5, entity.getWhen());
 
        String where = entity.getWhere();
        if (where != null) {
            stmt.bindString(6, where);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(7, title);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(8, info);
        }
        stmt.bindLong(9, entity.getDel());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GroupBo readEntity(Cursor cursor, int offset) {
        // Each field comes from column offset + ordinal, so with offset 0 title is column 6 and
        // with offset 9 it is column 15; isNull turns SQL NULL into a Java null.
        GroupBo entity = new GroupBo(
            cursor.getLong(offset + 0), // gno
            cursor.getLong(offset + 1), // cter_id
            cursor.getLong(offset + 2), // cid
            cursor.getLong(offset + 3), // fid
            cursor.getLong(offset + 4), // when
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // where
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // title
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // info
            cursor.getInt(offset + 8) // del
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GroupBo entity, int offset) {
        // Overwrites every field of an existing GroupBo using the same column mapping as the
        // method above.
        entity.setGno(cursor.getLong(offset + 0));
        entity.setCter_id(cursor.getLong(offset + 1));
        entity.setCid(cursor.getLong(offset + 2));
        entity.setFid(cursor.getLong(offset + 3));
        entity.setWhen(cursor.getLong(offset + 4));
        entity.setWhere(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTitle(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setInfo(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDel(cursor.getInt(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(GroupBo entity, long rowId) {
        // Since "_id" is an INTEGER PRIMARY KEY, the insert's row id is the gno value, so storing
        // it keeps object and row in step.
        entity.setGno(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GroupBo entity) {
        // gno is a primitive long, so any non-null entity yields a boxed value, 0 included; only a
        // null entity gives null.
        if(entity != null) {
            return entity.getGno();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(GroupBo entity) {
        // Throws UnsupportedOperationException for every entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
