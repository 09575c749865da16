/*
 * Measures and draws a text label, which may span several lines, for an element. measure splits
 * the text on newlines and measures each line with the network's shared element paint, using the
 * label's font and size. It keeps the widest line and the sum of the line heights, and can then
 * enlarge the bounds to match the owning element's content box. drawText reuses those text extents
 * to align the text to the right or bottom edge, flips rotated labels that would otherwise read
 * upside down, and draws each line one font spacing below the previous line. Font and font size
 * changes invalidate the size, but a colour change does not, since colour does not affect
 * measurement.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import calralia.Defaults;
import calralia.HorizontalPosition;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.VerticalPosition;
import calralia.core.overlay.ShapeUtils;

public class LabelUI extends UI<String> {

    /**
     * When set, measure enlarges the label to the owning element's content width or height.
     */
    private boolean fitNodeWidth = false;
    private boolean fitNodeHeight = false;

    private Typeface font = null;
    private float fontSize;
    private int color = Defaults.LABEL_COLOR;
    /**
     * Raw text extent from the last measure, kept apart from the bounds, which the fit step can
     * enlarge; drawText aligns by these values.
     */
    private float textWidth, textHeight;

    /**
     * Radian bounds used by the upright-flip test in drawText.
     */
    private static double TWO_PI = 2D * Math.PI;
    private static double HALF_PI = Math.PI / 2D;

    public LabelUI(ElementUI<?> elementUI) {
        super(elementUI);
        // With the default CENTER_TOP anchor, drawText applies no offset, because only RIGHT and
        // BOTTOM anchors shift the text.
        setAnchorPosition(Position.CENTER_TOP);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean setFitNodeHeight(boolean fitNodeHeight) {
        if (this.fitNodeHeight == fitNodeHeight) {
            return false;
        }
        this.fitNodeHeight = fitNodeHeight;
        this.invalidateSize();
        return true;
    }

    public boolean isFitNodeHeight() {
        return fitNodeHeight;
    }

    public boolean setFitNodeWidth(boolean fitNodeWidth) {
        if (this.fitNodeWidth == fitNodeWidth) {
            return false;
        }
        this.fitNodeWidth = fitNodeWidth;
        this.invalidateSize();
        return true;
    }

    public boolean isFitNodeWidth() {
        return fitNodeWidth;
    }

    public Typeface getFont() {
        return font;
    }

    public boolean setFont(Typeface font) {
        if (Utils.equals(this.font, font)) {
            return false;
        }
        this.font = font;
        this.invalidateSize();
        return true;
    }

    public float getFontSize() {
        return fontSize;
    }

    public boolean setFontSize(float fontSize) {
        if (this.fontSize == fontSize) {
            return false;
        }
        this.fontSize = fontSize;
        this.invalidateSize();
        return true;
    }

    public void measure() {
        textWidth = 0;
        textHeight = 0;
        // Null or empty text measures as 0x0, with both text extents left at zero.
        if (data == null || data.equals("")) {
            setMeasuredSize(0, 0);
            return;
        }
        // The network's shared paint is reset and then configured here, so any state another user
        // left on it is discarded.
        Paint paint = elementUI.network.getElementCanvas().paint;
        paint.reset();
        paint.setTypeface(font);
        paint.setTextSize(fontSize);
        // String.split drops trailing empty strings, so "ab\n" measures as one line. For
        // "ab\ncdef", the width is that of "cdef" and the height is the two line heights added
        // together.
        for (String s : data.split("\n")) {
            Size textSize = ShapeUtils.measureString(paint, s);
            textWidth = Math.max(textSize.width, textWidth);
            textHeight += textSize.height;
        }
        setMeasuredSize(textWidth, textHeight);
        // The fit step only grows the label. For example, a content width of 40 against an element
        // content width of 100 adds 60 to bounds.width, while a label wider than the element keeps
        // its width.
        if (!this.fitNodeWidth && !this.fitNodeHeight) {
            return;
        }
        float width = 0;
        float height = 0;
        if (this.fitNodeWidth) {
            width = getElementUI().getBounds().getContentBounds().width;
        }
        if (this.fitNodeHeight) {
            height = getElementUI().getBounds().getContentBounds().height;
        }
        Rect contentBounds = bounds.getContentBounds();
        if (contentBounds.width < width) {
            bounds.width += width - contentBounds.width;
        }
        if (contentBounds.height < height) {
            bounds.height += height - contentBounds.height;
        }
    }

    @Override
    protected void onDrawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
        super.onDrawBody(canvas, paint, selected, box);
        resetPaint(paint);
        if (selected) {
            // Selection is shown by restyling the text paint here, which is why drawBodySelection
            // draws nothing.
            styleSelectionPaint(paint);
        }
        drawText(canvas, paint);
    }

    @Override
    protected void drawBodySelection(Canvas canvas, Paint paint) {
    }

    protected void drawText(Canvas canvas, Paint paint) {
        paint.setTypeface(font);
        paint.setTextSize(fontSize);
        paint.setColor(getColor());

        float x = 0;
        float y = 0;
        // Right and bottom anchors push the text to the far edge of the content box (the body is
        // drawn from its top-left). This relies on textWidth and textHeight from the last measure.
        Rect content = bounds.getContentBounds();
        if (getAnchorPosition().horizontalPosition.equals(HorizontalPosition.RIGHT)) {
            x = content.width - textWidth;
        }
        if (getAnchorPosition().verticalPosition.equals(VerticalPosition.BOTTOM)) {
            y = content.height - textHeight;
        }

        canvas.save();
        // keep rotated text upright: flip it when the angle points leftwards
        if (location instanceof ShapeUtils.RotatedPoint && isRotatable()) {
            // Java's % keeps the sign, so the angle is brought into [0, 2π). For example, -2.0
            // becomes about 4.28, which lies between π/2 and 3π/2 and flips the text 180° about
            // the content centre. -π/2 becomes 3π/2, which is not strictly inside that range and
            // so is not flipped.
            double angle = getAngle() % TWO_PI;
            if (angle < 0D) {
                angle += TWO_PI;
            }
            if (angle > HALF_PI && angle < 3 * HALF_PI) {
                canvas.rotate((float) Math.toDegrees(Math.PI), content.width / 2, content.height / 2);
            }
        }
        // The alignment shift is applied after any flip, so it is measured in the flipped frame.
        if (x != 0 || y != 0) {
            canvas.translate(x, y);
        }
        // Android's ascent is negative, so the first baseline sits at -ascent, which puts the top
        // of the glyphs at the body's top edge. The same split rule as measure keeps the drawn
        // lines matching the measured ones.
        float textY = -paint.ascent();
        for (String s : data.split("\n")) {
            canvas.drawText(s, 0, textY, paint);
            textY += paint.getFontSpacing();
        }
        canvas.restore();
    }
}
