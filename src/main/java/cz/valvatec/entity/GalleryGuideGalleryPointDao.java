/*
 * Maps GalleryGuideGalleryPoint link rows to the GALLERY_GUIDE_GALLERY_POINT table through
 * greenDAO's AbstractDao, keyed by the Long GUID. Each row joins one guide GUID to one point GUID
 * and carries the point's sort position within the guide. Besides single-row reads and writes it
 * answers two relation queries, one from each end of the link: all links of a guide, ordered by
 * sort index, and all links of a point, unordered. Each query is built on its first call, cached
 * in a field and rebound to a new key on later calls. attachEntity gives loaded entities the
 * session their relation getters need.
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
 * DAO for table "GALLERY_GUIDE_GALLERY_POINT".
*/
public class GalleryGuideGalleryPointDao extends AbstractDao<GalleryGuideGalleryPoint, Long> {

    public static final String TABLENAME = "GALLERY_GUIDE_GALLERY_POINT";

    /**
     * Properties of entity GalleryGuideGalleryPoint.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Deleted = new Property(2, Boolean.class, "deleted", false, "DELETED");
        /**
         * The guide's GUID; _queryGalleryGuide_GalleryGuideGalleryPoints filters on this column.
         */
        public final static Property GalleryGuideGalleryPointGalleryGuide = new Property(3, Long.class, "galleryGuideGalleryPointGalleryGuide", false, "GALLERY_GUIDE_GALLERY_POINT_GALLERY_GUIDE");
        /**
         * The point's GUID; _queryGalleryPoint_GalleryPointGalleryGuides filters on this column.
         */
        public final static Property GalleryGuideGalleryPointGalleryPoint = new Property(4, Long.class, "galleryGuideGalleryPointGalleryPoint", false, "GALLERY_GUIDE_GALLERY_POINT_GALLERY_POINT");
        public final static Property GalleryPointSortIndex = new Property(5, Integer.class, "galleryPointSortIndex", false, "GALLERY_POINT_SORT_INDEX");
    };

    private DaoSession daoSession;


    public GalleryGuideGalleryPointDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both link columns are plain INTEGERs with no foreign key constraints, so SQLite stores
        // any number there, including the GUID of a guide or point that has no row. GUID, as
        // INTEGER PRIMARY KEY, is the rowid.
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_GUIDE_GALLERY_POINT' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'DELETED' INTEGER," + // 2: deleted
                "'GALLERY_GUIDE_GALLERY_POINT_GALLERY_GUIDE' INTEGER," + // 3: galleryGuideGalleryPointGalleryGuide
                "'GALLERY_GUIDE_GALLERY_POINT_GALLERY_POINT' INTEGER," + // 4: galleryGuideGalleryPointGalleryPoint
                "'GALLERY_POINT_SORT_INDEX' INTEGER);"); // 5: galleryPointSortIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_GUIDE_GALLERY_POINT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryGuideGalleryPoint entity) {
        // The statement may hold values from an earlier entity. Clearing them makes each null
        // field below end up NULL.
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
            // true is stored as 1 and false as 0; null leaves the parameter unbound, i.e. NULL.
            stmt.bindLong(3, deleted ? 1l: 0l);
        }
 
        Long galleryGuideGalleryPointGalleryGuide = entity.getGalleryGuideGalleryPointGalleryGuide();
        if (galleryGuideGalleryPointGalleryGuide != null) {
            stmt.bindLong(4, galleryGuideGalleryPointGalleryGuide);
        }
 
        Long galleryGuideGalleryPointGalleryPoint = entity.getGalleryGuideGalleryPointGalleryPoint();
        if (galleryGuideGalleryPointGalleryPoint != null) {
            stmt.bindLong(5, galleryGuideGalleryPointGalleryPoint);
        }
 
        Integer galleryPointSortIndex = entity.getGalleryPointSortIndex();
        if (galleryPointSortIndex != null) {
            // Position 6 is one above ordinal 5, the last column.
            stmt.bindLong(6, galleryPointSortIndex);
        }
    }

    @Override
    protected void attachEntity(GalleryGuideGalleryPoint entity) {
        super.attachEntity(entity);
        // The entity's getGalleryGuide and getGalleryPoint throw DaoException when they need to
        // load and no session has been set, so every attached entity must get this session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Checking isNull first keeps a NULL key as null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryGuideGalleryPoint readEntity(Cursor cursor, int offset) {
        // Arguments follow the six-argument constructor's order. deleted is read as getShort(...)
        // != 0, so any non-zero value becomes true.
        GalleryGuideGalleryPoint entity = new GalleryGuideGalleryPoint( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // deleted
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // galleryGuideGalleryPointGalleryGuide
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // galleryGuideGalleryPointGalleryPoint
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // galleryPointSortIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryGuideGalleryPoint entity, int offset) {
        // Fills an existing instance with the same column mapping and NULL handling as the
        // constructor path.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setGalleryGuideGalleryPointGalleryGuide(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGalleryGuideGalleryPointGalleryPoint(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setGalleryPointSortIndex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryGuideGalleryPoint entity, long rowId) {
        // GUID is the INTEGER PRIMARY KEY, so the new rowId is the key. Writing it back gives an
        // entity inserted with a null guid its key.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryGuideGalleryPoint entity) {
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
     * Internal query to resolve the "galleryGuideGalleryPoints" to-many relationship of GalleryGuide. 
     */
    public synchronized List<GalleryGuideGalleryPoint> _queryGalleryGuide_GalleryGuideGalleryPoints(Long galleryGuideGalleryPointGalleryGuide) {
        // Built once with the first caller's key as its only parameter. Later calls rebind
        // parameter 0 and rerun the same query. synchronized keeps each caller's rebind and list
        // together.
        if (galleryGuide_GalleryGuideGalleryPointsQuery == null) {
            QueryBuilder<GalleryGuideGalleryPoint> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.GalleryGuideGalleryPointGalleryGuide.eq(galleryGuideGalleryPointGalleryGuide));
            // The guide's points come back in ascending sort index order.
            queryBuilder.orderRaw("GALLERY_POINT_SORT_INDEX ASC");
            galleryGuide_GalleryGuideGalleryPointsQuery = queryBuilder.build();
        } else {
            // Parameter 0 is the single placeholder created by the eq condition above.
            galleryGuide_GalleryGuideGalleryPointsQuery.setParameter(0, galleryGuideGalleryPointGalleryGuide);
        }
        return galleryGuide_GalleryGuideGalleryPointsQuery.list();
    }

    /**
     * Cached guide-side query; null until the first call builds it.
     */
    private Query<GalleryGuideGalleryPoint> galleryGuide_GalleryGuideGalleryPointsQuery;

    /** 
     * Internal query to resolve the "galleryPointGalleryGuides" to-many relationship of GalleryPoint. 
     */
    public synchronized List<GalleryGuideGalleryPoint> _queryGalleryPoint_GalleryPointGalleryGuides(Long galleryGuideGalleryPointGalleryPoint) {
        // No ORDER BY here, unlike the guide-side query, so the links of a point come back in no
        // guaranteed order.
        if (galleryPoint_GalleryPointGalleryGuidesQuery == null) {
            QueryBuilder<GalleryGuideGalleryPoint> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.GalleryGuideGalleryPointGalleryPoint.eq(galleryGuideGalleryPointGalleryPoint));
            galleryPoint_GalleryPointGalleryGuidesQuery = queryBuilder.build();
        } else {
            // Rebinds the only parameter, the point GUID, before the reused query runs again.
            galleryPoint_GalleryPointGalleryGuidesQuery.setParameter(0, galleryGuideGalleryPointGalleryPoint);
        }
        return galleryPoint_GalleryPointGalleryGuidesQuery.list();
    }

    /**
     * Cached point-side query, separate from the guide-side one because it filters on a different
     * column.
     */
    private Query<GalleryGuideGalleryPoint> galleryPoint_GalleryPointGalleryGuidesQuery;

}
