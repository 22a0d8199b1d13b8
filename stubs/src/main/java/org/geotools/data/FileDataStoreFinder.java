/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.data;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.geotools.data.shapefile.ShapefileDataStore;

public final class FileDataStoreFinder {

	private FileDataStoreFinder() {
	}

	/**
	 * A shapefile store for a .shp file; null for any other kind of file.
	 */
	public static FileDataStore getDataStore(File file) throws IOException {
		if (!file.getName().toLowerCase(Locale.ROOT).endsWith(".shp")) {
			return null;
		}
		return new ShapefileDataStore(file.toURI().toURL());
	}
}
