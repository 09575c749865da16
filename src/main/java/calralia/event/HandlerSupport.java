package calralia.event;

/**
 * Holds the single listener of a data or collection and forwards events to it.
 */
public class HandlerSupport<E> {

	private IListener<E> listener;

	/**
	 * @param listener the listener, null to clear it
	 */
	public void setListener(IListener<E> listener) {
		this.listener = listener;
	}

	/**
	 * @return true when there is no listener, otherwise the listener's answer
	 */
	public boolean beforeEvent(E event) {
		return listener == null || listener.beforeEvent(event);
	}

	public void onEvent(E event) {
		if (listener != null) {
			listener.onEvent(event);
		}
	}
}
