/*
 * Maps NoteBo objects to the 30-column NOTE_BO SQLite table and back through greenDAO's
 * AbstractDao, keyed by the id value stored in "_id". The Properties ordinals 0 to 29 fix a single
 * column order that createTable, both bindValues overloads and both readEntity methods follow:
 * ordinal n becomes statement parameter n + 1 and cursor index offset + n. Inserts hand the new
 * row id to updateKeyAfterInsert, which writes it into id, and getKey reads it back as the
 * entity's key.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.bridaren.shuidi.entity.NoteBo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "NOTE_BO".
*/
public class NoteBoDao extends AbstractDao<NoteBo, Long> {

    /**
     * createTable and dropTable build their SQL from their own literal, not this constant, so a
     * rename has to change all three.
     */
    public static final String TABLENAME = "NOTE_BO";

    /**
     * Properties of entity NoteBo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Only Id is flagged as primary key and mapped to "_id"; every other Property is a plain
         * column, and each ordinal must equal its position in createTable.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Update_t = new Property(1, long.class, "update_t", false, "UPDATE_T");
        public final static Property Create_time = new Property(2, long.class, "create_time", false, "CREATE_TIME");
        public final static Property Cid = new Property(3, long.class, "cid", false, "CID");
        public final static Property Mid = new Property(4, long.class, "mid", false, "MID");
        /**
         * Cn, Cids, Text, Pics, Group, Member, Local_id, Group_no and Src are the String fields;
         * they are the only nullable columns and the only ones bindValues and readEntity check for
         * null.
         */
        public final static Property Cn = new Property(5, String.class, "cn", false, "CN");
        /**
         * Height and Weight are Java floats in REAL columns: bindValues widens them to double and
         * readEntity narrows them back with getFloat, so a stored float reads back unchanged.
         */
        public final static Property Height = new Property(6, float.class, "height", false, "HEIGHT");
        public final static Property Age = new Property(7, long.class, "age", false, "AGE");
        public final static Property Comment = new Property(8, int.class, "comment", false, "COMMENT");
        public final static Property Favor = new Property(9, int.class, "favor", false, "FAVOR");
        public final static Property Weight = new Property(10, float.class, "weight", false, "WEIGHT");
        public final static Property Cids = new Property(11, String.class, "cids", false, "CIDS");
        public final static Property Text = new Property(12, String.class, "text", false, "TEXT");
        public final static Property Pics = new Property(13, String.class, "pics", false, "PICS");
        public final static Property Update_time = new Property(14, long.class, "update_time", false, "UPDATE_TIME");
        public final static Property Type = new Property(15, int.class, "type", false, "TYPE");
        public final static Property User_id = new Property(16, long.class, "user_id", false, "USER_ID");
        public final static Property Size = new Property(17, long.class, "size", false, "SIZE");
        public final static Property Group = new Property(18, String.class, "group", false, "GROUP");
        public final static Property Member = new Property(19, String.class, "member", false, "MEMBER");
        public final static Property Local_id = new Property(20, String.class, "local_id", false, "LOCAL_ID");
        public final static Property Orientation = new Property(21, int.class, "orientation", false, "ORIENTATION");
        public final static Property Group_no = new Property(22, String.class, "group_no", false, "GROUP_NO");
        public final static Property Src = new Property(23, String.class, "src", false, "SRC");
        public final static Property Audio_id = new Property(24, long.class, "audio_id", false, "AUDIO_ID");
        public final static Property Audio_du = new Property(25, long.class, "audio_du", false, "AUDIO_DU");
        public final static Property Del = new Property(26, int.class, "del", false, "DEL");
        public final static Property Sdtype = new Property(27, int.class, "sdtype", false, "SDTYPE");
        public final static Property Gno = new Property(28, long.class, "gno", false, "GNO");
        public final static Property Pvcid = new Property(29, long.class, "pvcid", false, "PVCID");
    }


    public NoteBoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Unlike the config-only constructor, this one also hands the DaoSession to AbstractDao.
     */
    public NoteBoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Double quotes let the reserved word GROUP and the type name TEXT serve as column names;
        // "_id" as INTEGER PRIMARY KEY becomes SQLite's row id. Each NOT NULL column holds a
        // primitive field and each plain TEXT column a String, and with ifNotExists false the
        // statement fails on an existing table.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_BO\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"UPDATE_T\" INTEGER NOT NULL ," + // 1: update_t
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 2: create_time
                "\"CID\" INTEGER NOT NULL ," + // 3: cid
                "\"MID\" INTEGER NOT NULL ," + // 4: mid
                "\"CN\" TEXT," + // 5: cn
                "\"HEIGHT\" REAL NOT NULL ," + // 6: height
                "\"AGE\" INTEGER NOT NULL ," + // 7: age
                "\"COMMENT\" INTEGER NOT NULL ," + // 8: comment
                "\"FAVOR\" INTEGER NOT NULL ," + // 9: favor
                "\"WEIGHT\" REAL NOT NULL ," + // 10: weight
                "\"CIDS\" TEXT," + // 11: cids
                "\"TEXT\" TEXT," + // 12: text
                "\"PICS\" TEXT," + // 13: pics
                "\"UPDATE_TIME\" INTEGER NOT NULL ," + // 14: update_time
                "\"TYPE\" INTEGER NOT NULL ," + // 15: type
                "\"USER_ID\" INTEGER NOT NULL ," + // 16: user_id
                "\"SIZE\" INTEGER NOT NULL ," + // 17: size
                "\"GROUP\" TEXT," + // 18: group
                "\"MEMBER\" TEXT," + // 19: member
                "\"LOCAL_ID\" TEXT," + // 20: local_id
                "\"ORIENTATION\" INTEGER NOT NULL ," + // 21: orientation
                "\"GROUP_NO\" TEXT," + // 22: group_no
                "\"SRC\" TEXT," + // 23: src
                "\"AUDIO_ID\" INTEGER NOT NULL ," + // 24: audio_id
                "\"AUDIO_DU\" INTEGER NOT NULL ," + // 25: audio_du
                "\"DEL\" INTEGER NOT NULL ," + // 26: del
                "\"SDTYPE\" INTEGER NOT NULL ," + // 27: sdtype
                "\"GNO\" INTEGER NOT NULL ," + // 28: gno
                "\"PVCID\" INTEGER NOT NULL );"); // 29: pvcid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_BO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteBo entity) {
        // Null strings skip their bind, so on a reused statement this reset is what leaves their
        // parameters NULL rather than holding the last entity's values.
        stmt.clearBindings();
        // Every index is ordinal + 1: id (ordinal 0) is parameter 1, cn (5) is 6, and pvcid (29)
        // is the last, 30.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUpdate_t());
        stmt.bindLong(3, entity.getCreate_time());
        stmt.bindLong(4, entity.getCid());
        stmt.bindLong(5, entity.getMid());
 
        String cn = entity.getCn();
        if (cn != null) {
            stmt.bindString(6, cn);
        }
        // The REAL column takes a double, and the float widens to it without loss.
        stmt.bindDouble(7, entity.getHeight());
        stmt.bindLong(8, entity.getAge());
        stmt.bindLong(9, entity.getComment());
        stmt.bindLong(10, entity.getFavor());
        stmt.bindDouble(11, entity.getWeight());
 
        String cids = entity.getCids();
        if (cids != null) {
            stmt.bindString(12, cids);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(13, text);
        }
 
        String pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(14, pics);
        }
        stmt.bindLong(15, entity.getUpdate_time());
        stmt.bindLong(16, entity.getType());
        stmt.bindLong(17, entity.getUser_id());
        stmt.bindLong(18, entity.getSize());
 
        // Group, member and local_id are bound only when non-null, leaving parameters 19 to 21
        // NULL otherwise.
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(19, group);
        }
 
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(20, member);
        }
 
        String local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindString(21, local_id);
        }
        stmt.bindLong(22, entity.getOrientation());
 
        String group_no = entity.getGroup_no();
        if (group_no != null) {
            stmt.bindString(23, group_no);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(24, src);
        }
        // The audio fields, del, sdtype, gno and pvcid fill parameters 25 to 30 in ordinal order;
        // a new column needs a matching parameter here and in the SQLiteStatement overload.
        stmt.bindLong(25, entity.getAudio_id());
        stmt.bindLong(26, entity.getAudio_du());
        stmt.bindLong(27, entity.getDel());
        stmt.bindLong(28, entity.getSdtype());
        stmt.bindLong(29, entity.getGno());
        stmt.bindLong(30, entity.getPvcid());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteBo entity) {
        // Same bindings on Android's SQLiteStatement; the two overloads must change together or
        // the two insert paths would write different columns.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getUpdate_t());
        stmt.bindLong(3, entity.getCreate_time());
        stmt.bindLong(4, entity.getCid());
        stmt.bindLong(5, entity.getMid());
 
        String cn = entity.getCn();
        if (cn != null) {
            stmt.bindString(6, cn);
        }
        stmt.bindDouble(7, entity.getHeight());
        stmt.bindLong(8, entity.getAge());
        stmt.bindLong(9, entity.getComment());
        stmt.bindLong(10, entity.getFavor());
        stmt.bindDouble(11, entity.getWeight());
 
        String cids = entity.getCids();
        if (cids != null) {
            stmt.bindString(12, cids);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(13, text);
        }
 
        String pics = entity.getPics();
        if (pics != null) {
            stmt.bindString(14, pics);
        }
        stmt.bindLong(15, entity.getUpdate_time());
        stmt.bindLong(16, entity.getType());
        stmt.bindLong(17, entity.getUser_id());
        stmt.bindLong(18, entity.getSize());
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(19, group);
        }
 
        String member = entity.getMember();
        if (member != null) {
            stmt.bindString(20, member);
        }
 
        String local_id = entity.getLocal_id();
        if (local_id != null) {
            stmt.bindString(21, local_id);
        }
        stmt.bindLong(22, entity.getOrientation());
 
        String group_no = entity.getGroup_no();
        if (group_no != null) {
            stmt.bindString(23, group_no);
        }
 
        String src = entity.getSrc();
        if (src != null) {
            stmt.bindString(24, src);
        }
        stmt.bindLong(25, entity.getAudio_id());
        stmt.bindLong(26, entity.getAudio_du());
        stmt.bindLong(27, entity.getDel());
        stmt.bindLong(28, entity.getSdtype());
        stmt.bindLong(29, entity.getGno());
        stmt.bindLong(30, entity.getPvcid());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's first column, so it is read at offset + 0.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NoteBo readEntity(Cursor cursor, int offset) {
        // Arguments are positional, so their order must match the NoteBo constructor; swapping two
        // columns of one type, such as cid and mid, would compile yet fill the wrong fields. Each
        // value comes from column offset + ordinal, so with offset 0 pvcid is column 29, and
        // isNull turns SQL NULL strings into Java null.
        NoteBo entity = new NoteBo(
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // update_t
            cursor.getLong(offset + 2), // create_time
            cursor.getLong(offset + 3), // cid
            cursor.getLong(offset + 4), // mid
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // cn
            cursor.getFloat(offset + 6), // height
            cursor.getLong(offset + 7), // age
            cursor.getInt(offset + 8), // comment
            cursor.getInt(offset + 9), // favor
            cursor.getFloat(offset + 10), // weight
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // cids
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // text
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // pics
            cursor.getLong(offset + 14), // update_time
            cursor.getInt(offset + 15), // type
            cursor.getLong(offset + 16), // user_id
            cursor.getLong(offset + 17), // size
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // group
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // member
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // local_id
            cursor.getInt(offset + 21), // orientation
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // group_no
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // src
            cursor.getLong(offset + 24), // audio_id
            cursor.getLong(offset + 25), // audio_du
            cursor.getInt(offset + 26), // del
            cursor.getInt(offset + 27), // sdtype
            cursor.getLong(offset + 28), // gno
            cursor.getLong(offset + 29) // pvcid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoteBo entity, int offset) {
        // Overwrites all 30 fields of an existing NoteBo with the same column-to-field mapping as
        // the constructor version above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setUpdate_t(cursor.getLong(offset + 1));
        entity.setCreate_time(cursor.getLong(offset + 2));
        entity.setCid(cursor.getLong(offset + 3));
        entity.setMid(cursor.getLong(offset + 4));
        entity.setCn(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Read as float to match the field type, mirroring the bindDouble write.
        entity.setHeight(cursor.getFloat(offset + 6));
        entity.setAge(cursor.getLong(offset + 7));
        entity.setComment(cursor.getInt(offset + 8));
        entity.setFavor(cursor.getInt(offset + 9));
        entity.setWeight(cursor.getFloat(offset + 10));
        entity.setCids(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setText(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setPics(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setUpdate_time(cursor.getLong(offset + 14));
        entity.setType(cursor.getInt(offset + 15));
        entity.setUser_id(cursor.getLong(offset + 16));
        entity.setSize(cursor.getLong(offset + 17));
        entity.setGroup(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMember(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLocal_id(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOrientation(cursor.getInt(offset + 21));
        entity.setGroup_no(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setSrc(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAudio_id(cursor.getLong(offset + 24));
        entity.setAudio_du(cursor.getLong(offset + 25));
        entity.setDel(cursor.getInt(offset + 26));
        entity.setSdtype(cursor.getInt(offset + 27));
        entity.setGno(cursor.getLong(offset + 28));
        entity.setPvcid(cursor.getLong(offset + 29));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(NoteBo entity, long rowId) {
        // Because "_id" is an INTEGER PRIMARY KEY, the row id returned by the insert is the id
        // column's value, so writing it back keeps object and row in step.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NoteBo entity) {
        // id is a primitive long, so any non-null note yields a boxed value, 0 included; only a
        // null argument gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(NoteBo entity) {
        // Throws UnsupportedOperationException for every entity.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao that NoteBo rows may be updated through this DAO.
        return true;
    }
    
}
