/*
 * Selects a single tapped element, replacing any previous selection, and raises a long.click event
 * on long press.
 */
package calralia.network.interaction;

import calralia.model.Element;
import calralia.network.Network;

public class SelectionInteraction extends Interaction {
    public SelectionInteraction(Network network) {
        super(network);
    }

    public boolean onDoubleTap(TouchEvent event) {
        // Selects like a single tap but reports the double tap as unhandled.
        this.onSingleTapConfirmed(event);
        return false;
    }

    public boolean onSingleTapConfirmed(TouchEvent event) {
        this.network.getSelectionModel().clearAll();
        return this.doSelection(event.getElement());
    }

    /**
     * Returns true only when a selectable element that is not already selected becomes the
     * selection; that element is then brought to the top. A null element gives false.
     */
    protected boolean doSelection(Element element) {
        if (element != null && this.network.getSelectionModel().isSelected(element)) {
            return false;
        } else if (element != null && this.network.isSelectable(element)) {
            if (this.network.getSelectionModel().set(element)) {
                this.network.sendToTop(element);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void onLongPress(TouchEvent event) {
        // Unlike a tap, a long press does not clear the selection first, and long.click fires even
        // when no element is under the touch.
        this.doSelection(event.getElement());
        this.network.getInteractionDispatcher().fireEvent(new InteractionEvent(this.network, "long.click", event.getElement(),event));
    }
}
