package calralia.core.model;

/**
 * Marker for a hash list whose changes fire vetoable list events.
 */
public interface IHashCollection<T> extends IHashList<T> {
}
