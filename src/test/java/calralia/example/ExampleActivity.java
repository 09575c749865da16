/*
 * Builds a small model in code and shows it. Nodes get their names, locations and parent before
 * they join the ElementBox, and the group is added before them. The alarm refers to the third node
 * by its id. The Network is constructed over the finished box and becomes the whole content view.
 */
package calralia.example;

import android.app.Activity;
import android.os.Bundle;

import calralia.alarm.Alarm;
import calralia.alarm.AlarmSeverity;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.network.Network;

/**
 * The example: a group holding two nodes, a third node, links between them and one alarm,
 * shown in a Network as the content view.
 */
public class ExampleActivity extends Activity {

	/**
	 * ExampleRun reads these fields once the Activity is set up.
	 */
	public Node first, second, third;
	public Network network;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ElementBox box = new ElementBox();
		Group group = new Group();
		group.setName("Group");
		first = node("First", 150, 200, group);
		second = node("Second", 330, 200, group);
		third = node("Third", 560, 420, null);
		box.add(group);
		box.add(first);
		box.add(second);
		box.add(third);
		box.add(new Link(first, second));
		box.add(new Link(second, third));
		box.add(new Link(third, first));
		// The alarm is added through the box's AlarmBox before the Network is built over that box.
		box.getAlarmBox().add(new Alarm(third.getId(), new AlarmSeverity(500, "Critical", "C", 0xFFFF0000)));
		network = new Network(box, this);
		setContentView(network);
	}

	private static Node node(String name, double x, double y, Group parent) {
		Node node = new Node();
		node.setName(name);
		node.setLocation(x, y);
		node.setParent(parent);
		return node;
	}
}
