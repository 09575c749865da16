package calralia.core.model;

/**
 * Marker for the selection of a data box.
 */
public interface ISelectionModel<T> {
}
