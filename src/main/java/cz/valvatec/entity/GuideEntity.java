package cz.valvatec.entity;

/**
 * Common contract for synced entities: version, timestamp and guid, each with getter and setter.
 */
public interface GuideEntity {

	public void setVersion(String version);

	public String getVersion();

	public void setTimestamp(Long timestamp);

	public Long getTimestamp();

	public void setGuid(Long guid);

	public Long getGuid();

}
