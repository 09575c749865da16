/*
 * Adds to Data the state a displayable element carries: a separate style map, a layer id, a name,
 * an optional UI class, named attachments, an alarm state and a cached visibility flag. Style,
 * layer, name and attachment changes follow one pattern: build an event, let beforeEvent veto it,
 * apply the change, then call onEvent, so a containing box and its listeners see each change.
 * Styles use Data's setProperty path but are stored apart from the properties. Visibility is
 * computed by the network only while it is marked dirty and stays cached until
 * invalidateVisibility is called.
 */
package calralia.model;

import java.util.HashMap;
import java.util.Map;

import calralia.Utils;
import calralia.alarm.AlarmState;
import calralia.core.model.IStyle;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.StyleChangeEvent;
import calralia.model.attachment.Attachment;
import calralia.network.ElementUI;
import calralia.network.Network;

public abstract class Element extends Data implements IStyle {

	/**
	 * Created on the first setStyle or getStyles(true) call; while it is null, hasStyle and
	 * getStyle report that there is no style.
	 */
	private transient Map<String, Object> styles = null;
	protected int 	 layerId = 0;
	protected String name;
	protected Class<? extends ElementUI<?>> uiClass = null;
    protected Map<String, Attachment<?>> attachments;
    protected AlarmState alarmState;
    
    /**
     * Cached result of the last network visibility check; it stays false until one has run.
     */
    private transient boolean visible = false;
    /**
     * Starts dirty, so the first isVisible(Network) call asks the network.
     */
    private transient boolean visibilityDirty = true;
	
	public boolean hasStyle(String property) {
		return this.styles != null && this.styles.containsKey(property);
	}
	
	/**
	 * Removes the entry directly and fires no event, unlike setStyle with a null value, which goes
	 * through the event path.
	 */
	public void removeStyle(String property){
		if(this.styles != null){
			this.styles.remove(property);
		}
	}

	public Object getStyle(String property){
		if(property == null){
			return null;
		}
		return (this.styles == null || !this.styles.containsKey(property)) ? null : this.styles.get(property);
	}
	
	public Map<String, Object> getStyles() {
		return this.styles;
	}
	
	public Map<String, Object> getStyles(boolean immediately) {
		if (this.styles == null && immediately) {
			this.styles = new HashMap<String,Object>();
		}
		return this.styles;
	}

	public boolean setStyle(String property, Object value){
		Object old;
		// An identical or equal value, or null when no style is set, returns false and fires
		// nothing.
		if((old = this.getStyle(property)) == value || (value != null &&value.equals(old))){
			return false;
		}else{
			StyleChangeEvent event = new StyleChangeEvent(this, property, old, value);
			// setProperty stores the value in the style map, or removes the key when the value is
			// null, only after beforeEvent approves.
			return this.setProperty(property, value, event, this.getStyles(true));
		}
	}
	
	public int getLayerId() {
		return this.layerId;
	}

