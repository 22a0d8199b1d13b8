/*
 * Checks that the registry finds an object under any of its supertypes and notifies listeners on
 * register and remove. It also checks that the class-keyed map answers with the value of the most
 * specific registered supertype.
 */
package com.welrania.utils.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

import com.welrania.utils.collections.ClassBasedMap;

import org.junit.jupiter.api.Test;

class RegistryTest {

	@Test
	void defaultRegistryFindsBySuperTypeAndRemoves() {
		DefaultRegistry registry = new DefaultRegistry();
		List<Boolean> events = new ArrayList<>();
		// The listener watches Collection, which ArrayList implements, and records true on
		// register and false on remove.
		registry.addRegistryListener(e -> events.add(e.objectsAreAdded()), Collection.class);
		ArrayList<String> list = new ArrayList<>();
		registry.register(list);
		assertSame(list, registry.find(Collection.class));
		// RandomAccess and Object are also supertypes of ArrayList, so the same object is found
		// under them.
		assertSame(list, registry.find(RandomAccess.class));
		assertSame(list, registry.find(Object.class));
		registry.remove(list);
		assertNull(registry.find(Collection.class));
		assertEquals(List.of(true, false), events);
	}

	@Test
	void classBasedMapTakesMostSpecificType() {
		ClassBasedMap<Object, String> map = new ClassBasedMap<>();
		map.put(Object.class, "object");
		map.put(Collection.class, "collection");
		// ArrayList falls back to Collection, and String, which is not a Collection, falls back to
		// Object.
		assertEquals("collection", map.get(ArrayList.class));
		assertEquals("object", map.get(String.class));
		map.put(List.class, "list");
		// Once List is added it is nearer to ArrayList than Collection is; removing it restores
		// the earlier answer.
		assertEquals("list", map.get(ArrayList.class));
		map.remove(List.class);
		assertEquals("collection", map.get(ArrayList.class));
	}
}
