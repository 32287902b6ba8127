package org.taltevik;

import java.util.Comparator;

/*
 * This interface defines factory object that is responsible for object creation
 * and comparison of objects.
 */
public interface ObjectFactory {

	/**
	 * Called only when loadEntity returns null for this name and guid.
	 */
	SyncObject createEntity(String entityName, long guid);

	Class<? extends SyncObject> resolveClass(String entityName);

	/*
	 * Sorting order of entities.
	 */
	Comparator<SyncObject> getEntityComparator();

}
