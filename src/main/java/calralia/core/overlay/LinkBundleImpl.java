package calralia.core.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.core.model.ILinkBundle;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.LinkUI;
import calralia.network.Network;

/**
 * The links between one unordered pair of agents (one node for looped links). Which links bundle,
 * and so the agent and the count, is read from the network's styles on each question; the offsets
 * are kept until invalidate() or reset(network).
 */
public class LinkBundleImpl implements ILinkBundle {

	final Node node1;
	final Node node2;
	private final List<Link> links = new ArrayList<Link>();
	private boolean expanded = true;

	private boolean invalid = true;
	private Link agent;
	private final Map<Link, Float> offsets = new HashMap<Link, Float>();

	LinkBundleImpl(Node node1, Node node2) {
		this.node1 = node1;
		this.node2 = node2;
	}

	void addLink(Link link) {
		links.add(link);
		invalid = true;
	}

	/**
	 * Returns true when the bundle has no link left.
	 */
	boolean removeLink(Link link) {
		links.remove(link);
		invalid = true;
		return links.isEmpty();
	}

	/**
	 * The links that take part in bundling (style "link.bundle.enable", no path segments), read
	 * fresh each time; the first of them is the agent.
	 */
	private List<Link> update(Network network) {
		List<Link> enabled = new ArrayList<Link>();
		for (Link link : links) {
			if (network.isLinkBundleEnabled(link)) {
				enabled.add(link);
			}
		}
		agent = enabled.isEmpty() ? null : enabled.get(0);
		return enabled;
	}

	/**
	 * Recomputes the offsets, if invalid: spread around 0 by "link.bundle.gap", or nested
	 * outwards by "link.bundle.looped.gap" for looped links.
	 */
	private void validate(Network network) {
		if (!invalid) {
			return;
		}
		invalid = false;
		offsets.clear();
		List<Link> enabled = update(network);
		if (agent == null) {
			return;
		}
		int count = enabled.size();
		boolean looped = node1 == node2;
		float gap = network.getFloatStyle(agent, looped ? "link.bundle.looped.gap" : "link.bundle.gap");
		for (int i = 0; i < count; i++) {
			Link link = enabled.get(i);
			float offset = looped ? i * gap : (i - (count - 1) / 2f) * gap;
			// The offset is taken across the link's own direction, so links running the other way
			// get the opposite sign to land on the same side.
			if (!looped && link.getFromAgent() != node1) {
				offset = -offset;
			}
			offsets.put(link, offset);
		}
	}

	public void reset(Network network) {
		invalid = true;
		validate(network);
	}

	@Override
	public void invalidate() {
		invalid = true;
	}

	@Override
	public boolean isBundled(Network network) {
		return update(network).size() >= 2;
	}

	@Override
	public boolean isAgent(Link link, Network network) {
		update(network);
		return link == agent;
	}

	/**
	 * Answers from the last question that had a network.
	 */
	@Override
	public boolean isAgent(Link link) {
		return link == agent;
	}

	@Override
	public boolean isLinkExpanded(Link link) {
		return expanded && links.contains(link);
	}

	@Override
	public boolean isExpanded() {
		return expanded;
	}

	@Override
	public boolean reverseExpanded() {
		expanded = !expanded;
		return true;
	}

	@Override
	public List<Link> getLinks() {
		return links;
	}

	/**
	 * Offsets are usable once computed for a bundle whose both agents exist.
	 */
	@Override
	public boolean isValid(Network network) {
		validate(network);
		return node1 != null && node2 != null;
	}

	@Override
	public float getOffset(LinkUI linkUI) {
		validate(linkUI.getNetwork());
		Float offset = offsets.get(linkUI.getData());
		return offset == null ? 0 : offset;
	}

	@Override
	public int getLinkCount(Network network) {
		return update(network).size();
	}
}
