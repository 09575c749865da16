/*
 * Tests for how changes reach listeners: property and style changes through the box's data
 * dispatcher, selection and list events, QuickFinder indexes kept in step with names and styles,
 * and the bare Dispatcher's veto, weak and reentrant rules. Each test writes what it sees into the
 * shared log list and compares it with the expected order.
 */
package calralia.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calralia.Generator;
import calralia.PathSegment;
import calralia.event.Dispatcher;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.event.StyleChangeEvent;

/** Property, style and list change events, selection, lookup by property and the dispatch rules, through ElementBox, SelectionModel and QuickFinder. */
@RunWith(RobolectricTestRunner.class)
public class ModelEventsTest {

	private final ElementBox box = new ElementBox();
	/**
	 * Holds what listeners saw, in order; it is fresh for each test instance.
	 */
	private final List<String> log = new ArrayList<String>();

	/**
	 * Creates a node with the given name that is already in the box.
	 */
	private Node node(String name) {
		Node n = new Node();
		n.setName(name);
		box.add(n);
		return n;
	}

	@Test
	public void propertyAndStyleChangesReachTheBoxAndCanBeVetoed() {
		Node n = node("a");
		final boolean[] veto = { false };
		// This listener vetoes while veto[0] is true and logs each delivered change as
		// name:old>new, adding ":style" for style changes.
		box.getDataChangeDispatcher().addListener(new Listener<PropertyChangeEvent>() {
			@Override
			public boolean beforeEvent(PropertyChangeEvent e) {
				return !veto[0];
			}

			@Override
			public void onEvent(PropertyChangeEvent e) {
				log.add(e.propertyName + ":" + e.oldValue + ">" + e.newValue + (e instanceof StyleChangeEvent ? ":style" : ""));
			}
		});
		// Three kinds of change are tried: the name, a custom property and a style; the two that
		// had never been set log null as their old value.
		assertTrue(n.setName("b"));
		assertTrue(n.set("k", 1));
		assertTrue(n.setStyle("label.color", 2));
		assertEquals(Arrays.asList("name:a>b", "k:null>1", "label.color:null>2:style"), log);
		// Once the veto is on, setters return false, the values stay as they were and the log
		// stays at three entries.
		veto[0] = true;
		assertFalse(n.setName("c"));
		assertFalse(n.setStyle("label.color", 3));
		assertEquals("b", n.getName());
		assertEquals(2, n.getStyle("label.color"));
		assertEquals(3, log.size());
	}

	@Test
	public void selectionFollowsTheBox() {
		Node a = node("a"), b = node("b");
		SelectionModel<Element> sel = box.getSelectionModel();
		box.getSelectionChangeDispatcher().addListener(new Listener<ListEvent<Element>>() {
			@Override
			public void onEvent(ListEvent<Element> e) {
				log.add(e.kind);
			}
		});
		// A node that is not in the box cannot be selected.
		assertFalse(sel.select(new Node()));
		assertTrue(sel.select(a));
		assertTrue(sel.select(b));
		assertTrue(sel.isSelected(a));
		// Removing a from the box drops it from the selection and logs REMOVE; clearAll then
		// empties the selection and logs CLEAR.
		box.remove(a);
		assertFalse(sel.isSelected(a));
		box.clearAll();
		assertTrue(sel.isEmpty());
		assertEquals(Arrays.asList(ListEvent.KIND_ADD, ListEvent.KIND_ADD, ListEvent.KIND_REMOVE, ListEvent.KIND_CLEAR), log);
	}

