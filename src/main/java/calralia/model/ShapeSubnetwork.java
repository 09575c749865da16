/*
 * Shape node marked as a subnetwork, adding no members of its own.
 */
package calralia.model;

public class ShapeSubnetwork extends ShapeNode implements ISubnetwork {

}
