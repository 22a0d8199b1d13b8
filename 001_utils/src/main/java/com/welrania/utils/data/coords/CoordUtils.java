package com.welrania.utils.data.coords;

public abstract class CoordUtils {
	
	/**
	 * Planar Euclidean distance with Z ignored, e.g. (0,0) to (3,4) gives 5.
	 */
	public static double calcDistance(Coord from, Coord to) {
		return calcDistance(from.getX(), from.getY(), to.getX(), to.getY());
	}

	public static double calcDistance(double fromX, double fromY, double toX, double toY) {
		double xDiff = toX - fromX;
		double yDiff = toY - fromY;
		return Math.sqrt(xDiff*xDiff + yDiff*yDiff);
	}

	/**
	 * return scalar multiplication of coord. that is, each coordinate of
	 * coord is multiplied by alpha
	 */
	public static Coord scalarMult( double alpha, Coord coord ){
		double xx = alpha * coord.getX() ;
		double yy = alpha * coord.getY() ;
		// The result carries only X and Y.
		return new CoordImpl( xx, yy );
	}
	
	/**
	 * return Euclidian length of vector
	 */
	public static double length( Coord coord1 ) {
		return Math.sqrt( coord1.getX()*coord1.getX() + coord1.getY()*coord1.getY() );
	}
	
    public static Coord plus( Coord coord1, Coord coord2 ){
		double xx = coord1.getX() + coord2.getX() ;
		double yy = coord1.getY() + coord2.getY() ;
		return new CoordImpl( xx, yy );	
	}
	
    /**
     * Calculates the distance from a point to the nearest point on a line segment.
     *
     * @param x The point's x coordinate.
     * @param y The point's y coordinate.
     * @param fromX The line segment's starting x coordinate.
     * @param fromY The line segment's starting y coordinate.
     * @param toX The line segment's ending x coordinate.
     * @param toY The line segment's ending y coordinate.
     * @return The nearest distance between the point and the line segment.
     */
    public static double calcDistanceToLineSegment(final double x,
            final double y, final double fromX, final double fromY,
            final double toX, final double toY) {

        double lineDX = toX - fromX;
        double lineDY = toY - fromY;
        // A zero-length segment would make the division below 0/0, so it is treated as a point.
        if ((lineDX == 0) && (lineDY == 0)) {
            return calcDistance(fromX, fromY, x, y);
        }

        // u is the projection parameter: 0 at from, 1 at to. For segment (0,0)-(10,0) and point
        // (4,3), u = 0.4, the nearest point is (4,0) and the distance is 3.
        double u = (((x - fromX) * lineDX) + ((y - fromY) * lineDY))
                / (lineDX * lineDX + lineDY * lineDY);
        // A projection outside [0,1] falls beyond an end, so that end point is the nearest.
        if (u <= 0) {
            return calcDistance(fromX, fromY, x, y);
        } else if (u >= 1) {
            return calcDistance(toX, toY, x, y);
        }

        return calcDistance(fromX + u * lineDX, fromY + u * lineDY, x, y);
    }
}
