/*
 * Maps GalleryPoint entities to and from the GALLERY_POINT SQLite table for greenDAO. Several
 * parts follow one thirteen-column order: the Properties ordinals, the column order in
 * createTable, the 1-based bind slots in bindValues and the cursor offsets in both readEntity
 * methods. A new column must go at the same position in each of them. Null fields are left
 * unbound, so they are stored as SQL NULL, and NULL columns read back as null. Unlike the other
 * DAOs here, this one keeps its session and hands it to each entity it attaches.
 */
package cz.valvatec.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;

/** 
 * DAO for table "GALLERY_POINT".
*/
public class GalleryPointDao extends AbstractDao<GalleryPoint, Long> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "GALLERY_POINT";

    /**
     * Properties of entity GalleryPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Guid is the only property flagged as primary key; its ordinal 0 is its cursor column
         * relative to the offset, and its bind slot is ordinal plus one.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Deleted = new Property(2, Boolean.class, "deleted", false, "DELETED");
        public final static Property Code = new Property(3, String.class, "code", false, "CODE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Artist = new Property(5, String.class, "artist", false, "ARTIST");
        public final static Property ShortText = new Property(6, String.class, "shortText", false, "SHORT_TEXT");
        public final static Property Perex = new Property(7, String.class, "perex", false, "PEREX");
        public final static Property ThumbnailPath = new Property(8, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property MediaCardsDefinitionUrl = new Property(9, String.class, "mediaCardsDefinitionUrl", false, "MEDIA_CARDS_DEFINITION_URL");
        /** LATITUDE, LONGITUDE and MARKER_TEXT came with schema 4; the 3 to 4 migration appends them. */
        public final static Property Latitude = new Property(10, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(11, Double.class, "longitude", false, "LONGITUDE");
        public final static Property MarkerText = new Property(12, String.class, "markerText", false, "MARKER_TEXT");
    };

    /**
     * Set once in the constructor and read only by attachEntity.
     */
    private DaoSession daoSession;


    public GalleryPointDao(DaoConfig config, DaoSession daoSession) {
        // The session goes to the superclass and is also kept in the field for attachEntity.
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table again over an existing one does nothing
        // instead of failing with an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GUID as INTEGER PRIMARY KEY is the SQLite rowid, so an insert with GUID unbound gets a
        // key chosen by SQLite, which updateKeyAfterInsert writes back; booleans go into INTEGER
        // columns and coordinates into REAL ones.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_POINT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'DELETED' INTEGER," + // 2: deleted
                "'CODE' TEXT," + // 3: code
                "'TITLE' TEXT," + // 4: title
                "'ARTIST' TEXT," + // 5: artist
                "'SHORT_TEXT' TEXT," + // 6: shortText
                "'PEREX' TEXT," + // 7: perex
                "'THUMBNAIL_PATH' TEXT," + // 8: thumbnailPath
                "'MEDIA_CARDS_DEFINITION_URL' TEXT," + // 9: mediaCardsDefinitionUrl
                "'LATITUDE' REAL," + // 10: latitude
                "'LONGITUDE' REAL," + // 11: longitude
                "'MARKER_TEXT' TEXT);"); // 12: markerText
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_POINT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryPoint entity) {
        // Clearing first makes every slot left unbound below NULL, rather than a value bound for
        // an earlier entity.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // Bind slots are 1-based and equal the property ordinal plus one, e.g. guid with
            // ordinal 0 binds to slot 1 and markerText with ordinal 12 to slot 13.
            stmt.bindLong(1, guid);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // Booleans are stored as 1 or 0; readEntity turns any non-zero stored number back into
            // true.
            stmt.bindLong(3, deleted ? 1l: 0l);
        }
 
        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(4, code);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
 
        String artist = entity.getArtist();
        if (artist != null) {
            stmt.bindString(6, artist);
        }
 
        String shortText = entity.getShortText();
        if (shortText != null) {
            stmt.bindString(7, shortText);
        }
 
        String perex = entity.getPerex();
        if (perex != null) {
            stmt.bindString(8, perex);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(9, thumbnailPath);
        }
 
        String mediaCardsDefinitionUrl = entity.getMediaCardsDefinitionUrl();
        if (mediaCardsDefinitionUrl != null) {
            stmt.bindString(10, mediaCardsDefinitionUrl);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            // Coordinates are bound as doubles into the REAL columns; a null latitude or longitude
            // stays NULL rather than becoming 0.0.
            stmt.bindDouble(11, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(12, longitude);
        }
 
        String markerText = entity.getMarkerText();
        if (markerText != null) {
            stmt.bindString(13, markerText);
        }
    }

    @Override
    protected void attachEntity(GalleryPoint entity) {
        // The superclass attaches the entity first; the stored session is then set on it, so each
        // entity this DAO attaches carries the session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this table's columns start in the cursor row; the key is the first of
        // them, and a NULL key reads as null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryPoint readEntity(Cursor cursor, int offset) {
        // Columns are read in creation order starting at offset, e.g. with offset 0 the title is
        // column 4 and with offset 13 it is column 17; a NULL column gives null for its field
        // rather than 0 or false.
        GalleryPoint entity = new GalleryPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // deleted
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // code
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // title
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // artist
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortText
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // perex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumbnailPath
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mediaCardsDefinitionUrl
            cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10), // latitude
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // longitude
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // markerText
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryPoint entity, int offset) {
        // Overwrites every field of an existing instance, guid included, from the same columns as
        // the constructing readEntity; a NULL column sets that field to null, so nothing from the
        // previous state survives.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setCode(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArtist(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortText(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPerex(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumbnailPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMediaCardsDefinitionUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLatitude(cursor.isNull(offset + 10) ? null : cursor.getDouble(offset + 10));
        entity.setLongitude(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setMarkerText(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryPoint entity, long rowId) {
        // rowId is the id SQLite gave the new row, and because GUID is the rowid, storing it makes
        // the entity's guid match its row, e.g. inserting with guid null into row 42 leaves guid
        // 42.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryPoint entity) {
        // A null entity gives a null key instead of an exception, and so does an entity whose guid
        // has not been set yet.
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True tells greenDAO that GalleryPoint instances may be modified in place.
        return true;
    }
    
}
