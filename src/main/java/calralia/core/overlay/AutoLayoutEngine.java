package calralia.core.overlay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calralia.Generator;
import calralia.Insets;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

/**
 * Places nodes by a layout type. Each node takes a box (its size, from the size generator when
 * set); boxes are kept GAP apart, so no two nodes overlap. An expanded group whose children are
 * laid out too arranges them inside by getGroupLayoutType(group) and is then placed as one box
 * (the children's extent plus the "group.padding" style). The result starts at the x/y offsets.
 */
public class AutoLayoutEngine {

    /** Nodes on a circle, the first one on top, clockwise. Any unknown type lays out as ROUND. */
    public static final int ROUND = 0;
    /** Trees that follow the links: each node sits above the nodes its links reach first, roots (nodes no link points to) on top. */
    public static final int TREE = 1;

    /** Space kept between boxes. */
    private static final float GAP = 20;

    private Network network;
    private int layoutType;
    private Runnable callback;
    private int xoffset;
    private int yoffset;
    private Generator<Node, Size> sizeGen;

    /**
     * Only stores the values: nothing is laid out and no group type is asked here.
     */
    public AutoLayoutEngine(Network network, int layoutType, Runnable callback, int xoffset, int yoffset, Generator<Node, Size> sizeGen) {
        this.network = network;
        this.layoutType = layoutType;
        this.callback = callback;
        this.xoffset = xoffset;
        this.yoffset = yoffset;
        this.sizeGen = sizeGen;
    }

