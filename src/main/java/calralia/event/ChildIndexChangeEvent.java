package calralia.event;

import calralia.model.Data;

/**
 * A child of the source moves from oldValue to newValue (indexes among the children).
 */
public class ChildIndexChangeEvent extends PropertyChangeEvent {

	public Data child;

	public ChildIndexChangeEvent(Data parent, Data child, int oldIndex, int newIndex) {
		super(parent, "child.index", oldIndex, newIndex);
		this.child = child;
	}
}
