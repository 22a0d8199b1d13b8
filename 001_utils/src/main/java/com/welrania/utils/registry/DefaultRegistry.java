package com.welrania.utils.registry;

import com.welrania.utils.data.ClassUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Objects are matched by identity on register; register(Object) files an object under every type
 * ClassUtils.getAllTypes returns for its class.
 */
public class DefaultRegistry implements Registry {

	private final Object writeLock = new Object();

	/* This map ensures all objects are KNOWN to be in the registry. No object may be "lost"
	 * by not being also registered elsewhere in one of the below maps. The entries are kept until
	 * remove is called with the respective object.
	 */
	private final IdentityHashMap<Object, Object> objects = new IdentityHashMap<Object, Object>();
	private final Map<Class<?>, List<Object>> lookupByClass = new ConcurrentHashMap<Class<?>, List<Object>>();

	private final ConcurrentHashMap<Class<?>, List<RegistryListener>> listenersByClass = new ConcurrentHashMap<Class<?>, List<RegistryListener>>();


	@Override
	public void register(Object o) {
		Set<Class<?>> classes = ClassUtils.getAllTypes(o.getClass());
		this.register(o, classes.toArray(new Class<?>[0]));
	}


	@Override
	public void register(Object o, Class<?>... classes) {
		synchronized (writeLock) {
			// Used as an identity set; keys and values are the same object.
			this.objects.put(o, o);
		}

		// One event instance goes to the listeners of each class the object is newly added under.
		RegistryChangeEvent event = new DefaultRegistryChangeEvent(o, true);

		for (Class<?> cls : classes) {
			List<Object> list = this.lookupByClass.computeIfAbsent(cls, c -> new CopyOnWriteArrayList<Object>());
			// Identity check, so an equal but distinct object is still added.
			if (!identityContains(list, o)) {
				list.add(o);
				fireChangeEvent(event, cls);
			}
		}
	}


	private static <T> boolean identityContains(List<T> list, T value) {
		for (T t : list) {
			if (t == value)
				return true;
		}
		return false;
	}


	@Override
	public void remove(Object o) {
		boolean remove = false;
		synchronized (writeLock) {
			// Only an object recorded here leads to removal and events; a second remove fires
			// nothing.
			remove = this.objects.remove(o) != null;
		}
		if (remove) {
			RegistryChangeEvent event = new DefaultRegistryChangeEvent(o, false);

			// Uses the object's full type set even if it was registered under an explicit class
			// list. The object is removed by identity, as it was added, and an event fires for
			// every class that has a list.
			Set<Class<?>> classes = ClassUtils.getAllTypes(o.getClass());

			for (Class<?> cls : classes) {
				List<Object> list = this.lookupByClass.get(cls);
				if (list != null) {
					list.removeIf(t -> t == o);
					fireChangeEvent(event, cls);
				}
			}
		}
	}


	@Override
	public <T> T find(Class<T> cls) {
		List<Object> list = this.lookupByClass.get(cls);

		if (list == null || list.size() == 0)
			return null;
		// The earliest registered object wins.
		return (T) list.get(0); // Return first value
	}


	@Override
	public <T> Collection<T> findAll(Class<T> cls) {
		List<Object> list = this.lookupByClass.get(cls);

		if (list == null)
			return Collections.emptyList();
		return (Collection<T>) Collections.unmodifiableList(list);
	}


	/**
	 * Listeners run synchronously on the calling thread; an exception stops the remaining
	 * listeners and reaches the caller.
	 */
	private void fireChangeEvent(RegistryChangeEvent event, Class<?> cls) {
		List<RegistryListener> list = this.listenersByClass.get(cls);
		if (list != null) {
			for (RegistryListener l : list) {
				l.registryChanged(event);
			}
		}
	}


	@Override
	public void addRegistryListener(RegistryListener listener, Class<?>... classes) {
		// Spare list offered to putIfAbsent; once the map keeps it a new spare is made, so no two
		// classes share a list.
		List<RegistryListener> list = new CopyOnWriteArrayList<RegistryListener>();
		for (Class<?> cls : classes) {
			List<RegistryListener> list2 = this.listenersByClass.putIfAbsent(cls, list);
			if (list2 == null) {
				list2 = list;
				list = new CopyOnWriteArrayList<RegistryListener>();
			}
			// Adding the same listener twice means it is notified twice.
			list2.add(listener);
		}
	}


	@Override
	public void removeRegistryListener(RegistryListener listener, Class<?>... classes) {
		for (Class<?> cls : classes) {
			List<RegistryListener> list = this.listenersByClass.get(cls);
			if (list != null)
				list.remove(listener);
		}
	}


}
