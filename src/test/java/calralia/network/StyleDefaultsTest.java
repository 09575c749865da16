/*
 * Checks how style values and images are resolved. An element's own style overrides a shared
 * Styles table, the table overrides the built-in Defaults, and clearing a value falls back one
 * level. Also checks default body sizes for nodes, collapsed groups and subnetworks, named shapes,
 * unknown image names, GIFs registered from bytes and images loaded from a URL. A URL image
 * finishes loading only after a full measure, layout and draw pass plus runs of the main looper.
 */
package calralia.network;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Styles;
import calralia.Utils;
import calralia.model.Group;
import calralia.model.Node;
import calralia.model.Subnetwork;

@RunWith(RobolectricTestRunner.class)
public class StyleDefaultsTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());

	/**
	 * Sets the location before adding, so the node's UI is built at that position.
	 */
	private Node add(Node node, float x, float y) {
		node.setLocation(x, y);
		network.getElementBox().add(node);
		return node;
	}

	/** A draw pass, which also settles the elements' visibility. */
	private void draw() {
		// Exact 400 by 400 specs give the view a fixed size, whatever the test environment
		// reports.
		network.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		network.layout(0, 0, 400, 400);
		// The bitmap is thrown away; the draw is needed only for its side effects on the elements'
		// UIs.
		network.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
	}

	/** The element's own style wins over the Styles table; a new table resets the UIs. */
	@Test
	public void ownStyleOverDefaults() {
		Node node = add(new Node(), 100, 100);
		// With no own style and no Styles table, the built-in default is returned.
		assertEquals(Defaults.LABEL_COLOR, network.getColorStyle(node, "label.color"));
		node.setStyle("label.color", 0xFFFF0000);
		assertEquals(0xFFFF0000, network.getColorStyle(node, "label.color"));
		// Setting null removes the element's own value rather than storing a null colour.
		node.setStyle("label.color", null);
		assertEquals(Defaults.LABEL_COLOR, network.getColorStyle(node, "label.color"));

		// A name gives the node a label, so its UI bounds reach past its body.
		node.setName("label");
		Rect body = network.getBodyBounds(node);
		Rect ui = network.getUIBounds(node);
		assertTrue("label below the image", ui.getBottom() > body.getBottom());
		node.setStyle("label.offset", new Point(0, 30));
		// A 30 px offset moves the bottom by 28 against the stored bounds, and a table offset of
		// 20 moves it by 18, so both shift the label by the offset minus the same 2 px.
		assertEquals(ui.getBottom() + 28, network.getUIBounds(node).getBottom(), 0.01);
		// removing a Point style falls back to its default instead of failing
		node.setStyle("label.offset", null);
		// Rect equality compares by value, so the bounds must match the ones taken before the
		// offset.
		assertEquals(ui, network.getUIBounds(node));

		Styles styles = new Styles();
		styles.setStyle("label.offset", new Point(0, 20));
		// setStyles reports true when the table changes and false when the same table is set
		// again.
		assertTrue(network.setStyles(styles));
		assertFalse(network.setStyles(styles));
		// The table value applies here because the node's own offset was cleared above.
		assertEquals(ui.getBottom() + 18, network.getUIBounds(node).getBottom(), 0.01);
	}

	/** Default art for nodes, groups and subnetworks; named shapes; GIF and URL images. */
	@Test
	public void nodeBodies() throws Exception {
		Node node = add(new Node(), 100, 100);
		Group group = new Group();
		// A collapsed group draws its image as its body, not a border around children.
		group.setExpanded(false);
		add(group, 200, 100);
		Node sub = add(new Subnetwork(), 300, 100);
		for (Node n : new Node[] { node, group, sub }) {
			// All three kinds get a 48 px wide default body.
			assertEquals(48, network.getBodyBounds(n).width, 0);
		}
		IImage image = network.getImage(node);
		// getImage also accepts an IImage and returns that same object.
		assertSame(image, network.getImage(image));
		node.setImage("no such image");
		// An unknown image name gives a zero-width body rather than an exception.
		assertEquals(0, network.getBodyBounds(node).width, 0);

		// Content type 2 makes the body the named shape instead of an image; its width must lie
		// within 2 px of the default shape size.
		node.setContentType(2);
		node.setStyle("shape.type", "diamond");
		assertEquals(Defaults.SHAPE_SIZE.width, network.getBodyBounds(node).width, 2);

		// a 4x4 GIF of two frames
		String hex = "47494638396104000400f10000ff00000000ff00ff00ffffff21ff0b4e45545343415045322e30030100000021f904000a00"
				+ "00002c000000000400040000020d044110044110044110044110050021f904000a0000002c000000000400040000020d0cc3300cc330"
				+ "0cc3300cc33005003b";
		// Two hex digits make one byte, so the array is half the string's length.
		byte[] gif = new byte[hex.length() / 2];
		for (int i = 0; i < gif.length; i++) {
			// The parsed value is 0 to 255; the cast keeps its low 8 bits, so values over 127
			// become negative bytes with the same bit pattern.
			gif[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// The GIF is registered under a name and looked up by that name below.
		Utils.registerGif("gif", new ByteArrayInputStream(gif));
		assertEquals(4, network.getImage("gif").getWidth(), 0);

		// a URL image is 0x0 until it has loaded, then its node grows
		URL url = getClass().getResource("/calralia/images/group.png");
		// An image registered by URL loads asynchronously, so its size is unknown at first.
		Utils.registerImage("url", url);
		Node loading = add(new Node(), 100, 300);
		loading.setImage("url");
		// The draw pass runs while the image is still loading, with the node placed below the
		// others.
		draw();
		// Polls at most 100 times at 20 ms, about two seconds, and idles the main looper each time
		// so posted load results are delivered.
		for (int i = 0; i < 100 && network.getImage("url").getWidth() == 0; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// The node's body grows to 48 px once the URL image has loaded.
		assertEquals(48, network.getBodyBounds(loading).width, 0);
	}
}
