/*
 * Drives a Network shown in a Robolectric Activity with synthetic MotionEvents stamped from the
 * main looper's clock. Tap, double tap, long press, drag, fling and pinch are therefore told apart
 * by timing the test sets with idle calls. Each test then checks the selection model, element
 * locations and sizes, translation and zoom, or the kinds of InteractionEvent caught by the
 * listener added in setUp. touch records downTime only on ACTION_DOWN and reuses it for later
 * events, so every gesture must start with a down.
 */
package calralia.network.interaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import calralia.Action2;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.event.Listener;
import calralia.model.Element;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.Network;

/**
 * Touch gestures dispatched to a Network laid out in an Activity, with the main looper's clock
 * driving the gesture detector's tap, double-tap and long-press timing.
 */
@RunWith(RobolectricTestRunner.class)
public class InteractionTest {
	private Network network;
	/**
	 * The down time of the current gesture, stamped on every later event of that gesture.
	 */
	private long downTime;
	/**
	 * Every interaction event, in the order received, for all of a test's gestures.
	 */
	private final List<InteractionEvent> events = new ArrayList<InteractionEvent>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		network = new Network(activity) {
			// links run only rightwards here, so a refused target can be told apart
			@Override
			public boolean isLinkableTo(Node from, Node to) {
				return to.getLocation().x > from.getLocation().x;
			}
		};
		// Setting the content view attaches the network so it is measured and laid out; the idle
		// lets that pass run.
		activity.setContentView(network);
		idle(20);
		// The listener is added after the layout, so it records only events caused by the test's
		// gestures.
		network.addInteractionListener(new Listener<InteractionEvent>() {
			@Override
			public void onEvent(InteractionEvent event) {
				events.add(event);
			}
		});
	}

	// ---- helpers: events stamped with the looper clock; pointers given as x0, y0, x1, y1, ...

	private void idle(long ms) {
		// Advances the looper clock and runs the tasks that fall due, which drives the gesture
		// detector's timers.
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private void touch(int action, float... xy) {
		// idle advances this clock too, so event times match the looper's timing.
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = now;
		}
		// Coordinates come in x, y pairs; a trailing odd value is ignored.
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			// Pointer ids equal their indices, 0 to count − 1.
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Meta and button state are 0, x and y precision 1, device id and edge flags 0, source a
		// touchscreen, flags 0.
		network.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, count, properties, coords,
				0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	private void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// A 50 ms hold stays short of the long press that the 600 ms holds below trigger; the 400
		// ms wait lets the double-tap window close so the tap is confirmed.
		idle(50);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(400);
	}

	private void doubleTap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(50);
		touch(MotionEvent.ACTION_UP, x, y);
		// The second down comes 100 ms after the first lift, close enough to count as a double
		// tap.
		idle(100);
		tap(x, y);
	}

	/** Four moves 20 ms apart, then a slow lift (no fling) at the last point. */
	private void drag(float x, float y, float dx, float dy) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= 4; i++) {
			idle(20);
			// Each move covers a quarter of the distance: for dx 40 the finger sits at x + 10, 20,
			// 30 and 40.
			touch(MotionEvent.ACTION_MOVE, x + dx * i / 4, y + dy * i / 4);
		}
		idle(60);
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
		idle(400);
	}

	private Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(x, y);
		network.getElementBox().add(node);
		return node;
	}

	private List<String> kinds() {
		List<String> kinds = new ArrayList<String>();
		for (InteractionEvent event : events) {
			kinds.add(event.kind);
		}
		return kinds;
	}

	private List<Element> selection() {
		// Copies the selection model into a list so it can be compared with a list.
		return new ArrayList<Element>(network.getSelectionModel());
	}

	@Test
	public void tapSelectsAndClearsAndLongPressFiresLongClick() {
		Node a = node(100, 100), b = node(200, 100);
		// With no translation or zoom, screen and logical points coincide, so the tap lands on a.
		tap(100, 100);
		assertEquals(Arrays.asList(a), selection());
		tap(200, 100);
		assertEquals(Arrays.asList(b), selection());
		// A tap on empty space clears the selection.
		tap(250, 300);
		assertTrue(selection().isEmpty());

		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Held 600 ms, the touch becomes a long press; the lift comes with no idle after it.
		idle(600);
		touch(MotionEvent.ACTION_UP, 100, 100);
		assertEquals(Arrays.asList(a), selection());
		// The taps before produced no interaction events; only the long press did.
		assertEquals(Arrays.asList("long.click"), kinds());
		assertSame(a, events.get(0).getElement());
	}

	@Test
	public void longPressOpensRadialMenuAndLiftOverButtonRunsIt() {
		Node a = node(100, 200);
		final List<Element> clicked = new ArrayList<Element>();
		Action2<Element, Point> action = new Action2<Element, Point>() {
			public boolean action(Element element, Point center) {
				clicked.add(element);
				// the first click keeps the menu open
				return clicked.size() > 1;
			}
		};
		ImageButton button = network.addPopupButton(android.R.drawable.ic_menu_add, action, "add");
		// The delete button is added then removed, leaving only "add".
		network.removePopupButton(network.addPopupButton(android.R.drawable.ic_menu_delete, action, "delete"));

		touch(MotionEvent.ACTION_DOWN, 100, 200);
		idle(600);
		// the removed button does not come back; the one left sits straight above the touch
		ViewGroup menu = (ViewGroup) button.getParent();
		assertTrue(menu.isShown());
		assertEquals(1, menu.getChildCount());
		float x = (button.getLeft() + button.getRight()) / 2f, y = (button.getTop() + button.getBottom()) / 2f;
		// The button's centre is within 1 px of the touch x and above its y.
		assertEquals(100, x, 1);
		assertTrue(y < 200);
		touch(MotionEvent.ACTION_MOVE, x, y);
		// Moving over a button draws its label as a tooltip on the top canvas.
		assertTrue(drawnTooltip().contains("add"));
		touch(MotionEvent.ACTION_UP, x, y);
		// Lifting over the button runs the action with the long-pressed node; it returns false, so
		// the menu stays shown.
		assertEquals(Arrays.asList((Element) a), clicked);
		assertTrue(menu.isShown());
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		idle(600);
		touch(MotionEvent.ACTION_MOVE, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		assertEquals(Arrays.asList((Element) a, a), clicked);
		// The second run returns true, which hides the menu.
		assertFalse(menu.isShown());

		// With every button cleared, a long press shows no menu.
		network.clearPopupbar();
		touch(MotionEvent.ACTION_DOWN, 100, 200);
		idle(600);
		touch(MotionEvent.ACTION_UP, 100, 200);
		assertFalse(menu.isShown());
	}

	@Test
	public void dragOnEmptySpaceSelectsTheNodesInsideTheRectangle() {
		Node a = node(100, 100), b = node(160, 120);
		node(280, 300);
		// The drag covers x 40 to 220 and y 40 to 180, holding a (100, 100) and b (160, 120) but
		// not (280, 300).
		drag(40, 40, 180, 140);
		assertEquals(new HashSet<Element>(Arrays.asList(a, b)), new HashSet<Element>(selection()));
		// Selecting by rectangle does not pan the view.
		assertEquals(0, network.getTranslateX(), 0.01);
		assertEquals("select.start", kinds().get(0));
		assertEquals("select.end", kinds().get(kinds().size() - 1));
	}

	@Test
	public void dragInViewModePansByTheFingerAndQuickLiftFlings() {
		// a mode name built at run time, not a literal
		network.setCurrentInteractionMode(new String("view"));
		node(100, 100);
		touch(MotionEvent.ACTION_DOWN, 100, 300);
		// from empty space, 20 ms apart: 10, 10, 30, 30 px, so 80 px in 80 ms
		float[] xs = { 110, 120, 150, 180 };
		for (float x : xs) {
			idle(20);
			touch(MotionEvent.ACTION_MOVE, x, 300);
		}
		// The view follows the finger: 180 − 100 = 80 px.
		assertEquals(80, network.getTranslateX(), 0.01);
		assertEquals(0, network.getTranslateY(), 0.01);
		touch(MotionEvent.ACTION_UP, 180, 300);
		idle(16);
		// the first inertia frame moves 16 ms at the mean velocity of the samples, 1 px/ms
		assertEquals(96, network.getTranslateX(), 0.01);
		idle(300);
		float x = network.getTranslateX();
		// Inertia keeps moving the view past 120 in the next 300 ms.
		assertTrue(x > 120);
		// a new touch stops the inertia
		touch(MotionEvent.ACTION_DOWN, 50, 50);
		idle(300);
		assertEquals(x, network.getTranslateX(), 0.01);
	}

	@Test
	public void pinchZoomsAboutItsFocus() {
		// The logical point under the pinch focus, the midpoint of the fingers at (160, 200).
		Point focus = network.toLogicalPoint(160, 200);
		touch(MotionEvent.ACTION_DOWN, 160, 100);
		// The second pointer's index 1 is packed into the action.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 100, 160, 300);
		// spans 200, 260 (the pinch starts) and 390: factor 1.5
		idle(20);
		touch(MotionEvent.ACTION_MOVE, 160, 70, 160, 330);
		idle(20);
		touch(MotionEvent.ACTION_MOVE, 160, 5, 160, 395);
		assertEquals(1.5, network.getZoom(), 0.001);
		// The focus stays at the same screen point after zooming.
		Point screen = network.toScreenPoint(focus);
		assertEquals(160, screen.x, 0.01);
		assertEquals(200, screen.y, 0.01);
		// Both pointers are lifted to end the gesture.
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160, 5, 160, 395);
		touch(MotionEvent.ACTION_UP, 160, 5);
	}

	@Test
	public void dragOnSelectedNodeMovesItAndItsFollowerInLogicalUnits() {
		// At zoom 2 the node at logical (100, 100) shows at screen (200, 200).
		network.setZoom(2);
		Node a = node(100, 100), follower = node(100, 150), other = node(40, 40);
		// A follower whose host is a moves with it.
		follower.setHost(a);
		// The tap selects a first, because only a drag on a selected node moves it.
		tap(200, 200);
		events.clear();
		// A 40 by 20 screen drag is 20 by 10 logical at zoom 2, taking a to (120, 110).
		drag(200, 200, 40, 20);
		assertEquals(new Point(120, 110), a.getLocation());
		assertEquals(new Point(120, 160), follower.getLocation());
		assertEquals(new Point(40, 40), other.getLocation());
		List<String> kinds = kinds();
		assertEquals("element.move.start", kinds.get(0));
		assertEquals("element.moving", kinds.get(1));
		assertEquals("element.move.end", kinds.get(kinds.size() - 1));
		assertSame(a, events.get(0).getElement());

		// a drag on an unselected node pans instead
		drag(80, 80, 40, 0);
		assertEquals(new Point(40, 40), other.getLocation());
		// The translation grows by the full 40 screen px, unlike the halved node move.
		assertEquals(40, network.getTranslateX(), 0.01);
	}

	@Test
	public void tappingSelectedNodeArmsHandlesAndDraggingOneResizes() {
		Node a = node(100, 100);
		// With a LEFT_TOP anchor the location is the top-left corner, so the node spans 100 to 200
		// by 100 to 180.
		a.setAnchorPosition(Position.LEFT_TOP);
		a.setSize(100, 80);
		tap(150, 140);
		// The first tap selects; the second tap on the now selected node arms its resize handles.
		tap(150, 140);
		events.clear();
		// (200, 140) is the middle of the right edge; dragging it 20 px widens the node to 120,
		// leaving height and location unchanged.
		drag(200, 140, 20, 0);
		assertEquals(120, a.getSize().width, 0.01);
		assertEquals(80, a.getSize().height, 0.01);
		assertEquals(new Point(100, 100), a.getLocation());
		assertEquals("element.resize.start", kinds().get(0));
		assertEquals("element.resize.end", kinds().get(kinds().size() - 1));
	}

	@Test
	public void doubleTappingShapeAndDraggingPointMovesThatPoint() {
		ShapeNode shape = new ShapeNode();
		shape.addPathSegement(new PathSegment.MoveSegment(0, 0));
		shape.addPathSegement(new PathSegment.LineSegment(100, 0));
		shape.addPathSegement(new PathSegment.LineSegment(100, 80));
		network.getElementBox().add(shape);
		// At zoom 2 the segment point (100, 0) shows at screen (200, 0), and (160, 40) is logical
		// (80, 20).
		network.setZoom(2);
		doubleTap(160, 40);
		events.clear();
		// The 40 by 20 screen drag moves the grabbed point 20 by 10 logical, to (120, 10), and no
		// other point moves.
		drag(200, 0, 40, 20);
		assertEquals(new Point(120, 10), shape.getPathSegment(1).getPoint());
		assertEquals(new Point(0, 0), shape.getPathSegment(0).getPoint());
		assertEquals("point.move.start", kinds().get(0));
		assertEquals("point.move.end", kinds().get(kinds().size() - 1));
	}

	@Test
	public void createLinkModeLinksTwoTappedNodesUnlessVetoed() {
		Node a = node(100, 100), b = node(250, 100);
		network.setCurrentInteractionMode("create.link");
		// b is picked: no node lies right of it, so none is highlighted and a tap on a links nothing
		tap(250, 100);
		assertFalse(network.isHighlighting());
		tap(100, 100);
		// No link from b to a was made, since the override refuses it.
		assertEquals(2, network.getElementBox().size());
		tap(100, 100);
		assertTrue(network.isHighlighting());
		// With a picked, a tap on b creates the link a→b and adds it to the box.
		tap(250, 100);
		assertEquals(1, a.getFromLinks().size());
		Link link = a.getFromLinks().getByIndex(0);
		assertSame(b, link.getTo());
		assertTrue(network.getElementBox().contains(link));

		network.addInteractionListener(new Listener<InteractionEvent>() {
			@Override
			public boolean beforeEvent(InteractionEvent event) {
				// Returning false for element.create vetoes the link before it is created.
				return !"element.create".equals(event.kind);
			}
		});
		tap(100, 100);
		tap(250, 100);
		// The vetoed taps leave the link counts unchanged.
		assertEquals(1, a.getFromLinks().size());
		assertEquals(1, b.getToLinks().size());
	}

	@Test
	public void modeSwitchBuildsFreshInteractionsAndCustomOnesSeeEveryTap() {
		Node a = node(100, 100);
		final List<String> calls = new ArrayList<String>();
		Interaction custom = new Interaction(network) {
			@Override
			public boolean onSingleTapConfirmed(TouchEvent event) {
				// Returns false after recording, so the tap is not reported as handled.
				calls.add("tap");
				return false;
			}

			@Override
			public void destroy() {
				calls.add("destroy");
			}
		};
		network.addCustomInteraction(custom);
		// The interactions of the current mode, kept to compare after switching.
		List<Interaction> first = network.getCurrentInteractions();
		network.setCurrentInteractionMode("view");
		tap(100, 100);
		// View mode does not select on tap.
		assertTrue(selection().isEmpty());
		network.setCurrentInteractionMode("default");
		// Switching back builds a new list of interactions rather than reusing the first one.
		assertNotSame(first, network.getCurrentInteractions());
		tap(100, 100);
		assertEquals(Arrays.asList(a), selection());
		// The custom interaction saw the tap in both modes.
		assertEquals(Arrays.asList("tap", "tap"), calls);
		network.removeCustomInteraction(custom);
		// Removing a custom interaction calls its destroy.
		assertEquals("destroy", calls.get(2));

		try {
			// An unknown mode name throws IllegalArgumentException.
			network.setCurrentInteractionMode("no.such.mode");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	private List<ShapeNode> shapes() {
		List<ShapeNode> shapes = new ArrayList<ShapeNode>();
		for (Element element : network.getElementBox()) {
			if (element instanceof ShapeNode) {
				shapes.add((ShapeNode) element);
			}
		}
		return shapes;
	}

	@Test
	public void createShapeModeMakesShapeFromTapsEndedByDoubleTap() {
		network.setCurrentInteractionMode("create.shape");
		tap(50, 50);
		// A single point tapped before the double tap makes no shape.
		doubleTap(200, 200);
		assertTrue(shapes().isEmpty());

		tap(50, 50);
		tap(150, 50);
		tap(150, 150);
		doubleTap(200, 200);
		assertEquals(1, shapes().size());
		List<PathSegment> segments = shapes().get(0).getPathSegments();
		assertEquals(3, segments.size());
		// The double tap ends the shape without adding its own point, so the last segment is the
		// third tap.
		assertEquals(new Point(150, 150), segments.get(2).getPoint());

		// a drag from empty space pans in this mode
		drag(250, 350, 30, 0);
		assertEquals(30, network.getTranslateX(), 0.01);
	}

	private String drawnTooltip() {
		// The tooltip is drawn on the top canvas; Robolectric's shadow canvas records each text
		// drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888));
		network.getTopCanvas().draw(canvas);
		String text = "";
		// All drawn text is joined, so a contains check finds the tooltip wherever it was drawn.
		for (int i = 0; i < Shadows.shadowOf(canvas).getTextHistoryCount(); i++) {
			text += Shadows.shadowOf(canvas).getDrawnTextEvent(i).text;
		}
		return text;
	}

	@Test
	public void tooltipShowsAndHidesAfterTwoSeconds() {
		network.showTooltip("first");
		assertTrue(drawnTooltip().contains("first"));
		// 1500 ms is still short of the two seconds.
		idle(1500);
		// a newer tooltip restarts the timer
		network.showTooltip("second");
		idle(1000);
		assertTrue(drawnTooltip().contains("second"));
		// 1000 + 1100 = 2100 ms after the second tooltip, past its two seconds; at 1000 ms it was
		// still shown.
		idle(1100);
		assertFalse(drawnTooltip().contains("second"));
	}
}
