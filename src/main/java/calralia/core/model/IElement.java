package calralia.core.model;

/**
 * A data shown in a network.
 */
public interface IElement extends IData {
}
