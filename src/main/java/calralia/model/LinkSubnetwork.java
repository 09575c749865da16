/*
 * Link variant that also implements ISubnetwork, reusing Link's constructors.
 */
package calralia.model;

public class LinkSubnetwork extends Link implements ISubnetwork
{	
	public LinkSubnetwork()
	{
		super();
	}

	public LinkSubnetwork(Node from, Node to)
	{
		super(from, to);
	}
}
