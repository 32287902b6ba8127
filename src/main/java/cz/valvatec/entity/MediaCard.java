/*
 * Holds one media card synced into the local database: title, a numeric type, text with a
 * dirtyText flag, a media URL and a thumbnail path, plus the deleted flag and version. guid and
 * timestamp are assigned here but not declared, so they come from SyncObject. Unlike
 * GalleryPointMediaCard, it has no session or relations, only plain fields. updateProperty lets
 * sync code set any of these fields by name.
 */
package cz.valvatec.entity;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "MEDIA_CARD".
 */
public class MediaCard extends SyncObject implements cz.valvatec.entity.GuideEntity {

    private String version;
    private Boolean deleted;
    private String title;
    private Integer type;
    private Boolean dirtyText;
    private String text;
    private String mediaUrl;
    private String thumbnailPath;

    public MediaCard() {
    }

    public MediaCard(Long guid) {
        this.guid = guid;
    }

    /**
     * The parameters do not follow field order: timestamp comes between title and type, so
     * positional callers must keep this order.
     */
    public MediaCard(Long guid, String version, Boolean deleted, String title, Long timestamp, Integer type, Boolean dirtyText, String text, String mediaUrl, String thumbnailPath) {
        this.guid = guid;
        this.version = version;
        this.deleted = deleted;
        this.title = title;
        // timestamp is stored in a field inherited from SyncObject, as is guid.
        this.timestamp = timestamp;
        this.type = type;
        this.dirtyText = dirtyText;
        this.text = text;
        this.mediaUrl = mediaUrl;
        this.thumbnailPath = thumbnailPath;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Boolean getDirtyText() {
        return dirtyText;
    }

    public void setDirtyText(Boolean dirtyText) {
        this.dirtyText = dirtyText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			// Names must match the field names exactly, and each value must already be of the
			// field's type, or the cast throws ClassCastException.
			if (attributeName.equals("version")) {
				version = (String) attributeValue;
			} else if (attributeName.equals("deleted")) {
				deleted = (Boolean) attributeValue;
			} else if (attributeName.equals("title")) {
				title = (String) attributeValue;
			} else if (attributeName.equals("type")) {
				type = (Integer) attributeValue;
			} else if (attributeName.equals("dirtyText")) {
				dirtyText = (Boolean) attributeValue;
			} else if (attributeName.equals("text")) {
				text = (String) attributeValue;
			} else if (attributeName.equals("mediaUrl")) {
				// mediaUrl and thumbnailPath are stored as given, with no parsing or checking
				// here.
				mediaUrl = (String) attributeValue;
			} else if (attributeName.equals("thumbnailPath")) {
				thumbnailPath = (String) attributeValue;
			} else {
				// Names not listed here, such as guid and timestamp, go to SyncObject.
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
