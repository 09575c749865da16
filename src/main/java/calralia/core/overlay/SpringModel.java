package calralia.core.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

/**
 * The spring layout state of a network: its visible nodes (an expanded group with children takes
 * its place from them, so it is left out) and the links between them, per-node mass and per-link
 * elasticity (both 1 unless set), and the positions SpringEngine computes.
 */
public class SpringModel {

    final Network network;
    final List<Node> nodes = new ArrayList<Node>();
    final List<Link> links = new ArrayList<Link>();
    /** Node indexes of each link's two ends. */
    int[] from;
    int[] to;
    /** Elasticity of each link. */
    float[] elasticity;
    float[] x;
    float[] y;
    /** Mass of each node. */
    float[] mass;

    private final Map<Node, Float> masses = new HashMap<Node, Float>();
    private final Map<Link, Float> elasticities = new HashMap<Link, Float>();

    public SpringModel(Network network) {
        this.network = network;
        reset();
    }

    /**
     * Drops the state and rebuilds it from the network's nodes and links. Mass and elasticity
     * settings stay.
     */
    public void reset() {
        nodes.clear();
        links.clear();
        Map<Node, Integer> index = new HashMap<Node, Integer>();
        List<Link> all = new ArrayList<Link>();
        for (Element element : network.getElementBox()) {
            if (element instanceof Link) {
                all.add((Link) element);
            } else if (element instanceof Node && network.isVisible(element)
                    && !(element instanceof Group && ((Group) element).isExpanded() && element.hasChildren())) {
                index.put((Node) element, nodes.size());
                nodes.add((Node) element);
            }
        }
        int n = nodes.size();
        x = new float[n];
        y = new float[n];
        mass = new float[n];
        for (int i = 0; i < n; i++) {
            Float m = masses.get(nodes.get(i));
            mass[i] = m == null ? 1 : m;
        }
        for (Link link : all) {
            Integer f = index.get(link.getFromAgent());
            Integer t = index.get(link.getToAgent());
            if (f != null && t != null && !f.equals(t)) {
                links.add(link);
            }
        }
        from = new int[links.size()];
        to = new int[links.size()];
        elasticity = new float[links.size()];
        for (int i = 0; i < links.size(); i++) {
            Link link = links.get(i);
            from[i] = index.get(link.getFromAgent());
            to[i] = index.get(link.getToAgent());
            Float e = elasticities.get(link);
            elasticity[i] = e == null ? 1 : e;
        }
        read();
    }

    /** Takes the nodes' current locations, so a node moved meanwhile (e.g. dragged) counts. */
    void read() {
        for (int i = 0; i < nodes.size(); i++) {
            x[i] = nodes.get(i).getX();
            y[i] = nodes.get(i).getY();
        }
    }

    /** Writes the computed positions back to the nodes. */
    public void update() {
        for (int i = 0; i < nodes.size(); i++) {
            nodes.get(i).setLocation(x[i], y[i]);
        }
    }

    /** A heavier node moves less and pushes harder. */
    public void setMass(Node node, float m) {
        masses.put(node, m);
        int i = nodes.indexOf(node);
        if (i >= 0) {
            mass[i] = m;
        }
    }

    /** Multiplies the engine's elasticity for this link. */
    public void setLinkElasticity(Link link, float e) {
        elasticities.put(link, e);
        int i = links.indexOf(link);
        if (i >= 0) {
            elasticity[i] = e;
        }
    }
}
