package calralia.core.model;

/**
 * Marker for the collection of elements.
 */
public interface IElementBox {
}
