package calralia.core.overlay;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.Utils;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.ISubnetwork;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.LinkUI;
import calralia.network.Network;

/**
 * Static helpers over elements: agents, groups, subnetworks, z-order, link routing and path geometry.
 */
public final class ElementHelper {

	/**
	 * The node that stands for a link end: the outermost collapsed group around the node, below
	 * the nearest subnetwork; the node itself when no such group exists.
	 */
	public static Node getAgent(Link link, Node node) {
		Node agent = node;
		Data parent = node == null ? null : node.getParent();
		while (parent != null && !(parent instanceof ISubnetwork)) {
			if (parent instanceof Group && !((Group) parent).isExpanded()) {
				agent = (Group) parent;
			}
			parent = parent.getParent();
		}
		return agent;
	}

	/**
	 * @return the nearest group ancestor of the element, null if none
	 */
	public static Group findGroup(Element element) {
		Data parent = element.getParent();
		while (parent != null && !(parent instanceof Group)) {
			parent = parent.getParent();
		}
		return (Group) parent;
	}

	/**
	 * @return the group's direct children that are elements
	 */
	public static List<Element> elementsOf(Group group) {
		List<Element> list = new ArrayList<Element>();
		if (group.hasChildren()) {
			for (Data child : group.getChildren()) {
				if (child instanceof Element) {
					list.add((Element) child);
				}
			}
		}
		return list;
	}

	/**
	 * Adds the node's followers, their followers and so on to out, skipping nodes already there.
	 * A follower the filter rejects is left out together with its own followers.
	 */
	public static void collectFollowers(Node node, Collection<Node> out, IFilter<Element> filter) {
		if (!node.hasFollowers()) {
			return;
		}
		for (Node follower : node.toFollowers()) {
			if (!out.contains(follower) && (filter == null || filter.accept(follower))) {
				out.add(follower);
				collectFollowers(follower, out, filter);
			}
		}
	}

	/**
	 * The subnetwork the element lives in, null for the root: the same answer as
	 * Utils.findSubnetwork, which Network uses to go up. A link without a parent lives where its
	 * from end lives, so a link made between nodes of a subnetwork shows there.
	 */
	public static ISubnetwork getSubnetwork(Element element) {
		if (element instanceof Link && element.getParent() == null && ((Link) element).getFrom() != null) {
			return Utils.findSubnetwork(((Link) element).getFrom());
		}
		return Utils.findSubnetwork(element);
	}

	/**
	 * @return the list's items from last to first
	 */
	public static <T> Iterable<T> reverseIterable(final List<T> list) {
		return new Iterable<T>() {
			@Override
			public Iterator<T> iterator() {
				final ListIterator<T> it = list.listIterator(list.size());
				return new Iterator<T>() {
					@Override
					public boolean hasNext() {
						return it.hasPrevious();
					}

					@Override
					public T next() {
						return it.previous();
					}

					@Override
					public void remove() {
						it.remove();
					}
				};
			}
		};
	}

	/**
	 * Moves the element to the end of the box order, so it paints last and is hit first. Its
	 * descendants follow it, so a group never covers its children.
	 */
	public static void sendToTop(Network network, Element element) {
		ElementBox box = network.getElementBox();
		if (box.setIndex(box.size() - 1, element)) {
			network.invalidateElement(element);
		}
		if (element.hasChildren()) {
			for (Data child : element.toChildren()) {
				if (child instanceof Element) {
					sendToTop(network, (Element) child);
				}
			}
		}
	}

	/**
	 * @return true for "extend.top", "extend.left", "extend.bottom" and "extend.right"
	 */
	public static boolean isExtendType(String type) {
		return "extend.top".equals(type) || "extend.left".equals(type) || "extend.bottom".equals(type) || "extend.right".equals(type);
	}

	/**
	 * @return true for "orthogonal", "orthogonal.horizontal", "orthogonal.H.V", "orthogonal.vertical"
	 *         and "orthogonal.V.H"
	 */
	public static boolean isOrthogonalType(String type) {
		return "orthogonal".equals(type) || "orthogonal.horizontal".equals(type) || "orthogonal.H.V".equals(type) || "orthogonal.vertical".equals(type)
				|| "orthogonal.V.H".equals(type);
	}

