/*
 * XMLSerializer tests: a sample box of two nodes, a group and a link is written out, read back and
 * checked element by element through a name map. Subclass hooks leave out data and properties, and
 * bad input ends in null or an exception depending on the entry point.
 */
package calralia.model.io;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calralia.PathSegment;
import calralia.Point;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;

@RunWith(RobolectricTestRunner.class)
public class SerialXmlTest {

	/**
	 * b sits in g, link L runs from a to b with one segment, a has a style, and b has a property
	 * made of XML special characters; g is added before its child b.
	 */
	private static ElementBox sample() {
		ElementBox box = new ElementBox();
		Node a = new Node(), b = new Node();
		Group g = new Group();
		a.setName("A");
		a.setLocation(10, 20);
		b.setName("B");
		b.setLocation(30, 40);
		g.setName("G");
		b.setParent(g);
		a.setStyle("label.color", 0xFFFF0000);
		b.set("k", "v<&>\"");
		Link link = new Link(a, b);
		link.setName("L");
		link.addPathSegement(new PathSegment.LineSegment(50, 60));
		box.add(a);
		box.add(g);
		box.add(b);
		box.add(link);
		return box;
	}

	/**
	 * Keys elements by name; every name in the sample is unique.
	 */
	private static Map<String, Element> byName(ElementBox box) {
		Map<String, Element> map = new HashMap<String, Element>();
		for (Element e : box.toDatas()) {
			map.put(e.getName(), e);
		}
		return map;
	}

	@Test
	public void boxRoundTripsThroughXml() {
		String xml = new XMLSerializer(true).serialize(sample());
		assertTrue(xml.startsWith("<calralia>\n") && xml.endsWith("</calralia>"));
		ElementBox box = XMLSerializer.getInstance().deserialize(xml);
		Map<String, Element> e = byName(box);
		// Four elements come back, and a, g and the link are roots, so 3 roots.
		assertEquals(4, box.size());
		Node a = (Node) e.get("A"), b = (Node) e.get("B");
		Link link = (Link) e.get("L");
		assertEquals(Group.class, e.get("G").getClass());
		assertEquals(new Point(10, 20), a.getLocation());
		assertEquals(new Point(30, 40), b.getLocation());
		assertSame(e.get("G"), b.getParent());
		assertNull(a.getParent());
		assertSame(a, link.getFrom());
		assertSame(b, link.getTo());
		assertEquals(new PathSegment.LineSegment(50, 60), link.getPathSegment(0));
		assertEquals(1, link.getPathSegments().size());
		assertEquals(0xFFFF0000, a.getStyle("label.color"));
		// The special characters survive the round trip.
		assertEquals("v<&>\"", b.get("k"));
		assertEquals(3, box.getRoots().size());
	}

	@Test
	public void hooksLeaveOutDataAndProperties() {
		// Leaves out every Link, every location property, and the one String value from the
		// sample, so 3 elements return, A sits at the origin, B has no "k" and its name remains.
		XMLSerializer s = new XMLSerializer() {
			public boolean isDataSerializable(Data data) {
				return !(data instanceof Link);
			}

			public boolean isPropertySerializable(Data data, String property, String parentTagName) {
				return !"location".equals(property);
			}

			public boolean isPropertySerializable(Data data, String property, Object value, String type) {
				return !"String".equals(type) || !"v<&>\"".equals(value);
			}
		};
		Map<String, Element> e = byName(s.deserialize(s.serialize(sample())));
		assertEquals(3, e.size());
		assertEquals(new Point(), ((Node) e.get("A")).getLocation());
		assertNull(e.get("B").get("k"));
		assertEquals("B", e.get("B").getName());
	}

	@Test
	public void badInputEndsAsTheCodeSays() {
		String ok = XMLSerializer.getInstance().serialize(sample());
		// a box type without a no-arg constructor, a data class that cannot be constructed
		assertNull(XMLSerializer.getInstance().deserialize(ok, NoDefaultBox.class));
		// An element whose class is calralia.model.Element.
		String bad = "<calralia>\n<data class=\"calralia.model.Element\" id=\"1\"></data></calralia>";
		// The typed call returns null, while the untyped call throws IllegalArgumentException.
		assertNull(XMLSerializer.getInstance().deserialize(bad, ElementBox.class));
		try {
			XMLSerializer.getInstance().deserialize(bad);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Has only an int constructor, so the typed deserialize cannot build it.
	 */
	public static class NoDefaultBox extends ElementBox {
		public NoDefaultBox(int x) {
		}
	}
}
