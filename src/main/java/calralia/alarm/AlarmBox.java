/*
 * Holds the alarms for one ElementBox and keeps each mapped element's alarm state counters in step
 * with them, split by severity and by acknowledged versus new. Counts change through three
 * listeners. One watches the element box's list for adds, removes and clears. One watches this
 * box's list for alarms added or removed. One watches alarm property changes. A pluggable
 * IAlarmElementMapping decides which elements an alarm affects. Cleared alarms and alarms without
 * a severity contribute nothing, so the increase and decrease paths skip them alike, except while
 * an alarm is being cleared or un-cleared.
 */
package calralia.alarm;

import java.util.List;

import calralia.Utils;
import calralia.event.Event;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.DataBox;
import calralia.model.Element;
import calralia.model.ElementBox;

public class AlarmBox extends DataBox<Alarm> {

    private ElementBox elementBox;
    /**
     * Decides which alarms and elements correspond. Count updates go through it, so replacing it
     * has to move existing counts (see setAlarmElementMapping).
     */
    private IAlarmElementMapping alarmElementMapping;

    /**
     * When true, cleared alarms are taken out of the box and refused by accept.
     */
    private boolean removeAlarmWhenAlarmIsCleared = false;
    /**
     * When true, removing or clearing elements also removes their alarms. It is package-private
     * and defaults to true.
     */
    boolean removeAlarmWhenElementIsRemoved = true;

    public AlarmBox(ElementBox elementBox) {
        this.elementBox = elementBox;
        // The default mapping reads getElementBox() in its constructor, so elementBox must be
        // assigned first. The listener fields are instance initializers, which Java runs before
        // this constructor body, so they are already non-null here.
        alarmElementMapping = new AlarmElementMapping(this);
        this.elementBox.getListChangeDispatcher().addListener(elementListener);
        this.getListChangeDispatcher().addListener(alarmListener);
        this.getDataChangeDispatcher().addListener(propertyChangeListener);
    }

    public ElementBox getElementBox() {
        return elementBox;
    }

    public boolean isRemoveAlarmWhenElementIsRemoved() {
        return removeAlarmWhenElementIsRemoved;
    }

    public void setRemoveAlarmWhenElementIsRemoved(boolean removeAlarmWhenElementIsRemoved) {
        if (this.removeAlarmWhenElementIsRemoved == removeAlarmWhenElementIsRemoved) {
            return;
        }
        this.removeAlarmWhenElementIsRemoved = removeAlarmWhenElementIsRemoved;
    }

    public boolean isRemoveAlarmWhenAlarmIsCleared() {
        return removeAlarmWhenAlarmIsCleared;
    }

    public void setRemoveAlarmWhenAlarmIsCleared(boolean removeAlarmWhenAlarmIsCleared) {
        this.removeAlarmWhenAlarmIsCleared = removeAlarmWhenAlarmIsCleared;
        if (removeAlarmWhenAlarmIsCleared) {
            // Turning the option on purges alarms that are already cleared. They are gathered into
            // a separate list first so the box is not changed while it is being scanned. Their
            // counts were taken out when they were cleared, and decreaseAlarmStates ignores
            // cleared alarms. Turning the option off brings nothing back.
            List<Alarm> removeList = toDatas(new IFilter<Alarm>() {
                @Override
                public boolean accept(Alarm alarm) {
                    return alarm.isCleared();
                }
            });
            for (Alarm alarm : removeList) {
                remove(alarm);
            }
        }
    }

    public IAlarmElementMapping getAlarmElementMapping() {
        return alarmElementMapping;
    }

    public void setAlarmElementMapping(IAlarmElementMapping alarmElementMapping) {
        // Null is refused with an Error, not an exception.
        if (alarmElementMapping == null) {
            throw new Error("alarmElementMapping can not be null");
        }
        if (Utils.equals(this.alarmElementMapping, alarmElementMapping)) {
            return;
        }
        // Each alarm's contribution is subtracted under the old mapping and re-added under the new
        // one, so counts move to whatever elements the new mapping reports. Both passes skip
        // cleared alarms.
        for (Alarm alarm : this) {
            decreaseAlarmStates(alarm, false);
        }
        this.alarmElementMapping = alarmElementMapping;
        for (Alarm alarm : this) {
            increaseAlarmStates(alarm, false);
        }
    }

    public List<Alarm> getCorrespondingAlarms(Element element) {
        return alarmElementMapping.getCorrespondingAlarms(element);
    }

