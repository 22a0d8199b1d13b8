package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class IdTest {

	@Test
	void idWithNulCharEqualsItsText() {
		String text = "abcdefghi\0";
		assertEquals(text, Id.create(text).toString());
		assertEquals(text, TId.create(text).toString());
	}
}
