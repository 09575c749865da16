/*
 * Represents a placed graph node: its image, requested size, content type, anchor position and
 * location. It also holds the host/follower tree and indexes of the links that end at it or use it
 * as an agent. Link keeps the link and agent-link indexes current through the package-private add
 * and remove methods, while addFollower and removeFollower go through setHost. Setters offer an
 * ElementPropertyChangeEvent to beforeEvent for veto before changing state, and to onEvent
 * afterwards. The effective size and the anchor point are computed lazily and cached behind
 * invalidate flags that the image, content-type, size and anchor setters raise.
 */
package calralia.model;

import calralia.Defaults;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.core.overlay.ImageRegistry;
import calralia.core.overlay.ShapeUtils;
import calralia.event.ElementPropertyChangeEvent;
import calralia.network.IImage;
import calralia.network.NodeUI;

public class Node extends Element
{
	/**
	 * Either an IImage or a value that ImageRegistry resolves to one when the size is derived.
	 */
	protected Object image = Defaults.NODE_IMAGE;
	private transient IImage cachedImage = null;

	/**
	 * All flags start raised so the first read computes the cached value.
	 */
	protected transient boolean invalidateImageFlag = true;
	protected transient boolean invalidateSizeFlag = true;
	protected transient boolean invalidateAnchorPointFlag = true;

	/**
	 * Requested size. Null, or a negative dimension, means that dimension is derived in
	 * validateSize, whose result is kept in calculateSize.
	 */
	protected Size size; 
	protected transient Size calculateSize;
	protected Position anchorPosition = Defaults.NODE_ANCHOR_POSITION;
	private transient Point anchorPoint;
	protected int contentType = Defaults.CONTENT_TYPE;

	/**
	 * Created on first use by getFollowers(true).
	 */
	private transient HashList<Node> followers = null;
	/**
	 * Lazily created indexes maintained by Link: links holds links from both ends, with a looped
	 * link listed once.
	 */
	private transient HashList<Link> fromLinks;
	private transient HashList<Link> toLinks;
	private transient HashList<Link> links;
	private transient HashList<Link> loopedLinks;

	/**
	 * Links for which this node is the current from- or to-agent; agentLinks holds both kinds.
	 */
	private transient HashList<Link> fromAgentLinks;
	private transient HashList<Link> toAgentLinks;
	private transient HashList<Link> agentLinks;

	protected Node host;
	protected Point location = new Point();

	public Node()
	{
		super();
		setUIClass(NodeUI.class);
	}

	public Object getImage()
	{
		return image;
	}

