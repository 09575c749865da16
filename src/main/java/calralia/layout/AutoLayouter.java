/*
 * Wraps an AutoLayoutEngine as an ILayouter, passing each setting and layout request on to the one
 * engine built in the constructor. The engine is an anonymous subclass whose group layout type is
 * taken from this wrapper. A subclass can therefore override getGroupLayoutType to give groups
 * their own type. By default it returns the engine's overall layout type.
 */
package calralia.layout;

import java.util.Iterator;

import calralia.Generator;
import calralia.Size;
import calralia.core.overlay.AutoLayoutEngine;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Node;
import calralia.network.Network;

public class AutoLayouter implements ILayouter {

    private AutoLayoutEngine layouter;

    public AutoLayouter(Network network, int layoutType) {
        // The short form passes no callback, zero x and y offsets and no element size generator.
        this(network, layoutType, null, 0, 0, null);
    }

    public AutoLayouter(Network network, int layoutType, Runnable callback, int xoffset, int yoffset, Generator<Node, Size> sizeGen) {
        this.layouter = new AutoLayoutEngine(network, layoutType, callback, xoffset, yoffset, sizeGen) {
            @Override
            public final int getGroupLayoutType(Group group) {
                return AutoLayouter.this.getGroupLayoutType(group);
            }
        };
    }

    /**
     * Called back from the engine's final getGroupLayoutType; override this to choose a layout
     * type for a given group.
     */
    protected int getGroupLayoutType(Group group) {
        return this.layouter.getLayoutType();
    }

    public void setLayoutType(int type) {
        this.layouter.setLayoutType(type);
    }

    public void setNetwork(Network network) {
        this.layouter.setNetwork(network);
    }

    public void setXOffset(int xOffset) {
        this.layouter.setXOffset(xOffset);
    }

    public void setYOffset(int yOffset) {
        this.layouter.setYOffset(yOffset);
    }

    public void setElementSizeGenerator(Generator<Node, Size> sizeGen) {
        this.layouter.setElementSizeGenerator(sizeGen);
    }

    public void setCallback(Runnable callback) {
        this.layouter.setCallback(callback);
    }

    @Override
    public void doLayout() {
        this.layouter.doLayout();
    }

    /**
     * Passes the iterator to layoutElements instead of running the engine's doLayout.
     */
    public void doLayout(Iterator<Element> elements) {
        this.layouter.layoutElements(elements);
    }
}
