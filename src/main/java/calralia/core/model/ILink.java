package calralia.core.model;

/**
 * Marker for links between two nodes.
 */
public interface ILink {
}