	@Test
	public void quickFinderKeepsItsIndex() {
		// a1 and a2 share the name "a", so a lookup by name must return both, in box order.
		Node a1 = node("a"), b = node("b"), a2 = node("a");
		QuickFinder<Element> byName = new QuickFinder<Element>(box, "name");
		QuickFinder<Element> byStyle = new QuickFinder<Element>(box, "kind", "style");
		// Indexes each element by the generator's result, its name in upper case, instead of by
		// the raw property.
		QuickFinder<Element> byUpperName = new QuickFinder<Element>(box, "name", "accessor", new Generator<Element, Object>() {
			public Object generate(Element e) {
				return String.valueOf(e.getName()).toUpperCase();
			}
		}, null);
		b.setStyle("kind", "router");
		assertEquals(Arrays.asList(a1, a2), byName.find("a"));
		assertSame(b, byName.findFirst("b"));
		assertEquals(Arrays.asList(b), byStyle.find("router"));
		// Renaming a2 moves it from key "a" to "c" in both name-based finders.
		a2.setName("c");
		assertEquals(Arrays.asList(a1), byName.find("a"));
		assertEquals(Arrays.asList(a2), byName.find("c"));
		assertEquals(Arrays.asList(a1), byUpperName.find("A"));
		assertEquals(Arrays.asList(a2), byUpperName.find("C"));
		// a getter that two classes declare apart
		ShapeNode s = new ShapeNode();
		s.addPathSegement(new PathSegment.LineSegment(1, 1));
		Link l = new Link(a1, b);
		l.addPathSegement(new PathSegment.LineSegment(2, 2));
		box.add(Arrays.<Element>asList(s, l));
		// Both s and l carry path segments, but a lookup by l's own list returns only l.
		assertEquals(Arrays.asList(l), new QuickFinder<Element>(box, "pathSegments").find(l.getPathSegments()));
		// Removing an element, or clearing the box, takes its entries out of the index.
		box.remove(b);
		assertTrue(byName.find("b").isEmpty());
		box.clearAll();
		assertTrue(byName.find("a").isEmpty());
		byName.dispose();
	}

	@Test
	public void batchesSplitPerItemAndClearOnlyClears() {
		Node a = node("a"), b = node("b"), c = node("c");
		// The two links from a exist before the listener is added, so their adds are not logged.
		box.add(Arrays.<Element>asList(new Link(a, b), new Link(a, c)));
		box.getListChangeDispatcher().addListener(new ListEventListener<Element>() {
			@Override
			protected void onAdd(Element e) {
				log.add("add");
			}

			@Override
			protected void onRemove(Element e) {
				log.add("remove");
			}

			@Override
			protected void onClear(List<Element> datas) {
				log.add("clear" + datas.size());
			}
		});
		// A batch of two nodes reports two separate adds; removing a reports three removes, one
		// for a and one for each of its links.
		box.add(Arrays.<Element>asList(new Node(), new Node()));
		box.remove(a);
		assertEquals(Arrays.asList("add", "add", "remove", "remove", "remove"), log);
		log.clear();
		// Seven elements minus the three removed leaves b, c and the two new nodes, so the single
		// clear event carries 4 items.
		box.clearAll();
		assertEquals(Arrays.asList("clear4"), log);

		// a merged list adds only what is new, with events
		Node d = node("d");
		HashList<Element> more = new HashList<Element>();
		more.add(Arrays.<Element>asList(d, new Node()));
		// d is already in the box, logged by node("d"), so merging the list adds only the new
		// node: size 2 and one further add.
		box.add(more);
		assertEquals(2, box.size());
		assertEquals(Arrays.asList("clear4", "add", "add"), log);
		// Index -1 is refused and d stays in the box.
		assertFalse(box.setIndex(-1, d));
		assertTrue(box.getDatas().contains(d));
	}

	@Test
	public void dispatcherVetoesWeakRemovalAndReentrancy() {
		final Dispatcher<String> d = new Dispatcher<String>();
		final IListener<String> late = new Listener<String>() {
			@Override
			public void onEvent(String e) {
				log.add("late" + e);
			}
		};
		// Vetoes "no"; on its first event it removes itself and adds late while the dispatch is
		// still running.
		IListener<String> once = new Listener<String>() {
			@Override
			public boolean beforeEvent(String e) {
				log.add("asked");
				return !e.equals("no");
			}

			@Override
			public void onEvent(String e) {
				log.add("once" + e);
				d.removeListener(this);
				d.addListener(late);
			}
		};
		IListener<String> weak = new Listener<String>() {
			@Override
			public boolean beforeEvent(String e) {
				log.add("weak asked");
				return true;
			}

			@Override
			public void onEvent(String e) {
				log.add("weak" + e);
			}
		};
		d.addListener(once);
		d.addWeakListener(weak);
		// once vetoes "no" first, and the log shows weak's beforeEvent is never asked.
		assertFalse(d.beforeEvent("no"));
		assertEquals(Arrays.asList("asked"), log);
		// For "1", once and then weak run, and late does not; for "2", once and weak are gone and
		// only late runs.
		d.onEvent("1");
		d.removeListener(weak);
		d.onEvent("2");
		assertEquals(Arrays.asList("asked", "once1", "weak1", "late2"), log);
	}
}
