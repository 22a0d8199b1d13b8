/*
 * Pairs a TransparencySlider with a decimal text field and keeps their values in step: a text
 * change sets the slider, and a slider change updates the text only when it differs, which ends
 * the echo. Slider changes are re-sent to this panel's change listeners with the panel as source.
 * Action events from either child go through MyActionListener to this panel's action listeners
 * unchanged. The constructor must create both listener lists before setupComponents, and the font
 * is kept in a field because setFont also runs before the text field exists.
 */
package com.welrania.utils.swing.colors;

import com.welrania.utils.swing.textfields.DecimalField;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TransparencyField extends JPanel
{
	private static final long serialVersionUID = 1L;
	private final TransparencySlider slider;
	private final List<ActionListener> actionListeners;

	/**
	 * Created by its field initializer, which runs after the JPanel constructor, so it is null
	 * whenever setFont is called during that constructor.
	 */
	private final DecimalField txtValue = new DecimalField(0, 4);

	/**
	 * This explicit null also runs after the JPanel constructor, wiping any font stored during it;
	 * the constructor then sets the slider font again.
	 */
	private Font font = null;

	public TransparencyField()
	{
		this(0, 0x609F9C);
	}

	public TransparencyField(double value, int rgb)
	{
		super();
		setOpaque(false);

		this.actionListeners = new CopyOnWriteArrayList<ActionListener>();
		this.changeListeners = new CopyOnWriteArrayList<ChangeListener>();

		slider = new TransparencySlider(value, rgb);
		txtValue.setValue(value);
		// Goes through the overridden setFont, which now reaches the text field because it exists.
		setFont(UIManager.getFont("Slider.font"));

		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(
				groupLayout.createSequentialGroup().addComponent(slider, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(txtValue, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)));
		groupLayout.setVerticalGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				groupLayout.createSequentialGroup().addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(slider, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(txtValue, GroupLayout.Alignment.LEADING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))));
		setLayout(groupLayout);

		setupComponents();
	}

	private void setupComponents()
	{
		slider.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						// Listeners are told before the text is updated, so a listener reading the
						// text field could still see the old number; getValue reads the slider,
						// which is current.
						ChangeEvent event = new ChangeEvent(TransparencyField.this);
						for (ChangeListener l : changeListeners)
							l.stateChanged(event);
						double oldValue = txtValue.getValue();
						double newValue = slider.getValue();
						if (oldValue != newValue)
						{
							txtValue.setValue(newValue);
							// Selects the new text (the end is clamped to the text length) so
							// typing replaces it.
							txtValue.setSelectionStart(0);
							txtValue.setSelectionEnd(10);
						}
					}
				});
		txtValue.addValueChangedListener(new DecimalField.ValueChangedListener()
			{
				public void valueChanged(double oldValue, double newValue)
				{
					// If the slider reports this change, its listener finds text and slider equal
					// and leaves the text alone.
					slider.setValue(newValue);
				}
			});
		txtValue.setFont(font);

		MyActionListener actionListener = new MyActionListener();
		txtValue.addActionListener(actionListener);
		slider.addActionListener(actionListener);
	}

	private class MyActionListener implements ActionListener
	{

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// The event is passed on as received, so its source is the text field or the slider,
			// not this panel.
			for (ActionListener l : actionListeners)
				l.actionPerformed(e);
		}

	}

	@Override
	public Font getFont()
	{
		// Falls back to the text field's font, and caches it, when no font has been set.
		if (font == null && txtValue != null)
			font = txtValue.getFont();
		return font;
	}

	@Override
	public void setFont(Font f)
	{
		this.font = f;
		// txtValue is still null while the superclass constructor runs
		if (txtValue != null)
			txtValue.setFont(f);
	}

	public void addChangeListener(ChangeListener listener)
	{
		this.changeListeners.add(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		this.changeListeners.remove(listener);
	}

	private final List<ChangeListener> changeListeners;

	public void addActionListener(ActionListener listener)
	{
		this.actionListeners.add(listener);
	}

	public void removeActionListener(ActionListener listener)
	{
		this.actionListeners.remove(listener);
	}

	public double getValue()
	{
		return slider.getValue();
	}

	public void setValue(double value)
	{
		// Only the slider is set; the text follows through the slider's change listener when the
		// slider reports the change.
		slider.setValue(value);
	}

	public void setColor(int rgb)
	{
		slider.setColor(rgb);
	}

	public void hideTextFieldBorder()
	{
		txtValue.setBorder(null);
	}

	/**
	 * Shows the field at value 50 and prints the value on every change and on every action.
	 */
	public static void main(String[] args)
	{
		JFrame frame = new JFrame();
		final TransparencyField field = new TransparencyField(50, 0xffff0000);
		Font font = UIManager.getDefaults().getFont("TextField.font");
		field.setFont(font.deriveFont(11f));
		field.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				System.out.println(field.getValue());
			}
		});
		field.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("und action: " + field.getValue());
			}
		});
		frame.getContentPane().add(field);
		frame.setSize(300, 200);
		frame.setVisible(true);
	}
}
