package org.taltevik;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Entities of one import keyed by guid, so guids must be unique across entity types.
 */
public class Entities {

	/**
	 * Insertion order is kept so that getValues can leave equal entities in registration order.
	 * Collections.sort is stable.
	 */
	private final Map<Long, SyncObject> entities = new LinkedHashMap<Long, SyncObject>();

	public void register(Long guid, SyncObject entity) {
		// A guid registered again replaces the earlier entity, even one of another type.
		entities.put(guid, entity);
	}

	public SyncObject get(Long guid) {
		return entities.get(guid);
	}

	/**
	 * Returns the entities sorted by comparator; equal ones keep their registration order.
	 */
	public List<SyncObject> getValues(Comparator<SyncObject> comparator) {
		List<SyncObject> values = new ArrayList<SyncObject>(entities.values());
		Collections.sort(values, comparator);
		return values;
	}

}
