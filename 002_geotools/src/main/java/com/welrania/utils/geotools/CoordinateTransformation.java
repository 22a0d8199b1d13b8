package com.welrania.utils.geotools;

import org.locationtech.jts.geom.Coordinate;

/**
 * Converts x/y pairs from a source CRS into a target CRS. Instances may hold mutable scratch
 * state, so use clone() to get an independent copy per thread.
 */
public interface CoordinateTransformation {

    /**
     * Transforms point (x,y) into target CRS.
     *
     * @param x
     * @param y
     * @return new coordinate with transformed coordinates
     * @deprecated This method is not intended for performance-relevant parts of
     * the code. The reprojection will cost many allocations and therefore time.
     * Use {@link #reproject(double, double, org.locationtech.jts.geom.Coordinate)
     * } instead.
     */
    @Deprecated
    public Coordinate transform(double x, double y);

    /**
     * Transforms point (x,y) into target CRS and writes the result into the
     * provided coordinate.
     *
     * @param x
     * @param y
     * @param result coordinate, which touched coordinates will be filled
     * with the result
     * @return the result coordinate
     * @deprecated This method is not intended for performance-relevant parts of
     * the code. The reprojection will cost many allocations and therefore time.
     * Use {@link #reproject(double, double, org.locationtech.jts.geom.Coordinate)
     * } instead.
     */
    @Deprecated
    public Coordinate transform(double x, double y, Coordinate result);

    /**
     * Transform the point x,y into the target CRS of this transformation,
     * write the result into the provided coordinate.
     *
     * @param x
     * @param y
     * @param coordinate
     */
    public void reproject(double x, double y, Coordinate coordinate);

    /**
     * Returns an independent instance. GeotoolsCoordinateTransformation reuses an internal buffer
     * in reproject, so concurrent callers each need their own copy.
     */
    public CoordinateTransformation clone();
}
