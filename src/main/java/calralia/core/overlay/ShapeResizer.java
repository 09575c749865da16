/*
 * Shows eight square resize handles around a selected node and resizes the node as one of them is
 * dragged. setNode or refresh calls rebuildHandles, which places the handles on the node's screen
 * bounds and records a hit rectangle for each. beginResize picks the handle under the touch and
 * snapshots the bounds, the location and, for a ShapeNode, the path segments. resizeTo computes
 * the new size and location from those snapshots and the drag distance, scaling a ShapeNode's
 * segments or calling setSize and setLocation on other nodes; the anchor position decides which
 * edge stays fixed.
 */
package calralia.core.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.Defaults;
import calralia.HorizontalPosition;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Utils;
import calralia.VerticalPosition;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.Network;

public final class ShapeResizer extends Overlay
{
    /**
     * Pixels added on each side of a handle square, so the hit area is larger than what is drawn.
     */
    private float hitTolerance;
    private float resizePointerSize;
    private float anchorPointerSize;
    /**
     * Hit rectangle of each handle in screen coordinates, keyed by its position around the node.
     */
    private Map<Position, Rect> handles;
    private Position activeHandle;
    private float dragStartX;
    private float dragStartY;
    /**
     * Snapshots taken by beginResize; resizeTo always starts from them, so each move is measured
     * from the state at drag start.
     */
    private Rect originalBounds;
    private List<PathSegment> originalSegments;
    private int strokeColor;
    private int fillColor;

    public Node node;
    /**
     * Node location at the last rebuild, drawn as the anchor circle; null when no handles are
     * shown.
     */
    private Point originalLocation;
    private float nodeX;
    private float nodeY;

    public ShapeResizer(Network network)
    {
        super(network);
        hitTolerance = Utils.dpToPixels(5);
        resizePointerSize = Utils.dpToPixels(Defaults.INTERACTION_RESIZE_POINTER_SIZE);
        anchorPointerSize = Utils.dpToPixels(Defaults.INTERACTION_ANCHOR_POINTER_SIZE);

        handles = new HashMap<Position, Rect>();
        strokeColor = 0xDDFF0000;
        fillColor = 0xAAFFFF00;
    }

    public boolean beginResize(float x, float y)
    {
        if (node == null)
            return false;

        // A node that cannot be resized loses its handles, and the touch is not taken.
        if (!network.isResizable(node))
        {
            setNode(null);
            return false;
        }

        clearAll();

        activeHandle = null;
        // The first handle whose hit rectangle contains the touch, in screen coordinates, becomes
        // the active one.
        for (Position p : handles.keySet())
            if (handles.get(p).intersects(x, y))
            {
                activeHandle = p;
                break;
            }
        if (activeHandle == null)
            return false;

        network.setEditting(true);
        dragStartX = x;
        dragStartY = y;
        originalBounds = node.calculateBounds();
        if (node instanceof ShapeNode)
            originalSegments = ((ShapeNode)node).toPathSegments();

        nodeX = node.getX();
        nodeY = node.getY();

        return true;
    }

