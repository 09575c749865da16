package calralia.core.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import calralia.event.Event;
import calralia.event.IListener;
import calralia.event.WeakListener;
import calralia.network.IImage;

/**
 * An image whose size or picture can change after it is handed out (an image still loading from a
 * URL, a GIF frame). It tells its listeners, held weakly, with an Event whose source is the image.
 */
public abstract class ListenableImage implements IImage {

	private final List<WeakListener<Event>> listeners = new CopyOnWriteArrayList<WeakListener<Event>>();

	public WeakListener<Event> addListener(IListener<Event> listener) {
		WeakListener<Event> weak = new WeakListener<Event>(listener);
		listeners.add(weak);
		return weak;
	}

	public void removeListener(WeakListener<Event> listener) {
		listeners.remove(listener);
	}

	/**
	 * @return true while the image may still change, so a viewer should listen to it
	 */
	public abstract boolean isListenable();

	/**
	 * Called by a viewer after it drew the image; an animation schedules its next frame here.
	 */
	public abstract void notifyDrawn();

	/**
	 * Tells the listeners that the image changed; collected listeners are dropped.
	 */
	protected void fireChange() {
		Event event = new Event(this, "image");
		for (WeakListener<Event> listener : listeners) {
			if (listener.getListener() == null) {
				listeners.remove(listener);
			} else if (listener.beforeEvent(event)) {
				listener.onEvent(event);
			}
		}
	}
}
