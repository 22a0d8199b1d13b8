/*
 * Round-trips features through ShapeFileWriter and ShapeFileReader in a temporary directory. It
 * covers points with a non-ASCII name and a missing attribute, a polyline, and polygons with and
 * without a hole. The reader is used both as a closeable instance and through its static methods
 * on a SimpleFeatureSource. The last test checks that GeoTools' FileDataStoreFinder gives a plain
 * text file no data store.
 */
package com.welrania.utils.geotools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.geotools.data.FileDataStoreFinder;
import org.geotools.data.simple.SimpleFeatureSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.opengis.feature.simple.SimpleFeature;

class ShapeFileTest {

	/**
	 * JUnit creates a fresh directory for each test and removes it afterwards, so file names may
	 * repeat across tests.
	 */
	@TempDir
	Path dir;

	@Test
	void pointsWrittenTwiceAndReadBack() throws IOException {
		PointFeatureCreator creator = new PointFeatureCreator.Builder().setAttributes(FeatureCreatorTest.attributes()).create();
		String file = dir.resolve("points.shp").toString();
		// One feature is added before write() and one after it. The reader expects two features,
		// so the second must still reach the file when the writer closes.
		try (ShapeFileWriter writer = new ShapeFileWriter(file, creator.getFeatureType())) {
			writer.addFeature(creator.createPoint(new Coordinate(1.5, 2.5), Map.of("id", 1, "name", "Zürich"), null));
			writer.write();
			// "name" is omitted here, and it reads back as an empty string rather than null.
			writer.addFeature(creator.createPoint(new Coordinate(-3, 4), Map.of("id", 2), null));
		}
		try (ShapeFileReader reader = new ShapeFileReader(file)) {
			// The file's attribute names and their order must match the creator's type.
			assertEquals(FeatureCreatorTest.names(creator.getFeatureType()), FeatureCreatorTest.names(reader.getFeatureType()));
			List<SimpleFeature> features = reader.getAllFeatures();
			assertEquals(2, features.size());
			assertEquals(new Coordinate(1.5, 2.5), ((Point) features.get(0).getDefaultGeometry()).getCoordinate());
			assertEquals(1, features.get(0).getAttribute("id"));
			assertEquals("Zürich", features.get(0).getAttribute("name"));
			assertEquals(2, features.get(1).getAttribute("id"));
			assertEquals("", features.get(1).getAttribute("name"));
		}
		// The same file read as ISO-8859-1 gives "Zürich" back. Read as UTF-8, the ü byte is not
		// valid and becomes U+FFFD, so the default reader above decodes it as a single-byte
		// charset.
		try (ShapeFileReader reader = new ShapeFileReader(file, StandardCharsets.ISO_8859_1)) {
			assertEquals("Zürich", reader.getAllFeatures().get(0).getAttribute("name"));
		}
		try (ShapeFileReader reader = new ShapeFileReader(file, StandardCharsets.UTF_8)) {
			assertEquals("Z\uFFFDrich", reader.getAllFeatures().get(0).getAttribute("name"));
		}
	}

	@Test
	void linesAndPolygonsWithHolesRoundTrip() throws IOException {
		PolylineFeatureCreator lines = new PolylineFeatureCreator.Builder().setAttributes(FeatureCreatorTest.attributes()).create();
		String lineFile = dir.resolve("lines.shp").toString();
		Coordinate[] coords = { new Coordinate(0, 0), new Coordinate(5, 5), new Coordinate(9, 1) };
		try (ShapeFileWriter writer = new ShapeFileWriter(lineFile, lines.getFeatureType())) {
			writer.addFeature(lines.createPolyline(coords, Map.of("id", 4, "name", "road"), null));
		}
		// The static path opens the file as a SimpleFeatureSource without creating a reader
		// instance.
		SimpleFeatureSource source = ShapeFileReader.readShpFile(lineFile);
		// The stored geometry type is MultiLineString even though a LineString was written, so the
		// check below wraps the coordinates in a one-member MultiLineString.
		assertEquals(MultiLineString.class, ShapeFileReader.getFeatureType(source).getGeometryDescriptor().getType().getBinding());
		SimpleFeature line = ShapeFileReader.getAllFeatures(source).get(0);
		GeometryFactory factory = new GeometryFactory();
		// equalsExact compares vertices in order, so all three coordinates must survive unchanged
		// and in sequence.
		assertTrue(((Geometry) line.getDefaultGeometry()).equalsExact(factory.createMultiLineString(new LineString[] { factory.createLineString(coords) })));
		assertEquals("road", line.getAttribute("name"));

		PolygonFeatureCreator polygons = new PolygonFeatureCreator.Builder().setAttributes(FeatureCreatorTest.attributes()).create();
		Polygon outer = polygons.getGeometryFactory().createPolygon(new Coordinate[] { new Coordinate(0, 0),
				new Coordinate(10, 0), new Coordinate(10, 10), new Coordinate(0, 10), new Coordinate(0, 0) });
		// buffer(-3) shrinks the square by 3 on each side to the square (3,3)–(7,7). The
		// difference is a frame with one hole and an area of 100 − 16 = 84.
		Polygon holed = (Polygon) outer.difference(outer.buffer(-3));
		// A triangle whose coordinate array already repeats its first point; it is written through
		// the coordinate-array overload below.
		Polygon open = polygons.getGeometryFactory().createPolygon(new Coordinate[] { new Coordinate(20, 0),
				new Coordinate(20, 5), new Coordinate(25, 0), new Coordinate(20, 0) });
		String polygonFile = dir.resolve("polygons.shp").toString();
		try (ShapeFileWriter writer = new ShapeFileWriter(polygonFile, polygons.getFeatureType())) {
			writer.addFeature(polygons.createPolygon(holed, Map.of("id", 1), null));
			writer.addFeature(polygons.createPolygon(open.getCoordinates(), Map.of("id", 2), null));
		}
		try (ShapeFileReader reader = new ShapeFileReader(polygonFile)) {
			List<SimpleFeature> features = reader.getAllFeatures();
			assertEquals(2, features.size());
			MultiPolygon first = (MultiPolygon) features.get(0).getDefaultGeometry();
			assertEquals(1, ((Polygon) first.getGeometryN(0)).getNumInteriorRing());
			// equalsTopo compares point sets, so it still holds if writing changed the ring's
			// start point or its orientation.
			assertTrue(first.equalsTopo(holed));
			assertTrue(((Geometry) features.get(1).getDefaultGeometry()).equalsTopo(open));
			assertEquals(2, features.get(1).getAttribute("id"));
		}
	}

	@Test
	void otherFilesGetNoStore() throws IOException {
		Path txt = dir.resolve("notes.txt");
		Files.writeString(txt, "no shapes");
		// A text file matches no data store, so the finder returns null rather than throwing.
		assertNull(FileDataStoreFinder.getDataStore(txt.toFile()));
	}
}
