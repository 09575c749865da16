package calralia.core.model;

import calralia.model.Link;
import calralia.network.Network;
import calralia.network.LinkUI;

/**
 * The links between one unordered pair of agent nodes. With bundling enabled on two or more of
 * them it is bundled: collapsed, only its agent link shows; expanded, its links are spread apart.
 */
public interface ILinkBundle {

	boolean isBundled(Network network);

	boolean isAgent(Link link, Network network);

	boolean isAgent(Link link);

	boolean isLinkExpanded(Link link);

	boolean isExpanded();

	/**
	 * Flips the expanded state; true when it flipped.
	 */
	boolean reverseExpanded();

	Iterable<Link> getLinks();

	boolean isValid(Network network);

	float getOffset(LinkUI linkUI);

	void invalidate();

	int getLinkCount(Network network);
}
