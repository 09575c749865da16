/*
 * Zooms the network with a two-finger pinch gesture.
 */
package calralia.network.interaction;

import android.view.ScaleGestureDetector;

import calralia.network.Network;

public class ZoomInteraction extends Interaction {
    public ZoomInteraction(Network network) {
        super(network);
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the pinch, so the detector keeps sending onScale.
        return true;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        // Scales the current zoom by this step's factor about the pinch focus; zoom 2.0 with
        // factor 1.1 becomes 2.2.
        float zoom = network.getZoom() * detector.getScaleFactor();
        network.setZoom(zoom, detector.getFocusX(), detector.getFocusY());
        network.getTopCanvas().postInvalidate();
        return true;
    }
}
