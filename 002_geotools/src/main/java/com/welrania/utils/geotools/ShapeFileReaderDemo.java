/*
 * Prints a summary of one shapefile given as the only argument: its feature count, the name of its
 * geometry type, and each attribute with its Java binding class. It then reads only the first
 * feature and prints its attribute values and every coordinate of its default geometry. The reader
 * is closed at the end.
 */
package com.welrania.utils.geotools;

import java.io.IOException;

import org.geotools.data.FeatureSource;
import org.geotools.feature.FeatureIterator;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

public class ShapeFileReaderDemo {

    public static void main(String[] args) throws IOException {
        // Without an argument, a fixed path is read.
        if (args.length == 0) {
            args = new String [] {"/Volumes/Data/Downloads/osm/switzerland.shp/natural.shp"};
        }
        // Two or more arguments give the usage message and end without reading.
        if (args.length != 1) {
            System.err.println("Usage: pass the filename to a shp-file as the only argument.");
            return;
        }

        String filename = args[0];
        ShapeFileReader reader = new ShapeFileReader(filename);
        FeatureSource<SimpleFeatureType, SimpleFeature> source = reader.getFeatureSource();
        System.out.println("Number of features in file: " + source.getFeatures().size());
        System.out.println("Type of features in file:   " + source.getSchema().getGeometryDescriptor().getType().getName().toString());
        System.out.println("Attributes");
        SimpleFeatureType schema = source.getSchema();
        for (AttributeDescriptor d : schema.getAttributeDescriptors()) {
            System.out.println("  name:  " + d.getLocalName());
            // The binding is the Java class that holds the attribute's values.
            System.out.println("   type: " + d.getType().getBinding().getCanonicalName());
        }

        FeatureIterator<SimpleFeature> features = source.getFeatures().features();
        // Only the first feature is read, and the iterator is closed straight away.
        SimpleFeature f = features.next();
        features.close();
        System.out.println("First feature geometry class: " + f.getDefaultGeometry().getClass().getCanonicalName());
        for (AttributeDescriptor d : schema.getAttributeDescriptors()) {
            System.out.println("  Attribute: " + d.getLocalName() + " = " + f.getAttribute(d.getLocalName()));
        }

        System.out.println("First feature coordinates:");
        // getCoordinates returns all vertices of the geometry, across all its parts, in order.
        for (Coordinate c : ((Geometry)f.getDefaultGeometry()).getCoordinates()) {
            System.out.println("  x = " + c.x + " / y = " + c.y);
        }
        reader.close();
    }

}
