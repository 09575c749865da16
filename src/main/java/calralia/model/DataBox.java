/*
 * Keeps a hashed collection of Data objects together with the roots, which are the contained
 * objects with no parent. It also holds a selection model that is created on first request, plus
 * three event dispatchers. When an object is added, the box installs its own data-change
 * dispatcher as that object's listener, so each property or parent change passes through
 * beforeDataPropertyChange and onDataPropertyChange before reaching outside listeners. Parent
 * changes keep the roots current and are passed on through the parent-change dispatcher. Removing
 * an object clears its listener, unlinks it from its parent and removes its children from the box
 * as well.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.List;

import calralia.Action;
import calralia.Utils;
import calralia.core.model.IDataBox;
import calralia.event.Dispatcher;
import calralia.event.IDispatcher;
import calralia.event.ListEvent;
import calralia.event.ParentChangeEvent;
import calralia.event.PropertyChangeEvent;

/**
 * The collection of model data
 */
public class DataBox<T extends Data> extends HashCollection<T> implements IDataBox<T> {

	private SelectionModel<T> selectionModel;
	
	protected HashList<T> 						roots = new HashList<T>();
	/**
	 * Becomes the selection model's listener when that model is created, so listeners added here
	 * earlier still receive selection events.
	 */
	private transient IDispatcher<ListEvent<T>>  selectionChangeDispatcher  = new Dispatcher<ListEvent<T>>();
	private transient IDispatcher<PropertyChangeEvent>  		 dataChangeDispatcher;
	private transient IDispatcher<ParentChangeEvent>  			 parentChangeDispatcher;
	
	public DataBox() {
		this.dataChangeDispatcher = new Dispatcher<PropertyChangeEvent>() {
			@Override
			public boolean beforeEvent(PropertyChangeEvent event) {
				// The box's own check runs first and short-circuits, so outside listeners are
				// consulted only when it passes; a false result makes the data's setter return
				// false without changing anything.
				return DataBox.this.beforeDataPropertyChange(event) && super.beforeEvent(event);
			}
			@Override
			public void onEvent(PropertyChangeEvent event) {
				// The box's bookkeeping, such as updating the roots, runs before this dispatcher's
				// own listeners are notified.
				DataBox.this.onDataPropertyChange(event);
				super.onEvent(event);
			}
		};
		this.parentChangeDispatcher = new Dispatcher<ParentChangeEvent>();
	}
	
	/**
	 * Selection model
	 * @return selection model
	 */
	public SelectionModel<T> getSelectionModel() {
		if(this.selectionModel == null){
			this.selectionModel = new SelectionModel<T>(this);
			this.selectionModel.setListener(this.selectionChangeDispatcher);
		}
		return this.selectionModel;
	}

	/**
	 * Before property change
	 */
	protected boolean beforeDataPropertyChange(PropertyChangeEvent event) {
		if(event instanceof ParentChangeEvent){
			return this.parentChangeDispatcher.beforeEvent((ParentChangeEvent)event);
		}
		return true;
	}
	
	/**
	 * After property change
	 */
	protected void onDataPropertyChange(PropertyChangeEvent event){
		if(event instanceof ParentChangeEvent){
			this.onParentChange((ParentChangeEvent)event);
		}
	}
	
	public IDispatcher<PropertyChangeEvent> getDataChangeDispatcher() {
		return this.dataChangeDispatcher;
	}
	
	public IDispatcher<ParentChangeEvent> getParentChangeDispatcher() {
		return this.parentChangeDispatcher;
	}
	
	public IDispatcher<ListEvent<T>> getSelectionChangeDispatcher(){
		return this.selectionChangeDispatcher;
	}
	
	@Override
	protected void doAdd(int index, T object){
		super.doAdd(index, object);
		this.onAdd(index, object);
	}
	
	protected void onAdd(int index, T object){
		// From now on the object's events go through this box; an object that has no parent when
		// added becomes a root.
		object.setListener(this.dataChangeDispatcher);
		if(object.getParent() == null){
			this.roots.add(object);
		}
	}
	
	@Override
	protected boolean doRemove(int index, T object){
		boolean result;
		if(!(result = super.doRemove(index, object))){
			return false;
		}else{
			this.onRemove(object);
			return result;
		}
	}
	
	protected void onRemove(T object){
		// The listener is cleared before the object is unlinked from its parent below.
		object.setListener(null);
		
		Data parent = object.getParent();
		if(parent == null){
			this.roots.remove(object);
		}else{
			parent.removeChild(object);
		}
		
		if(object.hasChildren()){
			// Children are removed from the box as well, and each of them goes through onRemove in
			// turn, so a whole subtree leaves the box.
			List<T> list = new ArrayList<T>();
			for(Data child : object.toChildren()){
				list.add((T)child);//Must be T
			}
			this.remove(list);
		}
	}
	
	protected void onParentChange(ParentChangeEvent event){
		Data data = event.getSource();
		// Events from objects no longer in the box are ignored. An object that loses its parent
		// becomes a root, and one that gains a parent after having none leaves the roots. For
		// example, root A given parent B has oldValue null, so A is removed from the roots; moving
		// between two parents leaves the roots unchanged.
		if(!this.contains((T)data)){
			return;
		}else{
			if(data.getParent() == null){
				this.roots.add((T)data);
			}else if(event.oldValue == null){
				this.roots.remove((T)data);
			}
			this.parentChangeDispatcher.onEvent(event);
			return;
		}
	}
	
	@Override
	protected void onClear(){
		this.roots.clearAll();
		// The selection is cleared only if the model was ever created.
		if(this.selectionModel != null){
			this.selectionModel.clearAll();
		}
	}
	
	public HashList<T> getRoots(){
		return this.roots;
	}
	
	public List<T> toRoots(){
		return this.roots.toDatas();
	}

	public boolean forEachByDepthFirst(Action<Data> action){
		return Utils.forEachByDepthFirst(this.roots.toDatas(), action);
	}
	
	public boolean forEachByDepthFirstReverse(Action<Data> action){
		return Utils.forEachByDepthFirstReverse(this.roots.toDatas(), action);
	}
	
	public boolean forEachByBreadthFirst(Action<Data> action){
		return Utils.forEachByBreadthFirst(this.roots.toDatas(), action);
	}
	
	public T getRandomData(){
		// Returns null for an empty box instead of asking for a random index.
		return this.isEmpty() ? null : this.getByIndex(Utils.randomInt(this.size()));
	}
}
