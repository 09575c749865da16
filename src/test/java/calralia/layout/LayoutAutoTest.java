/*
 * Runs AutoLayouter over a fixed graph: top-level nodes linked a-b, a-c and c-d, a group holding
 * g1 and g2 linked to each other, and a link from a into the group. For the round and tree types
 * it checks the order of the group callback and the completion Runnable, that offsets shift every
 * node exactly, that no nodes overlap, and that the group body stays clear of top-level nodes. It
 * then checks the round shape on a subset and the spacing a size generator gives.
 */
package calralia.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.Generator;
import calralia.Point;
import calralia.Size;
import calralia.core.overlay.AutoLayoutEngine;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class LayoutAutoTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());
	/**
	 * Fields are set up in order, so the Network exists before add is first called.
	 */
	private final Node a = add(new Node()), b = add(new Node()), c = add(new Node()), d = add(new Node());
	private final Group g = add(new Group());
	private final Node g1 = add(new Node()), g2 = add(new Node());
	private final List<Node> nodes = Arrays.asList(a, b, c, d, g1, g2);

	private <T extends Element> T add(T element) {
		network.getElementBox().add(element);
		return element;
	}

	@Test
	public void eachTypePlacesWithoutOverlapAtTheOffsetsAndCallsBack() {
		g.setExpanded(true);
		g.addChild(g1);
		g.addChild(g2);
		add(new Link(a, b));
		add(new Link(a, c));
		add(new Link(c, d));
		add(new Link(a, g1));
		add(new Link(g1, g2));
		for (int type : new int[] { AutoLayoutEngine.ROUND, AutoLayoutEngine.TREE }) {
			final List<Object> asked = new ArrayList<Object>();
			// The subclass records each getGroupLayoutType call and the Runnable records
			// completion, so the list shows the order of the two.
			AutoLayouter layouter = new AutoLayouter(network, type, new Runnable() {
				public void run() {
					asked.add("done");
				}
			}, 0, 0, null) {
				protected int getGroupLayoutType(Group group) {
					asked.add(group);
					return AutoLayoutEngine.TREE;
				}
			};
			layouter.doLayout();
			List<Point> at = new ArrayList<Point>();
			for (Node node : nodes) {
				at.add(node.getLocation());
			}
			// A second run with offsets 300 and 200 must place each node exactly that far from
			// where the first run put it.
			layouter.setXOffset(300);
			layouter.setYOffset(200);
			layouter.doLayout();
			// Each run asks for the group's type once and then calls the Runnable, so the two runs
			// give g, done, g, done.
			assertEquals(Arrays.asList(g, "done", g, "done"), asked);
			for (int i = 0; i < nodes.size(); i++) {
				assertEquals(at.get(i).x + 300, nodes.get(i).getX(), 0.01);
				assertEquals(at.get(i).y + 200, nodes.get(i).getY(), 0.01);
				for (int j = 0; j < i; j++) {
					// Each pair is checked once, with j below i.
					assertFalse(nodes.get(i).calculateBounds().intersects(nodes.get(j).calculateBounds()));
				}
			}
			// The group's whole body, not only its children, must stay apart from the top-level
			// nodes.
			for (Node node : Arrays.asList(a, b, c, d)) {
				assertFalse(network.getBodyBounds(g).intersects(node.calculateBounds()));
			}
			// Inside the group the children follow their link downwards.
			assertTrue(g1.getY() < g2.getY());
		}
		// The tree puts a above its children b and c, which share a row.
		assertTrue(a.getY() < b.getY());
		assertEquals(b.getY(), c.getY(), 0.01);
		assertTrue(c.getY() < d.getY());

		// Round: four equal nodes on a square; the group's children are left alone.
		Point g1At = g1.getLocation();
		new AutoLayouter(network, AutoLayoutEngine.ROUND).doLayout(Arrays.<Element>asList(a, b, c, d).iterator());
		// a and c share x, b and d share y, and the vertical and horizontal spans are equal, which
		// puts the four on a square.
		assertEquals(a.getX(), c.getX(), 0.01);
		assertEquals(b.getY(), d.getY(), 0.01);
		assertEquals(c.getY() - a.getY(), b.getX() - d.getX(), 0.01);
		assertEquals(g1At, g1.getLocation());

		// A size generator spaces the nodes by its sizes.
		new AutoLayouter(network, AutoLayoutEngine.TREE, null, 0, 0, new Generator<Node, Size>() {
			public Size generate(Node node) {
				return new Size(200, 100);
			}
		}).doLayout();
		// With 200x100 sizes, the siblings b and c are at least 220 apart and the rows at least
		// 120 apart.
		assertTrue(Math.abs(b.getX() - c.getX()) >= 220);
		assertTrue(b.getY() - a.getY() >= 120);
	}
}