    /**
     * The layout type used inside the group; by default the engine's own type.
     */
    public int getGroupLayoutType(Group group) {
        return layoutType;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setXOffset(int xoffset) {
        this.xoffset = xoffset;
    }

    public void setYOffset(int yoffset) {
        this.yoffset = yoffset;
    }

    public void setElementSizeGenerator(Generator<Node, Size> sizeGen) {
        this.sizeGen = sizeGen;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    /**
     * Lays out the nodes the network shows (current subnetwork, visible layers, expanded groups).
     */
    public void doLayout() {
        List<Element> nodes = new ArrayList<Element>();
        for (Element element : network.getElementBox()) {
            if (element instanceof Node && network.isVisible(element)) {
                nodes.add(element);
            }
        }
        layoutElements(nodes.iterator());
    }

    /**
     * Lays out only the nodes the iterator yields, then runs the callback. A node whose parent
     * group is among them is placed inside that group (when it is expanded; the children of a
     * collapsed group are left where they are).
     */
    public void layoutElements(Iterator<Element> elements) {
        Set<Node> nodes = new LinkedHashSet<Node>();
        while (elements.hasNext()) {
            Element element = elements.next();
            if (element instanceof Node) {
                nodes.add((Node) element);
            }
        }
        List<Node> roots = new ArrayList<Node>();
        for (Node node : nodes) {
            if (!(node.getParent() instanceof Group && nodes.contains(node.getParent()))) {
                roots.add(node);
            }
        }
        place(measure(roots, layoutType, nodes), xoffset, yoffset);
        if (callback != null) {
            callback.run();
        }
    }

    /** A node, or an expanded group with its laid out children, as one box of its level. */
    private static class Box {
        final Node node;
        float x, y, w, h;
        /** From the box's top-left to the node's location (for a group: to its children's origin). */
        float ax, ay;
        List<Box> kids;

        Box(Node node) {
            this.node = node;
        }
    }

    /** Makes the boxes of one level and arranges them with their top-left extent at (0, 0). */
    private List<Box> measure(List<Node> items, int type, Set<Node> all) {
        List<Box> boxes = new ArrayList<Box>();
        for (Node node : items) {
            Box box = new Box(node);
            List<Node> kids = new ArrayList<Node>();
            if (node instanceof Group && ((Group) node).isExpanded() && node.hasChildren()) {
                for (Data child : node.getChildren()) {
                    if (all.contains(child)) {
                        kids.add((Node) child);
                    }
                }
            }
            if (kids.isEmpty()) {
                sizeOf(box);
            } else {
                box.kids = measure(kids, getGroupLayoutType((Group) node), all);
                for (Box kid : box.kids) {
                    box.w = Math.max(box.w, kid.x + kid.w);
                    box.h = Math.max(box.h, kid.y + kid.h);
                }
                groupBox(box);
            }
            boxes.add(box);
        }
        if (type == TREE) {
            tree(boxes);
        } else {
            round(boxes);
        }
        float left = Float.MAX_VALUE;
        float top = Float.MAX_VALUE;
        for (Box box : boxes) {
            left = Math.min(left, box.x);
            top = Math.min(top, box.y);
        }
        for (Box box : boxes) {
            box.x -= left;
            box.y -= top;
        }
        return boxes;
    }

    private void sizeOf(Box box) {
        Node node = box.node;
        Size size = sizeGen == null ? null : sizeGen.generate(node);
        if (size != null) {
            Point anchor = ShapeUtils.getAnchorPoint(node.getAnchorPosition(), size.width, size.height);
            box.w = size.width;
            box.h = size.height;
            box.ax = anchor.x;
            box.ay = anchor.y;
        } else if (node instanceof Group && ((Group) node).isExpanded()) {
            // An expanded group without laid out children shows its minimum size from its location.
            groupBox(box);
        } else {
            Rect bounds = node.calculateBounds();
            box.w = bounds.width;
            box.h = bounds.height;
            box.ax = node.getX() - bounds.x;
            box.ay = node.getY() - bounds.y;
        }
    }

    /**
     * Like the group's UI: the children's extent (box.w, box.h), at least the minimum size, plus
     * the "group.padding" style around it.
     */
    private void groupBox(Box box) {
        Size min = ((Group) box.node).getGroupMinSize();
        Object style = network.getElementStyle(box.node, "group.padding");
        Insets padding = style instanceof Insets ? (Insets) style : new Insets();
        box.ax = padding.left;
        box.ay = padding.top;
        box.w = Math.max(box.w, min.width) + padding.left + padding.right;
        box.h = Math.max(box.h, min.height) + padding.top + padding.bottom;
    }

    private static void place(List<Box> boxes, float x, float y) {
        for (Box box : boxes) {
            float bx = x + box.x + box.ax;
            float by = y + box.y + box.ay;
            if (box.kids != null) {
                place(box.kids, bx, by);
            } else {
                box.node.setLocation(bx, by);
            }
        }
    }

    /**
     * Box centres on a circle whose neighbouring centres are as far apart as the largest box
     * diagonal plus GAP, so no two boxes meet.
     */
    private static void round(List<Box> boxes) {
        int n = boxes.size();
        double d = 0;
        for (Box box : boxes) {
            d = Math.max(d, Math.hypot(box.w, box.h));
        }
        d += GAP;
        double r = n > 1 ? d / (2 * Math.sin(Math.PI / n)) : 0;
        for (int i = 0; i < n; i++) {
            Box box = boxes.get(i);
            double angle = 2 * Math.PI * i / n - Math.PI / 2;
            box.x = (float) (r * Math.cos(angle)) - box.w / 2;
            box.y = (float) (r * Math.sin(angle)) - box.h / 2;
        }
    }

    /**
     * Rows by link distance from the roots (boxes no link points to come first as roots; a box
     * no root reaches starts its own tree). Each subtree takes its own column span, a parent is
     * centred over its children, trees stand side by side.
     */
    private void tree(List<Box> boxes) {
        int n = boxes.size();
        Map<Data, Integer> index = new HashMap<Data, Integer>();
        List<List<Integer>> near = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            index.put(boxes.get(i).node, i);
            near.add(new ArrayList<Integer>());
        }
        boolean[] reached = new boolean[n];
        for (Element element : network.getElementBox()) {
            if (element instanceof Link) {
                int from = indexOf(((Link) element).getFrom(), index);
                int to = indexOf(((Link) element).getTo(), index);
                if (from >= 0 && to >= 0 && from != to) {
                    near.get(from).add(to);
                    near.get(to).add(from);
                    reached[to] = true;
                }
            }
        }
        // Breadth first from the roots: a box's tree children are the boxes it reaches first.
        int[] depth = new int[n];
        Arrays.fill(depth, -1);
        List<List<Integer>> kids = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            kids.add(new ArrayList<Integer>());
        }
        List<Integer> roots = new ArrayList<Integer>();
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < n; i++) {
                if (depth[i] >= 0 || (pass == 0 && reached[i])) {
                    continue;
                }
                roots.add(i);
                depth[i] = 0;
                List<Integer> queue = new ArrayList<Integer>();
                queue.add(i);
                for (int q = 0; q < queue.size(); q++) {
                    int k = queue.get(q);
                    for (int j : near.get(k)) {
                        if (depth[j] < 0) {
                            depth[j] = depth[k] + 1;
                            kids.get(k).add(j);
                            queue.add(j);
                        }
                    }
                }
            }
        }
        // Each row is as high as its highest box.
        float[] rows = new float[n];
        for (int i = 0; i < n; i++) {
            rows[depth[i]] = Math.max(rows[depth[i]], boxes.get(i).h);
        }
        float[] rowY = new float[n];
        for (int d = 1; d < n; d++) {
            rowY[d] = rowY[d - 1] + rows[d - 1] + GAP;
        }
        float[] width = new float[n];
        float left = 0;
        for (int root : roots) {
            spanOf(root, boxes, kids, width);
            placeTree(root, left, boxes, kids, width, depth, rowY);
            left += width[root] + GAP;
        }
    }

    /** The box in this level that is or holds the node, or -1. */
    private static int indexOf(Data node, Map<Data, Integer> index) {
        while (node != null) {
            Integer i = index.get(node);
            if (i != null) {
                return i;
            }
            node = node.getParent();
        }
        return -1;
    }

    private static float spanOf(int i, List<Box> boxes, List<List<Integer>> kids, float[] width) {
        float sum = 0;
        for (int k : kids.get(i)) {
            sum += spanOf(k, boxes, kids, width) + GAP;
        }
        width[i] = Math.max(boxes.get(i).w, sum - GAP);
        return width[i];
    }

    private static void placeTree(int i, float left, List<Box> boxes, List<List<Integer>> kids, float[] width, int[] depth, float[] rowY) {
        Box box = boxes.get(i);
        box.x = left + (width[i] - box.w) / 2;
        box.y = rowY[depth[i]];
        float sum = -GAP;
        for (int k : kids.get(i)) {
            sum += width[k] + GAP;
        }
        float x = left + (width[i] - sum) / 2;
        for (int k : kids.get(i)) {
            placeTree(k, x, boxes, kids, width, depth, rowY);
            x += width[k] + GAP;
        }
    }
}
