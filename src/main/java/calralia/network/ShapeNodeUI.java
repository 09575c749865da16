/*
 * A node whose body is always a ShapeUI, drawn from the ShapeNode's own path segments rather than
 * from a shape type. doValidate rebuilds the path only while pointsInvalid is set. getPathSegments
 * and getLength rebuild it on every call. Whether layout follows the path comes from the
 * shapenode.layout.by.path style and is stored in its own field.
 */
package calralia.network;

import java.util.List;

import calralia.PathSegment;
import calralia.core.overlay.ElementHelper;
import calralia.event.PropertyChangeEvent;
import calralia.model.ShapeNode;

public class ShapeNodeUI extends NodeUI implements IPathUI {

	public ShapeNodeUI(ShapeNode data, Network network) {
		super(data, network);
		setLayoutByAnchorPoint(false);
	}

	@Override
	protected boolean byShape() {
		return true;
	}

	@Override
	protected void resetStyles() {
		super.resetStyles();
		setLayoutByPath(getBooleanStyle("shapenode.layout.by.path"));
	}

	@Override
	protected void resetShapeData() {
		invalidatePoints();
	}

	@Override
	public boolean isLayoutByAnchorPoint() {
		return false;
	}

	protected void validatePoints() {
		// Segments are read straight from the model, and the length is 0 when there are none.
		List<PathSegment> segments = ((ShapeNode) data).getPathSegments();
		shapeUI.setPathSegment(segments);
		length = segments == null ? 0 : ElementHelper.computeLength(segments);
	}

	@Override
	protected boolean onElementPropertyChange(String property, PropertyChangeEvent e) {
		// A change to the model's segments triggers a rebuild during the next validation.
		if ("link.path.segments".equals(property)) {
			invalidatePoints();
			return true;
		} else if ("shapenode.layout.by.path".equals(property)) {
			return setLayoutByPath(getBooleanStyle("shapenode.layout.by.path"));
		}
		return super.onElementPropertyChange(property, e);
	}

	@Override
	protected boolean doValidate() {
		if (pointsInvalid) {
			validatePoints();
			pointsInvalid = false;
		}
		return super.doValidate();
	}
	private boolean pointsInvalid = true;

	public void invalidatePoints() {
		pointsInvalid = true;
		invalidateSize();
	}

	public boolean isInvalidatePoints() {
		return pointsInvalid;
	}

	@Override
	public List<PathSegment> getPathSegments() {
		if (shapeUI == null) {
			return null;
		}
		// Rebuilt on every call, whatever the state of the pointsInvalid flag.
		validatePoints();
		return shapeUI.getPathSegments();
	}
	private boolean layoutByPath;

	@Override
	public boolean isLayoutByPath() {
		return layoutByPath;
	}

	public boolean setLayoutByPath(boolean layoutByPath) {
		// Returns whether the value changed; only a change invalidates the size.
		if (this.layoutByPath == layoutByPath) {
			return false;
		}
		this.layoutByPath = layoutByPath;
		invalidateSize();
		return true;
	}
	private float length = 0;

	@Override
	public float getLength() {
		// Revalidates before returning, so the length matches the model's current segments.
		validatePoints();
		return length;
	}

	@Override
	public float getLineWidth() {
		return shapeUI.getLineWidth();
	}
}
