/*
 * Maps GalleryGuide objects to the eleven-column GALLERY_GUIDE table through greenDAO's
 * AbstractDao, keyed by the Long GUID. Writes go through bindValues, which turns each non-null
 * field into an SQLite value. Reads go through readKey and the two readEntity methods, which
 * rebuild an entity from a cursor row starting at a given offset. It also answers one relation
 * query: all guides whose GALLERY_GUIDE_GALLERY_CONTENT equals a given content key, sorted by
 * SORT_INDEX. That query is built on the first call and reused on later calls.
 */
package cz.valvatec.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "GALLERY_GUIDE".
*/
public class GalleryGuideDao extends AbstractDao<GalleryGuide, Long> {

    public static final String TABLENAME = "GALLERY_GUIDE";

    /**
     * Properties of entity GalleryGuide.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /** The ordinals follow the GalleryGuide constructor; the table has no TIMESTAMP column. */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Color = new Property(2, Integer.class, "color", false, "COLOR");
        /**
         * Declared Boolean but stored in an INTEGER column; bindValues and readEntity convert it
         * to and from 1 and 0.
         */
        public final static Property Deleted = new Property(3, Boolean.class, "deleted", false, "DELETED");
        /**
         * Holds the GUID of the content row this guide belongs to.
         * _queryGalleryContent_GalleryGuides filters on this column.
         */
        public final static Property GalleryGuideGalleryContent = new Property(4, Long.class, "galleryGuideGalleryContent", false, "GALLERY_GUIDE_GALLERY_CONTENT");
        public final static Property Title = new Property(5, String.class, "title", false, "TITLE");
        public final static Property ShortDesc = new Property(6, String.class, "shortDesc", false, "SHORT_DESC");
        public final static Property ThumbnailPath = new Property(7, String.class, "thumbnailPath", false, "THUMBNAIL_PATH");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        /**
         * Read by the raw ORDER BY in _queryGalleryContent_GalleryGuides.
         */
        public final static Property SortIndex = new Property(9, Integer.class, "sortIndex", false, "SORT_INDEX");
        public final static Property Visited = new Property(10, Boolean.class, "visited", false, "VISITED");
    };

    private DaoSession daoSession;


    public GalleryGuideDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // GALLERY_GUIDE_GALLERY_CONTENT is a plain INTEGER with no foreign key constraint, so
        // SQLite stores any number there. DELETED and VISITED are INTEGER because SQLite has no
        // boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_GUIDE' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'COLOR' INTEGER," + // 2: color
                "'DELETED' INTEGER," + // 3: deleted
                "'GALLERY_GUIDE_GALLERY_CONTENT' INTEGER," + // 4: galleryGuideGalleryContent
                "'TITLE' TEXT," + // 5: title
                "'SHORT_DESC' TEXT," + // 6: shortDesc
                "'THUMBNAIL_PATH' TEXT," + // 7: thumbnailPath
                "'STATUS' INTEGER," + // 8: status
                "'SORT_INDEX' INTEGER," + // 9: sortIndex
                "'VISITED' INTEGER);"); // 10: visited
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_GUIDE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryGuide entity) {
        // The statement may already hold values from an earlier entity. Clearing them means every
        // field that is null below ends up NULL instead of keeping an old value.
        stmt.clearBindings();
 
        Long guid = entity.getGuid();
        if (guid != null) {
            // Bind positions are one above the Property ordinals: guid, ordinal 0, binds at 1.
            stmt.bindLong(1, guid);
        }
 
        String version = entity.getVersion();
        if (version != null) {
            stmt.bindString(2, version);
        }
 
        Integer color = entity.getColor();
        if (color != null) {
            stmt.bindLong(3, color);
        }
 
        Boolean deleted = entity.getDeleted();
        if (deleted != null) {
            // true is stored as 1 and false as 0. A null Boolean leaves the parameter unbound, so
            // NULL, and all three states survive a round trip.
            stmt.bindLong(4, deleted ? 1l: 0l);
        }
 
        Long galleryGuideGalleryContent = entity.getGalleryGuideGalleryContent();
        if (galleryGuideGalleryContent != null) {
            stmt.bindLong(5, galleryGuideGalleryContent);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(6, title);
        }
 
        String shortDesc = entity.getShortDesc();
        if (shortDesc != null) {
            stmt.bindString(7, shortDesc);
        }
 
        String thumbnailPath = entity.getThumbnailPath();
        if (thumbnailPath != null) {
            stmt.bindString(8, thumbnailPath);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        Integer sortIndex = entity.getSortIndex();
        if (sortIndex != null) {
            stmt.bindLong(10, sortIndex);
        }
 
        Boolean visited = entity.getVisited();
        if (visited != null) {
            // Position 11 is one above ordinal 10, the last column in the table.
            stmt.bindLong(11, visited ? 1l: 0l);
        }
    }

    @Override
    protected void attachEntity(GalleryGuide entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL key as null instead of turning it into a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryGuide readEntity(Cursor cursor, int offset) {
        // Arguments must follow the constructor's parameter order. Boolean columns are read as
        // getShort(...) != 0, so any non-zero value becomes true, e.g. a stored 2 reads as true.
        GalleryGuide entity = new GalleryGuide( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // deleted
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // galleryGuideGalleryContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // title
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // shortDesc
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // thumbnailPath
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sortIndex
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0 // visited
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryGuide entity, int offset) {
        // Fills an existing instance in place, with the same column mapping and the same NULL and
        // boolean handling as the constructor path above.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setDeleted(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setGalleryGuideGalleryContent(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTitle(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setShortDesc(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setThumbnailPath(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSortIndex(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setVisited(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryGuide entity, long rowId) {
        // GUID is the table's INTEGER PRIMARY KEY, so the new rowId is the key. Writing it back
        // lets an entity inserted with a null guid learn its key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryGuide entity) {
        // A null entity yields a null key instead of throwing.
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
    
    /** 
     * Internal query to resolve the "galleryGuides" to-many relationship of GalleryContent. 
     */
    public synchronized List<GalleryGuide> _queryGalleryContent_GalleryGuides(Long galleryGuideGalleryContent) {
        // The query is built once, with the first caller's key as its only parameter. Later calls
        // rebind parameter 0 to their own key and rerun it. synchronized keeps each caller's
        // setParameter and list together, so another thread cannot swap the key between them.
        if (galleryContent_GalleryGuidesQuery == null) {
            QueryBuilder<GalleryGuide> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.GalleryGuideGalleryContent.eq(galleryGuideGalleryContent));
            // The raw ORDER BY names the column by text, so renaming SORT_INDEX in createTable
            // needs the same change here. Guides with a NULL sort index come first, because SQLite
            // sorts NULL before other values in ascending order.
            queryBuilder.orderRaw("SORT_INDEX ASC");
            galleryContent_GalleryGuidesQuery = queryBuilder.build();
        } else {
            galleryContent_GalleryGuidesQuery.setParameter(0, galleryGuideGalleryContent);
        }
        return galleryContent_GalleryGuidesQuery.list();
    }

    /**
     * Shared by every call of _queryGalleryContent_GalleryGuides; null until the first call builds
     * it.
     */
    private Query<GalleryGuide> galleryContent_GalleryGuidesQuery;

}
