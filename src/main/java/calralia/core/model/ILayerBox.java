package calralia.core.model;

/**
 * Marker for the ordered collection of layers.
 */
public interface ILayerBox {
}
