/*
 * An ObjectContext that only prints: loadEntity logs and always returns null, and persistEntity
 * logs the class name and guid.
 */
package org.taltevik.test;

import org.taltevik.ObjectContext;
import org.taltevik.SyncObject;

public class ObjectContextImpl implements ObjectContext {
	
	@Override
	public SyncObject loadEntity(String className, long guid) {
		System.out.println("Nacitam " + className + "guid=" + guid);
		return null;
	}

	@Override
	public void persistEntity(SyncObject object) {
		System.out.println("Ukladam " + object.getClass().getName() + "guid=" + object.getGuid());
	}

	@Override
	public void runInTransaction(Runnable runnable){
		System.out.println("Zacatek transakce");
		// An exception thrown by the task propagates and skips the closing line.
		runnable.run();
		System.out.println("Konec transakce");
	}
	
}
