/*
 * Tests, run under Robolectric, that build small element graphs in one ElementBox and check
 * lookup, hierarchy, derived geometry, link wiring and how group collapse changes link agents.
 * JUnit makes a new instance for each test method, so every test starts from an empty box and
 * shares nothing with the others.
 */
package calralia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.event.Listener;
import calralia.event.ParentChangeEvent;
import calralia.event.PropertyChangeEvent;

/** Adding and removing elements, parents and child order, node bounds, link ends and segments, and group agents, through ElementBox, Data, Node, Link and Group. */
@RunWith(RobolectricTestRunner.class)
public class ModelBoxTest {

	/**
	 * Every test starts from this empty box, because JUnit builds a fresh instance of the class
	 * for each test method.
	 */
	private final ElementBox box = new ElementBox();

	/**
	 * Seven elements of six kinds go in, and removals must cascade: a removed node takes its links
	 * with it, and a removed group takes its children.
	 */
	@Test
	public void everyKindIsFoundAndRemovalTakesLinksAndChildren() {
		Node a = new Node(), b = new Node(), c = new Node();
		Group g = new Group();
		// c gets its parent before anything is added, so the box sees the hierarchy at add time;
		// the later check that c is not a root depends on this.
		c.setParent(g);
		ShapeNode s = new ShapeNode();
		Subnetwork sub = new Subnetwork();
		Link l = new Link(a, b);
		Element[] all = { a, b, g, c, s, sub, l };
		for (Element e : all) {
			assertTrue(box.add(e));
			assertSame(e, box.getById(e.getId()));
		}
		// Adding an element that is already in the box returns false and does not duplicate it.
		assertFalse(box.add(a));
		assertTrue(box.getRoots().contains(a));
		assertFalse(box.getRoots().contains(c));
		// Ids come out positive and distinct from one another.
		assertTrue(a.getId() > 0 && a.getId() != b.getId());

		// Removing a also removes link l and clears both its ends; removing g takes child c, so a,
		// l, g and c are gone and b, s and sub remain, a count of 3.
		assertTrue(box.remove(a));
		assertFalse(box.contains(l));
		assertNull(l.getFrom());
		assertNull(l.getTo());
		assertTrue(box.remove(g));
		assertFalse(box.contains(c));
		assertEquals(3, box.size());
	}

	/**
	 * Child order is checked through hooks on p and through the parent-change event, then a veto
	 * on the box's data dispatcher must block both reparenting and removal.
	 */
	@Test
	public void reparentOrderAndVeto() {
		// Records the order in which p's onChildAdd and onChildRemove hooks fire.
		final List<String> hooks = new ArrayList<String>();
		Node p = new Node() {
			@Override
			protected void onChildAdd(Data child, int index) {
				hooks.add("add");
			}

			@Override
			protected void onChildRemove(Data child) {
				hooks.add("remove");
			}
		};
		Node q = new Node(), a = new Node(), b = new Node(), c = new Node();
		box.add(Arrays.<Element>asList(p, q, a, b, c));
		final PropertyChangeEvent[] seen = new PropertyChangeEvent[1];
		box.getParentChangeDispatcher().addListener(new Listener<ParentChangeEvent>() {
			@Override
			public void onEvent(ParentChangeEvent e) {
				seen[0] = e;
			}
		});
		// addChild on the parent and setParent on the child both attach, and both reach p's
		// onChildAdd.
		assertTrue(p.addChild(a));
		b.setParent(p);
		c.setParent(p);
		assertFalse(box.getRoots().contains(c));
		// In [a, b, c], moving a to index 2 gives [b, c, a].
		assertTrue(p.setChildIndex(a, 2));
		assertEquals(Arrays.asList(b, c, a), p.getChildren());

		// Moving c from p to q fires p's onChildRemove, and the event carries p as the old value
		// and q as the new one.
		assertTrue(c.setParent(q));
		assertEquals("parent", seen[0].propertyName);
		assertSame(p, seen[0].oldValue);
		assertSame(q, seen[0].newValue);

		// This listener vetoes every ParentChangeEvent, so the next two calls return false and
		// leave both child lists as they were.
		box.getDataChangeDispatcher().addListener(new Listener<PropertyChangeEvent>() {
			@Override
			public boolean beforeEvent(PropertyChangeEvent e) {
				return !(e instanceof ParentChangeEvent);
			}
		});
		assertFalse(c.setParent(p));
		assertFalse(p.removeChild(b));
		// each hook runs once per change, and not for a vetoed one
		assertEquals(Arrays.asList("add", "add", "add", "remove"), hooks);
		assertSame(q, c.getParent());
		assertEquals(Arrays.asList(b, a), p.getChildren());
		assertEquals(Arrays.asList(c), q.getChildren());
	}