	/**
	 * The length of the path; a move adds nothing.
	 */
	public static float computeLength(List<PathSegment> segments) {
		double length = 0;
		Point current = null;
		for (PathSegment segment : segments) {
			if (segment.type != 0) {
				length += segment.getLength(current);
			}
			current = endOf(segment);
		}
		return (float) length;
	}

	private static Point endOf(PathSegment segment) {
		return segment.getPoint() != null ? segment.getPoint() : segment.points[0];
	}

	/**
	 * The point at distance left along the path, measured from its start when reverse is true and
	 * back from its end when false, moved by top across the path (to the right of the way it is
	 * measured). The angle, in radians, is the direction in which it is measured there: so a shape
	 * pointing to -x at angle 0 points back to the end it was measured from.
	 */
	public static ShapeUtils.RotatedPoint buildPath(List<PathSegment> segments, boolean reverse, float left, float top) {
		// the path as straight pieces {x0, y0, x1, y1}, curves cut into short lines
		List<float[]> pieces = new ArrayList<float[]>();
		Point current = null;
		if (segments != null) {
			for (PathSegment segment : segments) {
				Point end = endOf(segment);
				if (segment.type == 2 && segment.getPoint() != null && current != null) {
					Point c = segment.points[0];
					int steps = Math.max(4, Math.min(32, (int) ((current.distance(c) + c.distance(end)) / 4)));
					float x = current.x, y = current.y;
					for (int i = 1; i <= steps; i++) {
						float t = (float) i / steps, u = 1 - t;
						float nx = u * u * current.x + 2 * u * t * c.x + t * t * end.x;
						float ny = u * u * current.y + 2 * u * t * c.y + t * t * end.y;
						pieces.add(new float[] { x, y, nx, ny });
						x = nx;
						y = ny;
					}
				} else if (segment.type != 0 && current != null) {
					pieces.add(new float[] { current.x, current.y, end.x, end.y });
				}
				current = end;
			}
		}
		if (pieces.isEmpty()) {
			Point p = current == null ? new Point() : current.copy();
			return new ShapeUtils.RotatedPoint(p, 0);
		}
		if (!reverse) {
			Collections.reverse(pieces);
			for (int i = 0; i < pieces.size(); i++) {
				float[] p = pieces.get(i);
				pieces.set(i, new float[] { p[2], p[3], p[0], p[1] });
			}
		}
		float[] piece = null;
		float t = 0;
		double angle = 0;
		float rest = Math.max(0, left);
		for (int i = 0; i < pieces.size(); i++) {
			float[] p = pieces.get(i);
			float length = (float) Math.hypot(p[2] - p[0], p[3] - p[1]);
			if (length > 0 || piece == null) {
				piece = p;
				angle = Math.atan2(p[3] - p[1], p[2] - p[0]);
				t = length > 0 ? Math.min(1, rest / length) : 0;
			}
			if (rest <= length) {
				break;
			}
			rest -= length;
		}
		float x = piece[0] + (piece[2] - piece[0]) * t;
		float y = piece[1] + (piece[3] - piece[1]) * t;
		Point p = new Point(x - top * (float) Math.sin(angle), y + top * (float) Math.cos(angle));
		return new ShapeUtils.RotatedPoint(p, angle);
	}

