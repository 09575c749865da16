package calralia.event;

/**
 * A listener that hands each event on to the listeners added to it.
 */
public interface IDispatcher<E> extends IListener<E> {

	public void addListener(IListener<E> listener);

	/**
	 * Adds the listener through a WeakListener, so the dispatcher does not keep it alive.
	 */
	public WeakListener<E> addWeakListener(IListener<E> listener);

	/**
	 * Removes the listener, also when it was added with addWeakListener.
	 */
	public void removeListener(IListener<E> listener);
}
