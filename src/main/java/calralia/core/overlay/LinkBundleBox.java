package calralia.core.overlay;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import calralia.model.Link;
import calralia.model.Node;

/**
 * Groups the links of an element box into bundles, one per unordered pair of agents. Every link in
 * the box has a bundle, a single link too; a bundle that loses its last link is dropped.
 */
public class LinkBundleBox {

	private final Map<Key, LinkBundleImpl> bundles = new LinkedHashMap<Key, LinkBundleImpl>();
	private final Map<Link, LinkBundleImpl> bundleOfLink = new HashMap<Link, LinkBundleImpl>();

	public void addLink(Link link) {
		join(link, link.getFromAgent(), link.getToAgent());
	}

	public void removeLink(Link link) {
		LinkBundleImpl bundle = bundleOfLink.remove(link);
		if (bundle != null && bundle.removeLink(link)) {
			bundles.remove(new Key(bundle.node1, bundle.node2));
		}
	}

	/**
	 * Moves a link of this box to the bundle of its new agent pair; links not in the box are
	 * ignored.
	 */
	public void updateLinkAgent(Link link, Node oldAgent, Node newAgent, Node otherAgent) {
		if (!bundleOfLink.containsKey(link)) {
			return;
		}
		removeLink(link);
		join(link, newAgent, otherAgent);
	}

	private void join(Link link, Node agent1, Node agent2) {
		Key key = new Key(agent1, agent2);
		LinkBundleImpl bundle = bundles.get(key);
		if (bundle == null) {
			bundle = new LinkBundleImpl(agent1, agent2);
			bundles.put(key, bundle);
		}
		bundle.addLink(link);
		bundleOfLink.put(link, bundle);
	}

	public void clear() {
		bundles.clear();
		bundleOfLink.clear();
	}

	public LinkBundleImpl getBundle(Link link) {
		return bundleOfLink.get(link);
	}

	/**
	 * The order of the nodes does not matter; null when no link joins them.
	 */
	public LinkBundleImpl getBundleBetween(Node node1, Node node2) {
		return bundles.get(new Key(node1, node2));
	}

	public Collection<LinkBundleImpl> getBundles() {
		return bundles.values();
	}

	/**
	 * An unordered pair of nodes, compared by identity; either may be null while a link end is
	 * missing.
	 */
	private static final class Key {
		private final Node a;
		private final Node b;

		Key(Node a, Node b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public boolean equals(Object o) {
			if (!(o instanceof Key)) {
				return false;
			}
			Key k = (Key) o;
			return a == k.a && b == k.b || a == k.b && b == k.a;
		}

		@Override
		public int hashCode() {
			return System.identityHashCode(a) + System.identityHashCode(b);
		}
	}
}
