/*
 * Specializes DataBox for elements and adds a layer box, link bundles, an alarm box and an alarm
 * state propagator, each built with this box where it takes one. Links stay in step with the
 * bundles: added links join a bundle, removed links leave it and lose both ends, and agent changes
 * arriving through the box's data-change path move a link between bundles. Removing a node also
 * removes the links in its link list.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Action;
import calralia.Utils;
import calralia.alarm.AlarmBox;
import calralia.alarm.AlarmStatePropagator;
import calralia.core.overlay.LinkBundleBox;
import calralia.core.model.IElementBox;
import calralia.core.model.ILinkBundle;
import calralia.event.PropertyChangeEvent;

public class ElementBox extends DataBox<Element> implements IElementBox{

	private LayerBox 	  layerBox = new LayerBox(this);
	private LinkBundleBox  linkBundles  = new LinkBundleBox();
	private AlarmBox alarmBox = new AlarmBox(this);
	private AlarmStatePropagator alarmStatePropagator = new AlarmStatePropagator(this);
	
	public LayerBox getLayerBox() {
		return this.layerBox;
	}
	
	public boolean forEachByLayer(Action<Element> action){
		// Visits the layers in the layer box's order and returns false as soon as one layer's walk
		// returns false.
		for(Layer layer : this.layerBox){
			if(!this.layerBox.forEach(layer, action)){
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onDataPropertyChange(PropertyChangeEvent event){
		// Agent events carry the link as source and the old and new agent nodes; the bundle update
		// also gets the link's other, unchanged end. Parent-change handling in the superclass
		// still runs afterwards.
		if(Utils.equals("link.from.agent", event.propertyName)){
			this.onLinkFromAgentChange((Link)event.source, (Node)event.oldValue, (Node)event.newValue);
		}else if(Utils.equals("link.to.agent", event.propertyName)){
			this.onLinkToAgentChange((Link)event.source, (Node)event.oldValue, (Node)event.newValue);
		}
		super.onDataPropertyChange(event);
	}
	
	@Override
	protected void onAdd(int index, Element object){
		super.onAdd(index, object);
		if(object instanceof Link){
			this.onLinkAdd((Link)object);
		}
	}

	@Override
	protected void onRemove(Element object){
		super.onRemove(object);
		if(object instanceof Node){
			Node node = (Node)object;
			// The node's links, if any, are gathered into a separate list and then removed from
			// the box.
			List<Link> list = new ArrayList<Link>();
			HashList<Link> hashList = node.getLinks();
			if(hashList != null){
				list.addAll(hashList.toDatas());
			}
			this.remove(list);
		}else if(object instanceof Link){
			this.onLinkRemove((Link)object);
		}
	}
	
	public boolean removeNotDescendant(Element data){
		// Keeps the children: each child moves up to the element's own parent, or becomes a root
		// when that is null, before the element is removed, so onRemove finds no children to
		// remove.
		if(data.hasChildren()){
			Data parent = data.getParent();
			for(Data child : data.toChildren()){
				child.setParent(parent);
			}
		}
		return this.remove(data);
	}
	
	@Override
	protected void onClear(){
		super.onClear();
		// Link bundles are emptied along with the roots and the selection.
		this.linkBundles.clear();
	}

	protected void onLinkFromAgentChange(Link link, Node oldFromAgent, Node newFromAgent){
		this.onLinkAgentChange(link, oldFromAgent, newFromAgent, link.getToAgent());
	}
	
	protected void onLinkToAgentChange(Link link, Node oldToAgent, Node newToAgent){
		this.onLinkAgentChange(link, oldToAgent, newToAgent, link.getFromAgent());
	}
	
	protected void onLinkAgentChange(Link link, Node oldAgent, Node newAgent, Node otherAgent){
		this.linkBundles.updateLinkAgent(link, oldAgent, newAgent, otherAgent);
	}
	
	protected void onLinkRemove(Link link){
		this.linkBundles.removeLink(link);
		// After leaving its bundle, the link's from and to ends are set to null.
		link.setFrom(null);
		link.setTo(null);
	}
	
	protected void onLinkAdd(Link link){
		this.linkBundles.addLink(link);
	}
	
	public ILinkBundle getLinkBundle(Link link){
		return this.linkBundles.getBundle(link);
	}
	
	public ILinkBundle getLinkBundle(Node from, Node to) {
		return this.linkBundles.getBundleBetween(from, to);
	}
	
	public List<ILinkBundle> getLinkBundles(){
		// Returns a new list, so changing it does not change the bundle box's own collection.
		return new ArrayList<ILinkBundle>(this.linkBundles.getBundles());
	}

	public AlarmBox getAlarmBox() {
		return this.alarmBox;
	}
	
	public AlarmStatePropagator getAlarmStatePropagator() {
		return this.alarmStatePropagator;
	}
}
