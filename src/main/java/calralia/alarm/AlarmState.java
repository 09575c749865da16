package calralia.alarm;

import java.util.HashMap;
import java.util.Map;

import calralia.model.Element;

/**
 * The alarm counts of one element: new and acknowledged alarms per severity, plus the severity
 * propagated up from its children. Every real change fires "alarm.state" on the element, which
 * drives the alarm label and AlarmStatePropagator.
 */
public class AlarmState {

	private Element element;
	/**
	 * Only severities with a count above 0 are kept.
	 */
	private final Map<AlarmSeverity, Integer> newAlarms = new HashMap<AlarmSeverity, Integer>();
	private final Map<AlarmSeverity, Integer> acknowledgedAlarms = new HashMap<AlarmSeverity, Integer>();
	private AlarmSeverity propagateSeverity;

	public AlarmState(Element element) {
		this.element = element;
	}

	/**
	 * Binds this state to an element (null unbinds); the newly bound element is told its state
	 * changed.
	 */
	public void setElement(Element element) {
		if (this.element == element) {
			return;
		}
		this.element = element;
		fireChange();
	}

	public void increaseNewAlarm(AlarmSeverity severity) {
		change(newAlarms, severity, 1);
	}

	public void decreaseNewAlarm(AlarmSeverity severity) {
		change(newAlarms, severity, -1);
	}

	public void increaseAcknowledgedAlarm(AlarmSeverity severity) {
		change(acknowledgedAlarms, severity, 1);
	}

	public void decreaseAcknowledgedAlarm(AlarmSeverity severity) {
		change(acknowledgedAlarms, severity, -1);
	}

	/**
	 * A count never goes below 0: a decrease of a missing count does nothing.
	 */
	private void change(Map<AlarmSeverity, Integer> counts, AlarmSeverity severity, int delta) {
		Integer old = counts.get(severity);
		int count = (old == null ? 0 : old) + delta;
		if (count < 0) {
			return;
		}
		if (count == 0) {
			counts.remove(severity);
		} else {
			counts.put(severity, count);
		}
		fireChange();
	}

	private void fireChange() {
		if (element != null) {
			element.firePropertyChangeEvent("alarm.state", null, this);
		}
	}

	public int getNewAlarmCount(AlarmSeverity severity) {
		Integer count = newAlarms.get(severity);
		return count == null ? 0 : count;
	}

	public AlarmSeverity getHighestNewAlarmSeverity() {
		AlarmSeverity highest = null;
		for (AlarmSeverity severity : newAlarms.keySet()) {
			highest = max(highest, severity);
		}
		return highest;
	}

	/**
	 * True when a new alarm less severe than the highest new one exists.
	 */
	public boolean hasLessSevereNewAlarms() {
		AlarmSeverity highest = getHighestNewAlarmSeverity();
		for (AlarmSeverity severity : newAlarms.keySet()) {
			if (severity.compareTo(highest) < 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The highest severity of the element's own alarms, new or acknowledged.
	 */
	public AlarmSeverity getHighestNativeAlarmSeverity() {
		AlarmSeverity highest = getHighestNewAlarmSeverity();
		for (AlarmSeverity severity : acknowledgedAlarms.keySet()) {
			highest = max(highest, severity);
		}
		return highest;
	}

	public AlarmSeverity getPropagateSeverity() {
		return propagateSeverity;
	}

	public void setPropagateSeverity(AlarmSeverity severity) {
		if (propagateSeverity == severity) {
			return;
		}
		propagateSeverity = severity;
		fireChange();
	}

	public AlarmSeverity getHighestOverallAlarmSeverity() {
		return max(getHighestNativeAlarmSeverity(), propagateSeverity);
	}

	/**
	 * Empty when no alarm is counted and nothing is propagated.
	 */
	public boolean isEmpty() {
		return newAlarms.isEmpty() && acknowledgedAlarms.isEmpty() && propagateSeverity == null;
	}

	private static AlarmSeverity max(AlarmSeverity a, AlarmSeverity b) {
		return a == null || b != null && b.compareTo(a) > 0 ? b : a;
	}
}
