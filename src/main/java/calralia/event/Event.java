package calralia.event;

/**
 * Something that happened to a source. Listeners down-cast it to the subclass they expect.
 */
public class Event {

	/**
	 * The object the event happened to.
	 */
	public Object source;

	/**
	 * What happened, e.g. a ListEvent kind or a property name.
	 */
	public String kind;

	public Event(Object source, String kind) {
		this.source = source;
		this.kind = kind;
	}

	public Object getSource() {
		return source;
	}
}
