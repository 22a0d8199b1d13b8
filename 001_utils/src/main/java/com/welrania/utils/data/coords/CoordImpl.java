package com.welrania.utils.data.coords;

/**
 * A two-dimensional coordinate, equal by value. toString gives "(x;y)", the form that
 * ObjectAttributesXmlReader parses back.
 */
public final class CoordImpl implements Coord {

	private final double x;
	private final double y;

	public CoordImpl(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return this.x;
	}

	@Override
	public double getY() {
		return this.y;
	}

	/**
	 * A coordinate built from x and y has no Z: this gives NaN.
	 */
	@Override
	public double getZ() {
		return Double.NaN;
	}

	@Override
	public boolean hasZ() {
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CoordImpl)) {
			return false;
		}
		CoordImpl other = (CoordImpl) o;
		return Double.compare(this.x, other.x) == 0 && Double.compare(this.y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(this.x) + Double.hashCode(this.y);
	}

	@Override
	public String toString() {
		return "(" + this.x + ";" + this.y + ")";
	}
}
