package calralia.event;

import calralia.model.Data;

/**
 * A child is removed from the source (the old parent); oldValue is the child.
 */
public class ChildRemoveEvent extends PropertyChangeEvent {

	public ChildRemoveEvent(Data oldParent, Data child) {
		super(oldParent, "child.remove", child, null);
	}
}
