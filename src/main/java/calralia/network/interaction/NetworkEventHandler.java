/*
 * Routes raw touch input for a network view to its active interaction objects. Touches pass
 * through onTouchEvent into a scale detector and a gesture detector, whose callbacks land on the
 * handler methods here. Each handler wraps the MotionEvent in a TouchEvent and calls the method of
 * the same name and signature on every current and every custom Interaction by reflection. A long
 * press switches onTouchEvent into a mode where moves and the final lift bypass the detectors
 * until the finger is lifted.
 */
package calralia.network.interaction;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.lang.reflect.Method;
import java.util.List;

import calralia.Utils;
import calralia.core.overlay.CompatGestureDetector;
import calralia.core.overlay.GestureListener;
import calralia.network.Network;

public class NetworkEventHandler implements GestureListener {
    protected Network network;
    protected GestureDetector gestureDetector;
    protected ScaleGestureDetector scaleDetector;
    /**
     * Set by onLongPress and cleared on the next ACTION_UP; while it is set, onTouchEvent handles
     * moves and the lift itself.
     */
    private boolean longPressed;

    public NetworkEventHandler(Network network) {
        this.network = network;
        // Devices below Ice Cream Sandwich get the two-argument CompatGestureDetector constructor,
        // newer ones the variant that takes an extra byte argument.
        if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.gestureDetector = new CompatGestureDetector(network.getContext(), this);
        } else {
            this.gestureDetector = new CompatGestureDetector(network.getContext(), this, (byte) 0);
        }
        this.scaleDetector = new ScaleGestureDetector(network.getContext(), this);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // After a long press, the lift is dispatched as onUp and never reaches the detectors. A
        // move that any interaction handles is consumed here, while an unhandled move falls
        // through to the detectors.
        if (longPressed) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                longPressed = false;
                return onUp(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (onMove(event)) {
                    return true;
                }
            }
        }
        // The scale detector sees every event that reaches this point, but only the gesture
        // detector's result is returned.
        scaleDetector.onTouchEvent(event);
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent event) {
        return dispatchToInteractions("onDown", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public boolean onUp(MotionEvent event) {
        return dispatchToInteractions("onUp", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    public boolean onDoubleTap(MotionEvent event) {
        return dispatchToInteractions("onDoubleTap", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        return dispatchToInteractions("onSingleTapConfirmed", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public boolean onSingleTapUp(MotionEvent event) {
        return dispatchToInteractions("onSingleTapUp", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public void onLongPress(MotionEvent event) {
        longPressed = true;
        Utils.vibrate();
        dispatchToInteractions("onLongPress", new Class<?>[]{TouchEvent.class}, new Object[]{new TouchEvent(event, network)});
    }

    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX,
            float velocityY) {
        return dispatchToInteractions("onFling", new Class<?>[]{TouchEvent.class, TouchEvent.class, float.class, float.class}, new Object[]{new TouchEvent(event1, network), new TouchEvent(event2, network), velocityX, velocityY});
    }

    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX,
            float distanceY) {
        return dispatchToInteractions("onScroll", new Class<?>[]{TouchEvent.class, TouchEvent.class, float.class, float.class}, new Object[]{new TouchEvent(event1, network), new TouchEvent(event2, network), distanceX, distanceY});
    }

    /**
     * Unlike the other handlers, this passes the raw MotionEvent, so the Interaction method looked
     * up is onMove(MotionEvent).
     */
    public boolean onMove(MotionEvent event) {
        return dispatchToInteractions("onMove", new Class<?>[]{MotionEvent.class}, new Object[]{event});
    }

    public void onShowPress(MotionEvent event) {
    }

    /**
     * Looks up the Interaction method by name and parameter types, so each handler's type array
     * must match a declared Interaction signature exactly. A lookup failure is printed and treated
     * as unhandled.
     */
    private boolean dispatchToInteractions(String methodName, Class<?>[] parameterTypes, Object[] args) {
        try {
            Method method = Interaction.class.getMethod(methodName, parameterTypes);
            List<Interaction> interactions = network.getCurrentInteractions();
            boolean result = invokeOnInteractions(args, method, interactions);
            // The custom list is invoked before its result is OR-ed with the earlier one, so it
            // runs even when a current interaction already returned true.
            result = invokeOnInteractions(args, method, network.getCustomInteractions()) || result;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Calls the method on every interaction in order and does not stop at the first one that
     * handles it. The result is true only if some call returned Boolean.TRUE, so void methods such
     * as onLongPress never count. A failing interaction is printed, and the loop goes on to the
     * next.
     */
    private static boolean invokeOnInteractions(Object[] args, Method method, List<Interaction> interactions) {
        if (interactions == null || interactions.isEmpty()) {
            return false;
        }
        boolean result = false;
        for (Interaction interaction : interactions) {
            try {
                if (Boolean.TRUE.equals(method.invoke(interaction, args))) {
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean onScale(ScaleGestureDetector detector) {
        return dispatchToInteractions("onScale", new Class<?>[]{ScaleGestureDetector.class}, new Object[]{detector});
    }

    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return dispatchToInteractions("onScaleBegin", new Class<?>[]{ScaleGestureDetector.class}, new Object[]{detector});
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
        dispatchToInteractions("onScaleEnd", new Class<?>[]{ScaleGestureDetector.class}, new Object[]{detector});
    }

}
