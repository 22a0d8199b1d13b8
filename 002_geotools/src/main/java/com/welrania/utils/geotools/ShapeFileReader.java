/*
 * Opens the file data store that GeoTools finds for a path and exposes its feature source, its
 * schema and a list of all its features. Close disposes the store, so the source should not be
 * used after that. The static helpers do the same reading on a source supplied by the caller.
 */
package com.welrania.utils.geotools;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.geotools.data.FileDataStore;
import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.data.simple.SimpleFeatureSource;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;

public class ShapeFileReader implements Closeable, AutoCloseable {

    private final File dataFile;
    private final FileDataStore store;
    private final SimpleFeatureSource source;

    public ShapeFileReader(String filename) throws IOException {
        dataFile = new File(filename);
        // FileDataStoreFinder picks the store by file type; it returns null when no registered
        // format accepts the file.
        store = FileDataStoreFinder.getDataStore(dataFile);
        source = store.getFeatureSource();
    }
    
    public ShapeFileReader(String filename, Charset charset) throws IOException {
        dataFile = new File(filename);
        store = FileDataStoreFinder.getDataStore(dataFile);
        // A charset can be set only on a shapefile store; other stores print a message and keep
        // their default charset.
        if (store instanceof ShapefileDataStore) {
            ((ShapefileDataStore)store).setCharset(charset);
        }
        else {
            System.err.println("Charset could not be set!");
        }
        source = store.getFeatureSource();
    }

    public SimpleFeatureSource getFeatureSource() {
        return source;
    }

    public SimpleFeatureType getFeatureType() {
        return source.getSchema();
    }

    public List<SimpleFeature> getAllFeatures() throws IOException {
        ArrayList<SimpleFeature> list = new ArrayList<>();
        // Reads every feature into memory, which for a large file can be a lot.
        SimpleFeatureIterator iterator = source.getFeatures().features();
        while( iterator.hasNext() ) {
            list.add(iterator.next());
        }
        iterator.close();
        // Drops unused list capacity, since the list is usually kept as is after loading.
        list.trimToSize();
        return list;
    }

    @Override
    public void close() {
        store.dispose();
    }

    @Deprecated
    public static SimpleFeatureSource readShpFile(String filename) throws IOException {
        File dataFile = new File(filename);
        FileDataStore store = FileDataStoreFinder.getDataStore(dataFile);
        return store.getFeatureSource();
    }

    /**
     * Same loading as the instance method, for a source obtained elsewhere.
     */
    public static List<SimpleFeature> getAllFeatures(SimpleFeatureSource source) throws IOException {
        ArrayList<SimpleFeature> list = new ArrayList<>();
        SimpleFeatureIterator iterator = source.getFeatures().features();
        while( iterator.hasNext() ) {
            list.add(iterator.next());
        }
        iterator.close();
        list.trimToSize();
        return list;
    }

    public static SimpleFeatureType getFeatureType(SimpleFeatureSource source) {
        return source.getSchema();
    }
}
