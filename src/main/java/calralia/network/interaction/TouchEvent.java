/*
 * Wraps a MotionEvent with hit-test results from the network that are computed lazily. Each is
 * looked up once and cached, including a null result.
 */
package calralia.network.interaction;

import android.view.MotionEvent;

import calralia.model.Element;
import calralia.network.Network;

public class TouchEvent {
    protected MotionEvent motionEvent;
    protected Element element;
    protected Network network;
    private boolean elementResolved = false;
    private boolean selectedResolved = false;
    private Element selectedElement;

    public TouchEvent(MotionEvent event, Network network) {
        this.motionEvent = event;
        this.network = network;
    }

    public Element getElement() {
        if (!this.elementResolved) {
            this.element = this.network.getElement(this.motionEvent);
            this.elementResolved = true;
        }

        return this.element;
    }

    /**
     * Returns the element under the touch only if it is currently selected, otherwise null. With
     * an empty selection, no hit test is made.
     */
    public Element getSelectedElement() {
        if (!this.selectedResolved) {
            if (!this.network.getSelectionModel().isEmpty()) {
                Element element = this.getElement();
                if (element != null && this.network.getSelectionModel().isSelected(element)) {
                    this.selectedElement = element;
                }
            }

            this.selectedResolved = true;
        }

        return this.selectedElement;
    }

    public MotionEvent getMotionEvent() {
        return this.motionEvent;
    }

    public float getX() {
        return this.motionEvent.getX();
    }

    public float getY() {
        return this.motionEvent.getY();
    }
}
