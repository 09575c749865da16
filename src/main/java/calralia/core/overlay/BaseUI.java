package calralia.core.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;

import calralia.Action2;
import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.shader.IShader;

/**
 * Geometry, style, validation, drawing and hit testing shared by every UI.
 * <p>
 * Coordinates: the local origin is {@link #location} when {@link #isRelativeLocation()}. With
 * {@link #isLayoutByAnchorPoint()} the box sits at -anchorPoint, so the anchor point falls on the
 * location (the rule of Node.calculateBounds). measure() gives the content size (or a rect with
 * its own origin, as for paths and expanded groups); the box is that plus the padding. The body
 * is drawn with the measured origin on the content top-left.
 */
public class BaseUI<T> {

	/**
	 * The box of a UI in its local coordinates. Each getter returns a new Rect.
	 */
	public class Bounds extends Rect {

		Bounds() {
			super(0, 0, 0, 0);
		}

		/**
		 * The box minus the padding.
		 */
		public Rect getContentBounds() {
			Rect r = new Rect(this);
			if (padding != null) {
				r.grow(-padding.left, -padding.right, -padding.top, -padding.bottom);
			}
			return r;
		}

		/**
		 * What is drawn: the box with its pointer, grown by the outline, state outline and
		 * selection border.
		 */
		public Rect getViewBounds() {
			Rect r = new Rect(this);
			if (shape != null) {
				RectF f = new RectF();
				shape.computeBounds(f, true);
				r.add(f);
			}
			float halo = outline / 2 + stateOutline + selectionBorder;
			return r.grow(halo, halo);
		}

		/**
		 * The box children are placed against: the whole box when anchored (children are drawn
		 * from -anchorPoint) or absolute (as an expanded group, whose label then sits outside its
		 * border like a node's), else the content box (children are drawn from its top-left).
		 */
		public Rect getLayoutBounds() {
			return isLayoutByAnchorPoint() || !isRelativeLocation() ? new Rect(this) : getContentBounds();
		}
	}

	protected T data;
	protected Bounds bounds;
	protected Point location;
	protected Point anchorPoint;
	protected boolean invalidateSizeFlag = true;
	private boolean invalidateLocationFlag = true;

	/** The size (and origin) measure() gave, before padding and anchoring. */
	private final Rect measured = new Rect(0, 0, 0, 0);

	private Position anchorPosition;
	private boolean layoutByAnchorPoint = true;
	private boolean visible = true;
	private boolean selected = false;

	private int backgroundColor;
	private IShader backgroundShader;
	private Insets padding;
	protected float cornerRadius;
	private float outline;
	private int outlineColor;
	private float stateOutline;
	private int stateOutlineColor;
	private int renderColor;
	private PorterDuffColorFilter renderFilter;
	private float selectionBorder;
	private int selectionBorderColor;

	/** The background path (box and pointer), rebuilt by resetShape(). */
	protected Path shape;
	private boolean shapeInvalid = true;

	public BaseUI(T data) {
		this.data = data;
		this.bounds = new Bounds();
		this.location = new Point();
		this.anchorPoint = new Point();
	}

	public T getData() {
		return data;
	}

	public boolean setData(T data) {
		if (Utils.equals(this.data, data)) {
			return false;
		}
		this.data = data;
		invalidateSize();
		return true;
	}

	public Bounds getBounds() {
		return bounds;
	}

