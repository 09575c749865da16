package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import calralia.Defaults;
import calralia.Rect;
import calralia.model.Node;
import calralia.shader.Gradient;
import calralia.shader.ShaderFactory;

/**
 * Pixels of a network drawn in a window (its repaint requests need one), so NATIVE graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UIStyleTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final Network network = new Network(activity);

	/**
	 * Draws after the posted repaint requests ran.
	 */
	private Bitmap draw() {
		if (network.getParent() == null) {
			activity.setContentView(network);
		}
		ShadowLooper.idleMainLooper();
		network.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
		network.layout(0, 0, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		network.draw(new Canvas(bitmap));
		return bitmap;
	}

	private int count(Bitmap bitmap, Rect r, int color) {
		int n = 0;
		for (int x = (int) r.x; x < r.getRight(); x++) {
			for (int y = (int) r.y; y < r.getBottom(); y++) {
				n += bitmap.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void styleChangesRedrawTheElement() {
		Node node = new Node();
		node.setName("label");
		node.setLocation(100, 60);
		node.setContentType(2);
		network.getElementBox().add(node);
		assertEquals(Defaults.SHAPE_FILL_COLOR, draw().getPixel(100, 60));
		node.setStyle("shape.fill.color", 0xFFFF0000);
		assertEquals(0xFFFF0000, draw().getPixel(100, 60));
		// a gradient by name, white in the middle
		ShaderFactory.registerShader("white.middle", new Gradient(Gradient.RADIAL, new int[] { 0xFFFFFFFF, 0xFF000000 }));
		node.setStyle("shape.fill.shader", "white.middle");
		assertTrue((draw().getPixel(100, 60) & 0xFF) > 0xE0);
		// the label below the body: its colour and its font size
		Rect label = network.getUIBounds(node);
		label.y = network.getBodyBounds(node).getBottom();
		label.height -= label.y - network.getUIBounds(node).y;
		assertEquals(0, count(draw(), label, 0xFF0000FF));
		node.setStyle("label.color", 0xFF0000FF);
		int small = count(draw(), label, 0xFF0000FF);
		assertTrue(small > 0);
		node.setStyle("label.font.size", 24f);
		label.height *= 2;
		label.grow(label.width, 0);
		assertTrue(count(draw(), label, 0xFF0000FF) > 2 * small);
	}
}
