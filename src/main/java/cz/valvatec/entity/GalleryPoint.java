/*
 * Holds one gallery point as an entity that greenDAO loads and that callers can update field by
 * field. Its fields are a code, texts, a thumbnail path, a media card definition URL, a map
 * position and a marker text. Its two to-many relations, the media card links and the links to
 * guides, are fetched on first access through the DaoSession set by __setDaoSession, then kept on
 * the instance. updateProperty sets one field chosen by attribute name and passes names it does
 * not know to SyncObject.
 */
package cz.valvatec.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "GALLERY_POINT".
 */
public class GalleryPoint extends SyncObject implements cz.valvatec.entity.GuideEntity {

    private String version;
    private Boolean deleted;
    /** Code of the point, as read from its QR code. */
    private String code;
    private String title;
    private String artist;
    private String shortText;
    private String perex;
    private String thumbnailPath;
    /** Url of the point's own import file with its media cards. */
    private String mediaCardsDefinitionUrl;
    /** Position on the surroundings map; a point without it is not shown there. */
    private Double latitude;
    private Double longitude;
    private String markerText;

    /** Used to resolve relations */
    private DaoSession daoSession;

    /**
     * Null until first access. Only the getter assigns it, so rows added or removed later are not
     * seen by an instance that has already loaded the list.
     */
    private List<GalleryPointMediaCard> galleryPointMediaCards;
    private List<GalleryGuideGalleryPoint> galleryPointGalleryGuides;

    public GalleryPoint() {
    }

    public GalleryPoint(Long guid) {
        // guid is not declared here; it is inherited from SyncObject.
        this.guid = guid;
    }

    public GalleryPoint(Long guid, String version, Boolean deleted, String code, String title, String artist, String shortText, String perex, String thumbnailPath, String mediaCardsDefinitionUrl, Double latitude, Double longitude, String markerText) {
        this.guid = guid;
        this.version = version;
        this.deleted = deleted;
        this.code = code;
        this.title = title;
        this.artist = artist;
        this.shortText = shortText;
        this.perex = perex;
        this.thumbnailPath = thumbnailPath;
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
        this.latitude = latitude;
        this.longitude = longitude;
        this.markerText = markerText;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getPerex() {
        return perex;
    }

    public void setPerex(String perex) {
        this.perex = perex;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getMediaCardsDefinitionUrl() {
        return mediaCardsDefinitionUrl;
    }

    public void setMediaCardsDefinitionUrl(String mediaCardsDefinitionUrl) {
        this.mediaCardsDefinitionUrl = mediaCardsDefinitionUrl;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getMarkerText() {
        return markerText;
    }

    public void setMarkerText(String markerText) {
        this.markerText = markerText;
    }

    /**
     * To-many relationship, resolved on first access: the point's media card links by ascending
     * sort index. Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<GalleryPointMediaCard> getGalleryPointMediaCards() {
        // The null check and the load run under the instance lock. When two threads call this at
        // the same time, only the first runs the query, and the second gets the list already
        // stored.
        if (galleryPointMediaCards == null) {
            // Checked only while the list is still null. A list already loaded is returned even
            // from an entity that has since lost its session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryPointMediaCardDao targetDao = daoSession.getGalleryPointMediaCardDao();
            // Filters by this point's own guid. The DAO's cached query is rebound to it before
            // running.
            galleryPointMediaCards = targetDao._queryGalleryPoint_GalleryPointMediaCards(guid);
        }
        return galleryPointMediaCards;
    }

    /**
     * To-many relationship, resolved on first access: the links to every guide that shows this
     * point. Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public synchronized List<GalleryGuideGalleryPoint> getGalleryPointGalleryGuides() {
        // Same load-once rule as getGalleryPointMediaCards.
        if (galleryPointGalleryGuides == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryGuideGalleryPointDao targetDao = daoSession.getGalleryGuideGalleryPointDao();
            // Uses the point-side query of GalleryGuideGalleryPointDao, which has no ORDER BY, so
            // the links come back in no guaranteed order.
            galleryPointGalleryGuides = targetDao._queryGalleryPoint_GalleryPointGalleryGuides(guid);
        }
        return galleryPointGalleryGuides;
    }

	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			// Names are compared exactly and case-sensitively. Each cast throws ClassCastException
			// when the value has another type.
			if (attributeName.equals("version")) {
				version = (String) attributeValue;
			} else if (attributeName.equals("deleted")) {
				deleted = (Boolean) attributeValue;
			} else if (attributeName.equals("code")) {
				code = (String) attributeValue;
			} else if (attributeName.equals("title")) {
				title = (String) attributeValue;
			} else if (attributeName.equals("artist")) {
				artist = (String) attributeValue;
			} else if (attributeName.equals("shortText")) {
				shortText = (String) attributeValue;
			} else if (attributeName.equals("perex")) {
				perex = (String) attributeValue;
			} else if (attributeName.equals("thumbnailPath")) {
				thumbnailPath = (String) attributeValue;
			} else if (attributeName.equals("mediaCardsDefinitionUrl")) {
				mediaCardsDefinitionUrl = (String) attributeValue;
			} else if (attributeName.equals("latitude")) {
				// latitude and longitude expect a Double: an Integer 50 throws ClassCastException,
				// while 50.0 boxed as a Double is accepted.
				latitude = (Double) attributeValue;
			} else if (attributeName.equals("longitude")) {
				longitude = (Double) attributeValue;
			} else if (attributeName.equals("markerText")) {
				markerText = (String) attributeValue;
			} else {
				// Every other name, including a misspelled one, is handed to
				// SyncObject.updateProperty.
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
