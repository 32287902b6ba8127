/*
 * Unchecked import failure that carries a Reason code, so callers can switch on getReason(). Each
 * constructor mirrors a RuntimeException constructor and also stores the reason.
 */
package org.taltevik;

public class ImporterException extends RuntimeException {

	/**
	 * Importer uses INTERRUPTED when the thread is interrupted while loading or persisting
	 * entities.
	 */
	public enum Reason {
		INTERRUPTED,
		UNKNOWN_TARGET_TYPE, 
		XML_PARSING_ERROR, 
		PROTOCOL_NOT_DEFINED, 
		CANNOT_UPDATE_PROPERTY, 
		CANNOT_COPY_FILE, 
		INVALID_PATH, 
		UNZIPPING_ERROR,
		UNKNOWN_DATA_TYPE,
		DATA_FORMAT_ERROR, 
		MALFORMED_URL,
		CANNOT_CREATE_ENTITY,
		DOWNLOADING_ERROR,
		UNKNOWN_ENTITY_CLASS, 
		NO_CONNECTION_AVAILABLE,
		UNAUTHORIZED,
		APPLICATION_UPDATE_AVAILABLE};

	private static final long serialVersionUID = 2718663230202850383L;

	private final Reason reason;

	/**
	 * The only constructor that leaves the reason null.
	 */
	public ImporterException() {
		super();
		reason = null;
	}

	public ImporterException(Reason reason) {
		super();
		this.reason = reason;
	}

	public ImporterException(Reason reason, String detailMessage,
			Throwable throwable) {
		super(detailMessage, throwable);
		this.reason = reason;
	}

	public ImporterException(Reason reason, String detailMessage) {
		super(detailMessage);
		this.reason = reason;
	}

	public ImporterException(Reason reason, Throwable throwable) {
		super(throwable);
		this.reason = reason;
	}

	public Reason getReason() {
		return reason;
	}

}
