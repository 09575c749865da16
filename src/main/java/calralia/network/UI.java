package calralia.network;

import android.graphics.Path;

import calralia.Defaults;
import calralia.Point;
import calralia.Position;
import calralia.Utils;
import calralia.core.overlay.BaseUI;
import calralia.core.overlay.ShapeUtils;

/**
 * A child or body UI of an ElementUI (label, alarm, image, shape, attachment). Its parent places
 * it by position and offset (ShapeUtils.layoutChildren); when its size or place changes, the
 * parent is laid out again.
 */
public class UI<T> extends BaseUI<T> {

	/** Where a UI without a position is placed on its parent. */
	private static final Position DEFAULT_POSITION = Position.CENTER_MIDDLE;

	protected ElementUI<?> elementUI;

	private Position position;
	private Point offset;
	private boolean rotatable = true;
	private boolean showOnTop = false;
	private boolean sendToBottom = false;
	private boolean pointerVisible = Defaults.POINTER_VISIBLE;
	private float pointerWidth = Defaults.POINTER_WIDTH;

	/** Set while the parent's layout places this UI. */
	private boolean placing = false;

	public UI(ElementUI<?> elementUI) {
		super(null);
		this.elementUI = elementUI;
		setOutlineColor(Defaults.OUTLINE_COLOR);
		cornerRadius = Defaults.UI_CORNER_RADIUS;
	}

	public ElementUI<?> getElementUI() {
		return elementUI;
	}

	/**
	 * Never null: a UI created without a position sits at the middle of its parent.
	 */
	public Position getPosition() {
		return position == null ? DEFAULT_POSITION : position;
	}

	public boolean setPosition(Position position) {
		if (this.position == position) {
			return false;
		}
		this.position = position;
		invalidateLocation();
		return true;
	}

	public Point getOffset() {
		return offset;
	}

	public boolean setOffset(Point offset) {
		if (Utils.equals(this.offset, offset)) {
			return false;
		}
		this.offset = offset;
		// The pointer follows the offset, so the shape is rebuilt too.
		invalidateSize();
		return true;
	}

	public boolean isRotatable() {
		return rotatable;
	}

	public boolean setRotatable(boolean rotatable) {
		if (this.rotatable == rotatable) {
			return false;
		}
		this.rotatable = rotatable;
		invalidateLocation();
		return true;
	}

	/**
	 * The angle of a rotated location (placed along a path), in radians, when rotatable.
	 */
	@Override
	public float getAngle() {
		if (rotatable && location instanceof ShapeUtils.RotatedPoint) {
			return ((ShapeUtils.RotatedPoint) location).getAngle();
		}
		return 0;
	}

	public boolean isShowOnTop() {
		return showOnTop;
	}

	public boolean setShowOnTop(boolean showOnTop) {
		if (this.showOnTop == showOnTop) {
			return false;
		}
		this.showOnTop = showOnTop;
		invalidateRender();
		return true;
	}

	public boolean isSendToBottom() {
		return sendToBottom;
	}

	public boolean setSendToBottom(boolean sendToBottom) {
		if (this.sendToBottom == sendToBottom) {
			return false;
		}
		this.sendToBottom = sendToBottom;
		invalidateRender();
		return true;
	}

	public boolean setPointerVisible(boolean pointerVisible) {
		if (this.pointerVisible == pointerVisible) {
			return false;
		}
		this.pointerVisible = pointerVisible;
		invalidateSize();
		return true;
	}

	public boolean setPointerWidth(float pointerWidth) {
		if (this.pointerWidth == pointerWidth) {
			return false;
		}
		this.pointerWidth = pointerWidth;
		invalidateSize();
		return true;
	}

	/**
	 * A placement by the parent's layout (byParent true) does not lay the parent out again.
	 */
	public boolean setLocation(Point location, boolean byParent) {
		placing = byParent;
		try {
			return setLocation(location);
		} finally {
			placing = false;
		}
	}

	/**
	 * Also invalidates the owner's size, so it lays its children out again; not while it is
	 * laying them out.
	 */
	@Override
	public void invalidateLocation() {
		super.invalidateLocation();
		if (!placing && elementUI != null && !elementUI.isLayouting) {
			elementUI.invalidateSize();
		}
	}

	/**
	 * Adds the pointer: a callout from the box back to the point the offset moved it from.
	 */
	@Override
	protected void resetShape() {
		super.resetShape();
		if (!pointerVisible || pointerWidth <= 0 || offset == null) {
			return;
		}
		Path pointer = ShapeUtils.createConnectorPath(new Point(-offset.x, -offset.y), bounds, pointerWidth, cornerRadius);
		if (pointer != null && !shape.op(pointer, Path.Op.UNION)) {
			shape.addPath(pointer);
		}
	}
}
