/*
 * Tests for the element canvas through a Network laid out at 800x600: conversion between screen
 * and logical points, zoom, translation, overview and centring, hit testing, the visibility rules
 * for layers, filters and subnetworks, and the highlight of creation modes.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import calralia.Point;
import calralia.Rect;
import calralia.model.Element;
import calralia.model.Layer;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.Subnetwork;

/**
 * The element canvas's transform, hit testing, visibility and mask, through the Network.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasViewTest {
	private Network network;

	@Before
	public void setUp() {
		network = new Network(RuntimeEnvironment.getApplication());
		network.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		// Laying out at a fixed size makes the viewport and the centre point, (400,300),
		// predictable.
		network.layout(0, 0, 800, 600);
	}

	private Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(x, y);
		network.getElementBox().add(node);
		return node;
	}

	/**
	 * Collects every element the network reports as visible.
	 */
	private Set<Element> visible() {
		final Set<Element> set = new HashSet<Element>();
		network.forEachVisibleElement(element -> set.add(element));
		return set;
	}

	@Test
	public void screenAndLogicalPointsConvertBothWaysAndHitTheNode() {
		Node node = node(100, 100);
		// With zoom 2 and translation (30,-20): screen x = 2*100+30 = 230, y = 2*100-20 = 180, and
		// screen x 57 maps back to (57-30)/2 = 13.5.
		assertTrue(network.setTransform(2, 30, -20));
		assertEquals(230, network.toScreenX(100), 0);
		assertEquals(180, network.toScreenY(100), 0);
		Point logical = network.toLogicalPoint(new Point(57, 91));
		assertEquals(13.5, logical.x, 1e-4);
		Point back = network.toScreenPoint(logical);
		assertEquals(57, back.x, 1e-4);
		assertEquals(91, back.y, 1e-4);
		Rect rect = network.toScreenRect(network.toLogicalRect(new Rect(10, 20, 40, 60)));
		assertEquals(new Rect(10, 20, 40, 60), rect);
		// The viewport origin is (-30/2, 20/2) = (-15,10) and its size is 800/2 by 600/2 =
		// 400x300.
		assertEquals(new Rect(-15, 10, 400, 300), network.getViewportBounds());

		assertSame(node, network.getElementByScreenPoint(new Point(230, 180)));
		assertSame(node, network.getElementAt(100, 100));
		assertEquals(Arrays.asList(node), network.getElementsByScreenPoint(230, 180));
		// Screen (100,100) is logical (35,60), where there is no node.
		assertNull(network.getElementByScreenPoint(new Point(100, 100)));
		assertNull(network.getElementAt(300, 300));
	}

	@Test
	public void zoomTranslateOverviewAndCentreMoveTheView() {
		Node a = node(100, 100);
		node(500, 300);
		// zooming about a screen point keeps that point in place
		Point fixed = network.toLogicalPoint(200, 150);
		assertTrue(network.setZoom(2, 200, 150));
		assertEquals(200, network.toScreenX(fixed.x), 1e-3);
		assertEquals(150, network.toScreenY(fixed.y), 1e-3);
		// Zooming to 2 about x=200 from translation 0 gives 200-2*200 = -200, and translating by
		// 10 gives -190.
		assertTrue(network.translate(10, -5));
		assertEquals(-190, network.getTranslateX(), 1e-3);
		// Setting the zoom it already has returns false.
		assertFalse(network.setZoom(2, 0, 0));
		// Lowering the max to 1.5 clamps the zoom from 2, so zoomIn fails at the cap while zoomOut
		// succeeds.
		network.setMaxZoom(1.5f);
		assertEquals(1.5f, network.getZoom(), 0);
		assertFalse(network.zoomIn(0, 0));
		assertTrue(network.zoomOut(0, 0));
		assertTrue(network.getZoom() < 1.5f);

		network.setMaxZoom(4);
		// The overview fits all element bounds inside the viewport, centred, at a zoom of
		// min(800/width, 600/height).
		assertTrue(network.zoomToOverview());
		Rect all = network.getElementsBounds();
		Rect view = network.getViewportBounds();
		assertTrue(view.x <= all.x && view.y <= all.y && view.getRight() >= all.getRight() && view.getBottom() >= all.getBottom());
		assertEquals(view.getCenterX(), all.getCenterX(), 1e-2);
		assertEquals(view.getCenterY(), all.getCenterY(), 1e-2);
		assertEquals(Math.min(800 / all.width, 600 / all.height), network.getZoom(), 1e-4);

		// Centring needs the main looper to run; after a second, logical (100,100) sits at the
		// screen centre (400,300).
		network.centerElement(a);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(400, network.toScreenX(100), 1e-2);
		assertEquals(300, network.toScreenY(100), 1e-2);
		assertSame(a, network.getElementByScreenPoint(new Point(400, 300)));
	}

	@Test
	public void layerFilterParentAndSubnetworkHideWhatTheRulesSay() {
		Node a = node(100, 100);
		Node b = node(300, 100);
		Link ab = new Link(a, b);
		network.getElementBox().add(ab);
		Layer layer = new Layer(7);
		network.getElementBox().getLayerBox().add(layer);
		// b is on layer 7, which is visible, so all three elements show.
		b.setLayerId(7);
		assertEquals(new HashSet<Element>(Arrays.asList(a, b, ab)), visible());

		// a hidden layer hides its nodes and the links to them
		layer.setVisible(false);
		assertEquals(new HashSet<Element>(Arrays.asList(a)), visible());
		assertNull(network.getElementAt(300, 100));
		// With layer id -1, b and the link show again even though layer 7 stays hidden.
		b.setLayerId(-1);
		assertEquals(new HashSet<Element>(Arrays.asList(a, b, ab)), visible());

		// The filter hides a, and the link ab goes with it.
		network.setVisibleFilter(element -> element != a);
		assertEquals(new HashSet<Element>(Arrays.asList(b)), visible());
		network.setVisibleFilter(null);

		// a child of a subnetwork shows only inside it
		Subnetwork sub = new Subnetwork();
		sub.setLocation(500, 100);
		network.getElementBox().add(sub);
		a.setParent(sub);
		// a inside sub is hidden at the root, along with the link ab.
		assertEquals(new HashSet<Element>(Arrays.asList(b, sub)), visible());
		assertTrue(network.setCurrentSubnetwork(sub));
		assertEquals(new HashSet<Element>(Arrays.asList(a)), visible());
		// Inside sub, a is also hit at its location.
		assertSame(a, network.getElementAt(100, 100));
		assertTrue(network.upSubNetwork());
		assertEquals(new HashSet<Element>(Arrays.asList(b, sub)), visible());
		// Clearing a's parent brings back all four elements.
		a.setParent(null);
		assertEquals(new HashSet<Element>(Arrays.asList(a, b, ab, sub)), visible());
	}

	@Test
	public void creationModesMaskOrHighlightUntilTheModeIsLeft() {
		// The create.shape and create.link modes turn highlighting on, and default and view turn
		// it off; once highlighting is off, resetMask returns false.
		node(100, 100);
		network.setCurrentInteractionMode("create.shape");
		assertTrue(network.isHighlighting());
		network.setCurrentInteractionMode("default");
		assertFalse(network.isHighlighting());
		network.setCurrentInteractionMode("create.link");
		assertTrue(network.isHighlighting());
		network.setCurrentInteractionMode("view");
		assertFalse(network.isHighlighting());
		assertFalse(network.resetMask());
	}
}
