package org.taltevik;

import java.util.Comparator;
import java.util.List;

/**
 * Orders entities by the position of their class's simple name in the list; a class not in
 * the list sorts first.
 */
public class EntityOrderComparator implements Comparator<SyncObject> {

	private final List<String> entityNames;

	public EntityOrderComparator(List<String> entityNames) {
		this.entityNames = entityNames;
	}

	@Override
	public int compare(SyncObject lhs, SyncObject rhs) {
		// indexOf gives -1 for an unlisted name, so such entities sort before every listed one.
		// Two unlisted classes compare equal.
		int lhsIndex = entityNames.indexOf(lhs.getClass().getSimpleName());
		int rhsIndex = entityNames.indexOf(rhs.getClass().getSimpleName());
		// With the factory's list, MediaCard (1) against GalleryPoint (2) gives -1.
		return lhsIndex < rhsIndex ? -1 : (lhsIndex == rhsIndex ? 0 : 1);
	}

}
