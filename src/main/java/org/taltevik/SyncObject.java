package org.taltevik;

import org.taltevik.ImporterException.Reason;

/**
 * Abstract class for object supporting update with separate attributes. Object
 * must also provide access to guid and timestamp as these are required for
 * merging of server and local.
 * 
 */
public abstract class SyncObject {

	protected Long timestamp;

	protected Long guid;
	
	public SyncObject() {
	}

	public SyncObject(Long guid) {
		this.guid = guid;
	}

	public Long getGuid() {
		return guid;
	}

	public void setGuid(Long guid) {
		this.guid = guid;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}
	
	/**
	 * Subclasses override for their own attributes and call this for guid and timestamp; values
	 * must already be Long, or the cast fails.
	 */
	public void updateProperty(String attributeName, Object attributeValue) {
		if (attributeName.equals("guid")) {
			guid = (Long) attributeValue;
			return;
		}
		if (attributeName.equals("timestamp")) {
			timestamp = (Long) attributeValue;
			return;
		}
		// default action
		throw new ImporterException(Reason.CANNOT_UPDATE_PROPERTY,
				"Cannot update entity property " + getClass() + "["
						+ attributeName + "=" + attributeValue + "]");
	}

}
