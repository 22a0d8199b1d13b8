/*
 * Reports which objects changed and whether they were added.
 */
package com.welrania.utils.registry;

import java.util.Collection;

public interface RegistryChangeEvent {

	Collection<Object> getChangedObjects();

	boolean objectsAreAdded();

}
