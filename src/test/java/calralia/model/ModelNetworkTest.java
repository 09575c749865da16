/*
 * Tests for a Network, built on Robolectric's application context, acting on its own ElementBox:
 * host and follower moves, node moves that carry link segments, layers that decide movability,
 * visibility and order, and the z-order and subnetwork rules.
 */
package calralia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.PathSegment;
import calralia.Point;
import calralia.network.Network;

/** Followers, node moves with their links, layers, and the z-order and subnetwork rules, through Network and its ElementBox. */
@RunWith(RobolectricTestRunner.class)
public class ModelNetworkTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());
	private final ElementBox box = network.getElementBox();

	/**
	 * Adds the element and returns it with its own type, so setup lines can declare and add in one
	 * step.
	 */
	private <T extends Element> T add(T e) {
		box.add(e);
		return e;
	}

	@Test
	public void followersMoveWithTheirHost() {
		Node h = add(new Node()), f = add(new Node()), ff = add(new Node());
		// A chain h, f, ff all starting at the origin; moving h by (10,5) takes both followers to
		// (10,5).
		assertTrue(f.setHost(h));
		assertTrue(ff.setHost(f));
		assertTrue(h.getFollowers().contains(f));
		assertTrue(network.moveNode(h, 10, 5));
		assertEquals(new Point(10, 5), f.getLocation());
		assertEquals(new Point(10, 5), ff.getLocation());
	}

	@Test
	public void movingNodesCarriesTheirLinksSegments() {
		Node a = add(new Node()), b = add(new Node());
		a.setLocation(10, 20);
		Link l = add(new Link(a, b));
		l.addPathSegement(new PathSegment.LineSegment(50, 50));
		// Moving a alone leaves the segment at (50,50); moving both ends by (1,2) takes it to
		// (51,52).
		assertTrue(network.moveNodeTo(a, new Point(40, 5)));
		assertEquals(new Point(40, 5), a.getLocation());
		assertTrue(network.moveNodes(Arrays.asList(a, b), 1, 2));
		assertEquals(new Point(51, 52), l.getPathSegment(0).getPoint());
	}

	@Test
	public void layersDecideVisibleMovableAndOrder() {
		Node n = add(new Node());
		// Layer 3 does not exist yet, so the node falls under the default layer until l3 is added.
		n.setLayerId(3);
		LayerBox layers = box.getLayerBox();
		assertSame(layers.getDefaultLayer(), layers.getLayer(n));
		Layer l3 = new Layer(3), l4 = new Layer(4);
		layers.add(l3);
		layers.add(l4);
		assertSame(l3, layers.getLayer(n));
		// A layer that is not movable makes moveNode return false for its nodes.
		l3.setMovable(false);
		assertFalse(network.moveNode(n, 1, 1));
		assertTrue(network.isVisible(n));
		l3.setVisible(false);
		assertFalse(network.isVisible(n));
		// sendToTop puts l3 last in the layer box.
		assertTrue(layers.sendToTop(l3));
		assertSame(l3, layers.getLastData());
	}

	@Test
	public void sendToTopKeepsChildrenAboveAndSubnetworksScopeVisibility() {
		Group g = add(new Group());
		Node c = add(new Node()), n = add(new Node());
		c.setParent(g);
		// Sending g to the top moves it and its child c after n, with c kept above g.
		network.sendToTop(g);
		assertEquals(Arrays.<Element>asList(n, g, c), box.toDatas());

		Subnetwork sub = add(new Subnetwork());
		Node inside = add(new Node()), other = add(new Node());
		inside.setParent(sub);
		other.setParent(sub);
		Link link = add(new Link(inside, other));
		// From the root, the subnetwork's children and their link are hidden; inside the
		// subnetwork they show and root node n does not, until upSubNetwork returns to the root.
		assertFalse(network.isVisible(inside));
		assertFalse(network.isVisible(link));
		network.setCurrentSubnetwork(sub);
		assertTrue(network.isVisible(inside));
		assertTrue(network.isVisible(link));
		assertFalse(network.isVisible(n));
		assertTrue(network.upSubNetwork());
		assertTrue(network.isVisible(n));
	}
}
