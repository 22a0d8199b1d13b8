/*
 * Opens a demo window whose menu bar holds two color menus and a size menu, each printing its
 * chosen value to standard output when an action fires. Its content pane shows a ColorButton and a
 * SizeButton side by side. The constructor does all the work: it builds the menu bar, fills a
 * CustomColors list with ten colors for the color button, lays both buttons out at the top left
 * with GroupLayout, installs a close handler and shows the frame, so main only has to construct
 * it.
 */
package com.welrania.utils.swing.colors;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.LayoutStyle;

public class ColorChooserMenuDemo extends JFrame
{
	public ColorChooserMenuDemo()
	{
		super("Color Chooser Menu");
		setSize(450, 350);

		JMenuBar menuBar = createMenuBar();
		setJMenuBar(menuBar);

		// The ten colors are added in this order, so the list holds them in this order and its
		// change count is 10.
		final CustomColors customColors = new CustomColors();
		for (Color color : new Color[] { Color.RED, Color.ORANGE, Color.YELLOW,
				Color.GREEN, Color.CYAN, Color.BLUE, Color.DARK_GRAY,
				Color.GRAY, Color.LIGHT_GRAY, Color.MAGENTA })
			customColors.add(color);

		final ColorButton cbutton = new ColorButton("Test Color", 0xFFFF0000, ColorChooserMenu.Default63ColorPalette.INSTANCE,
				customColors, true);
		// Size 1, no slider in its popup, and a maximum of 15 for the popup's slider range.
		SizeButton btnSize = new SizeButton("size", 1F, false, 15F);

		GroupLayout groupLayout = new GroupLayout(getContentPane());
		// The trailing container gap (preferred 258, growing without bound) takes all spare width,
		// so both buttons stay pinned at the left; the vertical group does the same with a 271 gap
		// to keep them at the top.
		groupLayout.setHorizontalGroup(groupLayout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				groupLayout
						.createSequentialGroup()
						.addContainerGap()
						.addComponent(cbutton)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(btnSize)
						.addContainerGap(258, Short.MAX_VALUE)));
		groupLayout
				.setVerticalGroup(groupLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								groupLayout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												groupLayout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addComponent(btnSize)
														.addComponent(cbutton))
										.addContainerGap(271, Short.MAX_VALUE)));
		getContentPane().setLayout(groupLayout);

		// JFrame's default close operation only hides the frame, so exiting here is what ends the
		// process when the window is closed.
		WindowListener wndCloser = new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				System.exit(0);
			}
		};

		addWindowListener(wndCloser);
		setVisible(true);
	}

	protected JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();

		ColorChooserMenu cm = new ColorChooserMenu("Foreground", ColorChooserMenu.Default63ColorPalette.INSTANCE, true, true, true);
		cm.setMnemonic('f');
		ActionListener lst = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The cast assumes the event source is the menu this listener was added to.
				ColorChooserMenu m = (ColorChooserMenu) e.getSource();
				System.out.println(m.getColor() + " a=" + m.getColor().getAlpha());
			}
		};
		cm.addActionListener(lst);
		menuBar.add(cm);

		cm = new ColorChooserMenu("Background", ColorChooserMenu.Default63ColorPalette.INSTANCE, true, true, true);
		cm.setMnemonic('b');
		lst = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				ColorChooserMenu m = (ColorChooserMenu) e.getSource();
				System.out.println(m.getColor() + " a=" + m.getColor().getAlpha());
			}
		};
		cm.addActionListener(lst);
		menuBar.add(cm);

		// Slider shown and maximum 20, so the slider runs from 0 to 400 in steps of 1/20.
		SizeChooserMenu sm = new SizeChooserMenu("Size", new SizeChooserMenu.DefaultSizePalette(), true, 20);
		sm.setMnemonic('s');
		lst = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// SizeChooserMenu fires with itself as source in doSelection, so this cast holds.
				SizeChooserMenu m = (SizeChooserMenu) e.getSource();
				System.out.println(m.getChosenSize());
			}
		};
		sm.addActionListener(lst);
		menuBar.add(sm);

		return menuBar;
	}

	public static void main(String[] argv)
	{
		new ColorChooserMenuDemo();
	}
}
