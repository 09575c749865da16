package calralia.event;

/**
 * Receives events: first beforeEvent, which may veto the change, then onEvent once it is done.
 */
public interface IListener<E> {

	/**
	 * @return false to veto the change
	 */
	public boolean beforeEvent(E event);

	public void onEvent(E event);
}
