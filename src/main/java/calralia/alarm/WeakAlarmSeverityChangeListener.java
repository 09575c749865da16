/*
 * Forwards alarmSeverityChange to a listener held only through a WeakReference, so this wrapper
 * does not keep it reachable; once it is collected, the call just returns true.
 */
package calralia.alarm;

import java.lang.ref.WeakReference;

public class WeakAlarmSeverityChangeListener implements AlarmSeverityChangeListener{	
	private WeakReference<AlarmSeverityChangeListener> listenerReference = null;
    public WeakAlarmSeverityChangeListener(AlarmSeverityChangeListener listener) {
        listenerReference = new WeakReference<AlarmSeverityChangeListener>(listener);
    }
	public boolean alarmSeverityChange() {
		AlarmSeverityChangeListener listener = listenerReference.get();
		if(listener!=null){
			return listener.alarmSeverityChange();
		}
		return true;
	}
}
