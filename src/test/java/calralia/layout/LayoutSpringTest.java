/*
 * Tests SpringLayouter as single steps and as an animation. Linked nodes a and b start 300 apart,
 * and unlinked c and d start 10 apart. With gap 100 and elasticity 0.5, the checked numbers match
 * each step closing half the difference between a link's length and the gap. The unlinked pair is
 * pushed apart until it reaches the gap.
 */
package calralia.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class LayoutSpringTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());
	private final Node a = node(0, 0), b = node(300, 0), c = node(0, 1000), d = node(10, 1000);

	private Node node(float x, float y) {
		Node node = new Node();
		node.setLocation(x, y);
		network.getElementBox().add(node);
		return node;
	}

	private static float distance(Node n, Node m) {
		return (float) Math.hypot(n.getX() - m.getX(), n.getY() - m.getY());
	}

	@Test
	public void stepsPullLinkedNodesToTheGapAndPushOthersApart() {
		network.getElementBox().add(new Link(a, b));
		SpringLayouter layouter = new SpringLayouter(network);
		layouter.setGap(100);
		layouter.setElasticity(0.5f);
		layouter.doLayout();
		// One step: the excess 300 - 100 = 200 is halved, which leaves a distance of 200.
		assertEquals(200, distance(a, b), 0.01);
		assertTrue(distance(c, d) > 10);
		for (int i = 0; i < 30; i++) {
			layouter.doLayout();
		}
		// After thirty more steps the link is within 0.5 of the gap, and c and d have been pushed
		// out to the same distance.
		assertEquals(100, distance(a, b), 0.5);
		assertEquals(100, distance(c, d), 0.5);

		// A heavier node moves less.
		layouter.setMass(a, 9);
		b.setLocation(a.getX() + 300, a.getY());
		float ax = a.getX();
		float bx = b.getX();
		layouter.doLayout();
		// With mass 9 on a, b moves nine times as far as a, each towards the other.
		assertEquals(9 * (a.getX() - ax), bx - b.getX(), 0.01);
	}

	@Test
	public void animationStepsOnTheUiThreadUntilSettledOrStopped() {
		network.getElementBox().add(new Link(a, b));
		SpringLayouter layouter = new SpringLayouter(network);
		layouter.setGap(100);
		layouter.setElasticity(0.5f);
		layouter.setInterval(10);
		layouter.start();
		// The interval is 10 ms, so 5 ms in no step has run yet, as the 300 below shows.
		ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
		// A start while running neither doubles nor delays the steps.
		layouter.start();
		assertEquals(300, distance(a, b), 0.01);
		ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
		// The step at 10 ms ran exactly once, so the second start did not add or reset a schedule.
		assertEquals(200, distance(a, b), 0.01);
		// Ten seconds of steps settle the link at the gap.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(100, distance(a, b), 0.5);

		b.setLocation(a.getX() + 300, a.getY());
		layouter.start();
		// A stop right after start drops the pending step, so the distance stays at 300.
		layouter.stop();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(300, distance(a, b), 0.01);
	}
}
