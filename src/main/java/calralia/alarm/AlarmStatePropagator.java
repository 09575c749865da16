/*
 * Keeps each Element's propagated alarm severity equal to the highest overall severity among its
 * Element children, recomputed level by level from a changed node up to the root. It watches
 * "alarm.state" through the base class and also re-propagates when "enable.propagation" changes on
 * a data item.
 */
package calralia.alarm;

import java.util.List;

import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;

public class AlarmStatePropagator extends PropertyPropagator<Element>{
	public AlarmStatePropagator(ElementBox box) {		
		super(box,"alarm.state");
	}
	
	protected void onDataPropertyChangeEvent(PropertyChangeEvent event){
		if("enable.propagation".equals(event.propertyName)){
			this.propagate((Data)event.source);
		}else{			
			super.onDataPropertyChangeEvent(event);
		}
	}
	
	protected void propagateToTop(Data data) {
		if(!(data instanceof Element)){
			return;
		}
		super.propagateToTop(data);
	}
	
	protected void propagateToParent(Data child, Data parent){
		if(!(parent instanceof Element)){
			return;
		}
		
		AlarmSeverity highestAlarmSeverity = null;
		AlarmSeverity tempAlarmSeverity;
		Element ele, parentElement = (Element)parent;
		Data d;
		List children = parent.getChildren();
		for (int i = 0; i < children.size(); i++) {
			if ((d = (Data)children.get(i)) instanceof Element) {
				ele = (Element)d;
				// Children without an alarm state, or whose state reports no overall severity, add
				// nothing to the maximum.
				if(!ele.hasAlarm()) continue;
				tempAlarmSeverity = ele.getAlarmState().getHighestOverallAlarmSeverity();
				if(tempAlarmSeverity == null) continue;
				if(tempAlarmSeverity.compareTo(highestAlarmSeverity) > 0){
					highestAlarmSeverity = tempAlarmSeverity;
				}
			}
		}
		// A parent without an alarm state gets one only when some child reported a severity. An
		// existing state is always updated, so it is set to null once no child has one.
		if(parentElement.hasAlarm() || highestAlarmSeverity != null){
			parentElement.getAlarmState(true).setPropagateSeverity(highestAlarmSeverity);
		}
	}
}
