/*
 * Base for one-finger drag interactions. onDown arms a one-time check, and the first scroll
 * decides through startDrag whether the gesture is a drag. Later scrolls go to doDragging, and
 * onUp calls endDrag. Subclasses supply those three steps.
 */
package calralia.network.interaction;

import calralia.network.Network;

public abstract class SingleTouchDragInteraction extends Interaction {
    protected boolean stopWhenMultiTouch = true;
    private boolean scrollChecked;
    private boolean dragging;

    public SingleTouchDragInteraction(Network network) {
        super(network);
    }

    public boolean onDown(TouchEvent event) {
        if (event.getMotionEvent().getPointerCount() > 1) {
            return false;
        }
        // reset leaves scrollChecked true, so the flag is cleared after it to arm the check for
        // this gesture.
        this.reset();
        this.scrollChecked = false;
        return true;
    }

    public boolean onUp(TouchEvent event) {
        if (dragging && event.getMotionEvent().getPointerCount() <= 1) {
            endDrag(event);
            reset();
            return true;
        }
        return false;
    }

    public boolean onScroll(TouchEvent start, TouchEvent end, float distanceX, float distanceY) {
        // If the first scroll is refused, whether by editing, a second pointer or startDrag,
        // dragging stays false for the rest of the gesture.
        if (!this.scrollChecked) {
            this.scrollChecked = true;
            this.dragging = false;
            if (this.network.isEditting()) {
                return false;
            } else if (end.getMotionEvent().getPointerCount() > 1) {
                return false;
            } else if (!this.startDrag(start, end, distanceX, distanceY)) {
                return false;
            } else {
                this.dragging = true;
            }
        }

        if (!this.dragging) {
            return false;
        } else if (this.stopWhenMultiTouch && end.getMotionEvent().getPointerCount() > 1) {
            this.stop();
            return false;
        } else {
            return this.doDragging(start, end, distanceX, distanceY);
        }
    }

    protected abstract boolean startDrag(TouchEvent start, TouchEvent end, float distanceX, float distanceY);

    protected abstract boolean doDragging(TouchEvent start, TouchEvent end, float distanceX, float distanceY);

    protected abstract void endDrag(TouchEvent event);

    public void reset() {
        // Setting scrollChecked disables the first-scroll check, so after a reset no drag starts
        // until the next single-pointer onDown.
        this.scrollChecked = true;
        this.dragging = false;
    }

    public void stop() {
        this.reset();
    }

    public void destroy() {
        this.reset();
    }
}
