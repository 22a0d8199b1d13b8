/*
 * Checks that DecimalField ignores unparsable text, accepts a comma decimal separator and rounds
 * values set in code to two shown decimals.
 */
package com.welrania.utils.swing.textfields;

import static com.welrania.utils.swing.SwingTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DecimalFieldTest {

	@Test
	void invalidTextKeepsTheValue() throws Exception {
		run(() -> {
			DecimalField field = new DecimalField(2.5, 4);
			List<String> events = new ArrayList<>();
			field.addValueChangedListener((oldValue, newValue) -> events.add(oldValue + "->" + newValue));
			field.addActionListener(e -> events.add("action"));
			assertEquals("2.5", field.getText());

			field.setText("abc");
			assertEquals(2.5, field.getValue());
			field.setText("7,25");
			assertEquals(7.25, field.getValue());
			field.setValue(1.0 / 3);
			assertEquals("0.33", field.getText());
			// Only the typed 7,25 reports a change. The rejected text and the setValue call add no
			// event, and no action fires.
			assertEquals(List.of("2.5->7.25"), events);
			return null;
		});
	}
}
