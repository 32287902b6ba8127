/*
 * Maps GalleryContent objects to rows of the three-column GALLERY_CONTENT table through greenDAO's
 * AbstractDao, keyed by the Long GUID. createTable and dropTable build and remove the table.
 * bindValues writes an entity into a statement, and readKey and the two readEntity methods turn a
 * cursor row back into an entity. Columns keep one order everywhere: the Property ordinals, the
 * CREATE TABLE text and the cursor offsets use it directly, and the bind positions run one higher.
 * A new column must therefore go in at the same place in all of them.
 */
package cz.valvatec.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "GALLERY_CONTENT".
*/
public class GalleryContentDao extends AbstractDao<GalleryContent, Long> {

    public static final String TABLENAME = "GALLERY_CONTENT";

    /**
     * Properties of entity GalleryContent.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The fourth argument, true, marks this as the primary key. The ordinal is the column's
         * position counted from the offset that readEntity is given.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Language = new Property(2, Integer.class, "language", false, "LANGUAGE");
    };

    private DaoSession daoSession;


    public GalleryContentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, creating a table that already exists makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_CONTENT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'LANGUAGE' INTEGER);"); // 2: language
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_CONTENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryContent entity) {
        // Clearing first stops a value bound for an earlier entity from staying in place when this
        // entity's field is null. Unbound parameters are NULL in SQLite.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Integer language = entity.getLanguage();
        if (language != null) {
            // Bind positions are 1-based, one above the ordinal: language has ordinal 2 and binds
            // at 3.
            stmt.bindLong(3, language);
        }
    }

    @Override
    protected void attachEntity(GalleryContent entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryContent readEntity(Cursor cursor, int offset) {
        // offset lets this entity's columns start part-way through a wider row. With offset 0,
        // guid, version and language come from columns 0, 1 and 2.
        GalleryContent entity = new GalleryContent( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2) // language
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryContent entity, int offset) {
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLanguage(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryContent entity, long rowId) {
        // GUID is an INTEGER PRIMARY KEY, so in SQLite it is the rowid. Writing rowId back gives
        // an entity inserted with a null guid the key the database chose, e.g. 12.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryContent entity) {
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
