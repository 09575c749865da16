package calralia.network.interaction;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import calralia.network.Network;

/**
 * Base of the touch interactions. NetworkEventHandler looks each callback up by name and exact
 * parameter types, so all of them are public. By default they do nothing and report the event
 * as unhandled.
 */
public abstract class Interaction {
    protected Network network;

    public Interaction(Network network) {
        this.network = network;
    }

    public boolean onDown(TouchEvent event) {
        return false;
    }

    /**
     * Called when a finger lifts, also when one of several fingers lifts.
     */
    public boolean onUp(TouchEvent event) {
        return false;
    }

    public boolean onSingleTapUp(TouchEvent event) {
        return false;
    }

    public boolean onSingleTapConfirmed(TouchEvent event) {
        return false;
    }

    public boolean onDoubleTap(TouchEvent event) {
        return false;
    }

    public void onLongPress(TouchEvent event) {
    }

    public boolean onScroll(TouchEvent start, TouchEvent end, float distanceX, float distanceY) {
        return false;
    }

    public boolean onFling(TouchEvent start, TouchEvent end, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Moves after a long press; the raw MotionEvent is passed.
     */
    public boolean onMove(MotionEvent event) {
        return false;
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    /**
     * Releases what the interaction holds; called when its mode is left or it is removed.
     */
    public void destroy() {
    }
}
