/*
 * Runs the example under Robolectric from start to finish. The Activity is built through setup,
 * and its decor view is measured and laid out at an exact size. Work queued on the main looper
 * runs before any hit test or drawing.
 */
package calralia.example;

import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import calralia.model.Node;
import calralia.network.Network;

/**
 * Starts the example Activity, lays its window out at 800x600, checks that a point on each node
 * finds that node and writes the window's picture to target/example.png.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	@Test
	public void run() throws Exception {
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		View window = activity.getWindow().getDecorView();
		window.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, 800, 600);
		// Runs what is queued on the main looper before the nodes are queried.
		ShadowLooper.idleMainLooper();
		Network network = activity.network;
		for (Node node : new Node[] { activity.first, activity.second, activity.third }) {
			// Each node's own location must hit that very node and not a link or the group.
			assertSame(node, network.getElementAt(node.getLocation()));
		}
		Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// mkdirs creates target when it is missing, and the PNG at quality 100 replaces any
		// earlier file.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/example.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
