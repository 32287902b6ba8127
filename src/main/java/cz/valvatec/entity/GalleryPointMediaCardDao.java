/*
 * Maps GalleryPointMediaCard to the GALLERY_POINT_MEDIA_CARD table for greenDAO, with six columns
 * whose order is shared by Properties, createTable, bindValues and both readEntity methods. Plain
 * loads use those columns alone. The deep methods build one SELECT that LEFT JOINs the gallery
 * point and media card tables, then read the three column blocks from each row and attach the
 * related objects straight to the entity. attachEntity hands the DaoSession to each loaded entity,
 * which its lazy relation getters rely on. The deep queries and attachEntity use the daoSession
 * field, which only the two-argument constructor sets.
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
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "GALLERY_POINT_MEDIA_CARD".
*/
public class GalleryPointMediaCardDao extends AbstractDao<GalleryPointMediaCard, Long> {

    public static final String TABLENAME = "GALLERY_POINT_MEDIA_CARD";

    /**
     * Properties of entity GalleryPointMediaCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor column positions used when reading; bindValues binds each
         * at ordinal plus one, because SQLite statement parameters start at 1. Guid is the only
         * primary-key property.
         */
        public final static Property Guid = new Property(0, Long.class, "guid", true, "GUID");
        public final static Property Version = new Property(1, String.class, "version", false, "VERSION");
        public final static Property Deleted = new Property(2, Boolean.class, "deleted", false, "DELETED");
        public final static Property GalleryPointMediaCardGalleryPoint = new Property(3, Long.class, "galleryPointMediaCardGalleryPoint", false, "GALLERY_POINT_MEDIA_CARD_GALLERY_POINT");
        public final static Property GalleryPointMediaCardMediaCard = new Property(4, Long.class, "galleryPointMediaCardMediaCard", false, "GALLERY_POINT_MEDIA_CARD_MEDIA_CARD");
        public final static Property MediaCardSortIndex = new Property(5, Integer.class, "mediaCardSortIndex", false, "MEDIA_CARD_SORT_INDEX");
    };

    private DaoSession daoSession;

    /**
     * Deep SELECT prefix, built once by getSelectDeep and reused afterwards.
     */
    private String selectDeep;

    public GalleryPointMediaCardDao(DaoConfig config) {
        super(config);
    }
    
    public GalleryPointMediaCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table is a no-op rather than an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GALLERY_POINT_MEDIA_CARD' (" + //
                "'GUID' INTEGER PRIMARY KEY ," + // 0: guid
                "'VERSION' TEXT," + // 1: version
                "'DELETED' INTEGER," + // 2: deleted
                "'GALLERY_POINT_MEDIA_CARD_GALLERY_POINT' INTEGER," + // 3: galleryPointMediaCardGalleryPoint
                "'GALLERY_POINT_MEDIA_CARD_MEDIA_CARD' INTEGER," + // 4: galleryPointMediaCardMediaCard
                "'MEDIA_CARD_SORT_INDEX' INTEGER);"); // 5: mediaCardSortIndex
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'GALLERY_POINT_MEDIA_CARD'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GalleryPointMediaCard entity) {
        // Clearing first matters because null fields are skipped below; an unbound parameter is
        // NULL in SQLite, so a value left from an earlier entity would otherwise be written.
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
            // Booleans are stored as 1 or 0 and read back as nonzero means true.
            stmt.bindLong(3, deleted ? 1l: 0l);
        }
 
        Long galleryPointMediaCardGalleryPoint = entity.getGalleryPointMediaCardGalleryPoint();
        if (galleryPointMediaCardGalleryPoint != null) {
            stmt.bindLong(4, galleryPointMediaCardGalleryPoint);
        }
 
        Long galleryPointMediaCardMediaCard = entity.getGalleryPointMediaCardMediaCard();
        if (galleryPointMediaCardMediaCard != null) {
            stmt.bindLong(5, galleryPointMediaCardMediaCard);
        }
 
        Integer mediaCardSortIndex = entity.getMediaCardSortIndex();
        if (mediaCardSortIndex != null) {
            stmt.bindLong(6, mediaCardSortIndex);
        }
    }

    @Override
    protected void attachEntity(GalleryPointMediaCard entity) {
        super.attachEntity(entity);
        // Gives the entity the session its relation getters and delete/update/refresh need.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, which starts at offset in joined
        // rows.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GalleryPointMediaCard readEntity(Cursor cursor, int offset) {
        // offset lets the same code read this entity's block from a joined row; plain queries pass
        // 0.
        GalleryPointMediaCard entity = new GalleryPointMediaCard( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // guid
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // version
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // deleted
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // galleryPointMediaCardGalleryPoint
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // galleryPointMediaCardMediaCard
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // mediaCardSortIndex
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GalleryPointMediaCard entity, int offset) {
        // Fills an existing instance in place from the same six columns, which refresh relies on.
        entity.setGuid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVersion(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDeleted(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setGalleryPointMediaCardGalleryPoint(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setGalleryPointMediaCardMediaCard(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setMediaCardSortIndex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GalleryPointMediaCard entity, long rowId) {
        // The SQLite row id becomes the guid, because GUID is an INTEGER PRIMARY KEY and so
        // aliases the row id.
        entity.setGuid(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GalleryPointMediaCard entity) {
        if(entity != null) {
            return entity.getGuid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets update and refresh work on this entity.
        return true;
    }
    
    /** 
     * Internal query to resolve the "galleryPointMediaCards" to-many relationship of GalleryPoint. 
     */
    public synchronized List<GalleryPointMediaCard> _queryGalleryPoint_GalleryPointMediaCards(Long galleryPointMediaCardGalleryPoint) {
        // The query is built once and cached; later calls only replace parameter 0, and
        // synchronized stops two threads swapping the parameter on the shared query at once.
        if (galleryPoint_GalleryPointMediaCardsQuery == null) {
            QueryBuilder<GalleryPointMediaCard> queryBuilder = queryBuilder();
            queryBuilder.where(Properties.GalleryPointMediaCardGalleryPoint.eq(galleryPointMediaCardGalleryPoint));
            // Sorting by MEDIA_CARD_SORT_INDEX returns a point's cards in their display order.
            queryBuilder.orderRaw("MEDIA_CARD_SORT_INDEX ASC");
            galleryPoint_GalleryPointMediaCardsQuery = queryBuilder.build();
        } else {
            galleryPoint_GalleryPointMediaCardsQuery.setParameter(0, galleryPointMediaCardGalleryPoint);
        }
        return galleryPoint_GalleryPointMediaCardsQuery.list();
    }

    private Query<GalleryPointMediaCard> galleryPoint_GalleryPointMediaCardsQuery;
    
    protected String getSelectDeep() {
		if (selectDeep == null) {
			StringBuilder builder = new StringBuilder("SELECT ");
			// Column order here is own columns as T, then GalleryPoint as T0, then MediaCard as
			// T1; loadCurrentDeep reads the blocks in exactly this order.
			SqlUtils.appendColumns(builder, "T", getAllColumns());
			builder.append(',');
			SqlUtils.appendColumns(builder, "T0",
					daoSession.getGalleryPointDao().getAllColumns());
			builder.append(',');
			SqlUtils.appendColumns(builder, "T1",
					daoSession.getMediaCardDao().getAllColumns());
			builder.append(" FROM GALLERY_POINT_MEDIA_CARD T");
			// LEFT JOIN keeps link rows whose target point or card is missing; their joined
			// columns come back NULL.
			builder.append(" LEFT JOIN GALLERY_POINT T0 ON T.'GALLERY_POINT_MEDIA_CARD_GALLERY_POINT'=T0.'GUID'");
			builder.append(" LEFT JOIN MEDIA_CARD T1 ON T.'GALLERY_POINT_MEDIA_CARD_MEDIA_CARD'=T1.'GUID'");
			// Trailing space lets callers append a WHERE clause directly.
			builder.append(' ');
			selectDeep = builder.toString();
		}
		return selectDeep;
    }
    
    protected GalleryPointMediaCard loadCurrentDeep(Cursor cursor, boolean lock) {
        GalleryPointMediaCard entity = loadCurrent(cursor, 0, lock);
        // Related blocks start right after this entity's columns: with 6 own columns the
        // GalleryPoint block starts at 6 and the MediaCard block at 6 plus the GalleryPoint column
        // count.
        int offset = getAllColumns().length;

        GalleryPoint galleryPoint = loadCurrentOther(daoSession.getGalleryPointDao(), cursor, offset);
        // setGalleryPoint also updates the cache key, so later getGalleryPoint calls use this
        // object without a load.
        entity.setGalleryPoint(galleryPoint);
        offset += daoSession.getGalleryPointDao().getAllColumns().length;

        MediaCard mediaCard = loadCurrentOther(daoSession.getMediaCardDao(), cursor, offset);
        entity.setMediaCard(mediaCard);

        return entity;    
    }

    public GalleryPointMediaCard loadDeep(Long key) {
        // The WHERE clause below assumes exactly one key column.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string selection argument for the placeholder appended above.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            // No row gives null; more than one row for a single key is treated as a broken state
            // and throws.
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // lock is true here because no identity-scope lock is held yet, unlike in
            // loadAllDeepFromCursor.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the throw above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new GalleryPointMediaCard objects. */ 
    public List<GalleryPointMediaCard> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        // Sized to the row count; an empty cursor returns this empty list without taking the lock.
        List<GalleryPointMediaCard> list = new ArrayList<GalleryPointMediaCard>(count);
        
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // One lock covers the whole loop, and room is reserved for all rows up front.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false because the identity-scope lock is already held above.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // Unlocks even if reading a row throws; this method leaves the cursor open for the
                // caller.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<GalleryPointMediaCard> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<GalleryPointMediaCard> queryDeep(String where, String... selectionArg) {
        // where is appended right after the deep SELECT, so it must start with WHERE and refer to
        // this table as T and the joined ones as T0 and T1.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
