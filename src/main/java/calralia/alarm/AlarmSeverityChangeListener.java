package calralia.alarm;

/**
 * Told when alarm severities change.
 */
public interface AlarmSeverityChangeListener {
	boolean alarmSeverityChange();
}
