/*
 * Models a connection between two Nodes. Each endpoint setter unregisters the link from the old
 * node's link lists and registers it with the new one. It then recomputes the agent node shown at
 * that end and registers the link in that agent's agent-link lists. Endpoint changes can be vetoed
 * through beforeEvent before anything changes, and onEvent announces the result. An optional,
 * lazily created list of PathSegments describes the route, and each change to it fires a
 * "link.path.segments" event.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Defaults;
import calralia.PathSegment;
import calralia.Utils;
import calralia.core.overlay.ElementHelper;
import calralia.core.model.ILink;
import calralia.event.ElementPropertyChangeEvent;
import calralia.network.LinkUI;

public class Link extends Element implements ILink, IShape
{
	protected Node from;
	protected Node to;

	/**
	 * oldFrom and oldTo keep the last non-null end. setFrom(null) or setTo(null) leaves them
	 * unchanged, so they still name the node the link was detached from.
	 */
	private transient Node oldFrom;
	private transient Node oldTo;

	/**
	 * Nodes that currently stand for each end. While either end is null they equal the raw ends;
	 * otherwise ElementHelper.getAgent chooses them.
	 */
	private transient Node fromAgent;
	private transient Node toAgent;

	/**
	 * Null until the first segment is added; hasPathSegments treats null and empty the same way.
	 */
	protected List<PathSegment> pathSegments = null;

	public Link()
	{
		super();
		setUIClass(LinkUI.class);
		setStyle("label.position", Defaults.LINK_LABEL_POSITION);
		setStyle("label.anchor.position", Defaults.LINK_LABEL_ANCHOR_POSITION);
	}

	public Link(Node from, Node to)
	{	
		this();
		setFrom(from);
		setTo(to);
	}

	public Node getFrom()
	{
		return from;
	}

	public Node getTo()
	{
		return to;
	}

	public Node getOldFrom()
	{
		return oldFrom;
	}

	public Node getOldTo()
	{
		return oldTo;
	}

	/**
	 * Compares by identity. For a looped link both tests match the same node, so that node is
	 * returned, and a node at neither end gives null.
	 */
	public Node getAnotherNode(Node node)
	{
		if (node == from)
		{
			return to;
		}
		if (node == to)
		{
			return from;
		}
		return null;
	}

	public Node getAnotherAgent(Node agent)
	{
		if (agent == fromAgent)
		{
			return toAgent;
		}
		if (agent == toAgent)
		{
			return fromAgent;
		}
		return null;
	}

	/**
	 * Returns false without firing anything when the node equals the current end or a listener
	 * vetoes the change in beforeEvent.
	 */
	public boolean setFrom(Node node)
	{
		if (Utils.equals(from, node))
		{
			return false;
		}
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this, "link.from", from,
				node);
		if (!beforeEvent(e))
		{
			return false;
		}
		// Unregistering happens while from still holds the old node, because Node.removeFromLink
		// asks isLooped to decide whether to drop the link from loopedLinks.
		if (from != null)
		{
			from.removeFromLink(this);
		}

		// If this call completes a link that had a null end, or breaks a complete one, the other
		// side's agent no longer fits, so both agents are recomputed.
		boolean wasInvalid = isInvalid();
		from = node;
		if (from != null)
		{
			from.addFromLink(this);
			oldFrom = node;
		}
		// The endpoint event fires before the agent is recomputed, so any "link.from.agent" event
		// follows it.
		onEvent(e);

		if (wasInvalid != isInvalid())
		{
			validateAgents();
		}
		else
		{
			validateFromAgent();
		}
		return true;
	}

	public boolean setTo(Node node)
	{
		if (Utils.equals(to, node))
		{
			return false;
		}
		ElementPropertyChangeEvent e = new ElementPropertyChangeEvent(this, "link.to", to, node);
		if (!beforeEvent(e))
		{
			return false;
		}
		if (to != null)
		{
			to.removeToLink(this);
		}

		boolean wasInvalid = isInvalid();
		to = node;
		if (to != null)
		{
			to.addToLink(this);
			oldTo = node;
		}

		onEvent(e);
		if (wasInvalid != isInvalid())
		{
			validateAgents();
		}
		else
		{
			validateToAgent();
		}
		return true;
	}

	public boolean isLooped()
	{
		return Utils.equals(from, to);
	}

	public void validateAgents()
	{
		validateFromAgent();
		validateToAgent();
	}

	/**
	 * Uses the raw from node while the link is invalid, otherwise the agent ElementHelper finds.
	 * Nothing happens when the agent is unchanged. Otherwise the link moves from the old agent's
	 * from-agent lists to the new one's, its visibility is invalidated, and "link.from.agent"
	 * fires with both agents.
	 */
	public void validateFromAgent()
	{
		Node newFromAgent = isInvalid() ? from : ElementHelper.getAgent(this, getFrom());
		if (!Utils.equals(fromAgent, newFromAgent))
		{
			Node oldAgent = fromAgent;
			if (oldAgent != null)
			{
				oldAgent.removeFromAgentLink(this);
			}
			invalidateVisibility();
			fromAgent = newFromAgent;
			if (fromAgent != null)
			{
				fromAgent.addFromAgentLink(this);
			}
			onEvent(new ElementPropertyChangeEvent(this, "link.from.agent", oldAgent,
					fromAgent));
		}
	}

	public boolean isInvalid()
	{
		if (from == null || to == null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Same steps as validateFromAgent for the to end, using the to-agent lists and a
	 * "link.to.agent" event.
	 */
	public void validateToAgent()
	{
		Node newToAgent = isInvalid() ? to : ElementHelper.getAgent(this, getTo());
		if (!Utils.equals(toAgent, newToAgent))
		{
			Node oldAgent = toAgent;
			if (oldAgent != null)
			{
				oldAgent.removeToAgentLink(this);
			}
			invalidateVisibility();
			toAgent = newToAgent;
			if (toAgent != null)
			{
				toAgent.addToAgentLink(this);
			}
			onEvent(new ElementPropertyChangeEvent(this, "link.to.agent", oldAgent,
					toAgent));
		}
	}

	public Node getFromAgent()
	{
		return fromAgent;
	}

	public Node getToAgent()
	{
		return toAgent;
	}

	@Override
	public void addPathSegement(PathSegment pathSegment)
	{
		addPathSegement(pathSegment, -1);
	}

	/**
	 * A negative index appends. A non-negative one inserts through List.add, which throws
	 * IndexOutOfBoundsException above size. The event's old value is a copy made before the
	 * insert; its new value is the live list.
	 */
	@Override
	public void addPathSegement(PathSegment pathSegment, int index)
	{
		if (pathSegments == null)
		{
			pathSegments = new ArrayList<PathSegment>();
		}
		List oldPathSegments = new ArrayList<PathSegment>(pathSegments);
		if (index < 0)
		{
			pathSegments.add(pathSegment);
		}
		else
		{
			pathSegments.add(index, pathSegment);
		}
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldPathSegments,
				pathSegments));
	}

	/**
	 * Appends in array order and fires one event for the whole batch.
	 */
	@Override
	public void addPathSegments(PathSegment[] pathSegments)
	{
		if (this.pathSegments == null)
		{
			this.pathSegments = new ArrayList<PathSegment>();
		}
		List oldPathSegments = new ArrayList<PathSegment>(this.pathSegments);
		for (PathSegment pathSegment : pathSegments)
		{
			this.pathSegments.add(pathSegment);
		}
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldPathSegments,
				this.pathSegments));
	}

	@Override
	public void removePathSegment(int index)
	{
		// A missing list or an out-of-range index is ignored without an event.
		if (!hasPathSegments()) return;
		if (index < 0 || index >= pathSegments.size()) return;
		List oldPathSegments = new ArrayList<PathSegment>(pathSegments);
		pathSegments.remove(index);
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldPathSegments,
				pathSegments));
	}

	@Override
	public PathSegment getPathSegment(int index)
	{
		// Only a null or empty list is guarded; an out-of-range index on a non-empty list throws
		// from List.get.
		if (!hasPathSegments()) return null;
		return pathSegments.get(index);
	}

	@Override
	public void movePathSegment(int index, float dx, float dy)
	{
		PathSegment ps = getPathSegment(index);
		if (ps == null) return;
		// The old value must be built from clones because the segment is translated in place; a
		// plain list copy would already show the moved segment.
		List oldPathSegments = toPathSegments();
		ps.translate(dx, dy);
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldPathSegments,
				pathSegments));
	}

	@Override
	public void firePathSegmentsChanged()
	{
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", null, pathSegments));
	}

	@Override
	public List<PathSegment> toPathSegments()
	{
		return toPathSegments(new ArrayList());
	}

	/**
	 * Adds clones of the non-null segments to the given list and returns it; with no segments the
	 * list comes back untouched.
	 */
	public List<PathSegment> toPathSegments(List<PathSegment> list)
	{
		if (!hasPathSegments()) return list;
		for (PathSegment ps : pathSegments)
		{
			if (ps != null)
			{
				list.add(ps.clone());
			}
		}
		return list;
	}

	@Override
	public void movePathSegments(float dx, float dy)
	{
		if (!hasPathSegments()) return;
		List oldPathSegments = new ArrayList<PathSegment>();
		for (PathSegment pathSegment : pathSegments)
		{
			oldPathSegments.add(pathSegment.clone());
			pathSegment.translate(dx, dy);
		}
		onEvent(new ElementPropertyChangeEvent(this, "link.path.segments", oldPathSegments,
				pathSegments));
	}

	@Override
	public boolean hasPathSegments()
	{
		if (pathSegments == null || pathSegments.isEmpty()) return false;
		return true;
	}

	@Override
	public List<PathSegment> getPathSegments()
	{
		// Returns the live list, or null before any segment is added.
		return pathSegments;
	}
}
