package calralia.network.interaction;

import java.util.ArrayList;
import java.util.List;

import calralia.Point;
import calralia.network.Network;

/**
 * Creates a shape node: each tap adds a logical point, and a double tap ends the shape.
 */
public class CreateShapeInteraction extends Interaction {
    private List<Point> points = new ArrayList<Point>();

    public CreateShapeInteraction(Network network) {
        super(network);
    }

    public boolean onSingleTapConfirmed(TouchEvent event) {
        this.points.add(this.network.getLogicalPoint(event));
        return true;
    }

    /**
     * Hands the collected points over (fewer than two make no shape) and starts a new shape.
     */
    public boolean onDoubleTap(TouchEvent event) {
        List<Point> points = this.points;
        this.points = new ArrayList<Point>();
        return this.network.createShapeByInteraction(points) != null;
    }

    public void destroy() {
        this.points = new ArrayList<Point>();
    }
}
