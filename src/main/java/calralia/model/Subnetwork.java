/*
 * Node marked as a subnetwork that starts with the default subnetwork image.
 */
package calralia.model;

import calralia.Defaults;

public class Subnetwork extends Node implements ISubnetwork {

	public Subnetwork() {
		super();
		setImage(Defaults.SUBNETWORK_IMAGE);
	}
}
