/*
 * Holds the settings row, a version string and the online-map flag, and applies named updates to
 * them through updateProperty, passing every other name on to SyncObject.
 */
package cz.valvatec.entity;

import org.taltevik.SyncObject;

/**
 * Entity mapped to table "SETTINGS": application settings sent with the content.
 */
public class Settings extends SyncObject implements cz.valvatec.entity.GuideEntity {

    private String version;

    /** 1 when the guide offers the online surroundings map; any other value hides it. */
    private Integer onlineMapGuide;

    public Settings() {
    }

    /**
     * Sets only the guid; version and the flag stay null.
     */
    public Settings(Long guid) {
        this.guid = guid;
    }

    public Settings(Long guid, String version, Integer onlineMapGuide) {
        this.guid = guid;
        this.version = version;
        this.onlineMapGuide = onlineMapGuide;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getOnlineMapGuide() {
        return onlineMapGuide;
    }

    public void setOnlineMapGuide(Integer onlineMapGuide) {
        this.onlineMapGuide = onlineMapGuide;
    }

	@Override
	public void updateProperty(String attributeName, Object attributeValue) {
		boolean handled = false;

		if (!handled) {
			// Names must match exactly, case included. The value is cast to the field's type, so
			// an Integer sent for version or a String for onlineMapGuide throws
			// ClassCastException, while null is accepted and clears the field.
			if (attributeName.equals("version")) {
				version = (String) attributeValue;
			} else if (attributeName.equals("onlineMapGuide")) {
				onlineMapGuide = (Integer) attributeValue;
			} else {
				super.updateProperty(attributeName, attributeValue);
			}
		}

	}

}
