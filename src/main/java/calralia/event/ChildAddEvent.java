package calralia.event;

import calralia.model.Data;

/**
 * A child is added to the source (the new parent); newValue is the child.
 */
public class ChildAddEvent extends PropertyChangeEvent {

	public ChildAddEvent(Data parent, Data child) {
		super(parent, "child.add", null, child);
	}
}
