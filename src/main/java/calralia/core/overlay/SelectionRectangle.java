/*
 * Draws the rubber-band rectangle of a drag selection from interaction events. A select.start
 * event records the first touch point. Each select.between event rebuilds the overlay path as the
 * rectangle from that point to the current touch, and select.end forgets the start point and
 * clears the overlay.
 */
package calralia.core.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.event.Event;
import calralia.event.Listener;
import calralia.network.Network;
import calralia.network.interaction.InteractionEvent;

public final class SelectionRectangle extends Overlay
{
    /**
     * Touch point where the selection began; null outside a selection, so a select.between event
     * relies on a preceding select.start.
     */
    Point selectionStart;
    
    private Listener<InteractionEvent> listener = new Listener()
    {
        @Override
        public final void onEvent(Event e)
        {
            InteractionEvent event = (InteractionEvent)e;
            String kind = event.kind;
            if ("select.start".equals(kind))
            {
                selectionStart = new Point(event.getTouchEvent().getX(), event.getTouchEvent().getY());
            }
            else if ("select.between".equals(kind))
            {
                // The reset means only the latest rectangle is drawn, not every intermediate one.
                path.reset();
                Rect rect = new Rect(selectionStart);
                rect.add(new Point(event.getTouchEvent().getX(), event.getTouchEvent().getY()));
                path.addRect(rect.toGraphicRectF(), Path.Direction.CCW);
                invalidate();
            }
            else if ("select.end".equals(kind))
            {
                selectionStart = null;
                clearAll();
            }
        }
    };

    public SelectionRectangle(Network network)
    {
        super(network);
        // This registration is undone in detach.
        network.addInteractionListener(listener);
    }

    @Override
    public final void detach()
    {
        network.removeInteractionListener(listener);
        network.getTopCanvas().removeDrawable(this);
    }

    @Override
    protected final void drawOverlay(Canvas canvas, Paint paint)
    {
        paint.setColor(Defaults.SELECTION_RECTANGLE_STROKE_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(Defaults.SELECTION_RECTANGLE_STROKE);
        canvas.drawPath(path, paint);
        // The reset between the two passes keeps the fill from inheriting the stroke width and
        // style.
        paint.reset();
        paint.setColor(Defaults.SELECTION_RECTANGLE_FILL_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }
}
