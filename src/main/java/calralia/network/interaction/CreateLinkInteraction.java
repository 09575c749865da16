package calralia.network.interaction;

import calralia.model.Element;
import calralia.model.Node;
import calralia.network.Network;

/**
 * Creates a link by two taps: the first on a node that may start a link, the second on a node
 * it may link to. A tap anywhere else drops the picked source.
 */
public class CreateLinkInteraction extends Interaction {
    private Node from;

    public CreateLinkInteraction(Network network) {
        super(network);
    }

    public boolean onSingleTapConfirmed(TouchEvent event) {
        Element element = event.getElement();
        Node node = element instanceof Node ? (Node) element : null;
        if (this.from == null) {
            if (node != null && this.network.isLinkableFrom(node)) {
                this.from = node;
                this.network.highlightAllLinkabelToNodes(node);
                return true;
            }
            return false;
        }
        if (node != null && this.network.isLinkableTo(this.from, node)) {
            this.network.createLinkByInteraction(this.from, node, null);
        }
        // With or without a link, the next tap picks a new source.
        this.from = null;
        this.network.highlightAllLinkableFromNodes();
        return true;
    }

    public void destroy() {
        this.from = null;
    }
}
