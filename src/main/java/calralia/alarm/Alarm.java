/*
 * An alarm tied to an element by numeric id, with a severity and acknowledged and cleared flags.
 * The three change-tracked setters follow one protocol. An unchanged value returns false.
 * Otherwise a PropertyChangeEvent named "acked", "cleared" or "severity" is offered to
 * beforeEvent, which can veto it. Only then is the field stored and onEvent fired, so listeners
 * already see the new value. AlarmBox matches those exact names to keep element alarm counts
 * current.
 */
package calralia.alarm;

import calralia.Utils;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;

public class Alarm extends Data {

    /**
     * Id of the element this alarm belongs to. AlarmElementMapping looks the element up by it and
     * indexes alarms on it. Unlike the flag and severity setters, setElementId fires no event.
     */
    protected int elementId;
    protected boolean acked;
    protected boolean cleared;
    protected AlarmSeverity alarmSeverity;

    public Alarm(AlarmSeverity alarmSeverity) {
        this.alarmSeverity = alarmSeverity;
    }

    public Alarm(int elementId, AlarmSeverity alarmSeverity) {
        this.elementId = elementId;
        this.alarmSeverity = alarmSeverity;
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public boolean isAcked() {
        return acked;
    }

    public boolean setAcked(boolean acked) {
        if (this.acked == acked) {
            return false;
        }

        final boolean oldValue = this.acked;
        final boolean newValue = acked;
        PropertyChangeEvent event = new PropertyChangeEvent(this, "acked", oldValue, newValue);
        if (!beforeEvent(event)) {
            return false;
        }
        this.acked = acked;
        onEvent(event);
        return true;
    }

    public boolean isCleared() {
        return cleared;
    }

    public boolean setCleared(boolean cleared) {
        if (this.cleared == cleared) {
            return false;
        }

        final boolean oldValue = this.cleared;
        final boolean newValue = cleared;
        PropertyChangeEvent event = new PropertyChangeEvent(this, "cleared", oldValue, newValue);
        if (!beforeEvent(event)) {
            return false;
        }
        this.cleared = cleared;
        onEvent(event);
        return true;
    }

    public AlarmSeverity getAlarmSeverity() {
        return alarmSeverity;
    }

    public boolean setAlarmSeverity(AlarmSeverity severity) {
        // Compared with Utils.equals, so switching to or from null counts as a change.
        if (Utils.equals(severity, this.alarmSeverity)) {
            return false;
        }
        final AlarmSeverity oldValue = this.alarmSeverity;
        final AlarmSeverity newValue = severity;
        PropertyChangeEvent event = new PropertyChangeEvent(this, "severity", oldValue, newValue);
        if (!beforeEvent(event)) {
            return false;
        }
        this.alarmSeverity = severity;
        onEvent(event);
        return true;
    }

}
