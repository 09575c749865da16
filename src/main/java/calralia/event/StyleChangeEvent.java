package calralia.event;

import calralia.model.Element;

/**
 * A change of an Element style. propertyName is the style key, e.g. "label.position".
 */
public class StyleChangeEvent extends ElementPropertyChangeEvent {

	public StyleChangeEvent(Element source, String styleName, Object oldValue, Object newValue) {
		super(source, styleName, oldValue, newValue);
	}
}
