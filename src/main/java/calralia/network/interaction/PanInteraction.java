/*
 * Pans the network view while the finger drags, and on lift may continue the motion with an
 * inertia velocity computed from the last few scroll steps. onScroll decides once per gesture
 * whether to pan. After that, each step translates the network and records the step's time and
 * offset in fixed-size histories, newest first. While panning, an overlay drawable paints arrows
 * toward the sides where elements extend beyond the viewport. destroy clears the histories and
 * removes that overlay when the finger lifts.
 */
package calralia.network.interaction;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

import calralia.Action2;
import calralia.Point;
import calralia.Rect;
import calralia.core.overlay.ArrowShapes;
import calralia.network.Network;

public class PanInteraction extends Interaction {
    private Rect elementsBounds;
    private boolean startChecked = false;
    /**
     * Number of recent scroll steps kept for the inertia estimate; index 0 of each history holds
     * the newest step.
     */
    private static int sampleCount = 4;
    private float[] dxHistory = new float[sampleCount];
    private float[] dyHistory = new float[sampleCount];
    private long[] timeHistory = new long[sampleCount];
    private long lastScrollTime;
    /**
     * Milliseconds of recent motion averaged for inertia. The lift must also come within half of
     * this value, 50 ms, of the last scroll.
     */
    private static int inertiaWindow = 100;
    private boolean panning = false;
    protected Action2<Canvas, Paint> drawable = new Action2<Canvas, Paint>() {
        public boolean action(Canvas canvas, Paint paint) {
            drawNavigation(canvas, paint);
            return false;
        }
    };

    public PanInteraction(Network network) {
        super(network);
    }

    public boolean onUp(TouchEvent event) {
        if (event.getMotionEvent().getPointerCount() >= 2) {
            return false;
        }
        // Sums samples newest first until the covered time passes the window. Example: times 20,
        // 30, 40, 25 ms with dx 10, 15, 20, 10 reach 115 ms at the fourth sample, giving an x
        // velocity of 55 / 115, about 0.48 px per ms. A running time of zero stops the loop with
        // no velocity, so no inertia starts.
        if (panning && this.network.withInertiaEffect() && event.getMotionEvent().getEventTime() - this.lastScrollTime < inertiaWindow / 2) {
            long time = 0;
            float dx = 0.0F;
            float dy = 0.0F;
            Point point = null;

            int i = 0;
            for(; i < sampleCount; ++i) {
                time += this.timeHistory[i];
                dx += this.dxHistory[i];
                dy += this.dyHistory[i];
                if (time == 0L) {
                    break;
                }

                if (time > inertiaWindow) {
                    point = new Point(dx / time, dy / time);
                    break;
                }
            }

            // all samples used without exceeding the window: average over them
            if (i == sampleCount) {
                point = new Point(dx / time, dy / time);
            }

            if (point != null && !point.isEmpty()) {
                this.network.panByInertia(point);
            }
        }

        // Runs on every single-pointer lift, whether or not inertia started, ending the pan and
        // removing the arrow overlay.
        this.destroy();
        return true;
    }

    public boolean onDown(TouchEvent event) {
        // A new single-finger touch stops any pan the network is running.
        if (event.getMotionEvent().getPointerCount() == 1) {
            this.network.stopPan();
        }

        return true;
    }

