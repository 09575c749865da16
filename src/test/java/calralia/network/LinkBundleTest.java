/*
 * Checks how links joining the same two nodes are grouped into one bundle. A collapsed bundle
 * shows one link with a count label. An expanded bundle routes each link in its own lane, and
 * membership follows links as they change ends, drop the bundle style or are removed. JUnit builds
 * a new instance for each test, so each test starts from the fixture the constructor builds: three
 * nodes, with three bundle-enabled links between a and b.
 */
package calralia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.Rect;
import calralia.core.model.ILinkBundle;
import calralia.model.ElementBox;
import calralia.model.Link;
import calralia.model.Node;

@RunWith(RobolectricTestRunner.class)
public class LinkBundleTest {

	private final Network network = new Network(RuntimeEnvironment.getApplication());
	private final ElementBox box = network.getElementBox();
	private final Node a = new Node(), b = new Node(), c = new Node();
	/**
	 * links[1] runs from b to a, yet the second test finds it in the same bundle as links[0], so
	 * link direction does not split a bundle.
	 */
	private final Link[] links = { new Link(a, b), new Link(b, a), new Link(a, b) };

	public LinkBundleTest() {
		// Only b is moved, 200 px to the right, so the links between a and b have length; a and c
		// keep their initial location.
		b.setLocation(200, 0);
		box.add(a);
		box.add(b);
		box.add(c);
		for (Link link : links) {
			// This style opts each link in to bundling; clearing it on links[0] later takes that
			// link out again.
			link.setStyle("link.bundle.enable", true);
			box.add(link);
		}
	}

	@Test
	public void threeLinksCollapseToOneLabelledAndExpandAtDistinctOffsets() {
		// Toggling through any member acts on the shared bundle; one toggle from the start leaves
		// a single link visible, so the bundle starts expanded.
		network.reverseLinkBundleExpanded(links[1]);
		int visible = 0;
		for (Link link : links) {
			if (network.isVisible(link)) {
				visible++;
				// The label counts every member, the visible one included.
				assertEquals("+3", network.getLinkBundleLabel(link));
			}
		}
		assertEquals(1, visible);

		// The toggle goes through a different member than before and still flips the same bundle
		// back.
		network.reverseLinkBundleExpanded(links[0]);
		Set<Float> offsets = new HashSet<Float>();
		for (Link link : links) {
			assertTrue(network.isVisible(link));
			assertNull(network.getLinkBundleLabel(link));
			// Distinct offset y values show that each link got its own lane rather than a shared
			// path.
			offsets.add(((LinkUI) network.getElementUI(link)).getLinkBundleOffset().y);
		}
		assertEquals(3, offsets.size());
		// a link joining the bundle moves the lanes of the links already routed
		Rect lane = network.getUIBounds(links[0]);
		Link fourth = new Link(a, b);
		fourth.setStyle("link.bundle.enable", true);
		box.add(fourth);
		assertFalse(lane.equals(network.getUIBounds(links[0])));
	}

	@Test
	public void membershipFollowsAgentsRemovalAndEnable() {
		// The query gives the nodes in the reverse order of links[0] and still finds its bundle.
		ILinkBundle bundle = network.getLinkBundle(b, a);
		assertSame(bundle, network.getLinkBundle(links[0]));
		// Retargeting links[2] to c moves it into the a–c bundle, so two links are left between a
		// and b.
		links[2].setTo(c);
		assertSame(network.getLinkBundle(c, a), network.getLinkBundle(links[2]));
		assertEquals(2, bundle.getLinkCount(network));
		Rect lane = network.getUIBounds(links[1]);
		// links[1] is now the only member of the pair with bundling on, and a lone link does not
		// count as bundled.
		links[0].setStyle("link.bundle.enable", false);
		assertFalse(bundle.isBundled(network));
		// the link left bundled moves back to the middle
		assertFalse(lane.equals(network.getUIBounds(links[1])));
		// a bundle that does not bundle does not toggle
		network.reverseLinkBundleExpanded(links[1]);
		// The toggle on a bundle that does not bundle leaves it in its expanded state.
		assertTrue(bundle.isExpanded());
		box.remove(links[1]);
		box.remove(links[0]);
		// Once both remaining links between a and b are removed, no bundle is returned for the
		// pair.
		assertNull(network.getLinkBundle(a, b));
	}
}
