/*
 * Checks Id and TId built from texts of many lengths, including empty, non-ASCII and NUL-ending
 * ones. Each must give back its text, equal an id built again from the same text and share its
 * hash, and order like String.compareTo. IdCache must return one shared instance per text.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import org.junit.jupiter.api.Test;

class IdTest {

	/**
	 * Lengths run from 0 to 26, with non-ASCII characters at the start, middle and end.
	 */
	private static final List<String> TEXTS = List.of("abcd", "abcdefghijkl", "abcdefghijklmnopqrst",
			"abcdefghijklmnopqrstuvwxyz", "b", "abcdefghijklm", "", "é", "abcd!", "abcdé",
			"abcdefghijklmnopqrstuvwxyé");

	@Test
	void idsOfEverySizeEqualTheirTextAndCompareLikeIt() {
		for (String a : TEXTS) {
			Id id = Id.create(a);
			TId<Object> tid = TId.create(a);
			assertEquals(a, id.toString());
			assertEquals(a, tid.toString());
			assertEquals(Id.create(a), id);
			assertEquals(Id.create(a).hashCode(), id.hashCode());
			assertEquals(TId.create(a), tid);
			for (String b : TEXTS) {
				// Only the sign is compared, because compareTo may return any magnitude.
				int expected = Integer.signum(a.compareTo(b));
				assertEquals(expected, Integer.signum(id.compareTo(Id.create(b))), a + " vs " + b);
				assertEquals(expected, Integer.signum(tid.compareTo(TId.create(b))), a + " vs " + b);
			}
		}
	}

	@Test
	void nonAsciiAndNulTextsComeBack() {
		assertEquals("äbcd", Id.create("äbcd").toString());
		assertEquals("äbcd", TId.create("äbcd").toString());
		String text = "abcdefghi\0";
		assertEquals(text, Id.create(text).toString());
		assertEquals(text, TId.create(text).toString());
	}

	@Test
	void idCacheReturnsOneInstanceForEqualIds() {
		Id first = Id.create("cached-id-123");
		Id second = Id.create("cached-id-123");
		// create builds a new object each time, while IdCache.get maps equal ids, and the plain
		// text, to one instance.
		assertNotSame(first, second);
		assertSame(IdCache.get(first), IdCache.get(second));
		assertSame(IdCache.get(first), IdCache.get("cached-id-123"));
	}
}
