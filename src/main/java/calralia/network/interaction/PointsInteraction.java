/*
 * Lets the user drag the points of a tapped shape through a ShapePointEditor drawn on the
 * network's top canvas. Taps choose which shape the editor shows. The inherited single-touch drag
 * flow then calls startDrag, doDragging and endDrag, each reporting a point.move event to the
 * network, and the editor's handles are rebuilt after each lift.
 */
package calralia.network.interaction;

import calralia.core.overlay.ShapePointEditor;
import calralia.model.Element;
import calralia.model.IShape;
import calralia.model.Node;
import calralia.network.Network;

public class PointsInteraction extends SingleTouchDragInteraction {
    private ShapePointEditor pointEditor;

    public PointsInteraction(Network network) {
        super(network);
        this.pointEditor = new ShapePointEditor(this.network);
        this.network.getTopCanvas().addDrawable(this.pointEditor);
    }

    public void onLongPress(TouchEvent event) {
        this.stop();
    }

    public boolean onDoubleTap(TouchEvent event) {
        Element element = event.getElement();
        if (element instanceof IShape && this.network.isSelectable(element) && this.network.isShapeEditable((IShape)element)) {
            this.pointEditor.setShape((IShape)element);
            return true;
        } else {
            this.pointEditor.setShape(null);
            return false;
        }
    }

    /**
     * Same test as onDoubleTap, except that a node the network can resize is left to resizing, and
     * the editor is cleared.
     */
    public boolean onSingleTapConfirmed(TouchEvent event) {
        Element element = event.getElement();
        if (element instanceof IShape && this.network.isSelectable(element) && this.network.isShapeEditable((IShape)element)) {
            if (element instanceof Node && this.network.isResizable((Node)element)) {
                this.pointEditor.setShape(null);
                return false;
            } else {
                this.pointEditor.setShape((IShape)element);
                return true;
            }
        } else {
            this.pointEditor.setShape(null);
            return false;
        }
    }

    public void stop() {
        this.reset();
        this.pointEditor.release();
    }

    protected boolean startDrag(TouchEvent event, TouchEvent end, float distanceX, float distanceY) {
        // A drag starts only if the editor's beginDrag accepts the gesture's start position;
        // otherwise the drag flow ignores the rest of the gesture.
        if (this.pointEditor.beginDrag(event.getX(), event.getY())) {
            this.network.onInteractionEvent(new InteractionEvent(this.network, "point.move.start", (Element)this.pointEditor.shape, end));
            return true;
        } else {
            return false;
        }
    }

    protected boolean doDragging(TouchEvent event, TouchEvent end, float distanceX, float distanceY) {
        // Moves the dragged point to the current pointer position on each scroll step.
        this.pointEditor.dragTo(end.getX(), end.getY());
        this.network.onInteractionEvent(new InteractionEvent(this.network, "point.moving", (Element)this.pointEditor.shape, end));
        return true;
    }

    public boolean onUp(TouchEvent event) {
        super.onUp(event);
        // Handles are rebuilt in a posted runnable, after super.onUp has ended and reset any drag.
        // The method returns false even when a drag ended.
        this.network.post(new Runnable() {
            public void run() {
                PointsInteraction.this.pointEditor.rebuildHandles();
            }
        });
        return false;
    }

    protected void endDrag(TouchEvent event) {
        this.network.setEditting(false);
        this.network.onInteractionEvent(new InteractionEvent(this.network, "point.move.end", (Element)this.pointEditor.shape, event));
    }

    /**
     * Clears the network's editing flag in addition to the inherited reset, so stop and every drag
     * end leave editing off.
     */
    public void reset() {
        super.reset();
        this.network.setEditting(false);
    }

    public void destroy() {
        super.destroy();
        this.pointEditor.dispose();
    }
}
