/*
 * PathSegment holds one step of a path as a type code and a point array: 0 moves, 1 draws a line
 * and 2 draws a quadratic curve, with the control point in slot 0 and the end point in slot 1. The
 * nested subclasses only fix the code and build the array. draw replays the step onto an Android
 * Path, and getLength needs the previous segment's end as its start. serialize and deserialize
 * round-trip the segment as text, using Point's own format for each point.
 */
package calralia;

import android.graphics.Matrix;
import android.graphics.Path;

import calralia.core.overlay.ShapeUtils;
import calralia.model.io.ISerializable;

public class PathSegment implements IStruct, ISerializable {

	public static class MoveSegment extends PathSegment {

		public MoveSegment(Point point) {
			this(point.x, point.y);
		}

		public MoveSegment() {
			this(new Point());
		}

		public MoveSegment(double x, double y) {
			super(new Point(x, y), 0);
		}

	}

	public static class LineSegment extends PathSegment {

		public LineSegment(Point point) {
			this(point.x, point.y);
		}

		public LineSegment() {
			this(new Point());
		}

		public LineSegment(double x, double y) {
			super(new Point(x, y), 1);
		}

	}

	public static class QuadSegment extends PathSegment {

		public QuadSegment() {
			this(0.0, 0.0);
		}

		public QuadSegment(double x, double y) {
			// Leaves the end slot null, so getPoint returns null and draw renders a straight line
			// to the control point.
			super(new Point[] { new Point(x, y), null }, 2);
		}

		public QuadSegment(double x1, double y1, double x2, double y2) {
			super(new Point[] { new Point(x1, y1), new Point(x2, y2) }, 2);
		}

	}

	public PathSegment() {
	}

	public PathSegment(final Point point, final int type) {
		// Type 2 always gets two slots so that getPoint reads the end from slot 1; here the end
		// slot starts null.
		this(type == 2 ? new Point[] { point, null } : new Point[] { point }, type);
	}

	/**
	 * Stores the array as given, so translate and scale on this segment also move the caller's
	 * Point objects.
	 */
	public PathSegment(final Point[] points, final int type) {
		this.type = type;
		this.points = points;
	}

	public int type;

	public Point[] points;

	public Point getPoint() {
		if (points.length == 1) {
			return points[0];
		}
		return points[1];
	}

	public Point getFirstPoint() {
		return points[0];
	}

	/**
	 * Only type 2 has a control point; other types throw an Error rather than returning null.
	 */
	public Point getControlPoint() {
		if (2 == type) {
			return points[0];
		} else {
			throw new Error("type of '" + type + "' have no control point");
		}
	}

	public void draw(Path path, final Matrix transform) {
		Point point = points[0];

		switch (type) {
		case 0:
			// Points go through the Matrix only when one is given; a null transform draws the
			// stored coordinates unchanged.
			if (transform != null) {
				point = ShapeUtils.transformPoint(point, transform);
			}
			path.moveTo(point.x, point.y);
			break;
		case 1:
			if (transform != null) {
				point = ShapeUtils.transformPoint(point, transform);
			}
			path.lineTo(point.x, point.y);
			break;
		case 2:
			Point point2 = points[1];
			if (point2 == null) {
				point2 = points[0];
				if (transform != null) {
					point2 = ShapeUtils.transformPoint(point2, transform);
				}
				path.lineTo(point2.x, point2.y);
			} else {
				if (transform != null) {
					point = ShapeUtils.transformPoint(point, transform);
					point2 = ShapeUtils.transformPoint(point2, transform);
				}

				path.quadTo(point.x, point.y, point2.x, point2.y);
			}
			break;
		}
	}

	/**
	 * sp is the end of the previous segment; a null start or a move adds zero length, and a line
	 * uses straight distance.
	 */
	public double getLength(Point sp) {
		if (sp == null || type == 0) {
			return 0;
		}
		final Point ep = getPoint();
		if (1 == type) {
			final double y = ep.y - sp.y;
			final double x = ep.x - sp.x;
			return Math.sqrt(x * x + y * y);
		} else if (2 == type) {
			// A quad with no end point is measured as the straight run to its control point,
			// matching draw.
			final Point cp = getControlPoint();
			if (ep == null) {
				if (sp != null && cp != null) {
					return sp.distance(cp);
				}
				return 0.0;
			}
			final double x1 = sp.x;
			final double y1 = sp.y;
			final double ctrlx = cp.x;
			final double ctrly = cp.y;
			final double x2 = ep.x;
			final double y2 = ep.y;
			final double d = Math.sqrt((x1 - ctrlx) * (x1 - ctrlx) + (y1 - ctrly) * (y1 - ctrly));
			final double d2 = Math.sqrt((x2 - ctrlx) * (x2 - ctrlx) + (y2 - ctrly) * (y2 - ctrly));
			// sums the curve's derivative over evenly spaced steps to approximate its length
			int count = (int) ((1.0 * (d + d2)) / 2);
			if (count <= 0) {
				count = 1;
			}
			double step = 1.0 / count;
			double len = 0.0;
			for (int j = 0; j < count; j++) {
				final double t = step * (j + 1);

				double xt = 2.0 * (x1 + x2 - 2.0 * ctrlx) * t + 2.0 * ctrlx - 2.0 * x1;

				double yt = 2.0 * (y1 + y2 - 2.0 * ctrly) * t + 2.0 * ctrly - 2.0 * y1;

				xt = xt * step;

				yt = yt * step;

				len += Math.sqrt(xt * xt + yt * yt);

			}
			return len;
		}
		return 0;
	}

