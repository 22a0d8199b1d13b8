package com.welrania.utils.swing.textfields;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A text field holding a decimal number, shown with at most two decimals. A user's edit that is a
 * number becomes the value and fires valueChanged; other text keeps the last value. Enter fires
 * the usual ActionEvent; setValue fires neither.
 */
public class DecimalField extends JTextField {

	private static final long serialVersionUID = 1L;

	public interface ValueChangedListener {
		void valueChanged(double oldValue, double newValue);
	}

	private final DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
	private final List<ValueChangedListener> listeners = new CopyOnWriteArrayList<>();
	private double value;
	private boolean settingText = false;

	public DecimalField(double value, int columns) {
		super(columns);
		setValue(value);
		// A filter rather than a listener, so that a listener of this field may set the value
		// again while it is told of an edit.
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
				super.insertString(fb, offset, text, attr);
				textEdited();
			}

			@Override
			public void remove(FilterBypass fb, int offset, int length) throws BadLocationException {
				super.remove(fb, offset, length);
				textEdited();
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
				super.replace(fb, offset, length, text, attrs);
				textEdited();
			}
		});
	}

	public double getValue() {
		return this.value;
	}

	public void setValue(double value) {
		this.value = value;
		this.settingText = true;
		try {
			setText(this.format.format(value));
		} finally {
			this.settingText = false;
		}
	}

	public void addValueChangedListener(ValueChangedListener listener) {
		this.listeners.add(listener);
	}

	private void textEdited() {
		if (this.settingText) {
			return;
		}
		double newValue;
		try {
			newValue = Double.parseDouble(getText().trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return;
		}
		double oldValue = this.value;
		if (newValue != oldValue) {
			this.value = newValue;
			for (ValueChangedListener l : this.listeners) {
				l.valueChanged(oldValue, newValue);
			}
		}
	}
}
