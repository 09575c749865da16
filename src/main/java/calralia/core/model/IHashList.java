package calralia.core.model;

/**
 * Marker for a list whose items are also found by id.
 */
public interface IHashList<T> {
}
