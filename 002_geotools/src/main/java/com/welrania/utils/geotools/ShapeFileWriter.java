/*
 * Creates a shapefile with a given schema when constructed, then buffers features in memory until
 * write passes them to the store as one collection. Close writes whatever is still buffered and
 * then disposes the store, so features added after the last write are not lost if close is called.
 * Added features are expected to match featureType, since the buffer is wrapped as a collection of
 * that type.
 */
package com.welrania.utils.geotools;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureStore;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapeFileWriter implements AutoCloseable {
	
	private final ShapefileDataStore dataStore;
	private final SimpleFeatureStore store;
	private final SimpleFeatureType featureType;
	/**
	 * In-memory buffer; it is emptied after each successful write.
	 */
	private final List<SimpleFeature> features = new ArrayList<> ();

	public ShapeFileWriter(String filename, SimpleFeatureType featureType) throws IOException {
		this.featureType = featureType;
		ShapefileDataStore ds;
        try {
        	// define file
            ds = new ShapefileDataStore(new File(filename).toURI().toURL());
        } catch (MalformedURLException e) {
            // Keeps the constructor's single checked exception type by wrapping the URL error.
            throw new IOException(e);
        }
        // write featureType
        ds.createSchema(featureType);
        // start writing features
        store = (SimpleFeatureStore) ds.getFeatureSource();
        // Assigned only after the schema has been created, so a failure before this leaves no
        // store to dispose.
        dataStore = ds;
	}
	
	public void addFeature(SimpleFeature feature) {
		features.add(feature);
	}
	
	public void write() throws IOException {
		if (! features.isEmpty()) {
			// Wraps the buffer list under the writer's schema, so all buffered features are added
			// in one call.
			final ListFeatureCollection collection = new ListFeatureCollection(featureType, features);
			// write features
			store.addFeatures(collection);
			// Cleared only after addFeatures returns, so a failed write keeps the features
			// buffered.
			features.clear();
		}
	}

	@Override
	public void close() throws IOException {
		// Flushes any features still buffered, then releases the data store.
		try {
			write();
		} finally {
			// Runs even when the final write fails, so the store is always released.
			dataStore.dispose();
		}
	}
}
