package calralia.event;

import calralia.model.Data;

/**
 * Property "parent" of a data changes. Built before the change, so oldValue is the current parent
 * and newValue the new one.
 */
public class ParentChangeEvent extends PropertyChangeEvent {

	/**
	 * The index among the new parent's children, negative to append.
	 */
	public int index;

	public ParentChangeEvent(Data source, Data newParent, int index) {
		super(source, "parent", source.getParent(), newParent);
		this.index = index;
	}

	@Override
	public Data getSource() {
		return (Data) source;
	}
}