    public boolean resizeTo(float x, float y)
    {
        // Drag distance converted from screen pixels to model units by the zoom.
        float dx = (x - dragStartX) / network.getZoom();
        float dy = (y - dragStartY) / network.getZoom();

        float newWidth = originalBounds.width;
        float newHeight = originalBounds.height;

        Position anchorPosition = node.getAnchorPosition();

        HorizontalPosition anchorH = anchorPosition.horizontalPosition;
        HorizontalPosition handleH = activeHandle.horizontalPosition;
        boolean anchorCenterH = anchorH == HorizontalPosition.CENTER;
        boolean pivotCenterH = handleH == HorizontalPosition.CENTER;
        boolean pivotLeft = handleH == HorizontalPosition.LEFT;

        boolean isShapeNode = node instanceof ShapeNode;

        // Only a left or right handle changes the width, and only a top or bottom one changes the
        // height; the edge-center handles keep the other dimension at its original value.
        if (handleH != HorizontalPosition.CENTER)
            newWidth = computeSize(dx, originalBounds.width, pivotLeft, anchorCenterH, !isShapeNode);

        VerticalPosition anchorV = anchorPosition.verticalPosition;
        VerticalPosition handleV = activeHandle.verticalPosition;
        boolean anchorCenterV = anchorV == VerticalPosition.MIDDLE;
        boolean pivotCenterV = handleV == VerticalPosition.MIDDLE;
        boolean pivotTop = handleV == VerticalPosition.TOP;

        if (handleV != VerticalPosition.MIDDLE)
            newHeight = computeSize(dy, originalBounds.height, pivotTop, anchorCenterV, !isShapeNode);

        if (isShapeNode)
        {
            // shape nodes are resized by scaling their path segments
            float ratioX = originalBounds.width == 0 ? 0 : newWidth / originalBounds.width;
            float ratioY = originalBounds.height == 0 ? 0 : newHeight / originalBounds.height;

            float newX = nodeX;
            float newY = nodeY;
            // The location moves so the edge opposite the dragged handle stays put. With bounds x
            // 0, width 100 and nodeX 0, dragging the left handle to width 80 gives ratioX 0.8 and
            // newX = 0 + 100 × 0.2 = 20, so the right edge stays at 100. For a right handle, newX
            // = 0 + (0 − 0) × 0.2 = 0, so the left edge stays. A center handle keeps ratio 1 and
            // the location unchanged.
            if (ratioX != 0)
                if (pivotLeft)
                    newX = nodeX + (originalBounds.getRight() - nodeX) * (1 - ratioX);
                else
                    newX = nodeX + (originalBounds.x - nodeX) * (1 - ratioX);
            if (ratioY != 0)
                if (pivotTop)
                    newY = nodeY + (originalBounds.getBottom() - nodeY) * (1 - ratioY);
                else
                    newY = nodeY + (originalBounds.y - nodeY) * (1 - ratioY);

            ShapeNode shapeNode = (ShapeNode)node;
            // Each segment is rebuilt from its drag-start snapshot with the total ratio, not from
            // its current state.
            for(int i=0; i<originalSegments.size(); i++)
            {
                PathSegment os = originalSegments.get(i);
                shapeNode.getPathSegment(i).set(os.clone().scale(ratioX, ratioY));
            }
            shapeNode.firePathSegmentsChanged();
            shapeNode.setLocation(newX, newY);
            // A ShapeNode's location has already been set, so the box logic below applies only to
            // other nodes.
            return true;
        }
        else
            node.setSize(newWidth, newHeight);

        // No move is needed for a center handle, where that dimension is unchanged, or for a
        // centered anchor, where computeSize already doubled the change.
        final boolean moveH = !pivotCenterH && !anchorCenterH;
        final boolean moveV = !pivotCenterV && !anchorCenterV;
        if (!moveH && !moveV)
            return true;

        float newX = nodeX;
        float newY = nodeY;

        // newX is the left edge of the new box. For a left handle with x 10 and width 100, dx 30
        // gives newX 40 and width 70, while dx 130 (past the right edge) gives newX 110 and width
        // |100 − 130| = 30. For a right handle, the left edge stays unless the handle is dragged
        // past it; dx −130 gives newX 110 − 130 = −20.
        if (moveH)
        {
            if (pivotLeft)
                if (dx <= originalBounds.width)
                    newX = originalBounds.x + dx;
                else
                    newX = originalBounds.getRight();
            else if (-dx <= originalBounds.width)
                newX = originalBounds.x;
            else
                newX = originalBounds.getRight() + dx;

            // The location refers to the anchor, so for a right anchor the left edge is shifted by
            // the new width.
            if (anchorH == HorizontalPosition.RIGHT)
                newX += newWidth;
        }

        if (moveV)
        {
            if (pivotTop)
                if (dy <= originalBounds.height)
                    newY = originalBounds.y + dy;
                else
                    newY = originalBounds.getBottom();
            else if (-dy <= originalBounds.height)
                newY = originalBounds.y;
            else
                newY = originalBounds.getBottom() + dy;

            // Likewise, for a bottom anchor the top edge is shifted by the new height.
            if (anchorV == VerticalPosition.BOTTOM)
                newY += newHeight;
        }

        node.setLocation(newX, newY);
        return true;
    }

    @Override
    public boolean cancel()
    {
        setNode(null);
        return false;
    }

    @Override
    public boolean refresh()
    {
        rebuildHandles();
        return false;
    }

    public boolean setNode(Node node)
    {
        this.node = node;
        return rebuildHandles();
    }

