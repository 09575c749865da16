/*
 * Drawing tests for the Network view: a network measured and laid out at 800x600 draws onto a
 * Canvas subclass that records texts and counts paths instead of painting. Tests check labels,
 * draw and hit order, view events, label regeneration, element box swaps and vetoes, and the
 * rubber band on the top canvas.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import calralia.Rect;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.model.ElementBox;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.attachment.LabelAttachment;
import calralia.network.interaction.ViewEvent;

/**
 * What the element canvas draws, in which order, and what the top canvas shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CanvasDrawTest {
	private Network network;
	/**
	 * Texts drawn, in draw order; paths counts drawPath calls.
	 */
	private final List<String> texts = new ArrayList<String>();
	private int paths;

	/** Records the texts and paths drawn on it. */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)) {
		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			paths++;
		}
	};

	@Before
	public void setUp() {
		// Measuring and laying out at exactly 800x600 gives the view its size before anything is
		// drawn or hit-tested.
		network = new Network(RuntimeEnvironment.getApplication());
		network.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		network.layout(0, 0, 800, 600);
	}

	private static Node node(ElementBox box, String name, float x, float y) {
		Node node = new Node();
		node.setName(name);
		node.setLocation(x, y);
		box.add(node);
		return node;
	}

	@Test
	public void drawsNodesAndLinksAtTheirLocationsWithLabels() {
		final List<String> kinds = new ArrayList<String>();
		// Records the kind of each view event.
		network.addViewListener(new Listener<ViewEvent>() {
			@Override
			public void onEvent(ViewEvent event) {
				kinds.add(event.kind);
			}
		});
		Node a = node(network.getElementBox(), "A", 100, 100);
		Node b = node(network.getElementBox(), "B", 300, 200);
		Link link = new Link(a, b);
		network.getElementBox().add(link);
		// Clearing here leaves only the events of the draw below: one validate start and one
		// validate end.
		kinds.clear();
		network.draw(canvas);

		assertEquals(Arrays.asList(ViewEvent.VALIDATE_START, ViewEvent.VALIDATE_END), kinds);
		assertTrue(texts.containsAll(Arrays.asList("A", "B")));
		// The body bounds are centred on the node's location, (100,100) for A.
		Rect body = network.getBodyBounds(a);
		assertEquals(100, body.getCenterX(), 0.01);
		assertEquals(100, body.getCenterY(), 0.01);
		assertEquals(300, network.getBodyBounds(b).getCenterX(), 0.01);
		// the label sits below the body and counts as the node
		assertTrue(network.getUIBounds(a).getBottom() > body.getBottom());
		// A point 3 px below the body falls in the label and still hits a.
		assertSame(a, network.getElementAt(100, body.getBottom() + 3));
		// (200,150) is the midpoint between (100,100) and (300,200), so it lies on the link;
		// (200,300) hits nothing.
		assertSame(link, network.getElementAt(200, 150));
		assertNull(network.getElementAt(200, 300));

		// the shared paint keeps the canvas's anti-alias setting across resets
		Paint paint = network.getElementCanvas().paint;
		network.setAntiAlias(false);
		paint.reset();
		assertFalse(paint.isAntiAlias());
		network.setAntiAlias(true);
		paint.reset();
		assertTrue(paint.isAntiAlias());

		kinds.clear();
		// Invalidating one element emits INVALIDATE and nothing else.
		network.invalidateElement(a);
		assertEquals(Arrays.asList(ViewEvent.INVALIDATE), kinds);

		// a new label generator relabels the elements already shown
		network.setLabelGenerator(element -> "<" + element.getName() + ">");
		texts.clear();
		network.draw(canvas);
		assertTrue(texts.containsAll(Arrays.asList("<A>", "<B>")));
	}

	@Test
	public void sendToTopDrawsLastAndHitsFirst() {
		// A at x=100 and B at x=110 overlap; B was added later, so it is drawn later and hit
		// first, and getElementsAt lists the topmost first.
		Node a = node(network.getElementBox(), "A", 100, 100);
		Node b = node(network.getElementBox(), "B", 110, 100);
		network.draw(canvas);
		assertEquals(Arrays.asList("A", "B"), texts);
		assertSame(b, network.getElementAt(105, 100));
		assertEquals(Arrays.asList(b, a), network.getElementsAt(105, 100));

		// After sendToTop(a) both the draw order and the hit order flip.
		network.sendToTop(a);
		texts.clear();
		network.draw(canvas);
		assertEquals(Arrays.asList("B", "A"), texts);
		assertSame(a, network.getElementAt(105, 100));
		assertEquals(Arrays.asList(a, b), network.getElementsAt(105, 100));

		// an attachment no longer sent to the bottom is drawn once, on top
		LabelAttachment under = new LabelAttachment("under", "U");
		under.setSendToBottom(true);
		b.addAttachment(under);
		// The attachment is drawn once while sent to the bottom; after the flag is cleared and
		// updated, it is drawn right after B and before A.
		network.draw(canvas);
		under.setSendToBottom(false);
		b.updateAttachment(under);
		texts.clear();
		network.draw(canvas);
		assertEquals(Arrays.asList("B", "U", "A"), texts);
	}

	@Test
	public void setElementBoxShowsTheNewBoxUnlessVetoed() {
		final Node old = node(network.getElementBox(), "old", 100, 100);
		ElementBox second = new ElementBox();
		final Node fresh = node(second, "new", 300, 300);
		final List<Object> seen = new ArrayList<Object>();
		Listener<PropertyChangeEvent> listener = new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				// the view already shows the new box when the event arrives
				seen.add(network.getElementAt(300, 300));
			}
		};
		network.addPropertyChangeListener(listener);
		// The listener records the element at (300,300), which is fresh from the second box.
		assertTrue(network.setElementBox(second));
		assertEquals(Arrays.<Object>asList(fresh), seen);
		// The old box's node is no longer hit, and only "new" is drawn.
		assertNull(network.getElementAt(100, 100));
		network.draw(canvas);
		assertEquals(Arrays.asList("new"), texts);

		network.removePropertyChangeListener(listener);
		// Vetoes any change of the "elementbox" property, so the third box is refused and the
		// second stays shown.
		network.addPropertyChangeListener(new Listener<PropertyChangeEvent>() {
			@Override
			public boolean beforeEvent(PropertyChangeEvent event) {
				return !"elementbox".equals(event.propertyName);
			}
		});
		ElementBox third = new ElementBox();
		node(third, "third", 100, 100);
		assertFalse(network.setElementBox(third));
		assertSame(second, network.getElementBox());
		assertSame(fresh, network.getElementAt(300, 300));
		assertNull(network.getElementAt(100, 100));
		assertFalse(network.getElementBox().contains(old));
	}

	/**
	 * Sends one touch event with the given down time, then runs the main looper for 20 ms so
	 * posted work is done before the next step.
	 */
	private void touch(long down, int action, float x, float y) {
		network.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
	}

	@Test
	public void rubberBandOfARectangleSelectionShowsOnTheTopCanvas() {
		long down = SystemClock.uptimeMillis();
		// Pressing on an empty point and dragging starts a rectangle selection, whose band draws
		// at least two paths on the top canvas.
		touch(down, MotionEvent.ACTION_DOWN, 400, 300);
		touch(down, MotionEvent.ACTION_MOVE, 450, 350);
		touch(down, MotionEvent.ACTION_MOVE, 500, 400);
		network.getTopCanvas().draw(canvas);
		assertTrue(paths >= 2);

		// Lifting the finger ends the band, so the top canvas draws no paths.
		touch(down, MotionEvent.ACTION_UP, 500, 400);
		paths = 0;
		network.getTopCanvas().draw(canvas);
		assertEquals(0, paths);
	}
}
