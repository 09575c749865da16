package calralia.core.overlay;

import calralia.Point;

/**
 * A line segment used to build the pointer of a callout (see ShapeUtils.createConnectorPath).
 */
public class ConnectorLine {

	private final float x1, y1, x2, y2;

	public ConnectorLine(float x1, float y1, float x2, float y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	/**
	 * The two base points of the pointer on this segment: centred where the line through source
	 * crosses it, length apart, kept within the segment. Null when the lines are parallel.
	 */
	public Point[] route(ConnectorLine source, float length) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float sx = source.x2 - source.x1;
		float sy = source.y2 - source.y1;
		float denom = dx * sy - dy * sx;
		float segment = (float) Math.sqrt(dx * dx + dy * dy);
		if (denom == 0 || segment == 0) {
			return null;
		}
		// distance along this segment to the crossing
		float t = ((source.x1 - x1) * sy - (source.y1 - y1) * sx) / denom * segment;
		float half = Math.min(length, segment) / 2;
		t = Math.max(half, Math.min(segment - half, t));
		float ux = dx / segment;
		float uy = dy / segment;
		return new Point[] { new Point(x1 + ux * (t - half), y1 + uy * (t - half)),
				new Point(x1 + ux * (t + half), y1 + uy * (t + half)) };
	}
}
