/*
 * Maps AgeTimeBo objects to rows of one SQLite table keyed by the text id. One column order runs
 * through the whole class: Properties ordinals 0 to 5, the CREATE TABLE column list, bind indexes
 * 1 to 6 and cursor offsets 0 to 5. Adding or moving a column means changing all of them together.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.other.AgeTimeBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "AGE_TIME_BO".
 */
public class AgeTimeBoDao extends AbstractDao<AgeTimeBo, String> {

    public static final String TABLENAME = "AGE_TIME_BO";

    /**
     * Properties of entity AgeTimeBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument marks the primary key and the last is the column name used in SQL.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property StartTime = new Property(2, long.class, "startTime", false, "START_TIME");
        public final static Property EndTime = new Property(3, long.class, "endTime", false, "END_TIME");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property Gname = new Property(5, String.class, "gname", false, "GNAME");
    }

    public AgeTimeBoDao(DaoConfig config) {
        super(config);
    }

    public AgeTimeBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "AGE_TIME_BO", so
        // it does nothing on an existing table; with false it raises an SQL error if the table
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Primitive fields get NOT NULL columns and String fields nullable TEXT, matching
        // readEntity below, which checks isNull only for strings.
        db.execSQL("CREATE TABLE " + constraint + "\"AGE_TIME_BO\" (" +
                "\"ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"START_TIME\" INTEGER NOT NULL ," + // 2: startTime
                "\"END_TIME\" INTEGER NOT NULL ," + // 3: endTime
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"GNAME\" TEXT);"); // 5: gname
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AGE_TIME_BO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, AgeTimeBo entity) {
        // Clearing first matters because the statement is reused: a null name or gname is skipped
        // below, and without this the slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // Bind indexes are 1-based, one above the matching Properties ordinal.
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getType());
        String gname = entity.getGname();
        if (gname != null) {
            stmt.bindString(6, gname);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, AgeTimeBo entity) {
        // Same bindings as the Database variant above, for a raw SQLiteStatement; the two must
        // change together.
        stmt.clearBindings();
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getStartTime());
        stmt.bindLong(4, entity.getEndTime());
        stmt.bindLong(5, entity.getType());
        String gname = entity.getGname();
        if (gname != null) {
            stmt.bindString(6, gname);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, for example 0 when the cursor
        // holds only this table's columns.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    public AgeTimeBo readEntity(Cursor cursor, int offset) {
        AgeTimeBo entity = new AgeTimeBo(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // startTime
            cursor.getLong(offset + 3), // endTime
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // gname
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AgeTimeBo entity, int offset) {
        // Fills an existing instance instead of creating one, reading columns in the same order as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStartTime(cursor.getLong(offset + 2));
        entity.setEndTime(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setGname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final String updateKeyAfterInsert(AgeTimeBo entity, long rowId) {
        // The key is the text id the entity already holds, so the SQLite rowId is ignored.
        return entity.getId();
    }

    @Override
    public String getKey(AgeTimeBo entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(AgeTimeBo entity) {
        // An entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because AgeTimeBo has setters, which the in-place readEntity above relies on.
        return true;
    }

}
