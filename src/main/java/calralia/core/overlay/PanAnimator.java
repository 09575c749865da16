package calralia.core.overlay;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import calralia.Point;
import calralia.network.Network;

/**
 * Animates the translation (and zoom) of a network on the main thread: a decelerating fling
 * after a pan, or a smooth move to a target translation.
 */
public class PanAnimator
{
    private static final long FRAME_MILLIS = 16;
    // share of the velocity left after one ms of inertia
    private static final double FRICTION = 0.996;
    // px/ms below which a fling stops
    private static final float MIN_VELOCITY = 0.01f;
    private static final long DURATION_MILLIS = 300;

    private final Network network;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = new Runnable()
    {
        public void run()
        {
            step();
        }
    };
    private Point velocity = new Point();
    private boolean inertia;
    private boolean zooming;
    private long lastTime;
    private float fromX, fromY, fromZoom, toX, toY, toZoom;

    /**
     * Only stores the network: it is called before the network has its canvases.
     */
    public PanAnimator(Network network)
    {
        this.network = network;
    }

    /**
     * The velocity is the translation in screen px per ms.
     */
    public void setVelocity(Point velocity)
    {
        this.velocity = new Point(velocity);
    }

    public void startInertia()
    {
        stop();
        inertia = true;
        lastTime = SystemClock.uptimeMillis();
        handler.postDelayed(frame, FRAME_MILLIS);
    }

    /**
     * Animates to the absolute translation (tx, ty), keeping the zoom.
     */
    public void panTo(float tx, float ty)
    {
        animateTo(tx, ty, network.getZoom(), false);
    }

    public void panAndZoomTo(float tx, float ty, float zoom)
    {
        animateTo(tx, ty, zoom, true);
    }

    /**
     * Stops a running fling or animation; harmless when idle.
     */
    public void stop()
    {
        handler.removeCallbacks(frame);
    }

    private void animateTo(float tx, float ty, float zoom, boolean zooming)
    {
        stop();
        inertia = false;
        this.zooming = zooming;
        fromX = network.getTranslateX();
        fromY = network.getTranslateY();
        fromZoom = network.getZoom();
        toX = tx;
        toY = ty;
        toZoom = zoom;
        lastTime = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    private void step()
    {
        long now = SystemClock.uptimeMillis();
        if (inertia)
        {
            long dt = now - lastTime;
            lastTime = now;
            network.translate(velocity.x * dt, velocity.y * dt);
            float decay = (float)Math.pow(FRICTION, dt);
            velocity.set(velocity.x * decay, velocity.y * decay);
            if (Math.abs(velocity.x) + Math.abs(velocity.y) >= MIN_VELOCITY)
                handler.postDelayed(frame, FRAME_MILLIS);
        }
        else
        {
            // eases out: fast at first, slowing down to the target
            float t = Math.min(1f, (now - lastTime) / (float)DURATION_MILLIS);
            float f = 1 - (1 - t) * (1 - t);
            float x = fromX + (toX - fromX) * f;
            float y = fromY + (toY - fromY) * f;
            if (zooming)
                network.setTransform(fromZoom + (toZoom - fromZoom) * f, x, y);
            else
                network.setTranslate(x, y);
            if (t < 1)
                handler.postDelayed(frame, FRAME_MILLIS);
        }
    }
}
