/*
 * Immutable event that carries the changed objects and whether they were added or removed.
 */
package com.welrania.utils.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class DefaultRegistryChangeEvent implements RegistryChangeEvent {

	private final Collection<Object> objects;
	private final boolean added;

	public DefaultRegistryChangeEvent(Collection<Object> objects, boolean added) {
		// Copies the given collection, so later changes the caller makes to it do not reach the
		// event.
		this.objects = Collections.unmodifiableCollection(new ArrayList<Object>(objects));
		this.added = added;
	}

	public DefaultRegistryChangeEvent(Object object, boolean added) {
		// A single object becomes a one-element list.
		List<Object> objs = new ArrayList<Object>();
		objs.add(object);
		this.objects = Collections.unmodifiableCollection(objs);
		this.added = added;
	}

	@Override
	public Collection<Object> getChangedObjects() {
		return this.objects;
	}

	@Override
	public boolean objectsAreAdded() {
		return this.added;
	}

}
