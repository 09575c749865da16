package calralia.core.overlay;

import static org.junit.Assert.*;

import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.ArrowInfo;
import calralia.network.LinkUI;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class ShapeRouteTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());

	private Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(x, y);
		network.getElementBox().add(node);
		return node;
	}

	private Link link(Node from, Node to) {
		Link link = new Link(from, to);
		network.getElementBox().add(link);
		return link;
	}

	private List<PathSegment> route(Link link) {
		network.getUIBounds(link);
		return ((LinkUI) network.getElementUI(link)).getPathSegments();
	}

	/** Asserts the end points of the segments, x,y pairs. */
	private static void assertPoints(List<PathSegment> segments, float... xy) {
		assertEquals(xy.length / 2, segments.size());
		for (int i = 0; i < segments.size(); i++) {
			assertEquals(new Point(xy[2 * i], xy[2 * i + 1]), segments.get(i).getPoint());
		}
	}

	/** A straight link runs between the node images (48x48) and follows a moved node; arrows sit on its ends. */
	@Test
	public void straightLinkWithArrows() {
		Node a = node(100, 100);
		Node b = node(300, 100);
		Link link = link(a, b);
		assertPoints(route(link), 124, 100, 276, 100);
		b.setLocation(100, 300);
		assertPoints(route(link), 100, 124, 100, 276);

		link.setStyle("arrow.to.shape", "arrow.delta");
		ArrowInfo to = new ArrowInfo((LinkUI) network.getElementUI(link), false);
		ArrowInfo from = new ArrowInfo((LinkUI) network.getElementUI(link), true);
		assertEquals(new Point(100, 276), to.position);
		// the arrow points to -x at angle 0, so it is turned to face down the link
		assertEquals(-Math.PI / 2, to.position.getAngle(), 1e-5);
		assertEquals(new Point(100, 124), from.position);
		assertNull(from.path);
		RectF bounds = new RectF();
		to.path.computeBounds(bounds, true);
		assertEquals(new RectF(0, -5, 12, 5), bounds);

		// two links between the same nodes run side by side, "link.bundle.gap" apart
		Node c = node(300, 100);
		Link first = link(a, c);
		Link second = link(a, c);
		assertPoints(route(first), 124, 94, 276, 94);
		assertPoints(route(second), 124, 106, 276, 106);
	}

	/** Orthogonal and extend types, split, corners. */
	@Test
	public void orthogonalRoutes() {
		Link link = link(node(100, 100), node(300, 200));
		link.setStyle("link.type", "orthogonal.horizontal");
		link.setStyle("link.corner", "none");
		assertPoints(route(link), 124, 100, 200, 100, 200, 200, 276, 200);
		link.setStyle("link.split.by.percent", false);
		link.setStyle("link.split.value", 10f);
		assertPoints(route(link), 124, 100, 134, 100, 134, 200, 276, 200);
		link.setStyle("link.type", "orthogonal.V.H");
		assertPoints(route(link), 100, 124, 100, 200, 276, 200);
		link.setStyle("link.type", "extend.top");
		assertPoints(route(link), 100, 76, 100, 56, 300, 56, 300, 176);
		link.setStyle("link.corner", "round");
		List<PathSegment> round = route(link);
		assertEquals(2, round.get(2).type);
		assertEquals(new Point(100, 56), round.get(2).getControlPoint());
		assertEquals(new Point(108, 56), round.get(2).getPoint());

		// links of a bundle running both ways keep distinct lanes on a bent route
		Node p = node(100, 400), q = node(300, 500);
		Link pq = link(p, q), qp = link(q, p);
		for (Link l : new Link[] { pq, qp }) {
			l.setStyle("link.type", "orthogonal");
			l.setStyle("link.corner", "none");
		}
		assertPoints(route(pq), 124, 394, 194, 394, 194, 494, 276, 494);
		assertPoints(route(qp), 276, 506, 206, 506, 206, 406, 124, 406);
	}

	/** The callout pointer of a label: a triangle from the point to the facing side of the box. */
	@Test
	public void connectorPointer() {
		Path path = ShapeUtils.createConnectorPath(new Point(0, 50), new Rect(20, 0, 40, 100), 10, 0);
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		assertEquals(new RectF(0, 45, 20, 55), bounds);
	}
}
