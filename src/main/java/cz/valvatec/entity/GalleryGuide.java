package cz.valvatec.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * User can save a lot of Guides on the single Gallery.
 */
public class GalleryGuide extends SyncObject implements GuideEntity {

    private String version;

    /**
     * Color for style if necessary.
     */
    private Integer color;

    /**
     * "soft delete", if item was deleted.
     */
    private Boolean deleted;

    /**
     * Foreign key of the related GalleryContent; getGalleryContent reloads whenever this differs
     * from the last resolved key.
     */
    private Long galleryGuideGalleryContent;

    private String title;

    private String shortDesc;

    private String thumbnailPath;

    /**
     * 0 - unknown, 1 - fully operational, 2 - some parts are not usable but can
     * be still shown, 3 - only for presentation.
     */
    private Integer status;

    private Integer sortIndex;

    /**
     * Flag that indicates if guide was at least partially visited by user.
     */
    private Boolean visited;

    /** Used to resolve relations */
    private DaoSession daoSession;

    private GalleryContent galleryContent;

    /**
     * Key the cached galleryContent was loaded for; null means it has not been resolved yet.
     */
    private Long galleryContent__resolvedKey;

    private List<GalleryGuideGalleryPoint> galleryGuideGalleryPoints;

    /** Used for active entity operations. */
    private GalleryGuideDao myDao;

    public GalleryGuide(Long guid, String version, Integer color,
            Boolean deleted, Long galleryGuideGalleryContent,
            String title, String shortDesc, String thumbnailPath,
            Integer status, Integer sortIndex, Boolean visited) {
        this.guid = guid;
        this.version = version;
        this.color = color;
        this.deleted = deleted;
        this.galleryGuideGalleryContent = galleryGuideGalleryContent;
        this.title = title;
        this.shortDesc = shortDesc;
        this.thumbnailPath = thumbnailPath;
        this.status = status;
        this.sortIndex = sortIndex;
        this.visited = visited;
    }

    public GalleryGuide(Long guid) {
        this.guid = guid;
    }

    public GalleryGuide() {
    }


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getGalleryGuideDao() : null;
    }

    public String getVersion() {
        return this.version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Color for style if necessary.
     */
    public Integer getColor() {
        return this.color;
    }

    /**
     * Color for style if necessary.
     */
    public void setColor(Integer color) {
        this.color = color;
    }

    /**
     * "soft delete", if item was deleted.
     */
    public Boolean getDeleted() {
        return this.deleted;
    }

    /**
     * "soft delete", if item was deleted.
     */
    public void setDeleted(Boolean deleted) {
        this.deleted = deleted;
    }

    public Long getGalleryGuideGalleryContent() {
        return this.galleryGuideGalleryContent;
    }

    public void setGalleryGuideGalleryContent(Long galleryGuideGalleryContent) {
        this.galleryGuideGalleryContent = galleryGuideGalleryContent;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortDesc() {
        return this.shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getThumbnailPath() {
        return this.thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * 0 - unknown, 1 - fully operational, 2 - some parts are not usable but can
     * be still shown, 3 - only for presentation.
     */
    public Integer getStatus() {
        return this.status;
    }

    /**
     * 0 - unknown, 1 - fully operational, 2 - some parts are not usable but can
     * be still shown, 3 - only for presentation.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSortIndex() {
        return this.sortIndex;
    }

    public void setSortIndex(Integer sortIndex) {
        this.sortIndex = sortIndex;
    }

    /**
     * Flag that indicates if guide was at least partially visited by user.
     */
    public Boolean getVisited() {
        return this.visited;
    }

    /**
     * Flag that indicates if guide was at least partially visited by user.
     */
    public void setVisited(Boolean visited) {
        this.visited = visited;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public GalleryContent getGalleryContent() {
        if (galleryContent__resolvedKey == null
                || !galleryContent__resolvedKey.equals(galleryGuideGalleryContent)) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            GalleryContentDao targetDao = daoSession.getGalleryContentDao();
            // The load result can be null when no row has this key, and that null is cached until
            // the key changes.
            galleryContent = targetDao.load(galleryGuideGalleryContent);
            galleryContent__resolvedKey = galleryGuideGalleryContent;
        }
        return galleryContent;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setGalleryContent(GalleryContent galleryContent) {
        this.galleryContent = galleryContent;
        galleryGuideGalleryContent = galleryContent == null ? null
                : galleryContent.getGuid();
        galleryContent__resolvedKey = galleryGuideGalleryContent;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the
     * target entity.
     */
    public synchronized List<GalleryGuideGalleryPoint> getGalleryGuideGalleryPoints() {
        if (galleryGuideGalleryPoints == null) {
            if (daoSession == null) {
                throw new DaoException(
                        "Entity is detached from DAO context");
            }
            GalleryGuideGalleryPointDao targetDao = daoSession
                    .getGalleryGuideGalleryPointDao();
            galleryGuideGalleryPoints = targetDao
                    ._queryGalleryGuide_GalleryGuideGalleryPoints(guid);
        }
        return galleryGuideGalleryPoints;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetGalleryGuideGalleryPoints() {
        galleryGuideGalleryPoints = null;
    }

    /**
     * Convenient call for
     * {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must
     * attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity
     * must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity
     * must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException(
                    "Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Update generic property
     *
     * @param propertyName name of the property to set
     * @param value new value of the property
     */
    @Override
    public void updateProperty(String propertyName, Object value) {
        boolean handled = false;
        if (!handled) {

            if (propertyName.equals("version")) {
                this.version = (String) value;
            } else if (propertyName.equals("color")) {
                this.color = (Integer) value;
            } else if (propertyName.equals("deleted")) {
                this.deleted = (Boolean) value;
            } else if (propertyName.equals("galleryGuideGalleryContent")) {
                this.galleryGuideGalleryContent = (Long) value;
            } else if (propertyName.equals("title")) {
                this.title = (String) value;
            } else if (propertyName.equals("shortDesc")) {
                this.shortDesc = (String) value;
            } else if (propertyName.equals("thumbnailPath")) {
                this.thumbnailPath = (String) value;
            } else if (propertyName.equals("status")) {
                this.status = (Integer) value;
            } else if (propertyName.equals("sortIndex")) {
                this.sortIndex = (Integer) value;
            } else if (propertyName.equals("visited")) {
                this.visited = (Boolean) value;
            } else {
                super.updateProperty(propertyName, value);
            }
        }
    }

}
