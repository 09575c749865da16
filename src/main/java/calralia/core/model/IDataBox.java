package calralia.core.model;

/**
 * Marker for the collection of model data.
 */
public interface IDataBox<T> extends IHashCollection<T> {
}
