/*
 * Checks the geometry and hit testing that element UIs produce. Node bodies are centred on their
 * location with the label below, and groups wrap their children or collapse to an image. Links run
 * between body edges with arrows, orthogonal routing and self loops, shape nodes follow their path
 * segments, and attachments sit by position and offset. Each assertion compares getBodyBounds or
 * getUIBounds with a rect computed by hand, or probes getElementAt just inside and just outside a
 * drawn part.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.model.attachment.ImageAttachment;
import calralia.model.attachment.LabelAttachment;
import calralia.model.attachment.ShapeAttachment;

@RunWith(RobolectricTestRunner.class)
public class UIElementTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());

	/**
	 * The generic type lets callers keep the subtype they passed in.
	 */
	private <T extends Element> T add(T element) {
		network.getElementBox().add(element);
		return element;
	}

	private Node node(float x, float y) {
		Node node = add(new Node());
		// Every helper node gets a name, so each has a label below its body.
		node.setName("n");
		node.setLocation(x, y);
		return node;
	}

	private void assertRect(Rect r, float x, float y, float w, float h) {
		// Rect equality compares x, y, width and height.
		assertEquals(new Rect(x, y, w, h), r);
	}

	@Test
	public void nodeShowsImageOrShapeWithLabelBelowAndFollowsMoves() {
		Node n = node(100, 100);
		// The body is centred on the location; for a 48 px image at (100, 100) it spans 76 to 124
		// on both axes.
		float s = network.getImage(n).getWidth();
		assertRect(network.getBodyBounds(n), 100 - s / 2, 100 - s / 2, s, s);
		// the label hangs below the body and is hit as the node
		Rect ui = network.getUIBounds(n);
		// The UI bottom lies more than 2 px below the body, so the label adds height.
		assertTrue(ui.getBottom() > 100 + s / 2 + 2);
		// A point 4 px above the UI bottom falls on the label and hits the node, while 2 px below
		// it hits nothing.
		assertSame(n, network.getElementAt(100, ui.getBottom() - 4));
		assertNull(network.getElementAt(100, ui.getBottom() + 2));
		n.setLocation(300, 100);
		assertSame(n, network.getElementAt(300, network.getUIBounds(n).getBottom() - 4));
		// After the move, the old position hits nothing.
		assertNull(network.getElementAt(100, 100));
		// content type 2: the named shape, hit on its fill only
		n.setContentType(2);
		n.setStyle("shape.type", "oval");
		// The oval's bounds are 31 px square, centred on (300, 100): 300 − 15.5 = 284.5.
		assertRect(network.getBodyBounds(n), 284.5f, 84.5f, 31, 31);
		assertSame(n, network.getElementAt(300, 100));
		// (286, 86) lies inside the oval's bounding box but outside the oval, so hit testing
		// follows the shape itself.
		assertNull(network.getElementAt(286, 86));
	}

	@Test
	public void groupDrawsAroundItsChildrenAndCollapsesToItsImage() {
		Node a = node(100, 100), b = node(200, 160);
		Group g = add(new Group());
		g.addChild(a);
		g.addChild(b);
		// While expanded, the group's body is built around its children.
		g.setExpanded(true);
		Rect around = network.getUIBounds(a);
		around.add(network.getUIBounds(b));
		Rect body = network.getBodyBounds(g);
		// The body is the union of both children's UI bounds grown by 10 px on each side.
		assertEquals(around.grow(10, 10), body);
		// (200, 100) lies between the children, on neither of them, yet inside the group.
		assertSame(g, network.getElementAt(200, 100));
		// its label hangs below its border, as a node's does
		g.setName("G");
		// A point 3 px below the border falls on the group's label.
		assertSame(g, network.getElementAt(body.getCenterX(), body.getBottom() + 3));
		g.setLocation(400, 400);
		// Collapsed after the move, so the image body is centred on (400, 400).
		g.setExpanded(false);
		float s = network.getImage(g).getWidth();
		assertRect(network.getBodyBounds(g), 400 - s / 2, 400 - s / 2, s, s);
		// The collapsed group no longer covers the space between its children.
		assertNull(network.getElementAt(200, 100));
	}

	@Test
	public void linksRunBetweenBodiesWithArrowsAndLoop() {
		Node a = node(100, 100), b = node(300, 100);
		float s = network.getImage(a).getWidth();
		Link link = add(new Link(a, b));
		Rect body = network.getBodyBounds(link);
		// The link starts at a's body edge, 100 + s/2, and ends at b's, 300 − s/2, within 1.5 px.
		assertEquals(100 + s / 2, body.x, 1.5);
		assertEquals(300 - s / 2, body.getRight(), 1.5);
		// A straight horizontal link is 2 px high.
		assertEquals(2, body.height, 0.1);
		// y 101 lies inside that 2 px band.
		assertSame(link, network.getElementAt(200, 101));
		link.setStyle("arrow.to.shape", "arrow.standard");
		body = network.getBodyBounds(link);
		assertEquals(300 - s / 2, body.getRight(), 1.5);
		// With an arrow, the end stays at b's edge and the height grows to the arrow height plus
		// its stroke.
		assertEquals(network.getFloatStyle(link, "arrow.to.height") + network.getFloatStyle(link, "arrow.to.stroke"), body.height, 0.1);
		// orthogonal: no longer on the straight line between the nodes
		b.setLocation(300, 300);
		link.setStyle("link.type", "orthogonal");
		body = network.getBodyBounds(link);
		// The orthogonal route spans from the row of a down to the row of b.
		assertTrue(body.y < 101 && body.getBottom() > 299);
		// (150, 150) lies on the straight diagonal between the nodes, which the orthogonal route
		// no longer covers.
		assertNull(network.getElementAt(150, 150));
		Link loop = add(new Link(a, a));
		body = network.getBodyBounds(loop);
		// The self loop reaches beyond the top-left of a's body and past its centre.
		assertTrue(body.x < 100 - s / 2 && body.y < 100 - s / 2);
		assertTrue(body.getRight() > 100 && body.getBottom() > 100);
	}

	@Test
	public void shapeNodeDrawsItsPath() {
		ShapeNode s = add(new ShapeNode());
		s.setLocation(100, 100);
		// Segment points are relative to the location: the closed triangle has corners (100, 100),
		// (180, 100) and (180, 150).
		s.addPathSegement(new PathSegment.MoveSegment(0, 0));
		s.addPathSegement(new PathSegment.LineSegment(80, 0));
		s.addPathSegement(new PathSegment.LineSegment(80, 50));
		s.setStyle("shape.close", true);
		// The 80 by 50 path grows by half a pixel on each side, giving 81 by 51 starting at 99.5.
		assertRect(network.getBodyBounds(s), 99.5f, 99.5f, 81, 51);
		// At x 170 the triangle's diagonal is at y 143.75, so (170, 110) is inside; at x 110 it is
		// at y 106.25, so (110, 140) is outside.
		assertSame(s, network.getElementAt(170, 110));
		assertNull(network.getElementAt(110, 140));
	}

	@Test
	public void attachmentsSitWhereTheirPositionsSay() {
		Node n = node(100, 100);
		float s = network.getImage(n).getWidth();
		// The node's UI is built before any attachment is added, so the checks cover attachments
		// joining an existing UI.
		network.getUIBounds(n);
		LabelAttachment label = new LabelAttachment(null, "right");
		label.setPosition(Position.RIGHT_MIDDLE);
		label.setAnchorPosition(Position.LEFT_MIDDLE);
		// The label's left middle is anchored to the body's right middle, then moved 20 px right.
		label.setOffset(new Point(20, 0));
		n.addAttachment(label);
		ShapeAttachment shape = new ShapeAttachment(null, "rectangle");
		shape.setPosition(Position.LEFT_TOP);
		shape.setSize(new Size(10, 10));
		n.addAttachment(shape);
		assertTrue(network.getUIBounds(n).getRight() > 100 + s / 2 + 20);
		assertSame(n, network.getElementAt(100 + s / 2 + 21, 100));
		// The gap between the body edge and the label hits nothing, while 1 px into the label hits
		// the node.
		assertNull(network.getElementAt(100 + s / 2 + 10, 100));
		// A point 4 px beyond the body's top-left corner lands on the 10 by 10 shape attachment.
		assertSame(n, network.getElementAt(100 - s / 2 - 4, 100 - s / 2 - 4));
		// made with a name only: no label text and no image
		assertNull(new LabelAttachment("named").getData());
		assertNull(new ImageAttachment("picture").getImage());
		// a child moved to the front keeps the others
		ElementUI<?> nodeUI = network.getElementUI(n);
		// Builds the expected order on a copy: the last child is moved to the front.
		List<UI<?>> children = new ArrayList<UI<?>>(nodeUI.getChildren());
		UI<?> last = children.remove(children.size() - 1);
		children.add(0, last);
		// Moving one child to index 0 must keep the others in their order.
		nodeUI.setChildIndex(last, 0);
		assertEquals(children, nodeUI.getChildren());
		// an image UI whose image is cleared measures as 0x0
		ImageUI image = new ImageUI(nodeUI);
		image.setData(network.getImage(n));
		image.setData(null);
		image.measure();
		assertEquals(0, image.getMeasuredWidth() + image.getMeasuredHeight(), 0);
		// an attachment made without a position sits in the middle of a link
		Link link = add(new Link(n, node(300, 100)));
		link.addAttachment(new LabelAttachment("RIGHT_TOP", "no position"));
		Rect ui = network.getUIBounds(link);
		// A horizontal link at y 100 covers only about 99 to 101, so wider bounds come from the
		// label.
		assertTrue(ui.y < 99 && ui.getBottom() > 101);
	}
}
