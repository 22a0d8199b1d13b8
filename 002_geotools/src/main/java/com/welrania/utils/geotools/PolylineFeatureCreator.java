/*
 * Builds line SimpleFeatures for one fixed feature type. The nested Builder collects a CRS, an
 * ordered attribute map and optional per-attribute length limits. create defines "the_geom" as a
 * LineString, followed by each attribute in map order, applying a limit where one is given.
 * createPolyline builds a LineString from the coordinates, adds one value per attribute in the
 * same key order so values match the fields, and builds the feature with the shared
 * SimpleFeatureBuilder. That builder is reused, so one instance is not meant for concurrent use.
 */
package com.welrania.utils.geotools;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

/**
 * A helper class to create simple features. There is one
 * <code>PolylineFeatureCreator</code> per target CRS and feature type.
 *
 * The class can be used as follows:
 * <pre>
 * HashMap&lt;String, Class&lt;?&gt;&gt; attr = new HashMap&lt;&gt;();
 * attr.put("id", Integer.class);
 * attr.put("name", String.class);
 * CoordinateReferenceSystem defaultCRS = CRS.parseWKT(...);
 *
 * PolylineFeatureCreator polylineCreator = new PolylineFeatureCreator.Builder()
 *      .setCrs(defaultCRS).setAttributes(attr).create();
 * HashMap&lt;String, Object&gt; attrValues = new HashMap&lt;&gt;();
 *
 * attrValues.put("id", 1);
 * attrValues.put("name", "Foobar");
 * SimpleFeature p = polylineCreator.createPolyline(coordinates, attrValues, null);
 * </pre>
 *
 */
public class PolylineFeatureCreator {

    /**
     * Key order must match the field order of featureType, because values are added by position.
     */
    private final Map<String, Class<?>> attributes;

    private final SimpleFeatureType featureType;
    private final GeometryFactory fac = new GeometryFactory();
    private final SimpleFeatureBuilder builder;

    private PolylineFeatureCreator(Map<String, Class<?>> attributes, SimpleFeatureType featureType) {
        this.attributes = attributes;
        this.featureType = featureType;
        builder = new SimpleFeatureBuilder(this.featureType);
    }

    public SimpleFeatureType getFeatureType() {
        return this.featureType;
    }

    public SimpleFeature createPolyline(Coordinate[] coordinates) {
        return createPolyline(coordinates, Collections.emptyMap(), null);
    }

    public SimpleFeature createPolyline(Coordinate[] coordinates, Map<String, Object> attributeValues, String id) {
        // The array goes straight to JTS, which rejects a single point; it accepts zero points or
        // two or more.
        LineString ls = fac.createLineString(coordinates);

        builder.add(ls); // <-- the default geo field
        for (String name : attributes.keySet()) {
            // A missing key or an empty map gives null for that field.
            Object value = attributeValues.get(name);
            builder.add(value);
        }
        return builder.buildFeature(id);
    }

    public static class Builder {
        private CoordinateReferenceSystem crs = null;
        private Map<String, Class<?>> attributes = new LinkedHashMap<>();
        /**
         * Kept by reference, not copied; null means no limits, and keys that are not attributes
         * are ignored.
         */
        private Map<String, Integer> attributesLength;

        public Builder setCrs(CoordinateReferenceSystem crs) {
            this.crs = crs;
            return this;
        }

        public Builder setAttributes(Map<String, Class<?>> attributes) {
            this.attributes.clear();
            // Replaces the whole attribute set, dropping entries added earlier through
            // addAttribute.
            this.attributes.putAll(attributes);
            return this;
        }

        public Builder addAttribute(String name, Class<?> type) {
            // Appends a new name at the end, while an existing name keeps its position and gets
            // the new type.
            this.attributes.put(name, type);
            return this;
        }

        public Builder setAttributesLength(Map<String, Integer> attributesLength) {
            this.attributesLength = attributesLength;
            return this;
        }

        public PolylineFeatureCreator create() {
            final SimpleFeatureTypeBuilder b = new SimpleFeatureTypeBuilder();
            b.setName("");
            b.setCRS(crs);
            b.add("the_geom", LineString.class);
            for (Map.Entry<String, Class<?>> attr : attributes.entrySet()) {
                if (attributesLength != null && attributesLength.containsKey(attr.getKey())) {
                    // The length applies only to the next added field. Example: {"name": 50}
                    // limits "name" to 50 characters, and other fields stay unrestricted.
                    b.length(attributesLength.get(attr.getKey())).add(attr.getKey(), attr.getValue());
                } else {
                    b.add(attr.getKey(), attr.getValue());
                }
            }
            final SimpleFeatureType featureType = b.buildFeatureType();
            // Copies the attributes so the creator is independent of later Builder calls.
            return new PolylineFeatureCreator(new LinkedHashMap<>(attributes), featureType);
        }
    }

}
