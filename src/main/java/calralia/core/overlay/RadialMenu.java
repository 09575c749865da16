/*
 * Shows a ring of icon buttons around the point of a long press on a network element, and lets the
 * user pick one by sliding the finger onto it. Each long press rebuilds the children from the
 * registered buttons whose filter accepts the pressed element and moves the center to the touch
 * point. onLayout then spaces the children on a circle and records their outlines for onDraw. An
 * interaction registered in the constructor follows the rest of the gesture: it tracks the hovered
 * button and tooltip inside the ring, fades the menu outside it, and clicks the button under the
 * finger on release.
 */
package calralia.core.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.List;

import calralia.Action2;
import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.Utils;
import calralia.filter.IFilter;
import calralia.model.Element;
import calralia.network.Network;
import calralia.network.interaction.Interaction;
import calralia.network.interaction.TouchEvent;

public final class RadialMenu extends ViewGroup
{
    /**
     * Distance in pixels from the menu center to each button center.
     */
    private float orbitRadius;
    float buttonRadius;
    /**
     * Radius of the whole ring, the orbit plus one button radius; the finger counts as inside the
     * menu only within it, and fading starts beyond it.
     */
    float outerRadius;
    Point center = new Point();
    /**
     * Degrees of arc the buttons are spread over; at 360 they form a full circle.
     */
    private float sweepAngle = 360;
    private float startAngle;
    private Paint paint = new Paint();
    private int fillColor = 0xAAFFFFFF;
    private int strokeColor = 0xDD333333;
    private int highlightFillColor = 0xDD333333;
    private int highlightStrokeColor = 0xAAFFFFFF;

    public final void setCenter(double x, double y)
    {
        // requestLayout makes onLayout place the buttons again around the new center.
        this.center.set(x, y);
        requestLayout();
    }

    /**
     * One circle per visible button, rebuilt in onLayout and used by onDraw for the shadow, fill
     * and stroke.
     */
    private Path buttonPath = new Path();

    /**
     * Element under the last long press; it is passed to a button's action when that button is
     * clicked.
     */
    Element currentElement;
    /**
     * Every registered button; the children are only those of them accepted for the current
     * element.
     */
    List<RadialButton> buttons = new ArrayList<RadialButton>();
    /**
     * Child under the finger, drawn highlighted; null when the finger is over no button.
     */
    View hoveredView = null;
    Network network;

