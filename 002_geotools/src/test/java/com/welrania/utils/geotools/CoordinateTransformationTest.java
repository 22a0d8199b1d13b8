/*
 * Checks the WGS84 to Swiss LV95 transformation built from aliases, from WKT and from EPSG codes,
 * with every path landing on the same point within 2 metres. It also covers input axis order,
 * rejected descriptions and the identity transformation.
 */
package com.welrania.utils.geotools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.crs.CoordinateReferenceSystem;

class CoordinateTransformationTest {

	/**
	 * Expected LV95 easting and northing for the test point, each allowed 2 metres of error.
	 */
	private static void assertLv95(Coordinate c) {
		assertEquals(2683186, c.x, 2);
		assertEquals(1247157, c.y, 2);
	}

	@Test
	@SuppressWarnings("deprecation")
	void wgs84ToLv95ByAliasWktAndCode() {
		CoordinateTransformation ct = CoordinateTransformationFactory.getTransformation("WGS84", "CH1903_LV95");
		Coordinate c = new Coordinate();
		// Input is longitude first, then latitude, by default.
		ct.reproject(8.54, 47.37, c);
		assertLv95(c);
		// transform returns a new Coordinate equal to the one reproject filled in.
		assertEquals(c, ct.transform(8.54, 47.37));
		Coordinate clone = new Coordinate();
		// A clone must give the same result as the original.
		ct.clone().reproject(8.54, 47.37, clone);
		assertEquals(c, clone);

		// The WKT text of EPSG:2056 is fed back into findCRS, so the WKT path must yield an
		// equivalent system.
		String wkt = CoordinateTransformationFactory.findCRS("EPSG:2056").toWKT();
		CoordinateReferenceSystem fromWkt = CoordinateTransformationFactory.findCRS(wkt);
		Coordinate viaWkt = new Coordinate();
		CoordinateTransformationFactory.getTransformation(CoordinateTransformationFactory.findCRS("WGS84"), fromWkt)
				.reproject(8.54, 47.37, viaWkt);
		assertLv95(viaWkt);
		Coordinate viaCode = new Coordinate();
		CoordinateTransformationFactory.getTransformation("EPSG:4326", "EPSG:2056").reproject(8.54, 47.37, viaCode);
		assertLv95(viaCode);

		Coordinate latFirst = new Coordinate();
		// With the flag false the point is passed latitude first and must still land on the same
		// position.
		CoordinateTransformationFactory.getTransformation("WGS84", "CH1903_LV95", false).reproject(47.37, 8.54, latFirst);
		assertLv95(latFirst);
	}

	@Test
	void unknownDescriptionIsRejected() {
		// Both free text and a well-formed but unknown code fail with IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> CoordinateTransformationFactory.findCRS("no such crs"));
		assertThrows(IllegalArgumentException.class, () -> CoordinateTransformationFactory.findCRS("EPSG:999999"));
	}

	@Test
	@SuppressWarnings("deprecation")
	void identityCopiesXAndY() {
		// The clone of an identity transformation copies x and y unchanged, through both reproject
		// and transform.
		CoordinateTransformation identity = new IdentityTransformation().clone();
		Coordinate c = new Coordinate();
		identity.reproject(3, 4, c);
		assertEquals(new Coordinate(3, 4), c);
		assertEquals(new Coordinate(5, 6), identity.transform(5, 6));
	}
}
