/*
 * Holds one link row between a gallery point and a media card, with the card's sort position
 * inside that point, persisted through greenDAO. The two Long foreign-key fields are the stored
 * data. getGalleryPoint and getMediaCard lazily turn those keys into objects through the attached
 * DaoSession and cache them against the key they were loaded for. __setDaoSession, called by
 * GalleryPointMediaCardDao when it attaches the entity, must run before the relation getters or
 * delete/update/refresh are used, otherwise they throw DaoException. updateProperty lets sync code
 * set fields by name and hands unknown names to SyncObject.
 */
package cz.valvatec.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "GALLERY_POINT_MEDIA_CARD".
 */
public class GalleryPointMediaCard extends SyncObject implements cz.valvatec.entity.GuideEntity {

    private String version;
    private Boolean deleted;
    /**
     * Guid of the linked GalleryPoint row; getGalleryPoint compares its cached key against this
     * value to decide whether to reload.
     */
    private Long galleryPointMediaCardGalleryPoint;
    /**
     * Guid of the linked MediaCard row, checked by getMediaCard in the same way.
     */
    private Long galleryPointMediaCardMediaCard;
    /**
     * The DAO's relation query sorts a gallery point's links by this value in ascending order.
     */
    private Integer mediaCardSortIndex;

    /** Used to resolve relations */
    private DaoSession daoSession;

    /** Used for active entity operations. */
    private GalleryPointMediaCardDao myDao;

    private GalleryPoint galleryPoint;
    /**
     * Key value that the cached galleryPoint was loaded or set for; null means no cached value is
     * trusted.
     */
    private Long galleryPoint__resolvedKey;

    private Long mediaCard__resolvedKey;
    private MediaCard mediaCard;



    public GalleryPointMediaCard() {
    }

    /**
     * guid is not declared here, so it is a field inherited from SyncObject.
     */
    public GalleryPointMediaCard(Long guid) {
        this.guid = guid;
    }

    /**
     * Parameter order matches the column order 0 to 5 that GalleryPointMediaCardDao.readEntity
     * reads from a cursor.
     */
    public GalleryPointMediaCard(Long guid, String version, Boolean deleted, Long galleryPointMediaCardGalleryPoint, Long galleryPointMediaCardMediaCard, Integer mediaCardSortIndex) {
        this.guid = guid;
        this.version = version;
        this.deleted = deleted;
        this.galleryPointMediaCardGalleryPoint = galleryPointMediaCardGalleryPoint;
        this.galleryPointMediaCardMediaCard = galleryPointMediaCardMediaCard;
        this.mediaCardSortIndex = mediaCardSortIndex;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so delete, update and refresh then throw instead of
        // touching the database.
        myDao = daoSession != null ? daoSession.getGalleryPointMediaCardDao() : null;
    }

    @Override
	public String getVersion() {
        return version;
    }

    @Override
	public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getGalleryPointMediaCardGalleryPoint() {
        return galleryPointMediaCardGalleryPoint;
    }

    public void setGalleryPointMediaCardGalleryPoint(Long galleryPointMediaCardGalleryPoint) {
        this.galleryPointMediaCardGalleryPoint = galleryPointMediaCardGalleryPoint;
    }

    public Long getGalleryPointMediaCardMediaCard() {
        return galleryPointMediaCardMediaCard;
    }

    public void setGalleryPointMediaCardMediaCard(Long galleryPointMediaCardMediaCard) {
        this.galleryPointMediaCardMediaCard = galleryPointMediaCardMediaCard;
    }

    public Integer getMediaCardSortIndex() {
        return mediaCardSortIndex;
    }

    public void setMediaCardSortIndex(Integer mediaCardSortIndex) {
        this.mediaCardSortIndex = mediaCardSortIndex;
    }

    /** To-one relationship, resolved on first access. */
    public GalleryPoint getGalleryPoint() {
        // Reloads when nothing is cached or the key has changed since the last load: with a cached
        // key of 5, setting the foreign key to 7 makes the next call run load(7). A null foreign
        // key keeps the cached key null, so every call goes back to the DAO.
        if (galleryPoint__resolvedKey == null || !galleryPoint__resolvedKey.equals(galleryPointMediaCardGalleryPoint)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointDao targetDao = daoSession.getGalleryPointDao();
            galleryPoint = targetDao.load(galleryPointMediaCardGalleryPoint);
            galleryPoint__resolvedKey = galleryPointMediaCardGalleryPoint;
        }
        return galleryPoint;
    }

    public void setGalleryPoint(GalleryPoint galleryPoint) {
        this.galleryPoint = galleryPoint;
        // Keeps the foreign key and cache key equal, so the next getGalleryPoint returns this
        // object without a load; a point whose guid is null leaves both null, so the next get
        // loads again.
        galleryPointMediaCardGalleryPoint = galleryPoint == null ? null : galleryPoint.getGuid();
        galleryPoint__resolvedKey = galleryPointMediaCardGalleryPoint;
    }

    /** To-one relationship, resolved on first access. */
    public MediaCard getMediaCard() {
        // Same caching rule as getGalleryPoint, keyed on galleryPointMediaCardMediaCard.
        if (mediaCard__resolvedKey == null || !mediaCard__resolvedKey.equals(galleryPointMediaCardMediaCard)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MediaCardDao targetDao = daoSession.getMediaCardDao();
            mediaCard = targetDao.load(galleryPointMediaCardMediaCard);
            mediaCard__resolvedKey = galleryPointMediaCardMediaCard;
        }
        return mediaCard;
    }

    public void setMediaCard(MediaCard mediaCard) {
        this.mediaCard = mediaCard;
        // Syncs the foreign key and cache key to the given card's guid so getMediaCard reuses it.
        galleryPointMediaCardMediaCard = mediaCard == null ? null : mediaCard.getGuid();
        mediaCard__resolvedKey = galleryPointMediaCardMediaCard;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			// Names must match the field names exactly; a value of the wrong type fails the cast
			// with ClassCastException, and a null name throws NullPointerException at equals.
			if (attributeName.equals("version")) {
				version = (String) attributeValue;
			} else if (attributeName.equals("deleted")) {
				deleted = (Boolean) attributeValue;
			} else if (attributeName
					.equals("galleryPointMediaCardGalleryPoint")) {
				galleryPointMediaCardGalleryPoint = (Long) attributeValue;
			} else if (attributeName
					.equals("galleryPointMediaCardMediaCard")) {
				galleryPointMediaCardMediaCard = (Long) attributeValue;
			} else if (attributeName.equals("mediaCardSortIndex")) {
				mediaCardSortIndex = (Integer) attributeValue;
			} else {
				// Names not handled here, such as guid, are passed on to SyncObject.
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
