package calralia.event;

/**
 * A listener that never vetoes. Override onEvent with the typed parameter, or onEvent(Event),
 * which the typed one calls by default.
 */
public abstract class Listener<E> implements IListener<E> {

	@Override
	public boolean beforeEvent(E event) {
		return true;
	}

	@Override
	public void onEvent(E event) {
		onEvent((Event) event);
	}

	public void onEvent(Event event) {
	}
}
