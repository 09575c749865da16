/*
 * Models a node whose outline is a list of path segments. Each add, remove and move method that
 * changes the list first copies it as the old value, then calls firePathSegmentsChanged. That call
 * sets invalidateSizeFlag and sends an ElementPropertyChangeEvent named link.path.segments with
 * the old and current lists. validateSize then rebuilds the size as the bounding rectangle of all
 * non-null segment points.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.event.ElementPropertyChangeEvent;
import calralia.network.ShapeNodeUI;

public class ShapeNode extends Node implements IShape {
	/**
	 * Stays null until the first segment is added; readers treat null and empty alike through
	 * hasPathSegments.
	 */
	protected List<PathSegment>	pathSegments  = null;

    public ShapeNode() {
        super();
        setUIClass(ShapeNodeUI.class);
        setAnchorPosition(Position.LEFT_TOP);
    }

	public void addPathSegement(PathSegment segement) {
        addPathSegement(segement, -1);
    }

	/**
	 * A negative index appends. Any other index goes to ArrayList.add, which throws for an index
	 * past the end before any event is sent.
	 */
	public void addPathSegement(PathSegment segement, int index) {
        if (pathSegments == null) {
            pathSegments = new ArrayList<PathSegment>();
        }
        // A shallow copy is enough here because adding leaves the existing segment objects
        // untouched.
        List<PathSegment> oldValue = new ArrayList<PathSegment>(pathSegments);
        if (index < 0) {
            pathSegments.add(segement);
        } else {
            pathSegments.add(index, segement);
        }
        firePathSegmentsChanged(oldValue);
    }

    public void firePathSegmentsChanged(List<PathSegment> oldValue) {
        invalidateSizeFlag = true;
        onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldValue, pathSegments));
    }

    /**
     * Sends a null old value, for callers that changed the live list from getPathSegments
     * directly.
     */
    public void firePathSegmentsChanged() {
        firePathSegmentsChanged(null);
    }

    public void addPathSegments(PathSegment[] segments) {
        if (pathSegments == null) {
            pathSegments = new ArrayList<PathSegment>();
        }
        List<PathSegment> oldValue = new ArrayList<PathSegment>(pathSegments);
        // A null array throws here; an empty one still fires an event.
        for (PathSegment segement : segments) {
            pathSegments.add(segement);
        }
        firePathSegmentsChanged(oldValue);
    }

    public void removePathSegment(int index) {
        // An out-of-range index is ignored silently and no event is sent.
        if (!hasPathSegments() || index < 0 || index >= pathSegments.size()) {
            return;
        }
        List<PathSegment> oldValue = new ArrayList<PathSegment>(pathSegments);
        pathSegments.remove(index);
        firePathSegmentsChanged(oldValue);
    }

    public PathSegment getPathSegment(int index) {
        // Returns null when there are no segments; otherwise List.get still throws for an index
        // out of range.
        return !hasPathSegments() ? null : pathSegments.get(index);
    }

    public void movePathSegment(int index, float dx, float dy) {
        PathSegment pathSegement = getPathSegment(index);
        if (pathSegement == null) {
            return;
        }
        // The segment is translated in place, so the old value needs cloned segments rather than a
        // copy of the list.
        List<PathSegment> oldValue = toPathSegments();
        pathSegement.translate(dx, dy);
        firePathSegmentsChanged(oldValue);
    }

	public List<PathSegment> toPathSegments() {
        if (!this.hasPathSegments()) {
            return new ArrayList<PathSegment>();
        } else {
            List<PathSegment> result = new ArrayList<PathSegment>(this.pathSegments.size());
            for (PathSegment segment : this.pathSegments) {
                result.add(segment.clone());
            }
            return result;
        }
    }

    public void movePathSegments(float dx, float dy) {
        if (!hasPathSegments()) {
            return;
        }
        List<PathSegment> oldValue = new ArrayList<PathSegment>();
        // Each segment is cloned before it is translated so the old value keeps the original
        // coordinates.
        for (PathSegment pathSegment : pathSegments) {
            oldValue.add(pathSegment.clone());
            pathSegment.translate(dx, dy);
        }
        firePathSegmentsChanged(oldValue);
    }

    public boolean hasPathSegments() {
        return (pathSegments == null || pathSegments.isEmpty()) ? false : true;
    }

    public List<PathSegment> getPathSegments() {
        // Returns the live list, or null before the first add.
        return pathSegments;
    }

    @Override
    protected void validateSize() {
        if (pathSegments == null || pathSegments.isEmpty()) {
            calculateSize = new Size();
        } else {
            Rect rect = new Rect();
            for (PathSegment pathSegment : pathSegments) {
                Point[] points = pathSegment.points;
                if (points != null) {
                    for (Point point : points) {
                        if (point != null) {
                            rect.add(point);
                        }
                    }
                }
            }
            calculateSize = rect;
        }
    }
}
