/*
 * Exercises three containers: the change events of ObservableList, DoubleDoubleArrayMap lookups by
 * exact, floor and ceiling key, and ClassBasedRegistry lookups that match only the registered
 * class.
 */
package com.welrania.utils.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.welrania.utils.registry.ClassBasedRegistry;

import org.junit.jupiter.api.Test;

class CollectionsTest {

	@Test
	void observableListReportsEachChange() {
		ObservableList<String> list = new ObservableList<>();
		List<String> events = new ArrayList<>();
		// Each event is flattened to added/removed/changed, so the expected list holds one entry
		// per call, in call order.
		list.addChangeListener(e -> events.add(e.added + "/" + e.removed + "/" + e.changed));
		list.add("a");
		list.add("b");
		list.update("a");
		assertTrue(list.remove("a"));
		// Removing an absent element returns false and, going by the expected list, fires no
		// event.
		assertFalse(list.remove("x"));
		list.clear();
		assertTrue(list.isEmpty());
		assertEquals(List.of("[a]/[]/[]", "[b]/[]/[]", "[]/[]/[a]", "[]/[a]/[]", "[]/[b]/[]"), events);
	}

	@Test
	void doubleDoubleArrayMapFloorAndCeil() {
		DoubleDoubleArrayMap map = new DoubleDoubleArrayMap();
		map.put(3, 30);
		map.put(1, 10);
		// Key 3 already holds 30, so adding 5 gives 35. Key 5 is new, so it stores 50.
		map.putOrIncrement(3, 0, 5);
		map.putOrIncrement(5, 50, 0);
		assertEquals(10, map.put(1, 11));
		// floor(2) takes the largest key at or below 2, which is key 1, and ceil(2) takes key 3.
		// An exact key counts for both, and no such key gives NaN.
		assertEquals(11, map.floor(2));
		assertEquals(35, map.ceil(2));
		assertEquals(35, map.floor(3));
		assertTrue(Double.isNaN(map.floor(0.5)));
		assertTrue(Double.isNaN(map.ceil(6)));
		assertTrue(Double.isNaN(map.get(2)));
		StringBuilder entries = new StringBuilder();
		DoubleDoubleArrayMap.DoubleDoubleIterator iter = map.iterator();
		while (iter.hasNext()) {
			iter.next();
			entries.append(iter.key()).append('=').append(iter.value()).append(' ');
		}
		// Iteration runs in ascending key order, whatever the insertion order.
		assertEquals("1.0=11.0 3.0=35.0 5.0=50.0 ", entries.toString());
	}

	@Test
	void classBasedRegistryFindsOnlyTheExactClass() {
		ClassBasedRegistry<String> registry = new ClassBasedRegistry<>();
		registry.register(Integer.class, "int");
		registry.register(Integer.class, "integer");
		// The repeated "int" is not added a second time. find returns the first value registered,
		// and Long finds nothing, even though Number is registered.
		registry.register(Integer.class, "int");
		registry.register(Number.class, "number");
		assertEquals("int", registry.find(Integer.class));
		assertEquals(List.of("int", "integer"), List.copyOf(registry.findAll(Integer.class)));
		assertNull(registry.find(Long.class));
		// Removing by value drops "int" from Integer's list, so "integer" becomes the first value.
		registry.remove("int");
		assertEquals("integer", registry.find(Integer.class));
		assertEquals("number", registry.find(Number.class));
	}
}
