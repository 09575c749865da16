/*
 * Shows an IImage inside an element, sized from the image's natural size and an optional requested
 * size. When the image is a ListenableImage that reports itself as listenable, this UI registers
 * as a listener on it. Events from the image then re-measure this UI and redraw the owning element
 * while both are visible. Switching images first unregisters from the old image. Drawing,
 * selection and hit testing all pass the measured size to the image.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Point;
import calralia.Size;
import calralia.Utils;
import calralia.core.overlay.ListenableImage;
import calralia.event.Event;
import calralia.event.IListener;
import calralia.event.WeakListener;

public class ImageUI extends UI<IImage> implements IListener<Event> {
    public ImageUI(ElementUI<?> elementUI) {
        super(elementUI);
    }

    @Override
    public boolean setData(IImage data) {
        if (Utils.equals(this.data, data)) {
            return false;
        }
        // The old registration is removed before the image is swapped, so the old image stops
        // notifying this UI.
        if (listener != null) {
            if (this.data instanceof ListenableImage) {
                ((ListenableImage) this.data).removeListener(listener);
                listener = null;
            }
        }
        this.data = data;
        // Registers only with images that report themselves as listenable, and keeps the handle
        // for later removal.
        if (this.data instanceof ListenableImage && ((ListenableImage) this.data).isListenable()) {
            this.listener = ((ListenableImage) this.data).addListener(this);
        }
        this.invalidateSize();
        return true;
    }

    private Size size;

    public Size getSize() {
        return size;
    }

    public boolean setSize(Size size) {
        if (Utils.equals(size, this.size)) {
            return false;
        }
        this.size = size;
        this.invalidateSize();
        return true;
    }

    public void measure() {
        float width = data == null ? 0 : data.getWidth();
        float height = data == null ? 0 : data.getHeight();
        // No image, or one with no positive natural size, measures as 0x0, whatever size is set.
        if (width <= 0 || height <= 0) {
            this.setMeasuredSize(0, 0);
            return;
        }
        Size size = getSize();
        if (size != null) {
            width = size.width;
            height = size.height;
            // A negative side is derived from the other side so the aspect ratio is kept. For
            // example, a 200x100 image with a requested size of -1x50 gets width 50*200/100 = 100.
            // If both sides are negative, the natural size is used. Zero is not treated specially,
            // so a requested 0x50 stays 0x50.
            if (width < 0 && height > 0) {
                width = height * data.getWidth() / data.getHeight();
            } else if (height < 0 && width > 0) {
                height = width * data.getHeight() / data.getWidth();
            } else if (width < 0 && height < 0) {
                width = data.getWidth();
                height = data.getHeight();
            }
        }
        this.setMeasuredSize(width, height);
    }

    protected void onDrawBody(Canvas canvas, Paint paint, boolean selected,
            boolean box) {
        super.onDrawBody(canvas, paint, selected, box);
        resetPaint(paint);
        drawImage(canvas, paint);
        // Reports the draw back to the image only while a registration handle exists.
        if (listener != null && data instanceof ListenableImage) {
            ((ListenableImage) data).notifyDrawn();
        }
    }

    protected void drawImage(Canvas canvas, Paint paint) {
        data.draw(canvas, paint, getMeasuredWidth(), getMeasuredHeight());
    }

    protected void drawBodySelection(Canvas canvas, Paint paint) {
        data.drawSelection(canvas, paint, getMeasuredWidth(), getMeasuredHeight(),
                getSelectionBorder(), getSelectionBorderColor());
    }

    public boolean intersect(Point localPoint) {
        // With a background, an outline or no image, the superclass tests the whole box.
        // Otherwise, the image itself decides whether the point hits.
        if (isDrawBackground() || isDrawOutline() || data == null) {
            return super.intersect(localPoint);
        }
        localPoint = toLocalPoint(localPoint);

        if (!bounds.intersects(localPoint)) {
            return false;
        }

        // Shifts the point to the body's top-left, which is the frame the image is drawn and
        // tested in.
        localPoint.offset(-bounds.x, -bounds.y);
        return data.intersect(localPoint, getMeasuredWidth(), getMeasuredHeight());

    }

    /**
     * Handle returned by addListener and passed back to removeListener when the image changes.
     */
    private WeakListener<Event> listener;

    @Override
    public boolean beforeEvent(Event ev) {
        return true;
    }

    @Override
    public void onEvent(Event ev) {
        // Events that arrive while this UI or its element is hidden are ignored.
        if (this.isVisible() && elementUI.isVisible()) {
            this.invalidateSize();
            this.elementUI.invalidateUI();
        }
    }
}
