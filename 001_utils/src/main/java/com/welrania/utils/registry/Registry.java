/*
 * Contract for registering objects under classes, looking them up by class, and notifying
 * listeners per class.
 */
package com.welrania.utils.registry;

import java.util.Collection;

public interface Registry {

	void register(Object o);

	void register(Object o, Class<?>... classes);

	void remove(Object o);

	<T> T find(Class<T> cls);

	<T> Collection<? extends T> findAll(Class<T> cls);


	void addRegistryListener(RegistryListener listener, Class<?>... classes);

	void removeRegistryListener(RegistryListener listener, Class<?>... classes);

}
