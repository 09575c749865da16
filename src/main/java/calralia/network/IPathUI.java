/*
 * Exposes an element's path geometry (segments, length and line width) for placing things along
 * that path.
 */
package calralia.network;

import java.util.List;

import calralia.PathSegment;

public interface IPathUI {

    List<PathSegment> getPathSegments();

    boolean isLayoutByPath();

    float getLength();

    float getLineWidth();
}