	/**
	 * Fills out with the route of the link from the body bounds from to the body bounds to, cut
	 * where it leaves from and enters to. The route follows the link's own path segments when it
	 * has them, else "link.type": the orthogonal and extend types bend at right angles (split by
	 * "link.split.*" or at "link.control.point", corners shaped by "link.corner*"); any other type
	 * is a straight line. A bundled link is moved sideways by its bundle offset.
	 */
	public static void routeLink(LinkUI ui, Rect from, Rect to, List<PathSegment> out) {
		Point c1 = from.getCenter();
		Point c2 = to.getCenter();
		Link link = ui.getData();
		if (link.hasPathSegments()) {
			List<PathSegment> segments = link.toPathSegments();
			PathSegment first = segments.get(0);
			PathSegment last = segments.get(segments.size() - 1);
			out.add(new PathSegment.MoveSegment(cut(c1, first.points[0], from)));
			for (PathSegment segment : segments) {
				if (segment.type == 0) {
					segment.type = 1;
				}
				out.add(segment);
			}
			out.add(new PathSegment.LineSegment(cut(c2, endOf(last), to)));
			return;
		}
		String type = ui.getStringStyle("link.type");
		Point offset = ui.getLinkBundleOffset();
		float o = offset == null ? 0 : offset.y;
		// The offset is taken across the link's own direction. The bent routes below shift by
		// fixed x/y amounts, so a link running the other way takes the opposite sign: links of a
		// bundle running both ways then keep distinct lanes.
		if ((isOrthogonalType(type) || isExtendType(type)) && (c2.x < c1.x || c2.x == c1.x && c2.y < c1.y)) {
			o = -o;
		}
		List<Point> points = new ArrayList<Point>();
		if (isOrthogonalType(type)) {
			Object cp = ui.getStyle("link.control.point");
			boolean horizontal = Math.abs(c2.x - c1.x) >= Math.abs(c2.y - c1.y);
			if ("orthogonal.H.V".equals(type)) {
				add(points, false, c1.x, c1.y + o, c2.x + o, c1.y + o, c2.x + o, c2.y);
			} else if ("orthogonal.V.H".equals(type)) {
				add(points, false, c1.x + o, c1.y, c1.x + o, c2.y + o, c2.x, c2.y + o);
			} else if ("orthogonal.horizontal".equals(type) || ("orthogonal".equals(type) && horizontal)) {
				float split = cp instanceof Point ? ((Point) cp).x : split(ui, c1.x <= c2.x, from.x, from.getRight(), to.x, to.getRight());
				add(points, false, c1.x, c1.y + o, split + o, c1.y + o, split + o, c2.y + o, c2.x, c2.y + o);
			} else {
				float split = cp instanceof Point ? ((Point) cp).y : split(ui, c1.y <= c2.y, from.y, from.getBottom(), to.y, to.getBottom());
				add(points, true, c1.y, c1.x + o, split + o, c1.x + o, split + o, c2.x + o, c2.y, c2.x + o);
			}
		} else if (isExtendType(type)) {
			Object cp = ui.getStyle("link.control.point");
			float extend = ui.getFloatStyle("link.extend");
			if ("extend.top".equals(type) || "extend.bottom".equals(type)) {
				boolean top = "extend.top".equals(type);
				float level = cp instanceof Point ? ((Point) cp).y
						: top ? Math.min(from.y, to.y) - extend : Math.max(from.getBottom(), to.getBottom()) + extend;
				level += top ? -o : o;
				float s = c1.x <= c2.x ? o : -o;
				add(points, false, c1.x - s, c1.y, c1.x - s, level, c2.x + s, level, c2.x + s, c2.y);
			} else {
				boolean leftSide = "extend.left".equals(type);
				float level = cp instanceof Point ? ((Point) cp).x
						: leftSide ? Math.min(from.x, to.x) - extend : Math.max(from.getRight(), to.getRight()) + extend;
				level += leftSide ? -o : o;
				float s = c1.y <= c2.y ? o : -o;
				add(points, true, c1.y - s, c1.x, c1.y - s, level, c2.y + s, level, c2.y + s, c2.x);
			}
		} else {
			float dx = c2.x - c1.x, dy = c2.y - c1.y;
			float length = (float) Math.hypot(dx, dy);
			float nx = length == 0 ? 0 : -dy / length * o, ny = length == 0 ? 0 : dx / length * o;
			float along = offset == null || length == 0 ? 0 : Math.min(offset.x, length / 2) / length;
			if (along > 0) {
				add(points, false, c1.x, c1.y, c1.x + dx * along + nx, c1.y + dy * along + ny, c2.x - dx * along + nx, c2.y - dy * along + ny, c2.x, c2.y);
			} else {
				add(points, false, c1.x + nx, c1.y + ny, c2.x + nx, c2.y + ny);
			}
		}
		cutStart(points, from);
		Collections.reverse(points);
		cutStart(points, to);
		Collections.reverse(points);

		String corner = isOrthogonalType(type) || isExtendType(type) ? ui.getStringStyle("link.corner") : null;
		float xradius = ui.getFloatStyle("link.corner.xradius");
		float yradius = ui.getFloatStyle("link.corner.yradius");
		out.add(new PathSegment.MoveSegment(points.get(0)));
		for (int i = 1; i < points.size() - 1; i++) {
			Point p = points.get(i);
			Point a = points.get(i - 1);
			Point b = points.get(i + 1);
			double la = p.distance(a), lb = p.distance(b);
			if (la == 0 || lb == 0 || !"round".equals(corner) && !"bevel".equals(corner)) {
				out.add(new PathSegment.LineSegment(p));
				continue;
			}
			// the corner is cut back along each leg by the radius of that leg's direction
			float ra = (float) Math.min(Math.abs(p.x - a.x) >= Math.abs(p.y - a.y) ? xradius : yradius, la / 2);
			float rb = (float) Math.min(Math.abs(b.x - p.x) >= Math.abs(b.y - p.y) ? xradius : yradius, lb / 2);
			out.add(new PathSegment.LineSegment(p.x - (p.x - a.x) * ra / la, p.y - (p.y - a.y) * ra / la));
			double bx = p.x + (b.x - p.x) * rb / lb, by = p.y + (b.y - p.y) * rb / lb;
			out.add("round".equals(corner) ? new PathSegment.QuadSegment(p.x, p.y, bx, by) : new PathSegment.LineSegment(bx, by));
		}
		out.add(new PathSegment.LineSegment(points.get(points.size() - 1)));
	}

