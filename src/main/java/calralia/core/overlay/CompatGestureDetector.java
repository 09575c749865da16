package calralia.core.overlay;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * GestureDetector that also reports each lifted finger (and a cancelled gesture) to
 * GestureListener.onUp, which ends drags and starts a fling.
 */
public class CompatGestureDetector extends GestureDetector
{
    private GestureListener listener;

    public CompatGestureDetector(Context context, GestureListener listener)
    {
        super(context, listener);
        this.listener = listener;
    }

    /**
     * The last parameter only picks this constructor; its value is unused.
     */
    public CompatGestureDetector(Context context, GestureListener listener, byte unused)
    {
        this(context, listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean handled = super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP
                || action == MotionEvent.ACTION_CANCEL)
        {
            handled = listener.onUp(event) || handled;
        }
        return handled;
    }
}