	/**
	 * Size and anchor point depend on the image, so the image, size and anchor caches are marked stale.
	 */
	public boolean setImage(Object image)
	{
		if (Utils.equals(this.image, image)) return false;
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this, "image", this.image,
				image);
		if (!beforeEvent(e)) return false;
		this.image = image;
		invalidateImageFlag = true;
		invalidateSizeFlag = true;
		invalidateAnchorPointFlag = true;
		onEvent(e);
		return true;
	}

	public boolean setContentType(int contentType)
	{
		if (this.contentType == contentType) return false;
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this,
				"content.type", this.contentType, contentType);
		if (!beforeEvent(e)) return false;
		this.contentType = contentType;
		invalidateSizeFlag = true;
		invalidateAnchorPointFlag = true;
		onEvent(e);
		return true;
	}

	public int getContentType()
	{
		return contentType;
	}

	/**
	 * Delegates to follower.setHost, so vetoes, list updates and events all happen there.
	 */
	public boolean addFollower(Node follower)
	{
		if (follower == null) return false;
		return follower.setHost(this);
	}

	/**
	 * Only a node already in the follower list can be removed; it is detached by clearing its
	 * host.
	 */
	public boolean removeFollower(Node follower)
	{
		if (follower == null || followers == null || !followers.contains(follower)) return false;
		return follower.setHost(null);
	}

	public HashList<Node> getFollowers()
	{
		return followers;
	}

	public HashList<Node> getFollowers(boolean createIfNull)
	{
		if (followers == null && createIfNull) followers = new HashList();
		return followers;
	}

	public boolean hasFollowers()
	{
		if (followers == null || followers.isEmpty()) return false;
		return true;
	}

	public Node[] toFollowers()
	{
		if (!hasFollowers()) return null;
		Node[] array = new Node[followers.size()];
		return followers.toArray(array);
	}

	/**
	 * Works on an array snapshot because each setHost(null) removes the node from followers during
	 * the loop.
	 */
	public void clearFollowers()
	{
		if (!hasFollowers()) return;
		Node[] nodes = toFollowers();
		for (Node node : nodes)
		{
			node.setHost(null);
		}
	}

	public int getFollowerIndex(Node follower)
	{
		if (follower == null || followers == null || followers.isEmpty()) return -1;
		return followers.indexOf(follower);
	}

	public void setFollowerIndex(Node follower, int index)
	{
		if (follower == null || followers == null || followers.isEmpty()) return;
		followers.setIndex(index, follower);
	}

	public int getFollowerCount()
	{
		if (followers == null) return 0;
		return followers.size();
	}

	public HashList<Link> getFromLinks()
	{
		return fromLinks;
	}

	public HashList<Link> getToLinks()
	{
		return toLinks;
	}

	public HashList<Link> getLinks()
	{
		return links;
	}

	public HashList<Link> getLoopedLinks()
	{
		return loopedLinks;
	}

	/**
	 * A looped link reaches this node through both addFromLink and addToLink; the contains check
	 * keeps it once in links.
	 */
	final void addFromLink(Link link)
	{
		if (links == null) links = new HashList<Link>();
		if (fromLinks == null) fromLinks = new HashList<Link>();
		if (!link.isLooped() || !links.contains(link)) links.add(link);
		fromLinks.add(link);
		if (link.isLooped())
		{
			if (loopedLinks == null) loopedLinks = new HashList<Link>();
			loopedLinks.add(link);
		}
	}

	/**
	 * Expects the lists that addFromLink creates. Link calls this before changing its end, so
	 * isLooped still describes the old state.
	 */
	final void removeFromLink(Link link)
	{
		links.remove(link);
		fromLinks.remove(link);
		if (link.isLooped()) loopedLinks.remove(link);
	}

	final void addToLink(Link link)
	{
		if (links == null) links = new HashList<Link>();
		if (toLinks == null) toLinks = new HashList<Link>();
		if (!link.isLooped() || !links.contains(link)) links.add(link);
		toLinks.add(link);
		if (link.isLooped())
		{
			if (loopedLinks == null) loopedLinks = new HashList<Link>();
			loopedLinks.add(link);
		}
	}

	final void removeToLink(Link link)
	{
		links.remove(link);
		toLinks.remove(link);
		if (link.isLooped()) loopedLinks.remove(link);
	}

	public HashList<Link> getFromAgentLinks()
	{
		return fromAgentLinks;
	}

	public HashList<Link> getToAgentLinks()
	{
		return toAgentLinks;
	}

	public boolean hasAgentLinks()
	{
		if (agentLinks == null || agentLinks.isEmpty()) return false;
		return true;
	}

	public HashList<Link> getAgentLinks()
	{
		return agentLinks;
	}

	final void addFromAgentLink(Link link)
	{
		if (agentLinks == null) agentLinks = new HashList<Link>();
		if (fromAgentLinks == null) fromAgentLinks = new HashList<Link>();
		agentLinks.add(link);
		fromAgentLinks.add(link);
	}

	final void removeFromAgentLink(Link link)
	{
		if (agentLinks != null) agentLinks.remove(link);
		if (fromAgentLinks != null) fromAgentLinks.remove(link);
	}

	final void addToAgentLink(Link link)
	{
		if (agentLinks == null) agentLinks = new HashList<Link>();
		if (toAgentLinks == null) toAgentLinks = new HashList<Link>();
		agentLinks.add(link);
		toAgentLinks.add(link);
	}

	final void removeToAgentLink(Link link)
	{
		if (agentLinks != null) agentLinks.remove(link);
		if (toAgentLinks != null) toAgentLinks.remove(link);
	}

	@Override
	public void onParentChanged(Data oldParent, Data newParent)
	{
		super.onParentChanged(oldParent, newParent);
		// Entering or leaving a Group can change which node acts as an end's agent, so every
		// attached link revalidates its agents.
		if (oldParent instanceof Group || newParent instanceof Group)
		{
			checkLinkAgent();
		}
	}

	public void checkLinkAgent()
	{
		if (links != null)
		{
			for (Link link : links)
			{
				link.validateAgents();
			}
		}
	}

	public Node getHost()
	{
		return host;
	}

	/**
	 * Refuses to host itself or to re-set the same host. Three vetoes are asked in turn: this
	 * node's "host" event, the new host's "follower.add" and the old host's "follower.remove". Any
	 * refusal returns false before state changes; only then are the follower lists updated and the
	 * three events fired in that order.
	 */
	public boolean setHost(Node host)
	{
		if (equals(host) || Utils.equals(host, this.host)) return false;
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this, "host", this.host,
				host);
		if (!beforeEvent(e)) return false;
		ElementPropertyChangeEvent addEvent = null;
		ElementPropertyChangeEvent removeEvent = null;
		Node oldHost = this.host;
		if (host != null)
		{
			addEvent = new ElementPropertyChangeEvent(host, "follower.add", null, this);
			if (!host.beforeEvent(addEvent)) return false;
		}
		if (oldHost != null)
		{
			removeEvent = new ElementPropertyChangeEvent(oldHost, "follower.remove", null, this);
			if (!oldHost.beforeEvent(removeEvent)) return false;
		}

		this.host = host;
		if (host != null)
		{
			host.getFollowers(true).add(this);
		}
		if (oldHost != null)
		{
			oldHost.getFollowers(true).remove(this);
		}

		onEvent(e);
		if (host != null) host.onEvent(addEvent);
		if (oldHost != null) oldHost.onEvent(removeEvent);
		return true;
	}

	public float getX()
	{
		return location.x;
	}

	public float getY()
	{
		return location.y;
	}

	public Point getLocation()
	{
		return location.clone();
	}

	public boolean setLocation(Point location)
	{
		if (Utils.equals(this.location, location)) return false;
		Point oldLocation = this.location.clone();
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this,
				"location", oldLocation, location.clone());
		if (!beforeEvent(e)) return false;
		this.location = location;
		onEvent(e);
		return true;
	}

	public boolean setLocation(double x, double y)
	{
		return setLocation(new Point(x, y));
	}

	public Position getAnchorPosition()
	{
		return anchorPosition;
	}

	public boolean setAnchorPosition(Position anchorPosition)
	{
		if (Utils.equals(this.anchorPosition, anchorPosition)) return false;
		Position oldAnchorPosition = this.anchorPosition;
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this,
				"anchor.position", oldAnchorPosition, anchorPosition);
		if (!beforeEvent(e)) return false;
		this.anchorPosition = anchorPosition;
		invalidateAnchorPointFlag = true;
		onEvent(e);
		return true;
	}

	/**
	 * Recomputed only when the flag is raised. A null or empty calculated size gives a default
	 * Point; otherwise ShapeUtils places the anchor within the calculated width and height.
	 */
	public Point getAnchorPoint()
	{
		if (invalidateAnchorPointFlag)
		{
			Size size = getCalculateSize();
			if (size == null || size.isEmpty())
			{
				anchorPoint = new Point();
			}
			else anchorPoint = ShapeUtils.getAnchorPoint(anchorPosition, size.width, size.height);
			invalidateAnchorPointFlag = false;
		}
		return anchorPoint;
	}

	public boolean setSize(Size size)
	{
		if (Utils.equals(this.size, size)) return false;
		Size oldSize = this.size;
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this, "size", oldSize,
				size);
		if (!beforeEvent(e)) return false;
		this.size = size;
		invalidateSizeFlag = true;
		invalidateAnchorPointFlag = true;
		onEvent(e);
		return true;
	}

	public boolean setSize(double w, double h)
	{
		return setSize(new Size(w, h));
	}

	public Size getSize()
	{
		return size;
	}

	public Size getSize(boolean calculated)
	{
		if (calculated)
		{
			return getCalculateSize();
		}
		else
		{
			return getSize();
		}
	}

	/**
	 * Clears the flag after validateSize, including after its early return for a missing image, so
	 * the result stays cached until a setter raises it again.
	 */
	public Size getCalculateSize()
	{
		if (invalidateSizeFlag)
		{
			validateSize();
			invalidateSizeFlag = false;
		}
		return calculateSize;
	}

	protected void validateSize()
	{
		// A missing size or a negative dimension means that dimension is derived from the content.
		boolean w = true;
		boolean h = true;
		if (size != null)
		{
			w = size.width < 0;
			h = size.height < 0;
		}
		if (!w && !h)
		{
			calculateSize = size.clone();
		}
		else
		{
			// Content type 1 scales the image. A 100x50 image with size (-1, 20) gives width
			// 20*100/50 = 40, so 40x20. Size (30, -1) gives 30x15, both derived gives 100x50, and
			// an image that cannot be resolved gives 0x0.
			if (contentType == 1)
			{
				if (invalidateImageFlag)
				{
					if (image instanceof IImage)
					{
						cachedImage = (IImage) image;
					}
					// The resolved image is cached until setImage raises invalidateImageFlag.
					cachedImage = ImageRegistry.getInstance().getImage(image);
					invalidateImageFlag = false;
				}
				IImage img = cachedImage;
				if (img == null)
				{
					calculateSize = new Size(0, 0);
					return;
				}
				float width = img.getWidth();
				float height = img.getHeight();

				if (w && h)
				{
					calculateSize = new Size(width, height);
				}
				else
				{
					if (w)
					{
						width = size.height * width / height;
						height = size.height;
					}
					else
					{
						height = size.width * height / width;
						width = size.width;
					}
					calculateSize = new Size(width, height);
				}
			}
			else
			{
				// Other content types make a square from the given dimension, such as (-1, 20)
				// giving 20x20, or use Defaults.SHAPE_SIZE when both are derived.
				if (w && h)
				{
					calculateSize = Defaults.SHAPE_SIZE.clone();
				}
				else
				{
					if (w)
					{
						calculateSize = new Size(size.height, size.height);
					}
					else
					{
						calculateSize = new Size(size.width, size.width);
					}
				}
			}
		}
	}

	/**
	 * ShapeNodes take location as the top-left corner and offset a Rect-typed size by it. Other
	 * nodes shift by the anchor point so the anchor lands on location. Example: location (100,
	 * 100), anchor (20, 10) and size 40x20 give a 40x20 rect at (80, 90).
	 */
	public Rect calculateBounds()
	{
		Point location = getLocation();
		if (location == null)
		{
			location = new Point();
		}
		Size size = getCalculateSize();
		if (size == null)
		{
			return new Rect(location);
		}
		if (this instanceof ShapeNode)
		{
			if (size instanceof Rect)
			{
				Rect r = ((Rect) size).clone();
				r.offset(location);
				return r;
			}
			else
			{
				return new Rect(location, size);
			}
		}
		else
		{
			Point anchor = getAnchorPoint();
			if (anchor != null)
			{
				location.x -= anchor.x;
				location.y -= anchor.y;
			}
			return new Rect(location, size);
		}
	}

	/**
	 * After its own visibility is invalidated, also invalidates every link that uses this node as
	 * an agent. Returns false without touching links if the superclass call returns false.
	 */
	@Override
	public boolean invalidateVisibility()
	{
		if (!super.invalidateVisibility())
		{
			return false;
		}
		if (hasAgentLinks())
		{
			for (Link link : getAgentLinks())
			{
				link.invalidateVisibility();
			}
		}
		return true;
	}

}
