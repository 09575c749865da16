package calralia.event;

import calralia.model.Element;

/**
 * A change of an accessor (bean) property of an Element, such as "name" or "location".
 */
public class ElementPropertyChangeEvent extends PropertyChangeEvent {

	public ElementPropertyChangeEvent(Element source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName, oldValue, newValue);
	}
}
