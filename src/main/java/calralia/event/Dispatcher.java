package calralia.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands events to its listeners in the order they were added. Each dispatch runs over a snapshot,
 * so listeners may add or remove listeners (or cause nested events) while it runs.
 */
public class Dispatcher<E> implements IDispatcher<E> {

	private final CopyOnWriteArrayList<IListener<E>> listeners = new CopyOnWriteArrayList<IListener<E>>();

	@Override
	public void addListener(IListener<E> listener) {
		listeners.add(listener);
	}

	@Override
	public WeakListener<E> addWeakListener(IListener<E> listener) {
		WeakListener<E> weak = new WeakListener<E>(listener);
		listeners.add(weak);
		return weak;
	}

	@Override
	public void removeListener(IListener<E> listener) {
		for (IListener<E> l : listeners) {
			if (l == listener || l instanceof WeakListener && ((WeakListener<E>) l).getListener() == listener) {
				listeners.remove(l);
				return;
			}
		}
	}

	/**
	 * Asks each listener in order.
	 * @return false at the first veto, true otherwise
	 */
	@Override
	public boolean beforeEvent(E event) {
		for (IListener<E> l : listeners) {
			if (!l.beforeEvent(event)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Tells every listener; weak listeners whose target is gone are dropped.
	 */
	@Override
	public void onEvent(E event) {
		for (IListener<E> l : listeners) {
			if (l instanceof WeakListener && ((WeakListener<E>) l).getListener() == null) {
				listeners.remove(l);
			} else {
				l.onEvent(event);
			}
		}
	}

	/**
	 * Same as onEvent.
	 */
	public void fireEvent(E event) {
		onEvent(event);
	}
}
