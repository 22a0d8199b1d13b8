/*
 * Exercises the per-object attribute store: replacement and removal, the chained reverse lookup,
 * iteration over one attribute, and copying between stores. persons() builds a fresh store on each
 * call, so changes made in one test never reach another.
 */
package com.welrania.utils.data.objectAttributes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ObjectAttributesTest {

	private static ObjectAttributes persons() {
		ObjectAttributes oa = new ObjectAttributes();
		oa.putAttribute("p1", "age", 30);
		oa.putAttribute("p1", "city", "Bern");
		oa.putAttribute("p1", "car", true);
		oa.putAttribute("p2", "age", 30);
		oa.putAttribute("p2", "city", "Basel");
		oa.putAttribute("p3", "city", "Bern");
		return oa;
	}

	@Test
	void putReplaceAndRemove() {
		ObjectAttributes oa = persons();
		// putAttribute returns the value it replaced, and removeAttribute returns the value it
		// removed.
		assertEquals(30, oa.putAttribute("p1", "age", 31));
		assertEquals("Bern", oa.removeAttribute("p1", "city"));
		assertEquals(Map.of("age", 31, "car", true), oa.getAttributes("p1"));
		oa.removeAttribute("p3", "city");
		// Removing an object's last attribute removes the object too, so its map reads null.
		assertNull(oa.getAttributes("p3"));
		// p1 keeps car and p2 keeps city, so both remain; p3 was already gone.
		oa.removeAttributeFromAll("age");
		assertEquals(Set.of("p1", "p2"), oa.getObjectIds());
		assertNull(oa.getAttribute("p2", "age"));
	}

	@Test
	void reverseLookupNarrowsByEachCondition() {
		ReverseLookup lookup = new ReverseLookup(persons());
		assertEquals(Set.of("p1", "p3"), lookup.find("city", "Bern").getAll());
		// Each find narrows the result before it: the city condition yields p1 and p3, and the age
		// condition keeps only p1.
		assertEquals(Set.of("p1"), lookup.find("city", "Bern").find("age", 30).getAll());
		assertEquals("p1", lookup.find("age", 30).find("car", true).getFirst());
		// Values are matched by equals, so the Long 30 does not match the stored Integer 30.
		assertEquals(Set.of(), lookup.find("age", 30L).getAll());
	}

	@Test
	void iteratorAndUtils() {
		ObjectAttributes oa = persons();
		Map<String, Object> cities = new HashMap<>();
		// Visits only the objects that have a car attribute, here just p1.
		ObjectAttributeIterator iter = new ObjectAttributeIterator(oa, "car");
		while (iter.hasNext()) {
			iter.next();
			cities.put(iter.getId(), iter.getValue());
		}
		assertEquals(Map.of("p1", true), cities);
		assertEquals(Set.of("age", "city", "car"), ObjectAttributeUtils.keySet(oa));

		ObjectAttributes copy = new ObjectAttributes();
		copy.putAttribute("p1", "age", 99);
		copy.putAttribute("p1", "job", "cook");
		// Copying into an existing object overwrites shared keys (age 99 becomes 30) and keeps the
		// others (job).
		ObjectAttributeUtils.copyAttributes(oa, copy, "p1");
		assertEquals(Map.of("age", 30, "job", "cook", "city", "Bern", "car", true), copy.getAttributes("p1"));
		// This overload copies p2's attributes under the different id q.
		ObjectAttributeUtils.copyAttributes(oa, "p2", copy, "q");
		assertEquals(Map.of("age", 30, "city", "Basel"), copy.getAttributes("q"));
	}
}
