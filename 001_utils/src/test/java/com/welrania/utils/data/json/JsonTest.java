/*
 * Builds a JSON object with numbers, non-ASCII text, an offset time and a nested array, then
 * checks its compact text, its parsing and its re-printing.
 */
package com.welrania.utils.data.json;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.jupiter.api.Test;

class JsonTest {

	@Test
	void buildParseAndPrint() {
		OffsetDateTime time = OffsetDateTime.of(2024, 5, 1, 8, 30, 0, 0, ZoneOffset.ofHours(2));
		String text = Json.asString(Json.buildObject().with("n", 42).with("name", "Zoë")
				.with("at", time).with("list", Json.buildArray().add(1).add("two").get()).get());
		// Keys keep insertion order, no whitespace is written, and the time becomes ISO-8601 text
		// with its offset and without the zero seconds.
		assertEquals("{\"n\":42,\"name\":\"Zoë\",\"at\":\"2024-05-01T08:30+02:00\",\"list\":[1,\"two\"]}", text);

		JsonNode node = Json.parse(text);
		assertEquals(42, node.get("n").asInt());
		assertEquals(time, OffsetDateTime.parse(node.get("at").asText()));
		assertEquals("two", node.get("list").get(1).asText());
		// Printing the parsed tree reproduces exactly the same text.
		assertEquals(text, Json.asString(node));
	}
}
