/*
 * Selects every visible, selectable element that intersects a rectangle dragged from empty space.
 * The inherited single-touch drag flow calls startDrag on the first scroll, doDragging on each
 * later one and endDrag on lift. These fire the select.start, select.between and select.end
 * interaction events.
 */
package calralia.network.interaction;

import java.util.ArrayList;

import calralia.Action;
import calralia.Point;
import calralia.Rect;
import calralia.core.overlay.SelectionRectangle;
import calralia.model.Element;
import calralia.network.ElementUI;
import calralia.network.Network;

public class RectangleSelectionInteraction extends SingleTouchDragInteraction {
	private Point startPoint = null;
	private SelectionRectangle selector;

	public RectangleSelectionInteraction(Network network) {
		super(network);
		this.selector = new SelectionRectangle(this.network);
	}

	protected boolean startDrag(TouchEvent event, final TouchEvent end,
			float distanceX, float distanceY) {
		// Refuses when rectangle selection is off, when the drag starts on an element, or when a
		// listener rejects select.start in beforeInteractionEvent.
		if (!this.network.isRectangleSelectable()) {
			return false;
		} else if (event.getElement() != null) {
			return false;
		} else {
			InteractionEvent startEvent = new InteractionEvent(this.network,
					"select.start", event);
			if (!this.network.beforeInteractionEvent(startEvent)) {
				return false;
			} else {
				this.startPoint = new Point(event.getX(), event.getY());
				this.network.onInteractionEvent(startEvent);
				return true;
			}
		}
	}

	protected boolean doDragging(final TouchEvent event, TouchEvent end,
			float distanceX, float distanceY) {
		InteractionEvent betweenEvent = new InteractionEvent(this.network,
				"select.between", end);
		this.network.onInteractionEvent(betweenEvent);
		return true;
	}

	protected void endDrag(TouchEvent event) {
		InteractionEvent endEvent = new InteractionEvent(this.network,
				"select.end", event);
		// The rectangle spans the start point and the lift point in screen coordinates and is
		// converted to logical coordinates before hit-testing. An empty rectangle selects nothing
		// and fires no select.end.
		Rect selectRect = new Rect(this.startPoint);
		selectRect.add(new Point(event.getX(), event.getY()));
		final Rect logicalRect = this.network.toLogicalRect(selectRect);
		if (!logicalRect.isEmpty()) {
			final ArrayList<Element> elements = new ArrayList<Element>();
			this.network.forEachVisibleElement(new Action() {
				public boolean action(Object obj) {
					Element element = (Element) obj;
					ElementUI elementUI = RectangleSelectionInteraction.this.network
							.getElementUI(element);
					if (RectangleSelectionInteraction.this.network.isSelectable((Element) elementUI
							.getData())
							&& elementUI.intersect(logicalRect)) {
						elements.add((Element) elementUI.getData());
					}

					return true;
				}
			});
			// Replaces the whole selection with the matched elements, which may be none.
			this.network.getElementBox().getSelectionModel().set(elements);
			this.network.onInteractionEvent(endEvent);
		}
	}

	public void reset() {
		super.reset();
		this.startPoint = null;
		this.selector.reset();
	}

	public void destroy() {
		super.destroy();
		this.selector.detach();
	}
}
