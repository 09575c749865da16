package calralia.core.model;

import calralia.event.IListener;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Identifiable;

/**
 * A model data: an id, a listener for its property changes, and children.
 */
public interface IData extends Identifiable, IListener<PropertyChangeEvent> {

	public void setListener(IListener<PropertyChangeEvent> listener);

	public boolean addChild(Data child);
}