    public boolean rebuildHandles()
    {
        if (node == null)
            return clearAll();

        setActive(false);

        // A node that is no longer selected loses its handles.
        if (!network.getSelectionModel().isSelected(node))
            node = null;

        handles.clear();
        originalLocation = null;

        if (node == null)
        {
            invalidate();
            return false;
        }
        else
        {
            // Body bounds come in model coordinates and are converted to screen coordinates below;
            // null or empty bounds clear the node.
            Rect bounds = network.getBodyBounds(node);
            if (bounds != null && !bounds.isEmpty())
            {
                originalLocation = node.getLocation();

                // keep small nodes wide enough on screen for the handles
                bounds = network.toScreenRect(bounds);
                // Bounds smaller than six handle sizes are grown evenly on both sides; a width of
                // 30 pixels against a minimum of 60 gives growX 15.
                float minWidth = resizePointerSize * 6;
                float minHeight = resizePointerSize * 6;
                float growX = 0;
                float growY = 0;
                if (bounds.width < minWidth)
                    growX = (minWidth - bounds.width) / 2;
                if (bounds.height < minHeight)
                    growY = (minHeight - bounds.height) / 2;
                bounds.grow(growX, growY);

                float l = bounds.x;
                float t = bounds.y;

                // Eight handles at the corners and edge midpoints.
                addHandle(path, Position.LEFT_TOP, resizePointerSize, l, t);
                addHandle(path, Position.CENTER_TOP, resizePointerSize, l + bounds.width / 2, t);
                addHandle(path, Position.RIGHT_TOP, resizePointerSize, l + bounds.width, t);

                addHandle(path, Position.LEFT_MIDDLE, resizePointerSize, l, t + bounds.height / 2);
                addHandle(path, Position.RIGHT_MIDDLE, resizePointerSize, l + bounds.width, t + bounds.height / 2);

                addHandle(path, Position.LEFT_BOTTOM, resizePointerSize, l, t + bounds.height);
                addHandle(path, Position.CENTER_BOTTOM, resizePointerSize, l + bounds.width / 2, t + bounds.height);
                addHandle(path, Position.RIGHT_BOTTOM, resizePointerSize, l + bounds.width, t + bounds.height);

                invalidate();
                return true;
            }
            else
                this.node = null;
            return false;
        }
    }

    private void addHandle(Path path, Position position, float size, float cx, float cy)
    {
        path.addRect(cx - size, cy - size, cx + size, cy + size, Path.Direction.CCW);
        // The drawn square has half-width size; the hit rectangle starts at zero size on the
        // center and is grown by size plus hitTolerance on each side.
        handles.put(position, new Rect(cx, cy, 0, 0).grow(size + hitTolerance, size + hitTolerance));
    }

    @Override
    protected final void drawOverlay(Canvas canvas, Paint paint)
    {
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawPath(path, paint);

        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, paint);

        // The anchor circle marks the node's location as it was at the last rebuild.
        if (originalLocation != null)
        {
            float x = network.toScreenX(originalLocation.x);
            float y = network.toScreenY(originalLocation.y);
            paint.reset();
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawCircle(x, y, anchorPointerSize, paint);
            paint.setColor(fillColor);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(x, y, anchorPointerSize, paint);
        }
    }

    /**
     * Returns the new length along one axis. delta is negated for a right or bottom handle, so a
     * positive value always shrinks, and a centered anchor doubles the change. With origin 100, a
     * right handle dragged +20 gives 120 and a left handle dragged +20 gives 80. With a centered
     * anchor, the right handle dragged +20 gives 2 × (50 + 20) = 140. absValue, used for all nodes
     * but ShapeNodes, turns a drag past the opposite edge into a positive size, as in |100 − 130|
     * = 30.
     */
    private static float computeSize(float delta, float origin, boolean toTopOrLeft, boolean anchorMiddle, boolean absValue)
    {
        if (!toTopOrLeft) delta = -delta;

        if (anchorMiddle)
            if (!absValue)
                return 2 * (origin / 2 - delta);
            else
                return Math.abs(2 * (origin / 2 - delta));
        else if (!absValue)
            return origin - delta;
        else
            return Math.abs(origin - delta);
    }

    @Override
    public void release()
    {
        setNode(null);
    }
}
