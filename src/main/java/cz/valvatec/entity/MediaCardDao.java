/*
 * Maps MediaCard entities to and from the MEDIA_CARD SQLite table for greenDAO. Several parts
 * follow one ten-column order: the Properties ordinals, createTable, the bind slots and the cursor
 * offsets. bindValues writes the non-null fields and leaves the others NULL, and the two
 * readEntity methods turn NULL columns back into null fields. The two booleans, deleted and
 * dirtyText, are stored as 1 or 0 in INTEGER columns. The session is only passed to the
 * superclass; this DAO keeps none of its own.
 */
package cz.valvatec.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "MEDIA_CARD".
*/
public class MediaCardDao extends AbstractDao<MediaCard, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "MEDIA_CARD";

    /**
     * Properties of entity MediaCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /** The ordinals follow the MediaCard constructor, so TIMESTAMP comes between TITLE and TYPE. */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Deleted = new Property(2, Boolean.class, "deleted", false, "DELETED");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        /**
         * Stored as INTEGER and read with getLong, so the full 64-bit value is kept.
         */
        public final static Property Timestamp = new Property(4, Long.class, "timestamp", false, "TIMESTAMP");
        /**
         * Bound by widening to long and read back with getInt.
         */
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property DirtyText = new Property(6, Boolean.class, "dirtyText", false, "DIRTY_TEXT");
        public final static Property Text = new Property(7, String.class, "text", false, "TEXT");
        public final static Property MediaUrl = new Property(8, String.class, "mediaUrl", false, "MEDIA_URL");
        public final static Property ThumbnailPath = new Property(9, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
    };


    public MediaCardDao(DaoConfig config, DaoSession daoSession) {
        // No session field is kept and attachEntity is not overridden, unlike GalleryPointDao.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TIMESTAMP, TYPE and DIRTY_TEXT are INTEGER columns; GUID as INTEGER PRIMARY KEY is the
        // SQLite rowid, so an insert with GUID unbound gets a generated key.
        db.execSQL("CREATE TABLE " + constraint + "'MEDIA_CARD' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'DELETED' INTEGER," + // 2: deleted
                "'TITLE' TEXT," + // 3: title
                "'TIMESTAMP' INTEGER," + // 4: timestamp
                "'TYPE' INTEGER," + // 5: type
                "'DIRTY_TEXT' INTEGER," + // 6: dirtyText
                "'TEXT' TEXT," + // 7: text
                "'MEDIA_URL' TEXT," + // 8: mediaUrl
                "'THUMBNAIL_PATH' TEXT);"); // 9: thumbnailPath
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MEDIA_CARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MediaCard entity) {
        // Clearing first makes every slot left unbound below NULL, rather than a value bound for
        // an earlier card.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            stmt.bindLong(1, guid);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(3, deleted ? 1l: 0l);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        Long timestamp = entity.getTimestamp();
        if (timestamp != null) {
            // Slot 5 is ordinal 4 plus one; the timestamp is bound as a full long.
            stmt.bindLong(5, timestamp);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The int is widened to long for binding; readEntity reads it back with getInt.
            stmt.bindLong(6, type);
        }
 
        Boolean dirtyText = entity.getDirtyText();
        if (dirtyText != null) {
            // Stored as 1 or 0; readEntity maps any non-zero value back to true.
            stmt.bindLong(7, dirtyText ? 1l: 0l);
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(8, text);
        }
 
        String mediaUrl = entity.getMediaUrl();
        if (mediaUrl != null) {
            stmt.bindString(9, mediaUrl);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(10, thumbnailPath);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; a NULL key reads as null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MediaCard readEntity(Cursor cursor, int offset) {
        // The arguments follow the MediaCard constructor order, e.g. with offset 0 the timestamp
        // is column 4, the type column 5 and dirtyText column 6; with offset 10 they shift to 14,
        // 15 and 16.
        MediaCard entity = new MediaCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // deleted
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // timestamp
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // dirtyText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // text
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mediaUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // thumbnailPath
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaCard entity, int offset) {
        // Overwrites every field of the existing instance, guid included; a NULL column sets that
        // field to null.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimestamp(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDirtyText(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setText(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMediaUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbnailPath(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MediaCard entity, long rowId) {
        // Stores SQLite's row id as guid, e.g. a card inserted without a guid into row 7 ends up
        // with guid 7.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaCard entity) {
        // A null card, or one whose guid is not set, gives a null key.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells greenDAO that MediaCard instances may be modified in place.
        return true;
    }
    
}
