/*
 * Defines the greenDAO schema at version 4: it creates or drops all seven tables, supplies open
 * helpers that pass that version to SQLiteOpenHelper, and builds sessions. The constructor
 * registers each DAO class, filling the config map that every DaoSession clones, so table creation
 * and DAO registration must stay in step when an entity is added.
 */
package cz.valvatec.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 4): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; a stored database with a lower version makes the helper call
     * onUpgrade, so raising this needs a matching migration in the helper subclass in use.
     */
    public static final int SCHEMA_VERSION = 4;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        SettingsDao.createTable(db, ifNotExists);
        GalleryContentDao.createTable(db, ifNotExists);
        GalleryGuideDao.createTable(db, ifNotExists);
        GalleryPointDao.createTable(db, ifNotExists);
        GalleryGuideGalleryPointDao.createTable(db, ifNotExists);
        MediaCardDao.createTable(db, ifNotExists);
        GalleryPointMediaCardDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        SettingsDao.dropTable(db, ifExists);
        GalleryContentDao.dropTable(db, ifExists);
        GalleryGuideDao.dropTable(db, ifExists);
        GalleryPointDao.dropTable(db, ifExists);
        GalleryGuideGalleryPointDao.dropTable(db, ifExists);
        MediaCardDao.dropTable(db, ifExists);
        GalleryPointMediaCardDao.dropTable(db, ifExists);
    }
    
    /**
     * Leaves onUpgrade to subclasses; onCreate runs only for a database file that has no version
     * yet.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because a new database has no tables; an existing one would
            // make the CREATE fail.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row is lost on any version change; ifExists true tolerates tables that are
            // already missing.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each registration adds a DaoConfig to daoConfigMap; DaoSession looks up all seven, so an
     * unregistered DAO makes session creation fail.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(GalleryContentDao.class);
        registerDaoClass(GalleryGuideDao.class);
        registerDaoClass(GalleryPointDao.class);
        registerDaoClass(GalleryGuideGalleryPointDao.class);
        registerDaoClass(MediaCardDao.class);
        registerDaoClass(GalleryPointMediaCardDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches loaded entities by key, only within the returned session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
