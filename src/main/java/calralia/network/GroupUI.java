/*
 * Draws and lays out a Group node in one of two modes chosen by the group's expanded flag. When
 * the group is collapsed, each overridden method defers to NodeUI, so the group behaves like an
 * ordinary node. When it is expanded, it draws no body of its own, takes its background, padding,
 * outline and corners from the "group." styles, and measures its bounds as the union of its
 * visible child nodes' bounds, grown to the group's minimum size. Toggling "group.expanded" resets
 * styles and size so that the other mode takes effect.
 */
package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;

import calralia.Insets;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Group;
import calralia.model.Node;

public class GroupUI extends NodeUI {
	public GroupUI(Group group, Network network) {
		super(group, network);
	}
	
	/**
	 * An expanded group replaces the node styling applied by the superclass with the "group."
	 * styles.
	 */
	protected void resetNodeProperties() {
		if (!isExpanded()) {
			super.resetNodeProperties();
			return;
		}
		this.setLocation(getData().getLocation());
		this.setAnchorPosition(data.getAnchorPosition());
		
		this.setBackgroundColor(getIntStyle("group.background.color"));
		this.setPadding((Insets) getStyle("group.padding"));

		this.setOutline(getFloatStyle("group.outline.width"));
		this.setOutlineColor(network.getOutlineColor(data));
		this.setCornerRadius(getFloatStyle("group.corner.radius"));
		this.setBackgroundShader(getShaderStyle("group.background.shader"));
	}

	private boolean isExpanded() {
		return ((Group) data).isExpanded();
	}

	@Override
	protected boolean onElementPropertyChange(String property,
			PropertyChangeEvent evt) {
		// Expanding or collapsing swaps the whole style set, so styles are reset and the size is
		// re-measured.
		if ("group.expanded".equals(property)) {
			this.resetStyles();
			this.invalidateSize();
			return true;
		}
		// A size change only matters when the group is expanded, because only the expanded measure
		// uses the group's minimum size.
		if (isExpanded() && "group.size".equals(property)) {
			this.invalidateSize();
			return true;
		}
		return super.onElementPropertyChange(property, evt);
	}

	/**
	 * Applies one changed style without a full reset. While expanded, any unrecognised property
	 * returns false rather than falling through to the superclass.
	 */
	@Override
	protected boolean checkNodeStyle(String property, PropertyChangeEvent evt) {
		if (!isExpanded()) {
			return super.checkNodeStyle(property, evt);
		}
		if ("group.background.color".equals(property)) {
			this.setBackgroundColor(getIntStyle("group.background.color"));
			return true;
		}		
		if ("group.background.shader".equals(property)) {
			this.setBackgroundShader(getShaderStyle("group.background.shader"));
			return true;
		}

		if ("group.padding".equals(property)) {
			this.setPadding((Insets) getStyle("group.padding"));
			return true;
		}

		if ("group.outline.color".equals(property)) {
			return this.setOutlineColor(network.getOutlineColor(data));
		}
		// A new outline width can change the bounds, so the size is invalidated only when
		// setOutline reports a change.
		if ("group.outline.width".equals(property)) {
			if (this.setOutline(getFloatStyle("group.outline.width"))) {
				this.invalidateSize();
				return true;
			}
			return false;
		}
		if ("group.corner.radius".equals(property)) {
			this.setCornerRadius(getFloatStyle("group.corner.radius"));
			return true;
		}
		return false;
	}

	@Override
	public boolean isLayoutByAnchorPoint() {
		// Expanded groups are positioned by their bounds, not by an anchor point.
		if (isExpanded()) {
			return false;
		}
		return true;
	}

	/**
	 * While expanded, no body is drawn.
	 */
	protected void onDrawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
		if (!isExpanded()) {
			super.onDrawBody(canvas, paint, selected, box);
			return;
		}
	}

	public Point getAnchorPoint() {
		if (!isExpanded()) {
			return super.getAnchorPoint();
		}
		// An expanded group reports a freshly created default Point instead of the node's anchor.
		return new Point();
	}

	public void measure() {
		Group group = (Group) data;
		if (!group.isExpanded()) {
			super.measure();
			return;
		}
		Size size = group.getGroupMinSize();
		// A childless expanded group sits at its current location with exactly the minimum size.
		if (!group.hasChildren()) {
			setBounds(location.x, location.y, size.width, size.height);
			return;
		}

		// Accumulates the bounds of child nodes that are visible and have UI bounds; children that
		// are not Nodes, hidden nodes and nodes without bounds are skipped.
		Rect bounds = new Rect();
		for (Data child : data.getChildren()) {
			if (child instanceof Node) {
				Node childNode = (Node) child;
				if (network.isVisible(childNode)) {
					Rect nodeBounds = network.getUIBounds(childNode);
					if (nodeBounds != null) {
						bounds.add(nodeBounds);
					}
				}
			}
		}
		// Only width and height are raised to the minimum; x and y stay where the children put
		// them. For example, a children union of 80x40 with a minimum of 100x30 gives 100x40.
		if (bounds.width < size.width) {
			bounds.width = size.width;
		}
		if (bounds.height < size.height) {
			bounds.height = size.height;
		}
		this.setBounds(bounds);
	}

	public boolean isRelativeLocation() {
		if (isExpanded()) {
			return false;
		}
		return true;
	}

	public void invalidateLocation() {
		super.invalidateLocation();
		// Only an expanded group with no children also needs a new size after it moves, because
		// its measure places the bounds at the location.
		if (this.isRelativeLocation() || ((Group) data).hasChildren()) {
			return;
		}
		this.invalidateSizeFlag = true;
	}
}