    public List<Element> getCorrespondingElements(Alarm alarm) {
        return alarmElementMapping.getCorrespondingElements(alarm);
    }

    /**
     * Adds the alarm's severity to each mapped element's acknowledged or new counter, chosen by
     * the acked flag. forceAdd lets a cleared alarm count. A null severity or a null element list
     * means there is nothing to add.
     */
    final void increaseAlarmStates(Alarm alarm, boolean forceAdd) {
        if (alarm.isCleared() && !forceAdd) {
            return;
        }
        AlarmSeverity alarmSeverity = alarm.getAlarmSeverity();
        if (alarmSeverity == null) {
            return;
        }
        List<Element> elements = getCorrespondingElements(alarm);
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (alarm.isAcked()) {
                    element.getAlarmState(true).increaseAcknowledgedAlarm(alarmSeverity);
                } else {
                    element.getAlarmState(true).increaseNewAlarm(alarmSeverity);
                }
            }
        }
    }

    /**
     * Inverse of increaseAlarmStates. forceRemove lets the cleared-property handler subtract an
     * alarm that has just been cleared, because by then the alarm already reports isCleared().
     */
    final void decreaseAlarmStates(Alarm alarm, boolean forceRemove) {
        if (alarm.isCleared() && !forceRemove) {
            return;
        }
        AlarmSeverity alarmSeverity = alarm.getAlarmSeverity();
        if (alarmSeverity == null) {
            return;
        }
        List<Element> elements = getCorrespondingElements(alarm);
        if (elements != null) {
            for (int i = 0; i < elements.size(); i++) {
                Element element = elements.get(i);
                if (alarm.isAcked()) {
                    element.getAlarmState(true).decreaseAcknowledgedAlarm(alarmSeverity);
                } else {
                    element.getAlarmState(true).decreaseNewAlarm(alarmSeverity);
                }
            }
        }
    }

    /**
     * Removes every alarm that the mapping associates with the element.
     */
    public void removeByElement(Element element) {
        List<Alarm> alarms = getCorrespondingAlarms(element);
        if (alarms != null) {
            for (Alarm alarm : alarms) {
                remove(alarm);
            }
        }
    }

    private ListEventListener<Element> elementListener = new ListEventListener() {

        // Subtracts the removed element's uncleared alarms from that element's own state, using
        // the element object passed in rather than a lookup through the mapping. It then drops
        // those alarms if removeAlarmWhenElementIsRemoved is set.
        @Override
        protected final void onRemove(Data data) {
            Element element = (Element) data;
            List<Alarm> alarms = getCorrespondingAlarms(element);
            if (alarms != null) {
                for (Alarm alarm : alarms) {
                    if (!alarm.isCleared()) {
                        if (alarm.getAlarmSeverity() == null) {
                            continue;
                        }
                        if (alarm.isAcked()) {
                            element.getAlarmState(true).decreaseAcknowledgedAlarm(alarm.getAlarmSeverity());
                        } else {
                            element.getAlarmState(true).decreaseNewAlarm(alarm.getAlarmSeverity());
                        }
                    }
                }
            }
            if (removeAlarmWhenElementIsRemoved) {
                removeByElement(element);
            }
        }

        // Does the same per-element subtraction for each element cleared at once. When the removal
        // option is on, every alarm in this box is cleared, not just the mapped ones.
        @Override
        protected final void onClear(List datas) {
            for (Element element : (List<Element>) datas) {
                List<Alarm> alarms = getCorrespondingAlarms(element);
                if (alarms != null) {
                    for (Alarm alarm : alarms) {
                        if (alarm.isCleared()) {
                            continue;
                        }
                        if (alarm.getAlarmSeverity() == null) {
                            continue;
                        }
                        if (alarm.isAcked()) {
                            element.getAlarmState(true).decreaseAcknowledgedAlarm(alarm.getAlarmSeverity());
                        } else {
                            element.getAlarmState(true).decreaseNewAlarm(alarm.getAlarmSeverity());
                        }
                    }
                }
            }
            if (removeAlarmWhenElementIsRemoved) {
                clearAll();
            }
        }

        // An element added after its alarms picks up their counts here. Cleared and severity-less
        // alarms are skipped, as in increaseAlarmStates.
        @Override
        protected final void onAdd(Data data) {
            Element element = (Element) data;
            List<Alarm> alarms = getCorrespondingAlarms(element);
            if (alarms != null) {
                for (Alarm alarm : alarms) {
                    if (alarm.isCleared()) {
                        continue;
                    }
                    AlarmSeverity alarmSeverity = alarm.getAlarmSeverity();
                    if (alarmSeverity == null) {
                        continue;
                    }
                    if (alarm.isAcked()) {
                        element.getAlarmState(true).increaseAcknowledgedAlarm(alarmSeverity);
                    } else {
                        element.getAlarmState(true).increaseNewAlarm(alarmSeverity);
                    }
                }
            }
        }

    };

    /**
     * Alarms added to or removed from this box adjust their elements' counts without forcing, so
     * cleared alarms never contribute.
     */
    private ListEventListener<Alarm> alarmListener = new ListEventListener() {

        @Override
        protected final void onRemove(Data data) {
            Alarm alarm = (Alarm) data;
            decreaseAlarmStates(alarm, false);
        }

        @Override
        protected final void onAdd(Data data) {
            Alarm alarm = (Alarm) data;
            increaseAlarmStates(alarm, false);
        }

    };

    /**
     * Runs after an alarm's setter has stored the new value, so alarm.isAcked() and isCleared()
     * already reflect the change.
     */
    private Listener<PropertyChangeEvent> propertyChangeListener = new Listener() {

        @Override
        public final void onEvent(Event e) {
            PropertyChangeEvent event = (PropertyChangeEvent) e;
            Alarm alarm = (Alarm) event.source;
            String propertyName = event.propertyName;

            // Severity and acked changes matter only for uncleared alarms, since cleared ones are
            // not counted.
            if (!alarm.isCleared()) {

                // Moves the count between severities within the same acked or new bucket, and a
                // null on either side skips that half. Example: an unacked alarm going from
                // severity S1 to S2 decreases new S1 and increases new S2 on each mapped element.
                if ("severity".equals(propertyName)) {
                    AlarmSeverity oldValue = (AlarmSeverity) event.oldValue;
                    AlarmSeverity newValue = (AlarmSeverity) event.newValue;
                    List<Element> elements = getCorrespondingElements(alarm);
                    if (elements != null) {
                        for (Element element : elements) {
                            if (oldValue != null) {
                                if (alarm.isAcked()) {
                                    element.getAlarmState(true).decreaseAcknowledgedAlarm(oldValue);
                                } else {
                                    element.getAlarmState(true).decreaseNewAlarm(oldValue);
                                }
                            }
                            if (newValue != null) {
                                if (alarm.isAcked()) {
                                    element.getAlarmState(true).increaseAcknowledgedAlarm(newValue);
                                } else {
                                    element.getAlarmState(true).increaseNewAlarm(newValue);
                                }
                            }
                        }
                    }
                } else if ("acked".equals(propertyName)) {
                    // The acked flag is already updated, so the event's old and new values pick
                    // the buckets. Acking moves one count of the current severity from new to
                    // acknowledged, and un-acking moves it back.
                    if (alarm.getAlarmSeverity() != null) {
                        List<Element> elements = getCorrespondingElements(alarm);
                        if (elements != null) {
                            for (Element element : elements) {
                                if (Boolean.TRUE.equals(event.oldValue)) {
                                    element.getAlarmState(true).decreaseAcknowledgedAlarm(alarm.getAlarmSeverity());
                                } else {
                                    element.getAlarmState(true).decreaseNewAlarm(alarm.getAlarmSeverity());
                                }
                                if (Boolean.TRUE.equals(event.newValue)) {
                                    element.getAlarmState(true).increaseAcknowledgedAlarm(alarm.getAlarmSeverity());
                                } else {
                                    element.getAlarmState(true).increaseNewAlarm(alarm.getAlarmSeverity());
                                }
                            }
                        }
                    }
                }
            }

            // Handled outside the uncleared guard because a freshly cleared alarm must still be
            // subtracted, which needs force since isCleared() is now true. Un-clearing re-adds the
            // alarm's counts.
            if ("cleared".equals(propertyName)) {
                if (alarm.isCleared()) {
                    decreaseAlarmStates(alarm, true);
                    if (isRemoveAlarmWhenAlarmIsCleared()) {
                        remove(alarm);
                    }
                } else {
                    increaseAlarmStates(alarm, true);
                }
            }
        }

    };

    /**
     * Rejects cleared alarms while removeAlarmWhenAlarmIsCleared is on; otherwise it defers to the
     * DataBox rule.
     */
    @Override
    public boolean accept(Alarm alarm) {
        return (!removeAlarmWhenAlarmIsCleared || !alarm.isCleared()) && super.accept(alarm);
    }

}
