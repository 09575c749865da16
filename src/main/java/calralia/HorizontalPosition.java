package calralia;

/**
 * The public name field is separate from Enum.name(): LEFT.name is "left", while LEFT.name() is
 * "LEFT".
 */
public enum HorizontalPosition {
	LEFT("left", "l"),
	CENTER("center", "c"),
	RIGHT("right", "r");

	HorizontalPosition(String name, String sortName) {
		this.name = name;
		this.sortName = sortName;
	}

	public String name;
	public String sortName;
}
