package calralia.event;

/**
 * Property propertyName of the source changed from oldValue to newValue. The same object is passed
 * first to beforeEvent (which may veto) and then to onEvent.
 */
public class PropertyChangeEvent extends Event {

	public String propertyName;

	public Object oldValue;

	public Object newValue;

	public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue) {
		super(source, propertyName);
		this.propertyName = propertyName;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}
}
