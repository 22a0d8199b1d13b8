/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.geometry.jts;

import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public final class JTS {

	private JTS() {
	}

	/**
	 * Transforms the x and y of src and writes them into dest, which is returned.
	 */
	public static Coordinate transform(Coordinate src, Coordinate dest, MathTransform transform) throws TransformException {
		double[] xy = { src.x, src.y };
		transform.transform(xy, 0, xy, 0, 1);
		dest.x = xy[0];
		dest.y = xy[1];
		return dest;
	}
}
