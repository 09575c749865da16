package calralia.core.overlay;

import android.graphics.Path;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Size;
import calralia.Utils;

/**
 * Named shapes and arrows, kept as path segments in a unit box and scaled to the size asked for.
 * A node shape fills (0,0)-(w,h). An arrow ("arrow." names) points to -x with its tip at (0,0):
 * x runs 0..w and y -h/2..h/2.
 */
public final class ArrowShapes {

	private static final class Shape {
		final List<PathSegment> segments;
		final boolean closed;

		Shape(List<PathSegment> segments, boolean closed) {
			this.segments = segments;
			this.closed = closed;
		}
	}

	private static final Map<String, Shape> shapes = new LinkedHashMap<String, Shape>();

	static {
		put("rectangle", true, 0, 0, 1, 0, 1, 1, 0, 1);
		put("diamond", true, 0.5f, 0, 1, 0.5f, 0.5f, 1, 0, 0.5f);
		put("triangle", true, 0.5f, 0, 1, 1, 0, 1);
		shapes.put("oval", new Shape(ShapeUtils.createArcSegments(0.5, 0.5, 0, -2 * Math.PI, 0.5, 0.5, null), true));

		put("arrow.standard", true, 0, 0, 1, -0.5f, 0.7f, 0, 1, 0.5f);
		// two single lines, so a fill adds nothing to the open arrow
		shapes.put("arrow.standard.open", new Shape(Arrays.<PathSegment> asList(new PathSegment.MoveSegment(1, -0.5f), new PathSegment.LineSegment(0, 0),
				new PathSegment.MoveSegment(1, 0.5f), new PathSegment.LineSegment(0, 0)), false));
		put("arrow.delta", true, 0, 0, 1, -0.5f, 1, 0.5f);
		put("arrow.diamond", true, 0, 0, 0.5f, -0.5f, 1, 0, 0.5f, 0.5f);
		shapes.put("arrow.circle", new Shape(ShapeUtils.createArcSegments(0.5, 0, 0, -2 * Math.PI, 0.5, 0.5, null), true));
	}

	/**
	 * A polygon through the given x,y pairs.
	 */
	private static void put(String name, boolean closed, float... xy) {
		List<PathSegment> segments = new ArrayList<PathSegment>();
		segments.add(new PathSegment.MoveSegment(xy[0], xy[1]));
		for (int i = 2; i < xy.length; i += 2) {
			segments.add(new PathSegment.LineSegment(xy[i], xy[i + 1]));
		}
		shapes.put(name, new Shape(segments, closed));
	}

	/**
	 * Registers a shape given in any coordinates; its bounds become the unit box (for "arrow."
	 * names the box is centred on the x axis). It is drawn as given, not closed.
	 */
	public static void register(String name, List<PathSegment> segments) {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
		for (PathSegment segment : segments) {
			for (Point p : segment.points) {
				if (p != null) {
					minX = Math.min(minX, p.x);
					minY = Math.min(minY, p.y);
					maxX = Math.max(maxX, p.x);
					maxY = Math.max(maxY, p.y);
				}
			}
		}
		float w = maxX > minX ? maxX - minX : 1;
		float h = maxY > minY ? maxY - minY : 1;
		float dy = name.startsWith("arrow.") ? 0.5f : 0;
		List<PathSegment> unit = transform(segments, 1 / w, 1 / h, -minX / w, -minY / h - dy);
		synchronized (shapes) {
			shapes.put(name, new Shape(unit, false));
		}
	}

	/**
	 * The named shape scaled to width x height; null for a null or unknown name.
	 */
	public static Path buildShape(String name, float width, float height) {
		Shape shape;
		synchronized (shapes) {
			shape = name == null ? null : shapes.get(name);
		}
		if (shape == null) {
			return null;
		}
		return ShapeUtils.appendSegments(transform(shape.segments, width, height, 0, 0), new Path(), shape.closed);
	}

	/**
	 * A copy of the segments with every point mapped to (x * sx + tx, y * sy + ty).
	 */
	private static List<PathSegment> transform(List<PathSegment> segments, float sx, float sy, float tx, float ty) {
		List<PathSegment> ret = new ArrayList<PathSegment>();
		for (PathSegment segment : segments) {
			PathSegment copy = segment.clone();
			for (Point p : copy.points) {
				if (p != null) {
					p.set(p.x * sx + tx, p.y * sy + ty);
				}
			}
			ret.add(copy);
		}
		return ret;
	}

	public static Path getPath(String name, float width, float height) {
		return buildShape(name, width, height);
	}

	public static Path createArrow(String shape, float width, float height) {
		return buildShape(shape, width, height);
	}

	/**
	 * A null size takes Defaults.SHAPE_SIZE.
	 */
	public static Path createShape(String type, Size size) {
		if (size == null) {
			size = Defaults.SHAPE_SIZE;
		}
		return buildShape(type, size.width, size.height);
	}

	/**
	 * A random name among the node shapes (arrows left out).
	 */
	public static String randomName() {
		List<String> names = new ArrayList<String>();
		synchronized (shapes) {
			for (String name : shapes.keySet()) {
				if (!name.startsWith("arrow.")) {
					names.add(name);
				}
			}
		}
		return names.get(Utils.randomInt(names.size()));
	}
}
