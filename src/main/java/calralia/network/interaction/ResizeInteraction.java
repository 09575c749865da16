/*
 * Resizes a selected node through a ShapeResizer drawn on the network's top canvas. A single tap
 * on a selected resizable node hands that node to the resizer. The inherited single-touch drag
 * flow then resizes it with the pointer, firing element.resize start, in-progress and end events,
 * and handles are rebuilt after each lift.
 */
package calralia.network.interaction;

import calralia.core.overlay.ShapeResizer;
import calralia.model.Element;
import calralia.model.Node;
import calralia.network.Network;

public class ResizeInteraction extends SingleTouchDragInteraction {
    private ShapeResizer resizer;

    public ResizeInteraction(Network network) {
        super(network);
        this.resizer = new ShapeResizer(this.network);
        this.network.getTopCanvas().addDrawable(this.resizer);
    }

    public void onLongPress(TouchEvent event) {
        this.stop();
    }

    public boolean onDoubleTap(TouchEvent event) {
        // A double tap always detaches the resizer and reports the tap as handled.
        this.resizer.setNode(null);
        return true;
    }

    public boolean onSingleTapConfirmed(TouchEvent event) {
        // Uses the selected element, so tapping a node that is not selected clears the resizer.
        Element element = event.getSelectedElement();
        if (element instanceof Node && this.network.isResizable((Node)element)) {
            return this.resizer.setNode((Node)element);
        }
        this.resizer.setNode(null);
        return false;
    }

    public void stop() {
        this.reset();
        this.resizer.release();
    }

    protected boolean startDrag(TouchEvent event, TouchEvent end, float distanceX, float distanceY) {
        // The drag becomes a resize only if the resizer's beginResize accepts the start position.
        if (this.resizer.beginResize(event.getX(), event.getY())) {
            this.network.onInteractionEvent(new InteractionEvent(this.network, "element.resize.start", this.resizer.node, end));
            return true;
        } else {
            return false;
        }
    }

    protected boolean doDragging(TouchEvent event, TouchEvent end, float distanceX, float distanceY) {
        this.resizer.resizeTo(end.getX(), end.getY());
        this.network.onInteractionEvent(new InteractionEvent(this.network, "element.resizing", this.resizer.node, end));
        return true;
    }

    public boolean onUp(TouchEvent event) {
        super.onUp(event);
        // Handles are rebuilt in a posted runnable after super.onUp has ended and reset any drag;
        // false is returned even then.
        this.network.post(new Runnable() {
            public void run() {
                ResizeInteraction.this.resizer.rebuildHandles();
            }
        });
        return false;
    }

    protected void endDrag(TouchEvent event) {
        this.network.setEditting(false);
        this.network.onInteractionEvent(new InteractionEvent(this.network, "element.resize.end", this.resizer.node, event));
    }

    public void reset() {
        super.reset();
        this.network.setEditting(false);
    }

    public void destroy() {
        super.destroy();
        this.resizer.dispose();
    }
}
