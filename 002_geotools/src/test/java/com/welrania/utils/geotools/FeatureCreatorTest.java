/*
 * Checks that the point, polyline and polygon feature creators build a feature type that starts
 * with the geometry attribute "the_geom", followed by the given attributes in their insertion
 * order. Created features must carry the geometry and the values passed in the map. The polygon
 * test expects an unclosed coordinate ring to be closed and expects every polygon to come back
 * wrapped in a MultiPolygon. The helpers attributes() and names() are static and package-visible
 * so that ShapeFileTest can reuse them.
 */
package com.welrania.utils.geotools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeDescriptor;

class FeatureCreatorTest {

	/**
	 * A LinkedHashMap keeps insertion order, so the feature type's columns can be compared against
	 * the fixed order id, then name; a HashMap could reorder them.
	 */
	static Map<String, Class<?>> attributes() {
		Map<String, Class<?>> attr = new LinkedHashMap<>();
		attr.put("id", Integer.class);
		attr.put("name", String.class);
		return attr;
	}

	/**
	 * Local names in descriptor order, with the geometry column included at index 0.
	 */
	static List<String> names(SimpleFeatureType type) {
		return type.getAttributeDescriptors().stream().map(AttributeDescriptor::getLocalName).toList();
	}

	@Test
	void pointFeatureCarriesGeometryAndAttributesInOrder() {
		PointFeatureCreator creator = new PointFeatureCreator.Builder()
				.setCrs(CoordinateTransformationFactory.findCRS("CH1903_LV95")).setAttributes(attributes()).create();
		assertEquals(List.of("the_geom", "id", "name"), names(creator.getFeatureType()));
		SimpleFeature f = creator.createPoint(new Coordinate(1, 2), Map.of("id", 7, "name", "A"), null);
		assertEquals(new Coordinate(1, 2), ((Point) f.getDefaultGeometry()).getCoordinate());
		assertEquals(7, f.getAttribute("id"));
		assertEquals("A", f.getAttribute("name"));
		// The one-argument overload sets no attributes, so "id" reads back as null.
		SimpleFeature bare = creator.createPoint(new Coordinate(3, 4));
		assertNull(bare.getAttribute("id"));
	}

	@Test
	void polylineFeatureWithAttributeLengths() {
		PolylineFeatureCreator creator = new PolylineFeatureCreator.Builder().setAttributes(attributes())
				.addAttribute("lanes", Integer.class).setAttributesLength(Map.of("name", 20)).create();
		assertEquals(List.of("the_geom", "id", "name", "lanes"), names(creator.getFeatureType()));
		// Index 2 is "name", because index 0 is the geometry and index 1 is "id".
		assertEquals(20, creator.getFeatureType().getAttributeDescriptors().get(2).getLength());
		Coordinate[] coords = { new Coordinate(0, 0), new Coordinate(5, 5) };
		// "name" is left out of the map, and the test does not check what it becomes.
		SimpleFeature f = creator.createPolyline(coords, Map.of("id", 1, "lanes", 2), "line-1");
		assertEquals(2, ((LineString) f.getDefaultGeometry()).getNumPoints());
		assertEquals(2, f.getAttribute("lanes"));
	}

	@Test
	void polygonRingIsClosedAndHolesKept() {
		PolygonFeatureCreator creator = new PolygonFeatureCreator.Builder().setAttributes(attributes()).create();
		// Four corners of a 10 by 10 square, with the first point not repeated at the end.
		Coordinate[] open = { new Coordinate(0, 0), new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10) };
		MultiPolygon mp = (MultiPolygon) creator.createPolygon(open, Map.of("id", 1), null).getDefaultGeometry();
		// Five points, because the creator appends the start point to close the ring; the square's
		// area is 10 × 10 = 100.
		assertEquals(5, mp.getNumPoints());
		assertEquals(100, mp.getArea(), 1e-9);

		// A 10 by 10 square minus the 2 by 2 square at (2,2) leaves one interior ring and an area
		// of 100 − 4 = 96.
		Polygon withHole = (Polygon) creator.getGeometryFactory().createPolygon(
				new Coordinate[] { new Coordinate(0, 0), new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10), new Coordinate(0, 0) })
				.difference(creator.getGeometryFactory().createPolygon(new Coordinate[] { new Coordinate(2, 2),
						new Coordinate(4, 2), new Coordinate(4, 4), new Coordinate(2, 4), new Coordinate(2, 2) }));
		SimpleFeature f = creator.createPolygon(withHole, Map.of("name", "holed"), null);
		// Even a single Polygon comes back as a MultiPolygon, so its first member is taken.
		Polygon p = (Polygon) ((MultiPolygon) f.getDefaultGeometry()).getGeometryN(0);
		assertEquals(1, p.getNumInteriorRing());
		assertEquals(96, p.getArea(), 1e-9);
		assertEquals("holed", f.getAttribute("name"));
		// "id" was not in the map, so it stays null.
		assertTrue(f.getAttribute("id") == null);
	}
}
