package org.taltevik;

/* Context in which is everything performed. */
public interface ObjectContext {

	SyncObject loadEntity(String entityName, long guid);

	void persistEntity(SyncObject entity);

	/**
	 * The runnable may throw ImporterException, which callers expect to abort the whole
	 * transaction.
	 */
	void runInTransaction(Runnable runnable);

}
