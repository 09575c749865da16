/*
 * Default alarm-to-element mapping. An alarm affects at most the one element in the element box
 * whose id equals the alarm's elementId. The reverse lookup uses a QuickFinder over the alarm box
 * keyed on the elementId property. AlarmBox routes its count updates through these lookups.
 */
package calralia.alarm;

import java.util.ArrayList;
import java.util.List;

import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.QuickFinder;

public class AlarmElementMapping implements IAlarmElementMapping {

    private ElementBox elementBox;
    private AlarmBox alarmBox;
    private QuickFinder<Alarm> alarmFinder;

    public AlarmElementMapping(AlarmBox alarmBox) {
        this.alarmBox = alarmBox;
        this.elementBox = alarmBox.getElementBox();
        this.alarmFinder = new QuickFinder<Alarm>(alarmBox, "elementId");
    }

    public AlarmBox getAlarmBox() {
        return alarmBox;
    }

    @Override
    public List<Alarm> getCorrespondingAlarms(Element element) {
        return alarmFinder.find(element.getId());
    }

    @Override
    public List<Element> getCorrespondingElements(Alarm alarm) {
        // Returns a new list on each call, empty when no element has that id, so callers can
        // iterate it without a null check.
        Element element = elementBox.getById(alarm.getElementId());
        List<Element> elements = new ArrayList<Element>();
        if (element != null) {
            elements.add(element);
        }
        return elements;
    }

    /**
     * Releases the finder and drops both lookup references, so neither getCorrespondingAlarms nor
     * getCorrespondingElements can be used afterwards.
     */
    public void dispose() {
        alarmFinder.dispose();
        elementBox = null;
        alarmFinder = null;
    }

}
