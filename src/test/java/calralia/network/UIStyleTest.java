package calralia.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.Defaults;
import calralia.Size;
import calralia.alarm.Alarm;
import calralia.alarm.AlarmSeverity;
import calralia.core.overlay.ShapeUtils;
import calralia.model.Group;
import calralia.model.Node;
import calralia.shader.Gradient;
import calralia.shader.ShaderFactory;

/**
 * What a style change makes the element draw with: the paints handed to the canvas.
 */
@RunWith(RobolectricTestRunner.class)
public class UIStyleTest {

	/**
	 * Records the colour and shader of each path, and the colour and size of each text drawn.
	 */
	private static class RecordingCanvas extends Canvas {
		final List<String> drawn = new ArrayList<String>();

		RecordingCanvas() {
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawPath(Path path, Paint paint) {
			drawn.add((paint.getStyle() == Paint.Style.STROKE ? "stroke " : "path ") + Integer.toHexString(paint.getColor())
					+ (paint.getShader() == null ? "" : " shader"));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			drawn.add(text + " " + Integer.toHexString(paint.getColor()) + " " + paint.getTextSize());
		}
	}

	private final Network network = new Network(RuntimeEnvironment.getApplication());

	private List<String> draw() {
		RecordingCanvas canvas = new RecordingCanvas();
		network.getElementCanvas().draw(canvas);
		return canvas.drawn;
	}

	@Test
	public void styleChangesRedrawTheElement() throws Exception {
		Node node = new Node();
		node.setName("label");
		node.setLocation(100, 60);
		node.setContentType(2);
		network.getElementBox().add(node);
		assertTrue(draw().contains("path " + Integer.toHexString(Defaults.SHAPE_FILL_COLOR)));
		node.setStyle("shape.fill.color", 0xFFFF0000);
		assertTrue(draw().contains("path ffff0000"));
		ShaderFactory.registerShader("white.middle", new Gradient(Gradient.RADIAL, new int[] { 0xFFFFFFFF, 0xFF000000 }));
		node.setStyle("shape.fill.shader", "white.middle");
		assertTrue(draw().contains("path ffff0000 shader"));
		// a gradient's evenly spaced stops run from 0 to 1
		java.lang.reflect.Field stops = LinearGradient.class.getDeclaredField("mPositions");
		stops.setAccessible(true);
		assertArrayEquals(new float[] { 0, 1 }, (float[]) stops.get(new Gradient(Gradient.LINEAR, new int[] { 0xFFFF0000, 0xFF0000FF }).getShader(new Size(30, 40))), 0);
		// an outline takes its own colour, not the fill shader
		RecordingCanvas canvas = new RecordingCanvas();
		ShapeUtils.drawStyledPath(new Path(), canvas, new Paint(), 0xFFFF0000, 2, 0xFF00FF00, 1, 0xFF0000FF, 0,
				new LinearGradient(0, 0, 1, 1, 0, -1, Shader.TileMode.CLAMP), null, null);
		assertEquals(Arrays.asList("path ffff0000", "path ffff0000 shader", "stroke ff0000ff", "stroke ff00ff00"), canvas.drawn);
		node.setStyle("label.color", 0xFF0000FF);
		node.setStyle("label.font.size", 24f);
		assertTrue(draw().contains("label ff0000ff 24.0"));

		// an alarm on a child outlines its group in the severity colour
		Group group = new Group();
		network.getElementBox().add(group);
		Node child = new Node();
		child.setName("child");
		child.setParent(group);
		network.getElementBox().add(child);
		network.getElementBox().getAlarmBox().add(new Alarm(child.getId(), new AlarmSeverity(500, "Critical", "C", 0xFFAA0000)));
		// a node selected after its UI was made but before it was first drawn draws its label and
		// alarm selected too
		network.getElementUI(child);
		network.getElementBox().getSelectionModel().select(child);
		assertTrue(draw().contains("stroke ffaa0000"));
		for (UI<?> ui : network.getElementUI(child).getChildren()) {
			assertTrue(ui.isSelected());
		}
	}
}
