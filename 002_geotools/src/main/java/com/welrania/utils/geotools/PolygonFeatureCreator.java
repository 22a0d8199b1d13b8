/*
 * Builds SimpleFeatures whose geometry field is always a MultiPolygon, for one fixed feature type.
 * The nested Builder defines "the_geom" as MultiPolygon followed by the attributes in map order,
 * and the creator keeps a copy of that map. Coordinate arrays are closed into a ring if needed,
 * turned into a polygon without holes and wrapped in a one-member MultiPolygon. Polygon inputs are
 * wrapped the same way, and MultiPolygon inputs are used as they are. Each createPolygon form then
 * adds attribute values in key order and builds the feature with the shared SimpleFeatureBuilder,
 * so one instance is not meant for concurrent use.
 */
package com.welrania.utils.geotools;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A helper class to create simple features. There is one
 * <code>PolygonFeatureCreator</code> per target CRS and feature type.
 * The features' geometry is always a MultiPolygon.
 *
 * The class can be used as follows:
 * <pre>
 * HashMap&lt;String, Class&lt;?&gt;&gt; attr = new HashMap&lt;&gt;();
 * attr.put("id", Integer.class);
 * attr.put("name", String.class);
 * CoordinateReferenceSystem defaultCRS = CRS.parseWKT(...);
 *
 * PolygonFeatureCreator polygonCreator = new PolygonFeatureCreator.Builder()
 *      .setCrs(defaultCRS).setAttributes(attr).create();
 * HashMap&lt;String, Object&gt; attrValues = new HashMap&lt;&gt;();
 *
 * attrValues.put("id", 1);
 * attrValues.put("name", "Foobar");
 * SimpleFeature p = polygonCreator.createPolygon(coordinates, attrValues, null);
 * </pre>
 *
 */
public class PolygonFeatureCreator {

    /**
     * Its key order decides the order of values added after the geometry and must match the field
     * order of featureType.
     */
    private final Map<String, Class<?>> attributes;

    private final SimpleFeatureType featureType;
    private final GeometryFactory fac = new GeometryFactory();
    private final SimpleFeatureBuilder builder;

    private PolygonFeatureCreator(Map<String, Class<?>> attributes, SimpleFeatureType featureType) {
        this.attributes = attributes;
        this.featureType = featureType;
        builder = new SimpleFeatureBuilder(this.featureType);
    }

    public SimpleFeatureType getFeatureType() {
        return this.featureType;
    }

    public SimpleFeature createPolygon(Coordinate[] coordinates) {
        return createPolygon(coordinates, Collections.emptyMap(), null);
    }

    public SimpleFeature createPolygon(Coordinate[] coordinates, Map<String, Object> attributeValues, String id) {
        LinearRing shell;
        // JTS Coordinate.equals compares only x and y, so a ring that differs from its start only
        // in z counts as closed. An empty array throws here.
        if (coordinates[0].equals(coordinates[coordinates.length - 1])) {
            shell = fac.createLinearRing(coordinates);
        } else {
            // Example: three unclosed points (0,0),(1,0),(1,1) become four entries ending with the
            // same (0,0) object. JTS rejects rings with fewer than four points, so at least three
            // distinct points are needed.
            Coordinate[] coordinates2 = new Coordinate[coordinates.length + 1];
            System.arraycopy(coordinates, 0, coordinates2, 0, coordinates.length);
            coordinates2[coordinates.length] = coordinates[0];
            shell = fac.createLinearRing(coordinates2);
        }
        // A null hole array gives a polygon with no interior rings.
        Polygon p = fac.createPolygon(shell, null);
        // Wrapped so the geometry matches the MultiPolygon type declared by the Builder.
        MultiPolygon mp = fac.createMultiPolygon(new Polygon[]{p});
        builder.add(mp); // <-- the default geo field
        for (String name : attributes.keySet()) {
            // A missing key gives null for that field.
            Object value = attributeValues.get(name);
            builder.add(value);
        }
        return builder.buildFeature(id);
    }

    public SimpleFeature createPolygon(Polygon p, Map<String, Object> attributeValues, String id) {
        MultiPolygon mp = fac.createMultiPolygon(new Polygon[]{p});
        builder.add(mp); // <-- the default geo field
        for (String name : attributes.keySet()) {
            Object value = attributeValues.get(name);
            builder.add(value);
        }
        return builder.buildFeature(id);
    }

    /**
     * The given geometry is added unchanged; its CRS and validity are not checked against the
     * feature type.
     */
    public SimpleFeature createPolygon(MultiPolygon mp, Map<String, Object> attributeValues, String id) {
        builder.add(mp); // <-- the default geo field
        for (String name : attributes.keySet()) {
            Object value = attributeValues.get(name);
            builder.add(value);
        }
        return builder.buildFeature(id);
    }

    /**
     * Lets callers build polygons with the same factory that this creator uses for its own
     * geometries.
     */
    public GeometryFactory getGeometryFactory() {
        return this.fac;
    }

    public static class Builder {
        private CoordinateReferenceSystem crs = null;
        private final Map<String, Class<?>> attributes = new LinkedHashMap<>();

        public Builder setCrs(CoordinateReferenceSystem crs) {
            this.crs = crs;
            return this;
        }

        /**
         * Clears first, so the given map replaces any earlier attributes instead of being merged
         * with them.
         */
        public Builder setAttributes(Map<String, Class<?>> attributes) {
            this.attributes.clear();
            this.attributes.putAll(attributes);
            return this;
        }

        public PolygonFeatureCreator create() {
            final SimpleFeatureTypeBuilder b = new SimpleFeatureTypeBuilder();
            b.setName("");
            b.setCRS(crs);
            // The geometry field is declared as MultiPolygon, which is why every createPolygon
            // form ends up adding a MultiPolygon.
            b.add("the_geom", MultiPolygon.class);
            for (Map.Entry<String, Class<?>> attr : attributes.entrySet()) {
                b.add(attr.getKey(), attr.getValue());
            }
            final SimpleFeatureType featureType = b.buildFeatureType();
            // A copy is passed, so the creator does not see later Builder changes.
            return new PolygonFeatureCreator(new LinkedHashMap<>(attributes), featureType);
        }
    }

}
