/*
 * Checks that explode drops only trailing empty fields and keeps leading ones. Input made only of
 * delimiters yields one empty field, and with a limit the rest goes into the last field.
 */
package com.welrania.utils.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class StringUtilsTest {

	@Test
	void explodeDropsTrailingDelimitersOnly() {
		assertArrayEquals(new String[] { "" }, StringUtils.explode(",", ',', 0));
		assertArrayEquals(new String[] { "" }, StringUtils.explode(",,", ','));
		assertArrayEquals(new String[] { "a", "b" }, StringUtils.explode("a,b,,", ','));
		assertArrayEquals(new String[] { "", "a" }, StringUtils.explode(",a", ','));
		assertArrayEquals(new String[] { "a", "b,c" }, StringUtils.explode("a,b,c", ',', 2));
	}
}
