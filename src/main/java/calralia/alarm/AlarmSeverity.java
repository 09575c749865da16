package calralia.alarm;

/**
 * An alarm severity. Severities are ordered by value, higher is more severe; any severity is above
 * null, so a search for the highest can start from null. The nick name is the short tag of the
 * alarm label ("2C+"), the color paints alarm labels, bodies and state outlines.
 */
public final class AlarmSeverity implements Comparable<AlarmSeverity> {

	private final int value;
	private final String name;
	private final String nickName;
	private final int color;

	public AlarmSeverity(int value, String name, String nickName, int color) {
		this.value = value;
		this.name = name;
		this.nickName = nickName;
		this.color = color;
	}

	public String getNickName() {
		return nickName;
	}

	public int getColor() {
		return color;
	}

	@Override
	public int compareTo(AlarmSeverity other) {
		if (other == null) {
			return 1;
		}
		return value < other.value ? -1 : (value == other.value ? 0 : 1);
	}

	@Override
	public String toString() {
		return name;
	}
}
