/*
 * Holds one row of a link table that ties a gallery guide to a gallery point, with the point's
 * position within that guide. The foreign key fields hold plain GUIDs. getGalleryGuide and
 * getGalleryPoint turn them into objects through the DaoSession that GalleryGuideGalleryPointDao
 * hands in via __setDaoSession, and cache each object with the key it was loaded for.
 * updateProperty sets one field chosen by attribute name and passes names it does not know to
 * SyncObject.
 */
package cz.valvatec.entity;

import de.greenrobot.dao.DaoException;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "GALLERY_GUIDE_GALLERY_POINT": links a gallery guide to one of its points.
 */
public class GalleryGuideGalleryPoint extends SyncObject implements cz.valvatec.entity.GuideEntity {

    private String version;
    private Boolean deleted;
    private Long galleryGuideGalleryPointGalleryGuide;
    private Long galleryGuideGalleryPointGalleryPoint;
    /** Position of the point within the guide. */
    private Integer galleryPointSortIndex;

    /** Used to resolve relations */
    private DaoSession daoSession;

    private GalleryGuide galleryGuide;
    /**
     * The key that the cached galleryGuide was loaded for. Null means nothing was loaded yet, or
     * the link's key was null when it was.
     */
    private Long galleryGuide__resolvedKey;

    private GalleryPoint galleryPoint;
    private Long galleryPoint__resolvedKey;

    public GalleryGuideGalleryPoint() {
    }

    public GalleryGuideGalleryPoint(Long guid) {
        // guid is not declared here; it is inherited from SyncObject.
        this.guid = guid;
    }

    public GalleryGuideGalleryPoint(Long guid, String version, Boolean deleted, Long galleryGuideGalleryPointGalleryGuide, Long galleryGuideGalleryPointGalleryPoint, Integer galleryPointSortIndex) {
        this.guid = guid;
        this.version = version;
        this.deleted = deleted;
        this.galleryGuideGalleryPointGalleryGuide = galleryGuideGalleryPointGalleryGuide;
        this.galleryGuideGalleryPointGalleryPoint = galleryGuideGalleryPointGalleryPoint;
        this.galleryPointSortIndex = galleryPointSortIndex;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    public Long getGalleryGuideGalleryPointGalleryGuide() {
        return galleryGuideGalleryPointGalleryGuide;
    }

    public void setGalleryGuideGalleryPointGalleryGuide(Long galleryGuideGalleryPointGalleryGuide) {
        this.galleryGuideGalleryPointGalleryGuide = galleryGuideGalleryPointGalleryGuide;
    }

    public Long getGalleryGuideGalleryPointGalleryPoint() {
        return galleryGuideGalleryPointGalleryPoint;
    }

    public void setGalleryGuideGalleryPointGalleryPoint(Long galleryGuideGalleryPointGalleryPoint) {
        this.galleryGuideGalleryPointGalleryPoint = galleryGuideGalleryPointGalleryPoint;
    }

    public Integer getGalleryPointSortIndex() {
        return galleryPointSortIndex;
    }

    public void setGalleryPointSortIndex(Integer galleryPointSortIndex) {
        this.galleryPointSortIndex = galleryPointSortIndex;
    }

    /** To-one relationship, resolved on first access. */
    public GalleryGuide getGalleryGuide() {
        // Reloads whenever the foreign key differs from the key the cached guide was loaded for.
        if (galleryGuide__resolvedKey == null || !galleryGuide__resolvedKey.equals(galleryGuideGalleryPointGalleryGuide)) {
            // The session is needed only when a reload is due. A guide already cached for the
            // current key is returned even from a detached entity.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryGuideDao targetDao = daoSession.getGalleryGuideDao();
            galleryGuide = targetDao.load(galleryGuideGalleryPointGalleryGuide);
            // Recorded even when load finds no row, so a missing guide is not looked up again
            // until the key changes. With a null key the recorded key is null too, so the check
            // above reloads on every call.
            galleryGuide__resolvedKey = galleryGuideGalleryPointGalleryGuide;
        }
        return galleryGuide;
    }

    /** To-one relationship, resolved on first access. */
    public GalleryPoint getGalleryPoint() {
        // Same caching rule as getGalleryGuide.
        if (galleryPoint__resolvedKey == null || !galleryPoint__resolvedKey.equals(galleryGuideGalleryPointGalleryPoint)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointDao targetDao = daoSession.getGalleryPointDao();
            galleryPoint = targetDao.load(galleryGuideGalleryPointGalleryPoint);
            galleryPoint__resolvedKey = galleryGuideGalleryPointGalleryPoint;
        }
        return galleryPoint;
    }

	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			// Names are compared exactly and case-sensitively: "Version" falls through to
			// SyncObject. Each cast throws ClassCastException if the value has another type, e.g.
			// an Integer where a Long is expected.
			if (attributeName.equals("version")) {
				version = (String) attributeValue;
			} else if (attributeName.equals("deleted")) {
				deleted = (Boolean) attributeValue;
			} else if (attributeName
					.equals("galleryGuideGalleryPointGalleryGuide")) {
				// Changing the key here does not clear the cached galleryGuide, but
				// getGalleryGuide compares keys and reloads on its next call.
				galleryGuideGalleryPointGalleryGuide = (Long) attributeValue;
			} else if (attributeName
					.equals("galleryGuideGalleryPointGalleryPoint")) {
				galleryGuideGalleryPointGalleryPoint = (Long) attributeValue;
			} else if (attributeName.equals("galleryPointSortIndex")) {
				galleryPointSortIndex = (Integer) attributeValue;
			} else {
				// Every name not matched above, including a misspelled one, goes to
				// SyncObject.updateProperty.
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
