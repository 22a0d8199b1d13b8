/*
 * Provides a menu whose popup is a grid of clickable circle samples, one per palette size,
 * optionally followed by a slider and a decimal text field for sizes in steps of 1/20. A choice
 * made by releasing the mouse on a sample, releasing the slider or confirming the text field goes
 * through internalSetSize, closes the whole menu via the MenuSelectionManager and then fires an
 * action event with this menu as source. internalSetSize keeps the highlighted sample and the
 * slider in step with the size, and sliderIgnoreChange stops the slider from reporting changes the
 * code made itself.
 */
package com.welrania.utils.swing.colors;

import com.welrania.utils.swing.SwingUtils;
import com.welrania.utils.swing.textfields.DecimalField;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Ellipse2D;
import java.util.HashMap;

import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.MenuSelectionManager;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SizeChooserMenu extends JMenu
{
	private static final long serialVersionUID = 1L;

	private final Border unselectedBorder;
	private final Border selectedBorder;
	private final Border activeBorder;

	/**
	 * Keyed by the exact float sizes of the palette; duplicate sizes leave only the last sample in
	 * the map.
	 */
	private final HashMap<Float, SizePane> paneTable;
	/**
	 * Currently highlighted sample, or null when the size matches no palette entry.
	 */
	private SizePane sizePane;
	private float size;
	private float maxSize;
	private final boolean showSlider;

	private JSlider slider;
	private DecimalField sliderTextField;
	private boolean sliderIgnoreChange;

	public static interface SizePalette
	{
		public float[] getSizes();
	}

	public static class DefaultSizePalette implements SizePalette
	{
		@Override
		public float[] getSizes()
		{
			return new float[] { 0.25f, 0.5f, 0.75f, 1, 1.5f, 2, 2.5f, 3, 4, 5, 6f, 7f, 7.5f, 8, 9, 10, 12.5f, 15 };
		}
	}

	public SizeChooserMenu(String name)
	{
		this(name, new DefaultSizePalette(), false, 15f);
	}

	public SizeChooserMenu(String name, SizePalette palette,
			boolean showSlider, float maxSize)
	{
		super(name);
		this.size = 1;
		this.slider = null;
		this.sliderTextField = null;
		this.sliderIgnoreChange = false;
		this.showSlider = showSlider;
		this.maxSize = maxSize;

		unselectedBorder = new LineBorder(getBackground(), 1);
		selectedBorder = new LineBorder(Color.BLACK, 2);
		activeBorder = new LineBorder(Color.BLACK, 2);

		JPanel p = new JPanel();
		p.setBackground(Color.WHITE);
		p.setBorder(new EmptyBorder(5, 5, 5, 5));

		p.setLayout(new GridBagLayout());
		paneTable = new HashMap<Float, SizePane>();
		// Six columns: the default 18 sizes fill rows 0 to 2, the 18th sample landing at column 5
		// of row 2.
		int colCount = 6;
		int cnt = 0;
		int row = 0;
		for (float size : palette.getSizes())
		{
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = cnt % colCount;
			row = cnt / colCount;
			gbc.gridy = row;
			SizePane pn = new SizePane(size);
			p.add(pn, gbc);
			paneTable.put(size, pn);
			cnt++;
		}
		if (this.showSlider)
		{
			{
				// row still holds the last sample's row, so the slider goes one row below the
				// grid; with an empty palette row goes from 0 to 1.
				row++;
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.gridwidth = colCount - 2;
				gbc.gridheight = 1;
				gbc.weighty = 1;
				gbc.gridy = row;
				gbc.weightx = 1;
				gbc.fill = GridBagConstraints.HORIZONTAL;

				// slider works in steps of 1/20
				slider = new JSlider(0, (int) (maxSize * 20), (int) (size * 20));
				sliderTextField = new DecimalField(size, 4);
				sliderTextField.setFont(UIManager.getFont("ToolTip.font"));

				Dimension dim = slider.getPreferredSize();
				slider.setPreferredSize(new Dimension(25 * (colCount - 2), dim.height));
				p.add(slider, gbc);
				slider.addChangeListener(new ChangeListener()
				{
					public void stateChanged(ChangeEvent e)
					{
						// For example, slider value 30 gives 1.5.
						float newSize = (float) slider.getValue() / 20;
						// While dragging, only the text field follows, with the flag set so the
						// text field's action listener ignores anything this update triggers.
						if (slider.getValueIsAdjusting())
						{
							sliderIgnoreChange = true;
							sliderTextField.setValue(newSize);
							sliderIgnoreChange = false;
						}
						else
						{
							sliderTextField.setValue(newSize);
							// The flag is set when internalSetSize moves the slider, so
							// programmatic changes update the text but neither close the menu nor
							// fire an action.
							if (!sliderIgnoreChange)
							{
								MenuSelectionManager.defaultManager()
										.clearSelectedPath();
								// The size is read back from the text field: value 30 gives 1.5,
								// which matches a palette key and highlights that sample, while 22
								// gives 1.1, which matches none and leaves no sample highlighted.
								internalSetSize((float) sliderTextField.getValue());
								doSelection();
							}
						}
					}
				});
				sliderTextField.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						if (!sliderIgnoreChange)
						{
							MenuSelectionManager.defaultManager()
									.clearSelectedPath();
							internalSetSize((float) sliderTextField.getValue());
							doSelection();
						}
					}
				});
				// The text field shares the slider's row and takes the last two of the six
				// columns.
				gbc.gridwidth = 2;
				gbc.gridx = colCount - 2;
				p.add(sliderTextField, gbc);
				row++;
			}
		}

		add(p);
	}

	public void setSize(float size)
	{
		internalSetSize(size);
	}
	
	private void internalSetSize(float size)
	{
		// The size is kept even if it matches no palette entry.
		this.size = size;
		if (sizePane != null)
			sizePane.setSelected(false);
		sizePane = paneTable.get(size);
		if (sizePane != null)
			sizePane.setSelected(true);
		
		if (showSlider)
		{
			sliderIgnoreChange = true;
			// Truncates to the 1/20 step below, so 0.33 moves the slider to 6 (0.3) while size
			// stays 0.33; the flag keeps the slider's listener from closing the menu or firing.
			slider.setValue((int) (size * 20));
			sliderIgnoreChange = false;
		}
	}

	public float getChosenSize()
	{
		return size;
	}

	public void doSelection()
	{
		// fireActionPerformed notifies every listener added with addActionListener, with this menu
		// as source.
		fireActionPerformed(new ActionEvent(this,
				ActionEvent.ACTION_PERFORMED, getActionCommand()));
	}

	/**
	 * A fixed 25x25 white cell that draws a black circle with diameter equal to its size, shows
	 * the size as a tooltip, and selects that size when the mouse is released over it. Its border
	 * shows state: thin in the menu background color when idle, thick black when selected or
	 * hovered.
	 */
	class SizePane extends JPanel implements MouseListener
	{
		private static final long serialVersionUID = 1L;
		protected float size;
		protected boolean isSelected;
		private final Dimension fixedDimension = new Dimension(25, 25);

		public SizePane(float size)
		{
			setOpaque(true);
			setSize(size);

			setBorder(unselectedBorder);
			addMouseListener(this);
		}

		public final void setSize(float size)
		{
			this.size = size;
			setBackground(Color.WHITE);
			setForeground(Color.BLACK);

			// Registration is needed because getToolTipText is overridden instead of calling
			// setToolTipText, which would register the component itself.
			ToolTipManager.sharedInstance().registerComponent(this);
		}

		@Override
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);

			Graphics2D g2 = (Graphics2D) g;
			g2.setColor(Color.BLACK);
			SwingUtils.enableAntiAliasing(g2);
			g2.fill(new Ellipse2D.Float(
					getWidth() / 2f - size / 2f,
					getHeight() / 2f - size / 2f,
					size, size));
		}

		public String getToolTipText()
		{
			return Float.toString(size);
		}

		public Dimension getPreferredSize()
		{
			return fixedDimension;
		}

		public Dimension getMaximumSize()
		{
			return fixedDimension;
		}

		public Dimension getMinimumSize()
		{
			return fixedDimension;
		}

		public void setSelected(boolean selected)
		{
			isSelected = selected;
			if (isSelected)
				setBorder(selectedBorder);
			else
				setBorder(unselectedBorder);
		}

		public boolean isSelected()
		{
			return isSelected;
		}

		public void mousePressed(MouseEvent e)
		{
		}

		public void mouseClicked(MouseEvent e)
		{
		}

		public void mouseReleased(MouseEvent e)
		{
			// The size is set before the menu closes and the action fires, so listeners reading
			// getChosenSize see the new value.
			internalSetSize(size);
			MenuSelectionManager.defaultManager().clearSelectedPath();
			doSelection();
		}

		public void mouseEntered(MouseEvent e)
		{
			setBorder(activeBorder);
		}

		public void mouseExited(MouseEvent e)
		{
			// Restores the border that matches selection, since the hover border looks the same as
			// the selected one.
			setBorder(isSelected ? selectedBorder : unselectedBorder);
		}
	}
}
