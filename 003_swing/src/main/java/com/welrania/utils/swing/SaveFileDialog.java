package com.welrania.utils.swing;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * This is a more user friendly file chooser for "Save As" dialogs.
 * The user can omit the file suffix when typing the file name,
 * the selected file filter will determine the suffix.
 *
 */
public class SaveFileDialog {

	private String currentDir = null;
	private final List<CustomFileFilter> filters = new ArrayList<CustomFileFilter>();
	private boolean offerAcceptAllFilesFilter = true;
	private String defaultFileFilter = null;
	private String[] supportedCompressions = new String[0];
	private File selectedFile = null;
	private String selectedFileFilter = null;

	public SaveFileDialog() { }

	public void setCurrentDirectory(String directory) {
		this.currentDir = directory;
	}

	public void setOfferAcceptAllFilesFilter(boolean offer) {
		this.offerAcceptAllFilesFilter = offer;
	}

	public void setSupportedCompressions(String[] compressions) {
		this.supportedCompressions = new String[compressions.length];
		for (int i = 0; i < compressions.length; i++) {
			// Stored lowercased with a leading dot, for example "GZ" becomes ".gz".
			this.supportedCompressions[i] = "." + compressions[i].toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * @param key an internal key for this filter
	 * @param description a human-readable name for this filter, e.g. "MATSim XML files"
	 * @param extensions the file endings, e.g. "kml" or "xml"
	 */
	public void addFileFilter(final String key, final String description, final String... extensions) {
		this.filters.add(new CustomFileFilter(key, description, extensions));
	}

	/**
	 * @param key the key of the filter that should be pre-selected
	 */
	public void setDefaultFileFilter(String key) {
		// If no filter has this key, the chooser keeps its own default. If several share it, the
		// last one wins.
		this.defaultFileFilter = key;
	}

	/**
	 * Shows the dialog.
	 *
	 * @param parent the parent component of the dialog,
	 *	can be null, see JFileChooser for details
	 */
	public void showDialog(final Component parent) {
		JFileChooser fileChooser = new JFileChooser() {
			private static final long serialVersionUID = 1L;
			@Override
			public void approveSelection() {
				File f = getSelectedFile();
				// The existence check uses the overridden getSelectedFile, so it tests the name
				// after the default extension was appended.
				if (f.exists() && getDialogType() == SAVE_DIALOG) {
					if (f.isDirectory()) {
						String msg = String.format("<html>“%s” already exists and is<br>a directory which cannot be replaced.", f.getName());
						JOptionPane.showOptionDialog(this, msg, "Save As", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
								null, new String[] { "Cancel" }, "Cancel");
						return;
					} else {
						String msg = String.format("<html>“%s” already exists.<br>Do you want to replace it?", f.getName());
						int option = JOptionPane.showOptionDialog(this, msg, "Save As", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
								null, new String[] { "Replace", "Cancel" }, "Cancel");
						// Index 0 is "Replace". Closing the prompt returns -1 and also keeps the
						// dialog open.
						if (option != 0) return;
					}
				}
				super.approveSelection();
			}
			@Override
			public File getSelectedFile() {
				File f = super.getSelectedFile();
				if (f == null) return null;
				boolean needsFix = false;
				FileFilter ff = getFileFilter();
				// Append the default extension of the selected file filter if the file is not accepted by it or is a directory
				if (ff instanceof CustomFileFilter) {
					// Example with filter "xml": typed "net" becomes "net.xml", "net.xml.gz" is
					// accepted and kept, and the directory "out" becomes "out.xml". A filter
					// without extensions never appends anything.
					if ((ff.accept(f) == false || f.isDirectory()) && ((CustomFileFilter)ff).defaultExtension != null) {
						needsFix = true;
					}
				}
				if (needsFix) {
					f = new File(f.getAbsolutePath() + ((CustomFileFilter)ff).defaultExtension);
				}
				return f;
			}
		};
		// A directory that does not exist is ignored and the chooser starts in its default
		// location.
		if (this.currentDir != null && new File(this.currentDir).exists()) {
			fileChooser.setCurrentDirectory(new File(this.currentDir));
		}
		fileChooser.setAcceptAllFileFilterUsed(this.offerAcceptAllFilesFilter);
		for (CustomFileFilter filter : this.filters) {
			fileChooser.addChoosableFileFilter(filter);
		}
		if (this.defaultFileFilter != null) {
			for (CustomFileFilter filter : this.filters) {
				if (filter.key.equals(this.defaultFileFilter)) {
					fileChooser.setFileFilter(filter);
				}
			}
		}
		int result = fileChooser.showSaveDialog(parent);
		if (result == JFileChooser.APPROVE_OPTION) {
			this.selectedFile = fileChooser.getSelectedFile();
			FileFilter ff = fileChooser.getFileFilter();
			if (ff instanceof CustomFileFilter) {
				this.selectedFileFilter = ((CustomFileFilter) ff).key;
			} else {
				this.selectedFileFilter = null;
			}
		} else {
			// On cancel or error, both results are cleared.
			this.selectedFile = null;
			this.selectedFileFilter = null;
		}
	}

	/**
	 * Null unless the last showDialog was approved.
	 */
	public File getFile() {
		return this.selectedFile;
	}

	public String getSelectedFileFilter() {
		return this.selectedFileFilter;
	}

	private class CustomFileFilter extends FileFilter {

		final String key;
		final String description;
		final String[] extensions;
		final String defaultExtension;

		public CustomFileFilter(String key, String description, String... extensions) {
			this.key = key;
			this.description = description;
			this.extensions = new String[extensions.length];
			for (int i = 0; i < extensions.length; i++) {
				this.extensions[i] = extensions[i].toLowerCase(Locale.ROOT);
			}
			if (extensions.length > 0) {
				// Taken from the argument, so the appended suffix keeps the case in which the
				// first extension was given.
				this.defaultExtension = "." + extensions[0];
			} else {
				defaultExtension = null;
			}
		}

		@Override
		public String getDescription() {
			return this.description;
		}

		@Override
		public boolean accept(File file) {
			if (file == null) return false;
			// Directories are accepted so they stay listed and navigable in the chooser.
			if (file.isDirectory()) return true;
			String compressionSuffix = "";
			String lcFilename = file.getName().toLowerCase(Locale.ROOT);
			// Only the first matching compression suffix is considered. "net.xml.gz" must then end
			// with "xml.gz".
			for (String compression : supportedCompressions) {
				// accept files with any of the supported compression suffixes
				if (lcFilename.endsWith(compression)) {
					compressionSuffix = compression;
					break;
				}
			}

			// Extensions are matched without a leading dot, so only the ending of the name is
			// compared.
			for (String ext : this.extensions) {
				if (lcFilename.endsWith(ext+compressionSuffix)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * For debugging only.
	 */
	public static void main(String[] args) throws IOException {
		SaveFileDialog dlg = new SaveFileDialog();
		dlg.addFileFilter("xml", "MATSim XML files", "xml");
		dlg.addFileFilter("kml", "Keyhole Markup", "kml");
		dlg.setSupportedCompressions(new String[] { "gz", "bz2" });
		dlg.setDefaultFileFilter("xml");
		dlg.showDialog(null);
		System.out.println(dlg.getSelectedFileFilter());
		System.out.println(dlg.getFile());
		System.out.println(dlg.getFile().createNewFile());
	}
}
