/*
 * Recomputes a derived value up the parent chain of items in a DataBox whenever the watched
 * property changes, an item is added or removed, or an item's "parent" changes. Subclasses do the
 * per-level work in propagateToParent, and propagateToTop calls it for each child-parent pair from
 * the start node to the root. Enabling registers a list listener and a data-change listener and
 * then propagates every item already in the box; disabling removes both listeners.
 */
package calralia.alarm;

import java.util.Iterator;

import calralia.event.Event;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.DataBox;
import calralia.model.Element;

public class PropertyPropagator<T extends Data>{
	private DataBox<T> dataBox;
	private String propertyName;
	private String propertyType = "accessor";
	/**
	 * Starts false so that the constructor's setEnable(true) passes the equality check and
	 * registers the listeners.
	 */
	private boolean enable;
	
	/**
	 * Set while a walk runs, so a propagate call made by the work itself is dropped rather than
	 * nested.
	 */
	protected boolean isPropagating;
	
	public PropertyPropagator(DataBox<T> dataBox, String propertyName){
		this(dataBox,propertyName,"accessor");
	}
	//type: "accessor", "style", "client"
	public PropertyPropagator(DataBox<T> dataBox, String propertyName, String propertyType){
		// Any unknown type falls back to "accessor".
		if(!"accessor".equals(propertyType) && !"client".equals(propertyType) && !"style".equals(propertyType)) propertyType = "accessor";
		this.dataBox = dataBox;
		this.propertyName = propertyName;
		this.propertyType = propertyType;
		this.setEnable(true);
	}
	
	public DataBox<T> getDataBox(){
		return dataBox;
	}
	
	public String getPropertyType(){
		return this.propertyType;
	}
	public String getPropertyName(){
		return this.propertyName;
	}
	
	public void setEnable(boolean value){
		// Returning early on an unchanged value stops the listeners from being added twice.
		if(this.enable == value) return;
		this.enable = value;
		if(this.enable){		
			this.dataBox.getListChangeDispatcher().addListener(listListener);
			this.dataBox.getDataChangeDispatcher().addListener(propertyChangeListener);
			Iterator<T> iter = this.dataBox.iterator();
			while(iter.hasNext()){
				this.propagate(iter.next());
			}
		}else{
			this.dataBox.getListChangeDispatcher().removeListener(listListener);
			this.dataBox.getDataChangeDispatcher().removeListener(propertyChangeListener);
		}
	}
	public boolean isEnable(){
		return this.enable;
	}
	
	private ListEventListener<T> listListener = new ListEventListener<T>(){
		protected final void onAdd(T data) {
			PropertyPropagator.this.propagate(data);
		}
		protected final void onRemove(T data) {
			PropertyPropagator.this.propagate(data);
		}
	};
	private Listener<PropertyChangeEvent> propertyChangeListener = new Listener(){
		public final void onEvent(Event event) {
			onDataPropertyChangeEvent((PropertyChangeEvent)event);
		}
	};
	
	protected void onDataPropertyChangeEvent(PropertyChangeEvent event){
		// All three types match on the property name; "style" also requires the event source to be
		// an Element.
		boolean condition = ("accessor".equals(this.propertyType) && this.propertyName.equals(event.propertyName))
				|| ("style".equals(this.propertyType) && (event.source instanceof Element) && this.propertyName.equals(event.propertyName))
				|| ("client".equals(this.propertyType) && this.propertyName.equals(event.propertyName));
		
		if(condition){
			this.propagate((Data)event.source);
		}else if("parent".equals(event.propertyName)){
			Data child = (Data)event.source;
			if(event.oldValue instanceof Data){
				this.propagate((Data)event.oldValue);
			}
			this.propagate(child);
		}
	}
	protected void propagate(Data data){
		if(data == null || this.isPropagating) return;
		this.isPropagating = true;
		this.propagateToTop(data);
		this.isPropagating = false;
	}
	
	protected void propagateToTop(Data data){
		// A null child makes the start node recompute from its own children. For a chain C under B
		// under A, the calls are (null, C), then (C, B), then (B, A).
		propagateToParent(null,data);
		while(data != null && data.getParent() != null){
			propagateToParent(data,data.getParent());
			data = data.getParent();
		}
	}
	
	protected void propagateToParent(Data child, Data parent){
		//override this method to do the propagation work
	}
}
