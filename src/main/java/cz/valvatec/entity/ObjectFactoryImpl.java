/*
 * Maps seven entity class names to their SyncObject classes, builds new instances from a name and
 * a guid, and supplies an ordering comparator over the same names. resolveClass, createEntity and
 * getEntityComparator each hold their own copy of the name list. A new entity type must be added
 * to all three, or one path fails while the others work. An unknown name makes resolveClass throw
 * UNKNOWN_ENTITY_CLASS and createEntity throw CANNOT_CREATE_ENTITY, so callers can tell the two
 * failures apart.
 */
package cz.valvatec.entity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.taltevik.EntityOrderComparator;
import org.taltevik.ImporterException;
import org.taltevik.ImporterException.Reason;
import org.taltevik.ObjectFactory;
import org.taltevik.SyncObject;

public class ObjectFactoryImpl implements ObjectFactory {

	/**
	 * Created eagerly when the class loads; the class has no instance fields, so sharing it
	 * carries no state between callers.
	 */
	private static final ObjectFactoryImpl INSTANCE = new ObjectFactoryImpl();

	/** Shared instance for object contexts. */
	public static ObjectFactoryImpl getInstance() {
		return INSTANCE;
	}

	@Override
	public Class<? extends SyncObject> resolveClass(String className) {
		// Matching is exact and case-sensitive; a null name makes the String switch throw
		// NullPointerException before the default branch is reached.
		Class<? extends SyncObject> clazz = null;
		switch(className) {
		case "GalleryContent":
			clazz = GalleryContent.class;
			break;
		case "GalleryGuide":
			clazz = GalleryGuide.class;
			break;
		case "GalleryPoint":
			clazz = GalleryPoint.class;
			break;
		case "GalleryGuideGalleryPoint":
			clazz = GalleryGuideGalleryPoint.class;
			break;
		case "MediaCard":
			clazz = MediaCard.class;
			break;
		case "GalleryPointMediaCard":
			clazz = GalleryPointMediaCard.class;
			break;
		case "Settings":
			clazz = Settings.class;
			break;
		default:
			throw new ImporterException(Reason.UNKNOWN_ENTITY_CLASS, "Cannot create entity " + className);
		}
		return clazz;
	}

	@Override
	public SyncObject createEntity(String className, long guid) {
		// Writes a trace line to standard output on every call, before the name is checked, so
		// unknown names are logged too.
		System.out.println("Vyrabim " + className + "guid=" + guid);
		switch(className) {
		case "GalleryContent":
			return new GalleryContent(Long.valueOf(guid));
		case "GalleryGuide":
			return new GalleryGuide(Long.valueOf(guid));
		case "GalleryPoint":
			return new GalleryPoint(Long.valueOf(guid));
		case "GalleryGuideGalleryPoint":
			return new GalleryGuideGalleryPoint(Long.valueOf(guid));
		case "MediaCard":
			return new MediaCard(Long.valueOf(guid));
		case "GalleryPointMediaCard":
			return new GalleryPointMediaCard(Long.valueOf(guid));
		case "Settings":
			return new Settings(Long.valueOf(guid));
		default:
			throw new ImporterException(Reason.CANNOT_CREATE_ENTITY, "Cannot create entity " + className);
		}
	}

	@Override
	public Comparator<SyncObject> getEntityComparator() {
		// A fresh list and comparator are built on every call; the position of each name in this
		// list is what EntityOrderComparator receives.
		List<String> entityNames = new ArrayList<String>();
		entityNames.add("GalleryContent");
		entityNames.add("MediaCard");
		entityNames.add("GalleryPoint");
		entityNames.add("GalleryPointMediaCard");
		entityNames.add("GalleryGuide");
		entityNames.add("GalleryGuideGalleryPoint");
		entityNames.add("Settings");
		return new EntityOrderComparator(entityNames);
	}

}
