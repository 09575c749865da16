/*
 * Marker for a kind of element that adds no members of its own to IElement.
 */
package calralia.model;

import calralia.core.model.IElement;

public interface ISubnetwork extends IElement {
}
