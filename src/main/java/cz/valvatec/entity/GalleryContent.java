package cz.valvatec.entity;

import de.greenrobot.dao.DaoException;

import java.util.List;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "GALLERY_CONTENT". One content per language holds the gallery guides.
 */
public class GalleryContent extends SyncObject implements cz.valvatec.entity.GuideEntity {

    /**
     * Read and written through the GuideEntity methods below.
     */
    private String version;

    /** Language code of the content, as given by GuideLanguage.getLngCode(). */
    private Integer language;

    /** Used to resolve relations */
    private DaoSession daoSession;

    private List<GalleryGuide> galleryGuides;

    public GalleryContent() {
    }

    public GalleryContent(Long guid) {
        // guid is the field inherited from SyncObject.
        this.guid = guid;
    }

    public GalleryContent(Long guid, String version, Integer language) {
        this.guid = guid;
        this.version = version;
        this.language = language;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Needed before getGalleryGuides can load its relation.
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

    public Integer getLanguage() {
        return language;
    }

    public void setLanguage(Integer language) {
        this.language = language;
    }

    /**
     * To-many relationship, resolved on first access: the guides whose galleryGuideGalleryContent
     * is this guid, by ascending sort index. Changes to to-many relations are not persisted, make
     * changes to the target entity.
     */
    public synchronized List<GalleryGuide> getGalleryGuides() {
        // The first loaded list is kept; later database changes do not show in it.
        if (galleryGuides == null) {
            if (daoSession == null) {
                // Thrown when no DaoSession has been set on this entity.
                throw new DaoException("Entity is detached from DAO context");
            }
            GalleryGuideDao targetDao = daoSession.getGalleryGuideDao();
            // The query is made with this entity's guid.
            galleryGuides = targetDao._queryGalleryContent_GalleryGuides(guid);
        }
        return galleryGuides;
    }

	/**
	 * Sets one field by its property name. A value of the wrong type throws ClassCastException.
	 * Names not listed here go to the superclass.
	 */
	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			if (attributeName.equals("version")) {
				// A null value clears the field.
				version = (String) attributeValue;
			} else if (attributeName.equals("language")) {
				language = (Integer) attributeValue;
			} else {
				// Properties of SyncObject are set there.
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
