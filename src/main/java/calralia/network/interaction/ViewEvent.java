/*
 * Network event whose type is one of three constants, naming an invalidation or the start or end
 * of a validation.
 */
package calralia.network.interaction;

import calralia.event.Event;
import calralia.network.Network;

public class ViewEvent extends Event {
    public static final String INVALIDATE = "invalidate";
    public static final String VALIDATE_START = "validate.start";
    public static final String VALIDATE_END = "validate.end";

    public ViewEvent(Network network, String type) {
        super(network, type);
    }
}
