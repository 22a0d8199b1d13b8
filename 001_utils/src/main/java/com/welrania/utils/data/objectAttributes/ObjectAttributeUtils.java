package com.welrania.utils.data.objectAttributes;

import java.util.HashSet;
import java.util.Set;

public final class ObjectAttributeUtils {

	// static class
	private ObjectAttributeUtils() {

	}

	/**
	 * Returns the attribute names used by any object. Names sit at the even indices of each array,
	 * and values at the odd ones.
	 */
	public static Set<String> keySet(final ObjectAttributes oa) {
		final Set<String> keys = new HashSet<String>();
		for (Object[] keyAndValues : oa.attributes.values()) {
			for (int i = 0; i < keyAndValues.length; i+=2) {
				keys.add((String) keyAndValues[i]);
			}
		}
		return keys;
	}

	/**
	 * Copies all attributes of the object with id <code>objectId</code> from the
	 * <code>source</code> attribute file to the <code>destination</code> attribute file.
	 *
	 * @param source
	 * @param destination
	 * @param objectId
	 */
	public static void copyAttributes(final ObjectAttributes source, final ObjectAttributes destination, final String objectId) {
		final Object[] keyAndValues = source.attributes.get(objectId);
		// An unknown id copies nothing. Destination attributes with the same name are overwritten,
		// and its other attributes are kept.
		if (keyAndValues != null) {
			for (int i = 0; i < keyAndValues.length; i+=2) {
				destination.putAttribute(objectId, (String) keyAndValues[i], keyAndValues[i + 1]);
			}
		}
	}

	/**
	 * Does the same as ({@link #copyAttributes(ObjectAttributes, ObjectAttributes, String)}) but also renames the id.
	 *
	 * @param source
	 * @param sourceObjectId
	 * @param destination
	 * @param destinationObjectId
	 */
	public static void copyAttributes(final ObjectAttributes source, final String sourceObjectId, final ObjectAttributes destination, final String destinationObjectId) {
		final Object[] keyAndValues = source.attributes.get(sourceObjectId);
		// Same rules as above; only the id used in the destination differs.
		if (keyAndValues != null) {
			for (int i = 0; i < keyAndValues.length; i+=2) {
				destination.putAttribute(destinationObjectId, (String) keyAndValues[i], keyAndValues[i + 1]);
			}
		}
	}

}
