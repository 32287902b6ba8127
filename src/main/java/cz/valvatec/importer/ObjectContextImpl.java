/*
 * Adapts the sync library's object context to a DaoSession. A table name is resolved to an entity
 * class through the shared object factory and then loaded by id. Entities are saved and
 * transactions are run through the same session.
 */
package cz.valvatec.importer;

import cz.valvatec.entity.DaoSession;
import cz.valvatec.entity.ObjectFactoryImpl;

import org.taltevik.ObjectContext;
import org.taltevik.ObjectFactory;
import org.taltevik.SyncObject;

public class ObjectContextImpl implements ObjectContext {

	private final DaoSession daoSession;
	
	private final ObjectFactory objectFactory;
	
	public ObjectContextImpl(DaoSession daoSession) {
		this.daoSession = daoSession;
		this.objectFactory = ObjectFactoryImpl.getInstance();
	}
	
	@Override
	public SyncObject loadEntity(String tableName, long entityID) {
        Class<? extends SyncObject> classType = objectFactory.resolveClass(tableName);
        return daoSession.load(classType, entityID);
	}

	@Override
	public void persistEntity(SyncObject entity) {
		// Insert-or-replace overwrites a stored entity that has the same key instead of failing.
		daoSession.insertOrReplace(entity);
	}

	@Override
	public void runInTransaction(Runnable run) {
		daoSession.runInTx(run);
	}

}
