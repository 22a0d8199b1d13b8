/*
 * Implements the transformation contract without changing anything: every method copies x and y
 * unchanged into a coordinate. It holds no state, so clone simply returns a fresh instance.
 */
package com.welrania.utils.geotools;

import org.locationtech.jts.geom.Coordinate;

public class IdentityTransformation implements CoordinateTransformation {

    @Override
    public Coordinate transform(double x, double y) {
        return new Coordinate(x, y);
    }

    @Override
    public Coordinate transform(double x, double y, Coordinate coordinate) {
        // Only x and y are written; any z value already in the coordinate stays as it was.
        coordinate.x = x;
        coordinate.y = y;
        return coordinate;
    }

    @Override
    public void reproject(double x, double y, Coordinate coordinate) {
        coordinate.x = x;
        coordinate.y = y;
    }

    @Override
    public IdentityTransformation clone() {
        return new IdentityTransformation();
    }
}