	/**
	 * Copies the rect as the measured box; the bounds are it plus the padding.
	 */
	public void setBounds(Rect rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	public void setBounds(float x, float y, float width, float height) {
		measured.set(x, y, width, height);
		bounds.set(measured);
		if (padding != null) {
			bounds.grow(padding.left, padding.right, padding.top, padding.bottom);
		}
	}

	public void setMeasuredSize(float width, float height) {
		setBounds(0, 0, width, height);
	}

	public float getMeasuredWidth() {
		return measured.width;
	}

	public float getMeasuredHeight() {
		return measured.height;
	}

	/**
	 * Called by validate() when the size is invalid; subclasses call setMeasuredSize or
	 * setBounds. The base keeps the last measured box, so a padding change still applies.
	 */
	protected void measure() {
		setBounds(measured);
	}

	/**
	 * Keeps a copy of the point (a ShapeUtils.RotatedPoint copy keeps its angle): layoutChildren
	 * moves the point it passed after the call.
	 */
	public boolean setLocation(Point location) {
		location = location == null ? new Point() : location.clone();
		boolean changed = !location.equals(this.location) || angleOf(location) != angleOf(this.location);
		this.location = location;
		if (changed) {
			invalidateLocation();
		}
		return changed;
	}

	private static float angleOf(Point p) {
		return p instanceof ShapeUtils.RotatedPoint ? ((ShapeUtils.RotatedPoint) p).getAngle() : 0;
	}

	/**
	 * The rotation of this UI about its location, in radians; the base is never rotated.
	 */
	public float getAngle() {
		return 0;
	}

	public Point getAnchorPoint() {
		return anchorPoint;
	}

	/**
	 * Never null: an unset anchor position is the top-left corner.
	 */
	public Position getAnchorPosition() {
		return anchorPosition == null ? Position.LEFT_TOP : anchorPosition;
	}

	public boolean setAnchorPosition(Position anchorPosition) {
		if (this.anchorPosition == anchorPosition) {
			return false;
		}
		this.anchorPosition = anchorPosition;
		invalidateSize();
		return true;
	}

	public boolean isLayoutByAnchorPoint() {
		return layoutByAnchorPoint;
	}

	public boolean setLayoutByAnchorPoint(boolean layoutByAnchorPoint) {
		if (this.layoutByAnchorPoint == layoutByAnchorPoint) {
			return false;
		}
		this.layoutByAnchorPoint = layoutByAnchorPoint;
		invalidateSize();
		return true;
	}

	public boolean isRelativeLocation() {
		return true;
	}

	/**
	 * From parent coordinates to local ones; a new point.
	 */
	public Point toLocalPoint(Point point) {
		Point p = new Point(point);
		if (isRelativeLocation()) {
			p.offset(-location.x, -location.y);
		}
		float angle = getAngle();
		if (angle != 0) {
			p = ShapeUtils.rotatePointAround(p, -angle, 0, 0);
		}
		return p;
	}

	/**
	 * From local coordinates to parent ones; a new rect covering the rotated one.
	 */
	public Rect toAbsoluteRect(Rect rect) {
		float angle = getAngle();
		Rect r = angle != 0 ? ShapeUtils.rotateRect(rect, angle) : rect.clone();
		if (isRelativeLocation()) {
			r.offset(location.x, location.y);
		}
		return r;
	}

	/**
	 * Also invalidates the location, so whatever depends on both is recomputed.
	 */
	public void invalidateSize() {
		invalidateSizeFlag = true;
		invalidateLocation();
	}

	public void invalidateLocation() {
		invalidateLocationFlag = true;
	}

	/**
	 * Only drawing changed: the background path is rebuilt at the next draw.
	 */
	public void invalidateRender() {
		shapeInvalid = true;
	}

	public boolean isInvalidateSize() {
		return invalidateSizeFlag;
	}

	public boolean isInvalidateLocation() {
		return invalidateLocationFlag;
	}

	/**
	 * Measures when the size is invalid (0x0 without data), anchors the box and clears both flags.
	 * Returns true if the bounds changed.
	 */
	public boolean validate() {
		boolean changed = false;
		if (invalidateSizeFlag) {
			Rect old = new Rect(bounds);
			// A UI without data has nothing to measure.
			if (data == null) {
				setMeasuredSize(0, 0);
			} else {
				measure();
			}
			if (isLayoutByAnchorPoint()) {
				anchorPoint = ShapeUtils.getAnchorPoint(getAnchorPosition(), bounds.width, bounds.height);
				bounds.x = -anchorPoint.x;
				bounds.y = -anchorPoint.y;
			} else {
				anchorPoint = new Point();
			}
			resetShape();
			shapeInvalid = false;
			changed = !old.equals(bounds);
		}
		invalidateSizeFlag = false;
		invalidateLocationFlag = false;
		return changed;
	}

	/**
	 * Rebuilds the background path from the bounds and corner radius.
	 */
	protected void resetShape() {
		shape = new Path();
		RectF r = bounds.toGraphicRectF();
		if (cornerRadius > 0) {
			shape.addRoundRect(r, cornerRadius, cornerRadius, Path.Direction.CW);
		} else {
			shape.addRect(r, Path.Direction.CW);
		}
	}

	public boolean setBackgroundColor(int backgroundColor) {
		if (this.backgroundColor == backgroundColor) {
			return false;
		}
		this.backgroundColor = backgroundColor;
		invalidateRender();
		return true;
	}

	public boolean setBackgroundShader(IShader backgroundShader) {
		if (Utils.equals(this.backgroundShader, backgroundShader)) {
			return false;
		}
		this.backgroundShader = backgroundShader;
		invalidateRender();
		return true;
	}

	/**
	 * Null means no padding.
	 */
	public boolean setPadding(Insets padding) {
		if (Utils.equals(this.padding, padding)) {
			return false;
		}
		this.padding = padding;
		invalidateSize();
		return true;
	}

	public boolean setCornerRadius(float cornerRadius) {
		if (this.cornerRadius == cornerRadius) {
			return false;
		}
		this.cornerRadius = cornerRadius;
		invalidateRender();
		return true;
	}

	public boolean setOutline(float outline) {
		if (this.outline == outline) {
			return false;
		}
		this.outline = outline;
		invalidateSize();
		return true;
	}

	public boolean setOutlineColor(int outlineColor) {
		if (this.outlineColor == outlineColor) {
			return false;
		}
		this.outlineColor = outlineColor;
		invalidateRender();
		return true;
	}

	public boolean setStateOutline(float stateOutline) {
		if (this.stateOutline == stateOutline) {
			return false;
		}
		this.stateOutline = stateOutline;
		invalidateSize();
		return true;
	}

	public boolean setStateOutlineColor(int stateOutlineColor) {
		if (this.stateOutlineColor == stateOutlineColor) {
			return false;
		}
		this.stateOutlineColor = stateOutlineColor;
		invalidateRender();
		return true;
	}

	public int getRenderColor() {
		return renderColor;
	}

	/**
	 * A colour with alpha tints what resetPaint prepares the paint for.
	 */
	public boolean setRenderColor(int renderColor) {
		if (this.renderColor == renderColor) {
			return false;
		}
		this.renderColor = renderColor;
		renderFilter = ShapeUtils.hasAlpha(renderColor) ? new PorterDuffColorFilter(renderColor, PorterDuff.Mode.SRC_ATOP) : null;
		invalidateRender();
		return true;
	}

	public float getSelectionBorder() {
		return selectionBorder;
	}

	public boolean setSelectionBorder(float selectionBorder) {
		if (this.selectionBorder == selectionBorder) {
			return false;
		}
		this.selectionBorder = selectionBorder;
		invalidateSize();
		return true;
	}

	public int getSelectionBorderColor() {
		return selectionBorderColor;
	}

	public boolean setSelectionBorderColor(int selectionBorderColor) {
		if (this.selectionBorderColor == selectionBorderColor) {
			return false;
		}
		this.selectionBorderColor = selectionBorderColor;
		invalidateRender();
		return true;
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean setSelected(boolean selected) {
		if (this.selected == selected) {
			return false;
		}
		this.selected = selected;
		invalidateRender();
		return true;
	}

	public boolean isDrawBackground() {
		return ShapeUtils.hasAlpha(backgroundColor) || (backgroundShader != null && !backgroundShader.isEmpty());
	}

	public boolean isDrawOutline() {
		return ShapeUtils.hasVisibleStroke(outline, outlineColor);
	}

	public boolean isVisible() {
		return visible;
	}

	public boolean setVisible(boolean visible) {
		if (this.visible == visible) {
			return false;
		}
		this.visible = visible;
		invalidateSize();
		return true;
	}

	/**
	 * Draws this UI in its parent's coordinates.
	 */
	public void draw(Canvas canvas, Paint paint) {
		canvas.save();
		perLocation(canvas);
		onDraw(canvas, paint);
		canvas.restore();
	}

	/**
	 * Moves the canvas to the location (if relative) and turns it by the angle.
	 */
	public void perLocation(Canvas canvas) {
		if (isRelativeLocation()) {
			canvas.translate(location.x, location.y);
		}
		float angle = getAngle();
		if (angle != 0) {
			canvas.rotate((float) Math.toDegrees(angle));
		}
	}

	/**
	 * Selection halo, state outline, background, body, outline. A UI without background or
	 * outline shows its selection on the body instead.
	 */
	protected void onDraw(Canvas canvas, Paint paint) {
		if (shapeInvalid) {
			resetShape();
			shapeInvalid = false;
		}
		boolean box = isDrawBackground() || isDrawOutline();
		if (shape != null) {
			if (selected && box && ShapeUtils.hasVisibleStroke(selectionBorder, selectionBorderColor)) {
				strokeShape(canvas, paint, outline + 2 * (stateOutline + selectionBorder), selectionBorderColor);
			}
			if (ShapeUtils.hasVisibleStroke(stateOutline, stateOutlineColor)) {
				strokeShape(canvas, paint, outline + 2 * stateOutline, stateOutlineColor);
			}
			if (isDrawBackground()) {
				resetPaint(paint);
				paint.setStyle(Paint.Style.FILL);
				if (ShapeUtils.hasAlpha(backgroundColor)) {
					paint.setColor(backgroundColor);
					canvas.drawPath(shape, paint);
				}
				if (backgroundShader != null) {
					paint.setShader(backgroundShader.getShader(bounds.x, bounds.y, new Size(bounds.width, bounds.height)));
					canvas.drawPath(shape, paint);
				}
			}
		}
		drawBody(canvas, paint, selected && !box, box);
		if (shape != null && isDrawOutline()) {
			strokeShape(canvas, paint, outline, outlineColor);
		}
	}

	private void strokeShape(Canvas canvas, Paint paint, float width, int color) {
		resetPaint(paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(shape, paint);
	}

	/**
	 * Runs onDrawBody from the caller's current coordinates, with the measured origin moved onto
	 * the content top-left.
	 */
	public void drawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
		Rect content = bounds.getContentBounds();
		canvas.save();
		canvas.translate(content.x - measured.x, content.y - measured.y);
		onDrawBody(canvas, paint, selected, box);
		canvas.restore();
	}

	/**
	 * The first flag draws the body selected, the second is passed through.
	 */
	protected void onDrawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
		if (selected) {
			drawBodySelection(canvas, paint);
		}
	}

	/**
	 * The base has no body of its own to mark, so it outlines the content box.
	 */
	protected void drawBodySelection(Canvas canvas, Paint paint) {
		if (!ShapeUtils.hasVisibleStroke(selectionBorder, selectionBorderColor)) {
			return;
		}
		resetPaint(paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(selectionBorder);
		paint.setColor(selectionBorderColor);
		canvas.drawRect(measured.toGraphicRectF(), paint);
	}

	/**
	 * Resets the paint and applies the render colour as a colour filter.
	 */
	public void resetPaint(Paint paint) {
		paint.reset();
		if (renderFilter != null) {
			paint.setColorFilter(renderFilter);
		}
	}

	/**
	 * A glow of the selection border colour around what is drawn next.
	 */
	public void styleSelectionPaint(Paint paint) {
		if (ShapeUtils.hasVisibleStroke(selectionBorder, selectionBorderColor)) {
			paint.setShadowLayer(selectionBorder, 0, 0, selectionBorderColor);
		}
	}

	/**
	 * True if the point, in parent coordinates, is on the box.
	 */
	public boolean intersect(Point point) {
		return bounds.intersects(toLocalPoint(point));
	}

	/**
	 * True if the rect, in parent coordinates, holds the whole box, or meets what is drawn.
	 */
	public boolean intersect(Rect rect) {
		Rect box = toAbsoluteRect(bounds);
		if (rect.contains(box.x, box.y) && rect.contains(box.getRight(), box.getBottom())) {
			return true;
		}
		if (!rect.intersects(box)) {
			return false;
		}
		return ShapeUtils.isRenderedIntersecting(rect, toAbsoluteRect(bounds.getViewBounds()), new Action2<Canvas, Paint>() {
			public boolean action(Canvas canvas, Paint paint) {
				draw(canvas, paint);
				return true;
			}
		});
	}
}
