/*
 * Maps Settings entities to and from the three-column SETTINGS table for greenDAO. The columns are
 * guid, version and the online-map flag, kept in the same order for the Properties ordinals,
 * createTable, the bind slots and the cursor offsets. bindValues writes the non-null fields and
 * leaves the rest NULL, and the two readEntity methods map NULL columns back to null. The session
 * is passed only to the superclass.
 */
package cz.valvatec.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "SETTINGS".
*/
public class SettingsDao extends AbstractDao<Settings, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        /** Came with schema 4; the 3 to 4 migration appends it. */
        public final static Property OnlineMapGuide = new Property(2, Integer.class, "onlineMapGuide", false, "ONLINE_MAP_GUIDE");
    };


    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID as INTEGER PRIMARY KEY is the SQLite rowid, so an insert with GUID unbound gets a
        // generated key.
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGS' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'ONLINE_MAP_GUIDE' INTEGER);"); // 2: onlineMapGuide
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // Clearing first leaves the flag slot NULL when onlineMapGuide is null, instead of keeping
        // a value bound for an earlier row.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Integer onlineMapGuide = entity.getOnlineMapGuide();
        if (onlineMapGuide != null) {
            // Slot 3 is ordinal 2 plus one; the Integer is widened to long here and read back with
            // getInt.
            stmt.bindLong(3, onlineMapGuide);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        // With offset 0 the flag is column 2; a NULL there gives a null flag rather than 0.
        Settings entity = new Settings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // onlineMapGuide
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        // Overwrites all three fields of the existing instance; a NULL column sets that field to
        // null.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setOnlineMapGuide(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        // Stores SQLite's row id as guid, e.g. the first row inserted without a guid usually gets
        // row 1 and so guid 1.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Settings entity) {
        // A null entity, or one whose guid is unset, gives a null key instead of an exception.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