	public boolean setLayerId(int layerId) {
		if(Utils.equals(this.layerId, layerId)){
			return false;
		}else{
			// The event carries the old and new ids under "layer.id"; the field changes only after
			// beforeEvent approves, so a veto leaves the old id in place.
			ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "layer.id", this.layerId, layerId);
			if(!this.beforeEvent(event)){
				return false;
			}else{
				this.layerId = layerId;
				this.onEvent(event);
				return true;
			}
		}
	}

	public String getName() {
		return this.name;
	}
	
	public boolean setName(String name){
		if(Utils.equals(this.name, name)){
			return false;
		}else{
			// Same pattern as setLayerId, under the kind "name"; a null name is allowed and counts
			// as a change from a non-null one.
			ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "name", this.name, name);
			if(!this.beforeEvent(event)){
				return false;
			}else{
				this.name = name;
				this.onEvent(event);
				return true;
			}
		}
	}
	
	/**
	 * Notifies listeners without a beforeEvent veto and without changing any state on this
	 * element.
	 */
	public void firePropertyChangeEvent(String kind, Object oldValue, Object newValue){
		this.onEvent(new ElementPropertyChangeEvent(this, kind, oldValue, newValue));
	}
	
	/**
	 * Specify UIClass, will not use default UI.
	 */
	public void setUIClass(Class<? extends ElementUI<?>> uiClass){
		this.uiClass = uiClass;
	}
	
	public Class<? extends ElementUI<?>> getUIClass(){
		return this.uiClass;
	}
	
    public boolean updateAttachment(String name) {
        Attachment<?> attachment;
        if ((attachment = this.getAttachment(name)) == null) return false;
        return this.updateAttachment(attachment);
    }

    public boolean updateAttachment(Attachment<?> attachment) {
        // The old and new values are the same attachment, so the event only signals that it
        // changed; nothing is stored, and a veto returns false.
        ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "attachment.update", attachment, attachment);

        if (this.beforeEvent(event)) {
            this.onEvent(event);
            return true;
        }
        return false;
    }
    
    public boolean addAttachment(Attachment<?> attachment) {
        if (this.attachments == null) {
            this.attachments = new HashMap<String, Attachment<?>>();
        }

        // The old value is the attachment already registered under this name, or null. If
        // approved, an attachment with the same name is replaced; a veto still leaves the map
        // created.
        ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "attachment.add", this.attachments.get(attachment.getName()), attachment);

        if (this.beforeEvent(event)) {
            this.attachments.put(attachment.getName(), attachment);
            this.onEvent(event);
            return true;
        }
        return false;
    }

    public boolean removeAttachment(String name) {
        // Only an existing name fires an event; unknown names and an absent map return false.
        if (this.attachments != null && this.attachments.containsKey(name)) {
            ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "attachment.remove", this.attachments.get(name), null);
            if (this.beforeEvent(event)) {
                this.attachments.remove(name);
                this.onEvent(event);
                return true;
            }
        }
        return false;
    }

    public boolean clearAttachments() {
        // Nothing fires when there are no attachments.
        if (this.attachments != null && !this.attachments.isEmpty()) {
        	ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "attachment.clear", this.attachments, null);
            if (this.beforeEvent(event)) {
                this.attachments.clear();
                this.onEvent(event);
                return true;
            }
        }
        return false;
    }

    public Map<String, Attachment<?>> getAttachments() {
        return this.attachments;
    }

    public Attachment<?> getAttachment(String name) {
        // Returns null both when the map was never created and when it is empty.
        return !this.hasAttachment() ? null : this.attachments.get(name);
    }

    public boolean hasAttachment() {
        return this.attachments != null && !this.attachments.isEmpty();
    }
    
    public boolean hasAlarm(){
    	return this.alarmState != null && !this.alarmState.isEmpty();
    }

    public AlarmState getAlarmState() {
        return alarmState;
    }

    /**
     * An equal state leaves everything as it is. Otherwise the old state's element link is cleared
     * before the new state is linked to this element; passing null only detaches the old one.
     */
    public void setAlarmState(final AlarmState newState) {
        if (Utils.equals(this.alarmState, newState)) return;
        if (this.alarmState != null) this.alarmState.setElement(null);
        this.alarmState = newState;
        if (this.alarmState != null) this.alarmState.setElement(this);
    }

    /**
     * get alarmState and create if is does not exists.
     */
    public AlarmState getAlarmState(boolean immediately) {
        if (alarmState == null && immediately) {
            // Creates a state bound to this element directly, without going through setAlarmState.
            alarmState = new AlarmState(this);
        }
        return alarmState;
    }
    
    /**
     * Returns true only when a clean cached value was marked dirty; false means a recheck was
     * already pending.
     */
    public boolean invalidateVisibility(){
    	if(this.visibilityDirty){
    		return false;
    	}else{
    		this.visibilityDirty = true;
    		return true;
    	}
    }
    
    /**
     * Returns the cached value without rechecking, which may be stale or still false before the
     * first check.
     */
    public boolean isVisible() {
		return this.visible;
	}
    
    public boolean isVisible(Network network) {
		// For example, the first call asks network.checkVisibility, later calls reuse the cached
		// answer, and after invalidateVisibility the next call asks again.
		if (this.visibilityDirty) {
			this.visibilityDirty = false;
			this.visible = network.checkVisibility(this);
		}
		return this.visible;
	}
}
