package calralia.core.model;

/**
 * A data with named styles.
 */
public interface IStyle {

	public Object getStyle(String name);
}