	/**
	 * Where the split of a three-leg orthogonal route lies, between the facing edges of the two
	 * bodies: a share "link.split.percent" of the gap, or "link.split.value" out from the first.
	 */
	private static float split(LinkUI ui, boolean forward, float fromMin, float fromMax, float toMin, float toMax) {
		float start = forward ? fromMax : fromMin;
		float end = forward ? toMin : toMax;
		if (ui.getBooleanStyle("link.split.by.percent")) {
			return start + (end - start) * ui.getFloatStyle("link.split.percent");
		}
		return start + (forward ? 1 : -1) * ui.getFloatStyle("link.split.value");
	}

	/**
	 * Adds points given as x,y pairs, or as y,x pairs when swapped; repeated points are left out.
	 */
	private static void add(List<Point> points, boolean swapped, float... values) {
		for (int i = 0; i < values.length; i += 2) {
			Point p = swapped ? new Point(values[i + 1], values[i]) : new Point(values[i], values[i + 1]);
			if (points.isEmpty() || !p.equals(points.get(points.size() - 1))) {
				points.add(p);
			}
		}
	}

	/**
	 * Drops the leading points inside r and starts the route where it leaves r. A route wholly
	 * inside r is left as it is.
	 */
	private static void cutStart(List<Point> points, Rect r) {
		if (points.size() < 2 || !r.intersects(points.get(0))) {
			return;
		}
		int i = 1;
		while (i < points.size() - 1 && r.intersects(points.get(i))) {
			i++;
		}
		if (r.intersects(points.get(i))) {
			return;
		}
		Point exit = cut(points.get(i - 1), points.get(i), r);
		points.subList(0, i).clear();
		points.add(0, exit);
	}

	/**
	 * Where the line from p, inside r, towards q leaves r; p itself when q is inside r or p is
	 * not.
	 */
	private static Point cut(Point p, Point q, Rect r) {
		if (!r.intersects(p) || r.intersects(q)) {
			return p.copy();
		}
		float dx = q.x - p.x, dy = q.y - p.y;
		float t = 1;
		if (dx > 0) {
			t = Math.min(t, (r.getRight() - p.x) / dx);
		} else if (dx < 0) {
			t = Math.min(t, (r.x - p.x) / dx);
		}
		if (dy > 0) {
			t = Math.min(t, (r.getBottom() - p.y) / dy);
		} else if (dy < 0) {
			t = Math.min(t, (r.y - p.y) / dy);
		}
		return new Point(p.x + dx * t, p.y + dy * t);
	}
}
