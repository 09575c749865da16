package calralia.network.interaction;

import calralia.event.Event;
import calralia.model.Element;
import calralia.network.Network;

/**
 * An event of a touch interaction: its kind, the element it concerns (may be null) and the touch
 * that caused it (may be null). The source is the Network.
 */
public class InteractionEvent extends Event {
    protected Element element;
    protected TouchEvent touchEvent;

    public InteractionEvent(Network network, String kind, TouchEvent touchEvent) {
        this(network, kind, null, touchEvent);
    }

    public InteractionEvent(Network network, String kind, Element element, TouchEvent touchEvent) {
        super(network, kind);
        this.element = element;
        this.touchEvent = touchEvent;
    }

    public Element getElement() {
        return this.element;
    }

    public TouchEvent getTouchEvent() {
        return this.touchEvent;
    }
}
