/*
 * Round-trip tests for value serialization: Point, Rect and Gradient string forms, a
 * LabelAttachment whose fields hold separator characters, and ListSerializer on a mixed list. Each
 * case writes a value, reads it into a fresh object and compares.
 */
package calralia.model.io;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.model.attachment.LabelAttachment;
import calralia.shader.Gradient;

@RunWith(RobolectricTestRunner.class)
public class SerialValueTest {

	@Test
	public void structsRoundTripThroughTheirStrings() {
		Point p = new Point(1.5, 2);
		// x and y are joined by a comma and printed as decimals.
		assertEquals("1.5,2.0", p.serialize());
		Point q = new Point();
		q.deserialize(p.serialize());
		assertEquals(p, q);
		// A string with a single field leaves the point unchanged.
		q.deserialize("7");
		assertEquals(p, q); // one field: unchanged

		Rect r = new Rect(1, 2, 3, 4), r2 = new Rect();
		r2.deserialize(r.serialize());
		// The rectangles are compared through their serialized strings.
		assertEquals(r.serialize(), r2.serialize());

		Gradient g = new Gradient(Gradient.RADIAL, new int[] { 0xFF00FF00, 0x80000000 }, new float[] { 0, 1 }, 0.5f);
		Gradient g2 = new Gradient();
		g2.deserialize(g.serialize());
		assertEquals(g, g2);
		// A partial string still replaces the colours, so the gradient no longer equals the
		// original.
		g2.deserialize("colors:1,2;");
		assertNotEquals(g, g2);
	}

	@Test
	public void attachmentRoundTripsWithSeparatorsInValues() {
		// Name and data hold dashes, colons, backslashes and a percent sequence, and all of them
		// must come back unchanged.
		LabelAttachment a = new LabelAttachment("a-b:c\\", "x-1:\\y%5C");
		a.setPosition(Position.RIGHT_MIDDLE);
		a.setOffset(new Point(-3, 4));
		a.setColor(0xFF112233);
		LabelAttachment b = new LabelAttachment();
		b.deserialize(a.serialize());
		assertEquals("a-b:c\\", b.getName());
		assertEquals("x-1:\\y%5C", b.getData());
		assertEquals(Position.RIGHT_MIDDLE, b.getPosition());
		assertEquals(new Point(-3, 4), b.getOffset());
		assertEquals(0xFF112233, b.getColor());
	}

	@Test
	public void listRoundTripsAndSkipsWhatItCannotRead() {
		ListSerializer s = new ListSerializer();
		StringBuffer buf = new StringBuffer();
		// On reading, the null element is dropped, "a,b" keeps its comma, and the segment and enum
		// come back equal.
		s.serialize(Arrays.asList(1, null, "a,b", new PathSegment.QuadSegment(1, 2), Position.LEFT_TOP), buf);
		List list = s.deserialize(buf.toString(), List.class);
		// Reading as the List interface yields an ArrayList.
		assertEquals(ArrayList.class, list.getClass());
		assertEquals(Arrays.asList(1, "a,b", new PathSegment.QuadSegment(1, 2), Position.LEFT_TOP), list);
		// An unknown class name makes the whole result null rather than a partial list.
		assertNull(s.deserialize("{1,NoSuchClass}", List.class));
	}
}