	@Test
	public void nodeBoundsFollowSizeAnchorAndLocation() {
		Node n = new Node();
		// Worked example: a 40x20 node anchored centre-middle at (100,100) has its corner at
		// 100-20=80, 100-10=90.
		n.setSize(40, 20);
		n.setAnchorPosition(Position.CENTER_MIDDLE);
		n.setLocation(100, 100);
		assertEquals(new Rect(80, 90, 40, 20), n.calculateBounds());
		// Offsetting the point that getLocation returns leaves the node at x=100.
		n.getLocation().offset(5, 5);
		assertEquals(100, n.getX(), 0);
		// an image keeps its aspect ratio when one dimension is left to it, the image set last
		n.setSize(-1, 20);
		// With no image set, a width of -1 with height 20 gives 20x20.
		assertEquals(new Size(20, 20), n.getCalculateSize());
		Utils.registerImage("wide", Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		// The registered bitmap is 100x50, a 2:1 ratio, so height 20 gives width 40 and width 30
		// gives height 15.
		n.setImage("wide");
		assertEquals(new Size(40, 20), n.getCalculateSize());
		n.setSize(30, -1);
		assertEquals(new Size(30, 15), n.getCalculateSize());
		// Under content type 2 the free width stays 20 instead of following the image's ratio.
		n.setContentType(2);
		n.setSize(-1, 20);
		assertEquals(20, n.getCalculateSize().width, 0);
	}

	@Test
	public void linkEndsLoopsAndSegments() {
		Node a = new Node(), b = new Node();
		Link l = new Link(a, b), loop = new Link(a, a);
		box.add(Arrays.<Element>asList(a, b, l, loop));
		// Link l is an outgoing link of a and an incoming link of b; a also holds the loop, and
		// getLinks counts two links for a.
		assertTrue(a.getFromLinks().contains(l));
		assertTrue(b.getToLinks().contains(l));
		assertSame(a, l.getFromAgent());
		assertSame(b, l.getToAgent());
		assertEquals(2, a.getLinks().size());
		assertTrue(a.getLoopedLinks().contains(loop));
		l.addPathSegement(new PathSegment.LineSegment(10, 10));
		// Moving by (5,5) takes the (10,10) point to (15,15).
		l.movePathSegments(5, 5);
		assertEquals(15, l.getPathSegment(0).getPoint().x, 0);
		// The no-argument segment ends at (5,5) after a (5,5) move, so it started at the origin.
		l.addPathSegement(new PathSegment.LineSegment());
		l.movePathSegments(5, 5);
		assertEquals(new Point(5, 5), l.getPathSegment(1).getPoint());
		// a quad from one point has an empty end slot
		assertEquals(new Point(2, 6), new PathSegment.QuadSegment(1, 3).scale(2, 2).getControlPoint());
	}

	@Test
	public void collapsedGroupIsTheAgentOfItsChildrensLinks() {
		Group outer = new Group(), inner = new Group();
		Node a = new Node(), b = new Node();
		inner.setParent(outer);
		a.setParent(inner);
		Link l = new Link(a, b);
		box.add(Arrays.<Element>asList(outer, inner, a, b, l));
		// Collapsing inner makes it the from agent in place of a; with outer also collapsed, the
		// outermost collapsed group wins.
		inner.setExpanded(false);
		assertSame(inner, l.getFromAgent());
		outer.setExpanded(false);
		assertSame(outer, l.getFromAgent());
		// Once both groups are expanded, the link's agents are its own end nodes again.
		outer.setExpanded(true);
		inner.setExpanded(true);
		assertSame(a, l.getFromAgent());
		assertSame(b, l.getToAgent());
	}
}
