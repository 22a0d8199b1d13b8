/*
 * Stand-in for GeoTools (not served by any registry reachable here), written from the callers in
 * 002_geotools; see README.md, "Stand-ins".
 */
package org.geotools.referencing;

import org.apache.sis.referencing.crs.AbstractCRS;
import org.apache.sis.referencing.cs.AxesConvention;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.opengis.referencing.operation.MathTransform;

/**
 * Coordinate reference systems and transforms, handed on to Apache SIS.
 */
public final class CRS {

	private CRS() {
	}

	/**
	 * Parses well-known text; any other text throws FactoryException.
	 */
	public static CoordinateReferenceSystem parseWKT(String wkt) throws FactoryException {
		try {
			return org.apache.sis.referencing.CRS.fromWKT(wkt);
		} catch (org.opengis.util.FactoryException | RuntimeException e) {
			throw new FactoryException("not a WKT CRS: " + wkt, e);
		}
	}

	/**
	 * Decodes an authority code such as "EPSG:2056". With longitudeFirst, a geographic CRS has x =
	 * longitude and y = latitude.
	 */
	public static CoordinateReferenceSystem decode(String code, boolean longitudeFirst)
			throws NoSuchAuthorityCodeException, FactoryException {
		CoordinateReferenceSystem crs;
		try {
			crs = org.apache.sis.referencing.CRS.forCode(code);
		} catch (NoSuchAuthorityCodeException e) {
			throw e;
		} catch (org.opengis.util.FactoryException e) {
			throw new FactoryException("cannot decode " + code, e);
		}
		if (longitudeFirst && crs instanceof GeographicCRS) {
			crs = AbstractCRS.castOrCopy(crs).forConvention(AxesConvention.RIGHT_HANDED);
		}
		return crs;
	}

	/**
	 * The transform from source to target. SIS falls back to an approximation where no datum shift
	 * is known, so lenient has no further effect.
	 */
	public static MathTransform findMathTransform(CoordinateReferenceSystem source, CoordinateReferenceSystem target,
			boolean lenient) throws FactoryException {
		try {
			return org.apache.sis.referencing.CRS.findOperation(source, target, null).getMathTransform();
		} catch (org.opengis.util.FactoryException e) {
			throw new FactoryException("no transform from " + source.getName() + " to " + target.getName(), e);
		}
	}
}
