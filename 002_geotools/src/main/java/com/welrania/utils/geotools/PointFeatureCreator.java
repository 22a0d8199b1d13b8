/*
 * Builds point SimpleFeatures for one fixed feature type. The nested Builder collects a CRS and an
 * ordered attribute map, and create defines a type whose first field is the point geometry
 * "the_geom", followed by the attributes in map order; the creator keeps its own copy of that map.
 * createPoint adds the geometry and then one value per attribute, in the same key order, so values
 * line up with the type's fields. The single SimpleFeatureBuilder is reused across calls, so one
 * instance is not meant for concurrent use.
 */
package com.welrania.utils.geotools;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Point;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A helper class to create simple features. There is one
 * <code>PointFeatureCreator</code> per target CRS and feature type.
 *
 * The class can be used as follows:
 * <pre>
 * HashMap&lt;String, Class&lt;?&gt;&gt; attr = new HashMap&lt;&gt;();
 * attr.put("id", Integer.class);
 * attr.put("name", String.class);
 * CoordinateReferenceSystem defaultCRS = CRS.parseWKT(...);
 *
 * PointFeatureCreator pointCreator = new PointFeatureCreator.Builder()
 *      .setCrs(defaultCRS).setAttributes(attr).create();
 * HashMap&lt;String, Object&gt; attrValues = new HashMap&lt;&gt;();
 *
 * attrValues.put("id", 1);
 * attrValues.put("name", "Foobar");
 * SimpleFeature p = pointCreator.createPoint(coordinate, attrValues, null);
 * </pre>
 *
 */
public class PointFeatureCreator {

    /**
     * Key order must match the order in which the Builder added fields to featureType, because
     * createPoint adds values positionally.
     */
    private final Map<String, Class<?>> attributes;

    private final SimpleFeatureType featureType;
    private final GeometryFactory fac = new GeometryFactory();
    /**
     * Shared across calls; buildFeature resets its collected values, so each feature starts empty.
     */
    private final SimpleFeatureBuilder builder;

    private PointFeatureCreator(Map<String, Class<?>> attributes, SimpleFeatureType featureType) {
        this.attributes = attributes;
        this.featureType = featureType;
        builder = new SimpleFeatureBuilder(this.featureType);
    }

    public SimpleFeatureType getFeatureType() {
        return this.featureType;
    }

    public SimpleFeature createPoint(Coordinate coordinate) {
        // With an empty value map every attribute field is null, and a null id lets GeoTools
        // generate one.
        return createPoint(coordinate, Collections.emptyMap(), null);
    }

    public SimpleFeature createPoint(Coordinate coordinate, Map<String, Object> attributeValues, String id) {
        Point p = fac.createPoint(coordinate);

        builder.add(p); // <-- the default geo field
        for( String name: attributes.keySet() ) {
            // A key missing from attributeValues gives null for that field, and extra keys in the
            // map are ignored.
            Object value = attributeValues.get(name);
            builder.add(value);
        }
        return builder.buildFeature(id);
    }

    public static class Builder {
        private CoordinateReferenceSystem crs = null;
        /**
         * The LinkedHashMap keeps whatever order the given map iterates in, so passing a HashMap
         * as in the class example gives that map's order.
         */
        private Map<String, Class<?>> attributes = new LinkedHashMap<>();

        public Builder setCrs(CoordinateReferenceSystem crs) {
            this.crs = crs;
            return this;
        }

        public Builder setAttributes(Map<String, Class<?>> attributes) {
            // Replaces any earlier attribute set rather than merging with it.
            this.attributes.clear();
            this.attributes.putAll(attributes);
            return this;
        }

        public PointFeatureCreator create() {
            final SimpleFeatureTypeBuilder b = new SimpleFeatureTypeBuilder();
            b.setName("");
            // Stays null if setCrs was never called, giving a type without a CRS.
            b.setCRS(crs);
            b.add("the_geom", Point.class);
            for( Map.Entry<String, Class<?>> attr : attributes.entrySet() ) {
                b.add(attr.getKey(), attr.getValue());
            }
            final SimpleFeatureType featureType = b.buildFeatureType();
            // Copies the attribute map, so later changes to this Builder do not affect the creator
            // it returned.
            return new PointFeatureCreator(new LinkedHashMap<>(attributes), featureType);
        }
    }

}
