/*
 * Declares a shape built from an ordered list of path segments. It reads segments by index or as a
 * list, adds or inserts them, removes and moves them one by one or all together, and signals that
 * they changed.
 */
package calralia.model;

import java.util.List;

import calralia.PathSegment;

public interface IShape {

    public boolean hasPathSegments();

    public List<PathSegment> getPathSegments();

    public PathSegment getPathSegment(int index);

    public List<PathSegment> toPathSegments();

    public void addPathSegement(PathSegment pathSegment);

    public void addPathSegments(PathSegment[] pathSegments);

    public void addPathSegement(PathSegment pathSegment, int index);

    public void removePathSegment(int index);

    public void movePathSegment(int index, float dx, float dy);

    public void movePathSegments(float dx, float dy);

    public void firePathSegmentsChanged();
}