    public boolean onScroll(TouchEvent start, TouchEvent end, float distanceX, float distanceY) {
        MotionEvent endMotion = end.getMotionEvent();
        if (this.network.isEditting()) {
            return false;
        } else {
            // A gesture's first single-finger scroll is checked once. If it does not start a pan,
            // startChecked makes the rest of that gesture return false. Multi-finger scrolls skip
            // these checks and pan.
            if (!this.panning) {
                if (endMotion.getPointerCount() < 2) {
                    if (this.startChecked) {
                        return false;
                    }

                    this.startChecked = true;
                    String mode = this.network.getCurrentInteractionMode();
                    // Rectangle selection applies in every mode except the four listed. A drag
                    // that starts on empty space in such a mode is left to selection, and one that
                    // starts on a selected movable element is left to moving it.
                    boolean isSelection = this.network.isRectangleSelectable() && !("view".equals(mode) || "base".equals(mode) || "create.link".equals(mode) || "create.shape".equals(mode));
                    if (start.getElement() == null && isSelection) {
                        return false;
                    }

                    if (start.getSelectedElement() != null && this.network.isMovable(start.getSelectedElement())) {
                        return false;
                    }
                }

                this.panning = true;
                // Bounds are captured once per pan for the arrow overlay, and the gesture's start
                // time seeds the first step's time delta.
                this.elementsBounds = this.network.getElementsBounds();
                this.addNavigation();
                this.lastScrollTime = start.getMotionEvent().getEventTime();
            }

            long newTime = endMotion.getEventTime();
            long deltaTime = newTime - this.lastScrollTime;
            this.lastScrollTime = newTime;
            // The net translation is (-distanceX, -distanceY): the content follows the finger.
            float dx = -distanceX;
            float dy = -distanceY;

            // Shifts every history one slot older, dropping the oldest sample, before this step is
            // stored at index 0.
            for(int i = sampleCount - 1; i > 0; --i) {
                this.timeHistory[i] = this.timeHistory[i - 1];
                this.dxHistory[i] = this.dxHistory[i - 1];
                this.dyHistory[i] = this.dyHistory[i - 1];
            }

            this.timeHistory[0] = deltaTime;
            this.dxHistory[0] = dx;
            this.dyHistory[0] = dy;
            this.network.translate(dx, dy);
            this.network.getTopCanvas().postInvalidate();
            return true;
        }
    }

    public void destroy() {
        this.startChecked = false;
        this.panning = false;
        this.timeHistory = new long[sampleCount];
        this.dxHistory = new float[sampleCount];
        this.dyHistory = new float[sampleCount];
        this.elementsBounds = null;
        this.clear();
    }

    /**
     * Draws one arrow for each side where the element bounds extend past the viewport, placed at
     * the middle of that view edge and inset 10 px, and rotated per side. It reads elementsBounds,
     * which is set when panning starts.
     */
    protected void drawNavigation(Canvas g, Paint paint) {
        Rect visibleRect = this.network.getViewportBounds();
        boolean canUp = visibleRect.y > this.elementsBounds.y;
        boolean canLeft = visibleRect.x > this.elementsBounds.x;
        boolean canDown = visibleRect.getBottom() < this.elementsBounds.getBottom();
        boolean canRight = visibleRect.getRight() < this.elementsBounds.getRight();
        int w = this.network.getWidth();
        int h = this.network.getHeight();
        float arrowSize = 40.0F;
        int halfWidth = w / 2;
        int halfHeight = h / 2;
        int borderDelta = 10;
        Path arrow = ArrowShapes.getPath("arrow.standard.open", 14.0F, arrowSize);
        paint.setColor(-2013265920);
        paint.setStrokeWidth(5.0F);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setShadowLayer(10.0F, 0.0F, 0.0F, -8960);
        if (canUp) {
            drawArrow(g, paint, halfWidth, borderDelta,90.0F, arrow);
        }

        if (canLeft) {
            drawArrow(g, paint, borderDelta, halfHeight, 0.0F, arrow);
        }

        if (canDown) {
            drawArrow(g, paint, halfWidth, h - borderDelta, -90.0F, arrow);
        }

        if (canRight) {
            drawArrow(g, paint, w - borderDelta, halfHeight,180.0F, arrow);
        }
    }

    /**
     * save and restore keep the translation and rotation local to this one arrow.
     */
    private static void drawArrow(Canvas g, Paint paint, float x, float y, float degree, Path arrow) {
        g.save();
        g.translate(x, y);
        g.rotate(degree);
        g.drawPath(arrow, paint);
        g.restore();
    }

    protected void addNavigation() {
        this.network.getTopCanvas().addDrawable(this.drawable);
    }

    protected void clear() {
        this.network.getTopCanvas().removeDrawable(this.drawable);
    }
}
