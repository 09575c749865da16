package calralia.core.model;

/**
 * An element that holds other elements and can be collapsed.
 */
public interface IGroup {

	public boolean isExpanded();
}
