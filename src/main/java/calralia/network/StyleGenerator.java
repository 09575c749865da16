package calralia.network;

import calralia.Generator2;
import calralia.Styles;
import calralia.model.Element;

/**
 * The default style resolver of a Network: the element's own style, else the default in the
 * network's Styles.
 */
public class StyleGenerator implements Generator2<Element, String, Object> {

	private final Network network;

	public StyleGenerator(Network network) {
		this.network = network;
	}

	@Override
	public Object generator(Element element, String key) {
		if (element != null && element.hasStyle(key)) {
			return element.getStyle(key);
		}
		Styles styles = network.getStyles();
		return styles == null ? null : styles.getStyle(key);
	}
}
