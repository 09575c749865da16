package calralia;

/**
 * An action run on one item, e.g. by HashList.forEach. Returning false stops the iteration.
 */
public interface Action<T> {

	/**
	 * @return false to stop the iteration
	 */
	public boolean action(T t);
}