	public boolean isCurve() {
		if (2 == type) {
			return true;
		}
		return false;
	}

	/**
	 * With no lastSegment the result is a move to this segment's end. Otherwise it takes
	 * lastSegment's type, and for a quad pairs lastSegment's control point with this end. The
	 * Point objects are shared, not copied.
	 */
	public PathSegment getReversePath(final PathSegment lastSegment) {
		if (lastSegment == null) {
			return new PathSegment(getPoint(), 0);
		} else if (2 == lastSegment.type) {
			return new PathSegment(new Point[] { lastSegment.getControlPoint(), getPoint() }, lastSegment.type);
		} else {
			return new PathSegment(getPoint(), lastSegment.type);
		}
	}

	public PathSegment translate(final float deltax, final float deltay) {
		for (final Point point : points) {
			if (point != null) {
				point.x += deltax;
				point.y += deltay;
			}
		}
		return this;
	}

	/**
	 * Like translate, this skips null entries, such as the empty end slot of a quad.
	 */
	public PathSegment scale(float scaleX, float scaleY) {
		for (Point point : points) {
			if (point != null) {
				point.x *= scaleX;
				point.y *= scaleY;
			}
		}
		return this;
	}

	public void set(final PathSegment segment) {
		final Point[] newPoints = new Point[segment.points.length];
		for (int i = 0, ii = newPoints.length; i < ii; i++) {
			final Point p = segment.points[i];
			if (p != null) {
				newPoints[i] = p.copy();
			} else {
				newPoints[i] = null;
			}
		}
		points = newPoints;
		type = segment.type;
	}

	/**
	 * Copies each point but always returns a plain PathSegment, never a nested subclass; null
	 * slots stay null.
	 */
	@Override
	public PathSegment clone() {
		final Point[] newPoints = new Point[points.length];
		for (int i = 0, ii = newPoints.length; i < ii; i++) {
			final Point p = points[i];
			if (p != null) {
				newPoints[i] = p.copy();
			} else {
				newPoints[i] = null;
			}
		}
		return new PathSegment(newPoints, type);
	}

	@Override
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		sb.append(type + ",");
		serializePoints(points, sb);
		return sb.toString();
	}

	private static void serializePoints(Point[] points, StringBuffer sb) {
		boolean isFirst = true;
		for (Point point : points) {
			if (isFirst) {
				isFirst = false;
			} else {
				sb.append(";");
			}
			if (point != null) {
				sb.append(point.serialize());	
			} else {
				sb.append("null");
			}			
		}
	}

	@Override
	public void deserialize(String str) {
		int commaIndex = str.indexOf(",");
		String typeStr = str.substring(0, commaIndex);
		type = Integer.parseInt(typeStr);
		String pointsStr = str.substring(commaIndex + 1);
		String[] pointsStrArray = pointsStr.split(";");
		Point[] points = new Point[pointsStrArray.length];
		for (int i = 0; i < points.length; i++) {
			String pointStr = pointsStrArray[i];
			if (pointStr == null || "null".equalsIgnoreCase(pointStr)) {
				points[i] = null;
			} else {
				Point point = new Point();
				point.deserialize(pointStr);
				points[i] = point;
			}
		}
		this.points = points;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PathSegment)) {
			return false;
		}
		PathSegment other = (PathSegment) obj;
		if (type != other.type) {
			return false;
		}
		Point[] ps1 = points;
		Point[] ps2 = other.points;
		boolean isSame;
		if (ps1 == null || ps2 == null || ps1.length <= 0 || ps1.length != ps2.length) {
			isSame = Utils.equals(ps1, ps2);
		} else {
			isSame = true;
			for (int i = 0; i < ps1.length; i++) {
				if (!Utils.equals(ps1[i], ps2[i])) {
					isSame = false;
					break;
				}
			}
		}
		return isSame;
	}	

}
