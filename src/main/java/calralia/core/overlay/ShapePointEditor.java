/*
 * Lets the user drag single points of a shape's path segments on screen. setShape or refresh calls
 * rebuildHandles, which records a ControlPoint for each non-null segment point and adds a circle
 * at its screen position to the overlay path. beginDrag hit-tests a touch against those points
 * and, on a hit, puts the network into editing mode; dragTo then moves the grabbed point by the
 * zoom-scaled distance from the drag start. cancel and release drop the shape and its handles.
 */
package calralia.core.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Utils;
import calralia.model.IShape;
import calralia.model.ShapeNode;
import calralia.network.Network;

public final class ShapePointEditor extends Overlay
{
    /**
     * Extra margin in pixels around a handle that still counts as a hit.
     */
    private float touchSlop;
    private float pointerSize;
    private List<ControlPoint> points;
    private float dragStartX;
    private float dragStartY;
    /**
     * Point grabbed by the last successful beginDrag; dragTo requires it to be non-null.
     */
    private ControlPoint activePoint;
    private int strokeColor;
    private int fillColor;

    public IShape shape;

    public ShapePointEditor(Network network)
    {
        super(network);
        touchSlop = Utils.dpToPixels(5);
        pointerSize = Utils.dpToPixels(Defaults.INTERACTION_POINTER_SIZE);

        points = new ArrayList<ControlPoint>();
        strokeColor = 0xDDFF0000;
        fillColor = 0xAAFFFF00;
    }

    public boolean beginDrag(float x, float y)
    {
        if (shape == null)
            return false;

        clearAll();

        // Segment points are relative to a ShapeNode's location, so that location is added before
        // converting to screen coordinates; other shapes use an offset of zero.
        float sx = 0;
        float sy = 0;
        if (shape instanceof ShapeNode)
        {
            ShapeNode shapeNode = (ShapeNode)shape;
            sx = shapeNode.getX();
            sy = shapeNode.getY();
        }
        activePoint = null;
        // topmost handle wins: search from the last added point backwards
        for(int i=points.size()-1; i>=0; i--)
        {
            ControlPoint p = points.get(i);
            double distance = Point.calculateDistance(network.toScreenX(p.x + sx) - x, network.toScreenY(p.y + sy) - y);
            // The hit radius is the handle radius plus the slop, in screen pixels.
            if (distance < pointerSize + touchSlop)
            {
                activePoint = p;
                break;
            }
        }
        if (activePoint == null)
            return false;

        network.setEditting(true);
        // The drag start stays in screen pixels, and dragTo measures every move from it.
        dragStartX = x;
        dragStartY = y;
        return true;
    }

    public boolean dragTo(float x, float y)
    {
        // The offset from the drag start is converted to model units; with zoom 2, a 40-pixel move
        // gives 20. applyOffset adds it to the point's recorded start position, so repeated calls
        // replace the move rather than accumulate it.
        float dx = (x - dragStartX) / network.getZoom();
        float dy = (y - dragStartY) / network.getZoom();
        activePoint.applyOffset(dx, dy);
        return true;
    }

    @Override
    public boolean cancel()
    {
        setShape(null);
        return false;
    }

    @Override
    public boolean refresh()
    {
        rebuildHandles();
        return false;
    }

    public boolean rebuildHandles()
    {
        // Rebuilding goes on when setActive(false) returns true or when a shape is set.
        if (!setActive(false) && shape == null)
            return false;

        points.clear();

        if (shape != null && shape.hasPathSegments())
        {
            float sx = 0;
            float sy = 0;
            if (shape instanceof ShapeNode)
            {
                ShapeNode shapeNode = (ShapeNode)shape;
                sx = shapeNode.getX();
                sy = shapeNode.getY();
            }

            for (PathSegment seg : shape.getPathSegments())
            {
                for (int i=0, len=seg.points.length; i<len; i++)
                {
                    Point p = seg.points[i];
                    if (p != null)
                    {
                        // The index is kept so applyOffset can write back into this segment's
                        // points array.
                        points.add(new ControlPoint(seg, p, i));
                        final float px = network.toScreenX(p.x + sx);
                        final float py = network.toScreenY(p.y + sy);
                        // Handle circles are placed in screen coordinates, so they match only the
                        // zoom and offset at build time; refresh rebuilds them.
                        path.addCircle(px, py, pointerSize, Path.Direction.CCW);
                    }
                }
            }
            invalidate();
            // Returns true only when handles were built from path segments; with no shape, or a
            // shape without segments, it returns false.
            return true;
        }
        else
            invalidate();
        return false;
    }

    public boolean setShape(IShape shape)
    {
        this.shape = shape;
        return rebuildHandles();
    }

    @Override
    protected final void drawOverlay(Canvas canvas, Paint paint)
    {
        paint.reset();
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawPath(path, paint);

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);
    }

    @Override
    public void release()
    {
        setShape(null);
    }

    // a path segment point remembered with its original position
    final class ControlPoint extends Point
    {
        private PathSegment segment;
        private int index;

        /**
         * x and y are copied from the segment point, so they keep the position the drag started
         * from while the segment point itself moves.
         */
        public ControlPoint(PathSegment segment, Point p, int index)
        {
            this.segment = segment;
            this.index = index;
            this.x = p.x;
            this.y = p.y;
        }

        final void applyOffset(float dx, float dy)
        {
            // The new position is the recorded one plus the offset; the shape then fires its
            // path-segments-changed notification.
            segment.points[index].x = this.x + dx;
            segment.points[index].y = this.y + dy;
            shape.firePathSegmentsChanged();
        }
    }

}
