package calralia.core.model;

/**
 * Marker for layers.
 */
public interface ILayer {
}
