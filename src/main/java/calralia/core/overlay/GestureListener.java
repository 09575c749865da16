package calralia.core.overlay;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Listener of all touch gestures: taps, double taps, scrolls, pinches, plus the lift of a finger
 * (reported by CompatGestureDetector).
 */
public interface GestureListener extends GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener, ScaleGestureDetector.OnScaleGestureListener
{
    boolean onUp(MotionEvent event);
}
