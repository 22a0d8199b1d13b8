package com.welrania.utils.data;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ClassUtils {

	private ClassUtils() {
	}

	/**
	 * Returns the class itself, its superclasses and all interfaces it implements, super-interfaces
	 * included, each once, most specific first: the class chain without Object, then the
	 * interfaces level by level, then Object.
	 */
	public static Set<Class<?>> getAllTypes(Class<?> klass) {
		Set<Class<?>> types = new LinkedHashSet<>();
		List<Class<?>> queue = new ArrayList<>();
		for (Class<?> c = klass; c != null && c != Object.class; c = c.getSuperclass()) {
			types.add(c);
			queue.add(c);
		}
		for (int i = 0; i < queue.size(); i++) {
			for (Class<?> iface : queue.get(i).getInterfaces()) {
				if (types.add(iface)) {
					queue.add(iface);
				}
			}
		}
		types.add(Object.class);
		return types;
	}
}
