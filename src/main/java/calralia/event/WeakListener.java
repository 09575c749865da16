package calralia.event;

import java.lang.ref.WeakReference;

/**
 * Forwards events to a listener it holds weakly. Once the listener is collected it vetoes nothing
 * and receives nothing.
 */
public class WeakListener<E> implements IListener<E> {

	private final WeakReference<IListener<E>> reference;

	public WeakListener(IListener<E> listener) {
		this.reference = new WeakReference<IListener<E>>(listener);
	}

	/**
	 * @return the listener, null once it has been collected
	 */
	public IListener<E> getListener() {
		return reference.get();
	}

	@Override
	public boolean beforeEvent(E event) {
		IListener<E> l = reference.get();
		return l == null || l.beforeEvent(event);
	}

	@Override
	public void onEvent(E event) {
		IListener<E> l = reference.get();
		if (l != null) {
			l.onEvent(event);
		}
	}
}
