package calralia.alarm;

import java.util.List;

import calralia.model.Element;

/**
 * Maps alarms to elements and back. The mapping can be one to one, many to one or many to many.
 */
public interface IAlarmElementMapping {
	/**
	 * @param element  Query corresponding Alarm for this Element.
	 * @return Corresponding Alarm of the Element.
	 */
	public List<Alarm> getCorrespondingAlarms(Element element);
	/**
	 * @param alarm  Query corresponding Elements for this Alarm.
	 * @return Corresponding Elements of the Alarm.
	 */
	public List<Element> getCorrespondingElements(Alarm alarm);
}
