/*
 * Holds the styling and placement of one arrowhead at the start or end of a path-drawn element,
 * and paints it. validate reads either the "arrow.from." or the "arrow.to." styles from the
 * element, builds an arrow shape of the styled width and height, and places it along the element's
 * path with the styled offset as a point that also carries an angle. drawArrow then moves and
 * rotates the canvas to that point and draws the shape with the stored fill, shader, stroke and
 * dash settings. drawArrow draws nothing while path is null, as it is on a new instance that has
 * not been validated.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import calralia.Point;
import calralia.Position;
import calralia.Size;
import calralia.core.overlay.ArrowShapes;
import calralia.core.overlay.ShapeUtils;
import calralia.shader.IShader;

public class ArrowInfo {
    public boolean isFrom;
    public float width, height, xoffset, yoffset;
    public IShader fillShader;
    public int fillColor, strokeColor;
    public float strokeWidth;
    public Paint.Cap strokeCap;
    public Paint.Join strokeJoin;
    public float[] dashPattern;
    public Path path;
    public ShapeUtils.RotatedPoint position;
    public String shape;

    public ArrowInfo() {
        super();
    }

    public ArrowInfo(IPathUI p, boolean isFrom) {
        validate(p, isFrom);
    }

    public boolean validate(IPathUI p, boolean isFrom) {
        // Returns false and changes no field when there is no segment list or the path UI is not
        // an ElementUI, because every style below is read through ElementUI.
        if (p.getPathSegments() == null || (!(p instanceof ElementUI<?>))) {
            return false;
        }
        ElementUI<?> elementUI = (ElementUI<?>) p;
        this.isFrom = isFrom;
        // Both branches read the same set of styles and differ only in the key prefix and in which
        // end of the path is used.
        if (isFrom) {
            width = elementUI.getFloatStyle("arrow.from.width");
            height = elementUI.getFloatStyle("arrow.from.height");
            xoffset = elementUI.getFloatStyle("arrow.from.xoffset");
            yoffset = elementUI.getFloatStyle("arrow.from.yoffset");

            fillColor = elementUI.getColorStyle("arrow.from.fill.color");
            fillShader = elementUI.getShaderStyle("arrow.from.fill.shader");
            strokeColor = elementUI.getColorStyle("arrow.from.stroke.color");
            strokeWidth = elementUI.getFloatStyle("arrow.from.stroke");
            strokeCap = (Paint.Cap) elementUI.getStyle("arrow.from.stroke.cap");
            strokeJoin = (Paint.Join) elementUI.getStyle("arrow.from.stroke.join");
            dashPattern = (float[]) elementUI.getStyle("arrow.from.stroke.pattern");

            path = ArrowShapes.createArrow(elementUI.getStringStyle("arrow.from.shape"), width, height);
            // Places the arrow at the path's start (LEFT_MIDDLE), shifted by the style offsets;
            // the returned point's angle is what drawArrow rotates by.
            position = ShapeUtils.buildPathAt(Position.LEFT_MIDDLE, p.getPathSegments(), p.getLength(), p.getLineWidth(), new Point(xoffset, yoffset), true);
        } else {
            width = elementUI.getFloatStyle("arrow.to.width");
            height = elementUI.getFloatStyle("arrow.to.height");
            xoffset = elementUI.getFloatStyle("arrow.to.xoffset");
            yoffset = elementUI.getFloatStyle("arrow.to.yoffset");

            fillColor = elementUI.getColorStyle("arrow.to.fill.color");
            fillShader = elementUI.getShaderStyle("arrow.to.fill.shader");
            strokeColor = elementUI.getColorStyle("arrow.to.stroke.color");
            strokeWidth = elementUI.getFloatStyle("arrow.to.stroke");
            strokeCap = (Paint.Cap) elementUI.getStyle("arrow.to.stroke.cap");
            strokeJoin = (Paint.Join) elementUI.getStyle("arrow.to.stroke.join");
            dashPattern = (float[]) elementUI.getStyle("arrow.to.stroke.pattern");
            path = ArrowShapes.createArrow(elementUI.getStringStyle("arrow.to.shape"), width, height);
            // Same as the "from" branch, but at the path's end (RIGHT_MIDDLE).
            position = ShapeUtils.buildPathAt(Position.RIGHT_MIDDLE, p.getPathSegments(), p.getLength(), p.getLineWidth(), new Point(xoffset, yoffset), true);
        }
        return true;
    }

    /**
     * The shape is built around the origin, so drawing happens in a frame translated to the
     * placement point and rotated to the path direction; save and restore confine that transform
     * to this call.
     */
    public void drawArrow(Canvas canvas, Paint paint) {
        if (path == null) {
            return;
        }
        canvas.save();
        canvas.translate(position.x, position.y);
        // The stored angle is in radians, while Canvas.rotate expects degrees.
        canvas.rotate((float) Math.toDegrees(position.getAngle()));
        // The arrow spans x 0..width and y -height/2..height/2.
        Shader shader = fillShader == null ? null : fillShader.getShader(0, -height / 2, new Size(width, height));
        // Cap and join are set on the caller's paint before drawing and stay set after the call
        // returns.
        paint.setStrokeCap(strokeCap);
        paint.setStrokeJoin(strokeJoin);
        ShapeUtils.drawStyledPath(path, canvas, paint, fillColor, strokeWidth, strokeColor, 0, 0, 0, shader, null, dashPattern);
        canvas.restore();
    }

}
