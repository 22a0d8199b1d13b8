/*
 * Keeps values under exact class keys, with no lookup by supertype, and allows concurrent access.
 * Each class has its own list in registration order. find returns the earliest value in that list,
 * and findAll returns all of them.
 */
package com.welrania.utils.registry;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClassBasedRegistry<V> {

	private final Map<Class<?>, CopyOnWriteArrayList<V>> lookupByClass = new ConcurrentHashMap<Class<?>, CopyOnWriteArrayList<V>>();


	public ClassBasedRegistry() {
	}


	public void register(Class<?> klass, V value) {
		CopyOnWriteArrayList<V> list = this.lookupByClass.computeIfAbsent(klass, k -> new CopyOnWriteArrayList<V>());
		// Equal values are stored once per class, but the same value may sit under several
		// classes.
		list.addIfAbsent(value);
	}

	/**
	 * Removes equal values from every class; lists that become empty stay in the map.
	 */
	public void remove(Object value) {
		for (List<V> list : this.lookupByClass.values()) {
			list.remove(value);
		}
	}

	public V find(Class<?> klass) {
		List<V> list = this.lookupByClass.get(klass);

		if (list == null || list.size() == 0)
			return null;
		return list.get(0); // Return first value
	}


	public Collection<V> findAll(Class<?> klass) {
		List<V> list = this.lookupByClass.get(klass);

		if (list == null)
			return Collections.emptyList();
		// Read-only view of the live list, so later registrations show through it.
		return Collections.unmodifiableList(list);
	}
}
