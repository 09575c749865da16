/*
 * Contract for a drawable image with a natural size that draws itself and its selection, and
 * hit-tests points, at a given size.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Point;

public interface IImage {
    float getWidth();

    float getHeight();

    void draw(Canvas canvas, Paint paint, float width, float height);

    void drawSelection(Canvas canvas, Paint paint, float width, float height, float selectionBorder, int selectionBorderColor);

    boolean intersect(Point point, float width, float height);
}