    public RadialMenu(final Network network)
    {
        super(network.getContext());
        // Hidden until a long press opens it; the mask background covers the network behind the
        // open menu.
        this.setVisibility(GONE);
        this.setBackgroundColor(Defaults.MASK_COLOR);

        orbitRadius = Utils.dpToPixels(65);
        buttonRadius = Utils.dpToPixels(20);
        outerRadius = orbitRadius + buttonRadius;

        this.network = network;

        network.addCustomInteraction(new Interaction(network)
        {
            // Stays false until the finger first leaves the center disc after the menu opens, so
            // small movement during the long press neither hovers nor clicks anything.
            private boolean moved = false;

            public final void onLongPress(TouchEvent event)
            {
                if (buttons.isEmpty())
                    return;

                // Each press starts from no children, so buttons rejected for this element are not
                // shown.
                removeAllViews();
                currentElement = event.getElement();
                for (RadialButton button : buttons)
                    if (button.accepts(currentElement))
                        addView(button);

                // When no button accepts the element, no menu opens.
                if (getChildCount() == 0)
                    return;

                // Clears a highlight left over from the previous opening.
                if (!Utils.equals(hoveredView, null))
                {
                    hoveredView = null;
                    postInvalidate();
                }

                setCenter(event.getX(), event.getY());
                setVisibility(VISIBLE);

                // setAlpha exists only from API 11, so it is called by reflection
                if (Build.VERSION.SDK_INT >= 11)
                    try
                    {
                        View.class.getMethod("setAlpha", float.class).invoke(RadialMenu.this, 1.0f);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                moved = false;
                postInvalidate();
            }

            public final boolean onDown(TouchEvent event)
            {
                // While the menu is open, any new touch down closes it and consumes the event;
                // while it is closed, the event passes on.
                if (!isShown())
                    return false;

                setVisibility(GONE);
                return true;
            }

            public final boolean onMove(MotionEvent event)
            {
                if (!isShown())
                    return false;

                // Distance of the finger from the center set at the long press.
                double distance = Point.calculateDistance(event.getX() - center.x, event.getY() - center.y);
                // Until the first move out of the center disc (radius buttonRadius), the event is
                // consumed and ignored.
                if (!moved)
                    if (distance < buttonRadius)
                        return true;
                    else
                        moved = true;

                if (distance < outerRadius)
                {
                    View targetView = null;
                    // The first child whose layout bounds contain the finger becomes the target;
                    // it stays null over a gap in the ring.
                    for (int i = 0; i < getChildCount(); i++)
                    {
                        View v = getChildAt(i);
                        if (boundsOf(v).intersects(event.getX(), event.getY()))
                        {
                            targetView = v;
                            break;
                        }
                    }
                    // The tooltip and the redraw happen only when the target changes, not on every
                    // move event.
                    if (!Utils.equals(hoveredView, targetView))
                    {
                        hoveredView = targetView;
                        if (targetView instanceof RadialButton)
                            network.showTooltip(((RadialButton)targetView).tooltip);
                        postInvalidate();
                    }

                    // Back inside the ring, the menu is fully opaque again, which undoes any fade
                    // from an earlier trip outside.
                    if (Build.VERSION.SDK_INT >= 11)
                        try
                        {
                            View.class.getMethod("setAlpha", float.class).invoke(RadialMenu.this, 1.0f);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    return true;
                }
                else
                {
                    if (!Utils.equals(hoveredView, null))
                    {
                        hoveredView = null;
                        postInvalidate();
                    }

                    // fade out as the finger moves away from the menu
                    float alpha = (float)Math.max(1.0 - (distance - outerRadius) / (outerRadius * 3), 0);
                    // Alpha falls linearly from 1 at outerRadius to 0 at four times outerRadius;
                    // at 2.5 × outerRadius it is 1 − 1.5/3 = 0.5. The menu is only faded here,
                    // never hidden.
                    if (Build.VERSION.SDK_INT >= 11)
                        try
                        {
                            View.class.getMethod("setAlpha", float.class).invoke(RadialMenu.this, alpha);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    return true;
                }
            }

            public final boolean onUp(TouchEvent event)
            {
                // If the finger is lifted without having left the center disc, the menu stays open
                // until the next touch down closes it in onDown.
                if (!isShown())
                    return false;
                else if (!moved)
                    return true;
                else
                {
                    MotionEvent e = event.getMotionEvent();
                    // performClick returns false for a button with no click listener, which is one
                    // added with a null action, so both such a button and a release over no button
                    // close the menu.
                    View touchedView = null;
                    for (int i = 0; i < getChildCount(); i++)
                    {
                        View v = getChildAt(i);
                        if (boundsOf(v).intersects(e.getX(), e.getY()))
                        {
                            touchedView = v;
                            break;
                        }
                    }
                    // A button's click action decides itself whether the menu closes.
                    if (touchedView == null || !touchedView.performClick())
                        setVisibility(GONE);
                    return true;
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The menu view consumes no touches itself; the gesture is followed through the
        // interaction registered in the constructor.
        return false;
    }

    static Rect boundsOf(View v)
    {
        // Rect is built from the left, top, width and height of the child's last layout, in this
        // view's coordinates.
        return new Rect(v.getLeft(), v.getTop(), v.getWidth(), v.getHeight());
    }

    /**
     * A menu button carrying the tooltip shown on hover and an optional filter that chooses which
     * elements it appears for.
     */
    final class RadialButton extends ImageButton
    {
        String tooltip;
        IFilter<Element> filter;

        public RadialButton(Context context)
        {
            super(context);
        }

        final boolean accepts(Element e)
        {
            // A null filter accepts every element.
            if (filter == null || filter.accept(e))
                return true;
            else
                return false;
        }
    }

    protected final void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The reset comes before the empty check so that a layout with no children leaves an empty
        // path, and onDraw then draws only the center disc.
        buttonPath.reset();
        int measureWidth = r - l;
        int measureHeight = b - t;

        final int count = getChildCount();
        if (count == 0)
            return;

        // Buttons sit angleDelta apart, starting half a step off so they are symmetric about
        // straight up (y points down, so 270 degrees is up). With a full sweep and one button,
        // angleDelta is 360 and startAngle is 90 + 360/2 = 270, directly above the center. With
        // four buttons they sit at 135, 225, 315 and 45 degrees.
        float angleDelta = sweepAngle / count;
        startAngle = 90 + (360 - sweepAngle + angleDelta) / 2;
        for (int i = 0; i < count; ++i)
        {
            final View child = getChildAt(i);
            final double angle = Math.toRadians(startAngle + angleDelta * i);
            // The orbit point is the button center; it is shifted to the child's top-left corner
            // only after the circle has been added to the path.
            int childLeft = (int)(center.x + Math.cos(angle) * orbitRadius);
            int childTop = (int)(center.y + Math.sin(angle) * orbitRadius);

            child.measure(measureWidth, measureHeight);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            buttonPath.addCircle(childLeft, childTop, buttonRadius, Path.Direction.CCW);

            childLeft -= width / 2;
            childTop -= height / 2;
            child.layout(childLeft, childTop, childLeft + width, childTop + height);
        }
    }

    private void initPaint()
    {
        paint.reset();
        paint.setAntiAlias(true);
    }

    protected final void onDraw(Canvas canvas)
    {
        initPaint();
        // The center disc marks where the press started, which is also the dead zone before the
        // first move.
        paint.setColor(0xAADDDDDD);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center.x, center.y, buttonRadius, paint);

        if (buttonPath.isEmpty())
            return;

        canvas.save();
        // Clipping out the button circles lets only the shadow around them show; the fill drawn
        // with it here is hidden by the clip.
        canvas.clipPath(buttonPath, Region.Op.DIFFERENCE);

        paint.setStyle(Paint.Style.FILL);
        paint.setShadowLayer(5, 0, 0, 0xAA000000);
        canvas.drawPath(buttonPath, paint);
        canvas.restore();

        // The reset drops the shadow layer, so the visible fill and stroke are drawn without it.
        initPaint();
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(buttonPath, paint);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawPath(buttonPath, paint);

        // The highlight is centered on the hovered child's layout bounds, with the stroke drawn
        // first and a fill over it.
        if (hoveredView != null)
        {
            Rect rect = boundsOf(hoveredView);
            float cx = rect.getCenterX();
            float cy = rect.getCenterY();
            paint.setColor(highlightStrokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            canvas.drawCircle(cx, cy, buttonRadius, paint);
            paint.setColor(highlightFillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, buttonRadius, paint);
        }
    }

    /**
     * Only registers the button for later long presses; it is not added as a child here. The
     * action receives the current element and a clone of the menu center, and a true result closes
     * the menu. A null filter shows the button for every element.
     */
    public final ImageButton addButton(int iconId, final Action2<Element, Point> action, String tooltip, IFilter<Element> filter)
    {
        RadialButton button = new RadialButton(getContext());
        button.tooltip = tooltip;
        button.setImageResource(iconId);
        // A null background leaves only the icon on top of the circles drawn in onDraw.
        button.setBackgroundDrawable(null);
        if (action != null)
            button.setOnClickListener(new OnClickListener()
            {
                public final void onClick(View view)
                {
                    if (action.action(currentElement, center.clone()))
                        setVisibility(GONE);
                }
            });
        button.filter = filter;
        buttons.add(button);
        return button;
    }

    // Children are rebuilt from the button list at every long press, so a button is removed from
    // both.
    public final void removeButton(View button)
    {
        buttons.remove(button);
        removeView(button);
    }

    public final void clearButtons()
    {
        // Empties both the registered list and the current children.
        buttons.clear();
        removeAllViews();
    }
}
