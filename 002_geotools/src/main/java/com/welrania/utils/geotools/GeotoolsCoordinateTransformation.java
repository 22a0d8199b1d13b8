/*
 * Projects 2D points with a GeoTools MathTransform. The deprecated transform methods go through
 * JTS with freshly allocated Coordinates, while reproject reuses a per-instance scratch array.
 * Because of that array, one instance must not be used by several threads at once; clone gives a
 * new instance that shares the transform but has its own array.
 */
package com.welrania.utils.geotools;

import java.util.Arrays;

import org.geotools.geometry.jts.JTS;
import org.locationtech.jts.geom.Coordinate;
import org.opengis.referencing.operation.MathTransform;
import org.opengis.referencing.operation.TransformException;

public class GeotoolsCoordinateTransformation implements CoordinateTransformation {

    private final MathTransform transform;
    private final double[] xy;

    public GeotoolsCoordinateTransformation(MathTransform transform) {
        this.transform = transform;
        // Sized to the larger of the source and target dimensions, as the in-place transform reads
        // the one and writes the other. Writing indices 0 and 1 requires at least two dimensions.
        xy = new double[Math.max(transform.getSourceDimensions(), transform.getTargetDimensions())];
        // Slots beyond x and y start as NaN; reproject writes only indices 0 and 1 before each
        // call.
        Arrays.fill(xy, Double.NaN);
    }

    @Override
    @Deprecated
    public Coordinate transform(double x, double y) {
        return transform(x, y, new Coordinate());
    }

    @Override
    @Deprecated
    public Coordinate transform(double x, double y, Coordinate result) {
        try {
            // The input is wrapped in a new Coordinate, and JTS writes the projected values into
            // the caller's result object.
            JTS.transform(new Coordinate(x, y), result, transform);
            return result;
        } catch (TransformException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void reproject(double x, double y, Coordinate coordinate) {
        xy[0] = x;
        xy[1] = y;
        try {
            // Transforms one point in place, reading from and writing to offset 0 of the same
            // array.
            transform.transform(xy, 0, xy, 0, 1);
            coordinate.x = xy[0];
            coordinate.y = xy[1];
        } catch (TransformException e) {
            // The target is set to NaN before rethrowing, so a caller that catches the exception
            // cannot mistake stale values for a result.
            coordinate.x = Double.NaN;
            coordinate.y = Double.NaN;
            throw new RuntimeException(e);
        }
    }

    @Override
    public GeotoolsCoordinateTransformation clone() {
        return new GeotoolsCoordinateTransformation(transform);
    }

}
