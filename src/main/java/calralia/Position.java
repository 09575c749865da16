/*
 * Position names the nine anchor spots formed by pairing left, center or right with top, middle or
 * bottom.
 */
package calralia;

public enum Position {

	LEFT_TOP(HorizontalPosition.LEFT, VerticalPosition.TOP),
	LEFT_MIDDLE(HorizontalPosition.LEFT, VerticalPosition.MIDDLE),
	LEFT_BOTTOM(HorizontalPosition.LEFT, VerticalPosition.BOTTOM),
	CENTER_TOP(HorizontalPosition.CENTER, VerticalPosition.TOP),
	CENTER_MIDDLE(HorizontalPosition.CENTER, VerticalPosition.MIDDLE),
	CENTER_BOTTOM(HorizontalPosition.CENTER, VerticalPosition.BOTTOM),
	RIGHT_TOP(HorizontalPosition.RIGHT, VerticalPosition.TOP),
	RIGHT_MIDDLE(HorizontalPosition.RIGHT, VerticalPosition.MIDDLE),
	RIGHT_BOTTOM(HorizontalPosition.RIGHT, VerticalPosition.BOTTOM);

	private Position(HorizontalPosition horizontalPosition, VerticalPosition verticalPosition) {
		this.horizontalPosition = horizontalPosition;
		this.verticalPosition = verticalPosition;
	}

	public HorizontalPosition horizontalPosition;

	public VerticalPosition verticalPosition;

	/**
	 * Joins the horizontal part's sortName with the vertical part's, horizontal first.
	 */
	public final String sortName() {
		return horizontalPosition.sortName + verticalPosition.sortName;
	}
}
