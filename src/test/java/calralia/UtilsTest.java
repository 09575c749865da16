/*
 * Checks small helpers of Utils and ShapeUtils under Robolectric: id generation, alpha colours,
 * rounding to int, dp conversion, argument checks, anchor points, arc segments and alpha
 * detection.
 */
package calralia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.core.overlay.ShapeUtils;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void idsColoursNumbersAndUnits() {
		int id = Utils.generateId(null);
		assertTrue(id > 0);
		assertNotEquals(id, Utils.generateId(null));
		// 128 is 0x80, so the alpha byte of 0xFF336699 is replaced by 0x80 and the colour bits are
		// kept.
		assertEquals(0x80336699, Utils.createAlphaColor(0xFF336699, 128));
		// an alpha already in the top byte, the form randomColor uses
		assertEquals(255, Color.alpha(Utils.randomPureColor(0xFF000000)));
		// Here 2.1 gives 3 and -2.1 gives -3, so the rounding goes away from zero, not to the
		// nearest integer.
		assertEquals(3, Utils.toInt(2.1));
		assertEquals(-3, Utils.toInt(-2.1));
		// the first Network sets the context (behind the licence read) that units need
		new Network(RuntimeEnvironment.getApplication());
		float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		// The expected value follows the emulated display density; at a density of 1.5, 10 dp
		// would be 15 px.
		assertEquals(10 * density, Utils.dpToPixels(10), 0.001);
		try {
			// With both arguments null, the exception and its fixed message are expected.
			Utils.checkArgument(null, null);
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("argument can't be null", e.getMessage());
		}
	}

	@Test
	public void geometry() {
		// CENTER_MIDDLE on a 100x40 box anchors at its centre (50, 20), and a null position gives
		// the corner (0, 0).
		assertEquals(new Point(50, 20), ShapeUtils.getAnchorPoint(Position.CENTER_MIDDLE, 100, 40));
		assertEquals(new Point(0, 0), ShapeUtils.getAnchorPoint(null, 100, 40));
		// a half turn: one move and four quadratic pieces
		assertEquals(5, ShapeUtils.createArcSegments(0, 0, 0, Math.PI, 10, 10, null).size());
		// The top byte here is 0, and hasAlpha reports false for it.
		assertFalse(ShapeUtils.hasAlpha(0x00FF0000));
	}
}
