/*
 * Point is a mutable 2D coordinate kept as two floats; the double constructors and setters narrow
 * their arguments to float. offset and translate change the point in place and return it for
 * chaining, while copy and clone make an independent Point. serialize writes x,y and deserialize
 * reads that form back.
 */
package calralia;

import calralia.model.io.ISerializable;

public class Point implements IStruct, ISerializable {

	public Point() {
		this(0, 0);
	}

	public Point(double x, double y) {
		this((float) x, (float) y);
	}

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Point(Point p) {
		this(p.x, p.y);
	}

	public float x;

	public float y;

	public void set(Point p) {
		this.set(p.x, p.y);
	}

	public void set(float px, float py) {
		x = px;
		y = py;
	}

	public void set(double px, double py) {
		set((float) px, (float) py);
	}

	public void negate() {
		x = -x;
		y = -y;
	}

	public Point offset(Point point) {
		return offset(point.x, point.y);
	}

	public Point offset(double dx, double dy) {
		x = (float) (x + dx);
		y = (float) (y + dy);
		return this;
	}

	public Point offset(float dx, float dy) {
		x += dx;
		y += dy;
		return this;
	}

	public Point translate(float dx, float dy) {
		return offset(dx, dy);
	}

	public final boolean equals(float px, float py) {
		return x == px && y == py;
	}

	@Override
	public boolean equals(Object p1) {
		// Compares coordinates exactly, with no tolerance, unlike Rect.equals.
		return p1 instanceof Point && x == ((Point) p1).x && y == ((Point) p1).y;
	}

	public double distance(final Point sp) {
		return distance(sp.x, sp.y);
	}

	public double distance(double ex, double ey) {
		final double dx = ex - x;
		final double dy = ey - y;
		return Math.sqrt(dx * dx + dy * dy);
	}

	public double getDistance() {
		return Math.sqrt(x * x + y * y);
	}

	public static double calculateDistance(final double dx, final double dy) {
		return Math.sqrt(dx * dx + dy * dy);
	}

	public boolean isEmpty() {
		if (x == 0 && y == 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Widens each float to double, mixes the bit patterns with y's multiplied by 31, then
		// folds the 64 bits into an int.
		long bits = Double.doubleToLongBits(x);
		bits ^= Double.doubleToLongBits(y) * 31L;
		return (int) bits ^ (int) (bits >> 32);
	}

	@Override
	public String toString() {
		return "Point(" + x + ", " + y + ")";
	}

	public Point copy() {
		return new Point(this);
	}

	@Override
	public String serialize() {
		return x + "," + y;
	}

	@Override
	public void deserialize(String str) {
		// Input with fewer than two parts leaves the point unchanged, extra parts are ignored, and
		// a non-numeric part throws NumberFormatException.
		String[] segs = str.split(",");
		if (segs.length >= 2) {
			this.x = Float.parseFloat(segs[0]);
			this.y = Float.parseFloat(segs[1]);
		}
	}

	@Override
	public Point clone() {
		return copy();
	}	
}
