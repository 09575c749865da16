/*
 * Drags the selected elements as one. startDrag accepts the drag only when the touch-down picked a
 * movable element, and records that element and the touch's logical point. doDragging moves every
 * movable element of the selection by the logical distance the finger covered since the previous
 * step. endDrag reports the end. lastPoint is set by startDrag, so doDragging depends on it having
 * run first. Each phase is announced to the network as an InteractionEvent of kind
 * element.move.start, element.moving or element.move.end.
 */
package calralia.network.interaction;

import java.util.ArrayList;
import java.util.List;

import calralia.Point;
import calralia.model.Element;
import calralia.network.Network;

/**
 * Moves the selected movable elements, with their followers, when a drag starts on one of them.
 */
public class MoveInteraction extends SingleTouchDragInteraction {
    /**
     * The element the drag began on; the moving and end events name it even though the whole
     * selection moves.
     */
    private Element element;
    private Point lastPoint;

    public MoveInteraction(Network network) {
        super(network);
    }

    protected boolean startDrag(TouchEvent start, TouchEvent end, float distanceX, float distanceY) {
        Element element = start.getSelectedElement();
        if (element == null || !this.network.isMovable(element)) {
            return false;
        }
        this.element = element;
        // Logical point of the touch-down; each step moves by the finger's logical delta since the last one.
        this.lastPoint = this.network.getLogicalPoint(start);
        this.network.onInteractionEvent(new InteractionEvent(this.network, "element.move.start", element, end));
        return true;
    }

    protected boolean doDragging(TouchEvent start, TouchEvent end, float distanceX, float distanceY) {
        Point point = this.network.getLogicalPoint(end);
        // The selection is filtered again on every step, so an element that stops being movable
        // during the drag stays where it is.
        List<Element> elements = new ArrayList<Element>();
        for (Element selected : this.network.getSelectionModel()) {
            if (this.network.isMovable(selected)) {
                elements.add(selected);
            }
        }
        // If the last point was (10, 20) and the finger is now at logical (14, 17), every
        // collected element moves by (4, -3).
        this.network.moveElements(elements, point.x - this.lastPoint.x, point.y - this.lastPoint.y);
        // Keeping this step's point makes the next delta relative to it, so the steps add up to
        // the whole drag.
        this.lastPoint = point;
        this.network.onInteractionEvent(new InteractionEvent(this.network, "element.moving", this.element, end));
        return true;
    }

    protected void endDrag(TouchEvent event) {
        this.network.onInteractionEvent(new InteractionEvent(this.network, "element.move.end", this.element, event));
    }
}
