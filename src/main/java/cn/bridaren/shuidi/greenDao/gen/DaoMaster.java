/*
 * Registers the eight generated DAO classes, creates or drops all their tables, and opens sessions
 * that share the per-DAO configuration built at registration. createAllTables, dropAllTables and
 * the constructor list the same DAOs in the same order, so a new table needs an entry in each.
 * GreenDaoHelper opens files through DevOpenHelper.
 */
package cn.bridaren.shuidi.greenDao.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs of DaoSession.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this value makes an existing database file run onUpgrade when it is next opened,
     * which in DevOpenHelper deletes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        GroupBoDao.createTable(db, ifNotExists);
        AgeTimeBoDao.createTable(db, ifNotExists);
        AlbumBoDao.createTable(db, ifNotExists);
        AlbumTemplateBoDao.createTable(db, ifNotExists);
        UpdateBoDao.createTable(db, ifNotExists);
        StickerTemplateBoDao.createTable(db, ifNotExists);
        NoteBoDao.createTable(db, ifNotExists);
        StickerBoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        GroupBoDao.dropTable(db, ifExists);
        AgeTimeBoDao.dropTable(db, ifExists);
        AlbumBoDao.dropTable(db, ifExists);
        AlbumTemplateBoDao.dropTable(db, ifExists);
        UpdateBoDao.dropTable(db, ifExists);
        StickerTemplateBoDao.dropTable(db, ifExists);
        NoteBoDao.dropTable(db, ifExists);
        StickerBoDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database interface and delegates to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each call prepares a configuration for that DAO in daoConfigMap, which every later
        // session receives.
        registerDaoClass(GroupBoDao.class);
        registerDaoClass(AgeTimeBoDao.class);
        registerDaoClass(AlbumBoDao.class);
        registerDaoClass(AlbumTemplateBoDao.class);
        registerDaoClass(UpdateBoDao.class);
        registerDaoClass(StickerTemplateBoDao.class);
        registerDaoClass(NoteBoDao.class);
        registerDaoClass(StickerBoDao.class);
    }

    public DaoSession newSession() {
        // Session scope makes a session hand back the same object for the same row until it is
        // cleared.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}. */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Creates tables without IF NOT EXISTS, since onCreate runs only for a new database
            // file.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Dropping with IF EXISTS lets this run even when some tables are absent from the old
            // file; onCreate then rebuilds all eight empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
