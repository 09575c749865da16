/*
 * Checks how alarms in an AlarmBox drive the AlarmState of their elements, and what the Network
 * shows for them. Each test builds a Network, adds nodes to its ElementBox and alarms keyed by
 * node id. It then changes acked, cleared, severity, parent or membership and reads back counts,
 * highest severities, propagated severities, colours and labels. The two severities have levels 5
 * and 2, so the order between them is visible in every check.
 */
package calralia.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calralia.model.Element;
import calralia.model.Node;
import calralia.network.Network;

@RunWith(RobolectricTestRunner.class)
public class AlarmStateTest {

	/**
	 * The nickname, C or m, is what the alarm label shows after the count.
	 */
	private final AlarmSeverity critical = new AlarmSeverity(5, "Critical", "C", 0xFFFF0000);
	private final AlarmSeverity minor = new AlarmSeverity(2, "Minor", "m", 0xFFFFFF00);
	private final Network network = new Network(RuntimeEnvironment.getApplication());
	private final AlarmBox alarms = network.getElementBox().getAlarmBox();

	/**
	 * The node joins the box before its alarms are added; the late node further down covers the
	 * other order.
	 */
	private Node node() {
		Node node = new Node();
		network.getElementBox().add(node);
		return node;
	}

	private Alarm alarm(Node node, AlarmSeverity severity) {
		Alarm alarm = new Alarm(node.getId(), severity);
		alarms.add(alarm);
		return alarm;
	}

	@Test
	public void alarmBoxMovesTheCounts() {
		Node n = node();
		Alarm a1 = alarm(n, critical), a2 = alarm(n, critical);
		AlarmState state = n.getAlarmState();
		// Two new critical alarms: acking one drops the count to 1, and moving the other to minor
		// leaves no new critical alarm.
		assertEquals(2, state.getNewAlarmCount(critical));
		a1.setAcked(true);
		assertEquals(1, state.getNewAlarmCount(critical));
		a2.setAlarmSeverity(minor);
		assertEquals(0, state.getNewAlarmCount(critical));
		assertSame(minor, state.getHighestNewAlarmSeverity());
		// the acknowledged alarm still counts as the element's own severity
		assertSame(critical, state.getHighestNativeAlarmSeverity());
		// Once the only new alarm is cleared, no new severity is left.
		a2.setCleared(true);
		assertNull(state.getHighestNewAlarmSeverity());
		a1.setCleared(true);
		assertFalse(n.hasAlarm());
		// a count never goes below 0
		state.decreaseNewAlarm(minor);
		state.increaseNewAlarm(minor);
		assertEquals(1, state.getNewAlarmCount(minor));
		state.decreaseNewAlarm(minor);

		alarm(n, minor);
		// Removing the node also takes its alarms out of the AlarmBox, cleared ones included,
		// which leaves it empty.
		network.getElementBox().remove(n);
		assertFalse(n.hasAlarm());
		assertEquals(0, alarms.size());

		// an alarm added before its element counts when the element arrives
		Node late = new Node();
		alarms.add(new Alarm(late.getId(), minor));
		network.getElementBox().add(late);
		assertEquals(1, late.getAlarmState().getNewAlarmCount(minor));

		// with removeAlarmWhenAlarmIsCleared on, a cleared alarm is not added
		alarms.setRemoveAlarmWhenAlarmIsCleared(true);
		Alarm cleared = new Alarm(late.getId(), minor);
		cleared.setCleared(true);
		assertFalse(alarms.add(cleared));
		assertFalse(alarms.contains(cleared));
	}

	@Test
	public void childAlarmPropagatesToParentAndGrandparent() {
		Node a = node(), b = node(), c = node();
		// A is the grandparent: the minor alarm on C propagates to B and A, but C gets no
		// propagated severity from its own alarm.
		b.setParent(a);
		c.setParent(b);
		Alarm alarm = alarm(c, minor);
		assertSame(minor, b.getAlarmState().getPropagateSeverity());
		assertSame(minor, a.getAlarmState().getPropagateSeverity());
		assertNull(c.getAlarmState().getPropagateSeverity());
		// A's outline colour follows the severity propagated to it.
		assertEquals(minor.getColor(), network.getStateOutlineColor(a));
		alarm.setAlarmSeverity(critical);
		assertSame(critical, a.getAlarmState().getPropagateSeverity());
		// moving C out of B recomputes B
		c.setParent(a);
		assertNull(b.getAlarmState().getPropagateSeverity());
		assertSame(critical, a.getAlarmState().getPropagateSeverity());
		// Clearing the only alarm removes the propagated severity along the chain, so A's outline
		// loses the critical colour.
		alarm.setCleared(true);
		assertFalse(b.hasAlarm());
		assertFalse(a.hasAlarm());
		assertNotEquals(critical.getColor(), network.getStateOutlineColor(a));
		// a type built at run time
		assertEquals("style", new PropertyPropagator<Element>(network.getElementBox(), "k", new String("style")).getPropertyType());
	}

	@Test
	public void alarmLabelReadsCountNickNameAndPlus() {
		Node n = node();
		alarm(n, critical);
		alarm(n, critical);
		// The label is the count of the highest new severity followed by its nickname: two new
		// critical alarms give 2C.
		assertEquals("2C", network.getAlarmLabel(n));
		assertEquals(critical.getColor(), network.getAlarmColor(n));
		Alarm low = alarm(n, minor);
		// A new alarm of lower severity adds a plus, and acking it removes the plus again.
		assertEquals("2C+", network.getAlarmLabel(n));
		low.setAcked(true);
		assertEquals("2C", network.getAlarmLabel(n));
		// The render colour takes the highest new severity.
		assertEquals(critical.getColor(), network.getRenderColor(n));
	}
}
