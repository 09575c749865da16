package calralia.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import calralia.Utils;
import calralia.core.model.IData;
import calralia.event.ChildAddEvent;
import calralia.event.ChildIndexChangeEvent;
import calralia.event.ChildRemoveEvent;
import calralia.event.HandlerSupport;
import calralia.event.IListener;
import calralia.event.ParentChangeEvent;
import calralia.event.PropertyChangeEvent;

/**
 * 1.Manager identification, properties, relationships and events of objects
 * 2.Props: By setting trigger property change event
 * 3.Relation ship: Based on tree structure, support parent - child relationship
 */
public class Data implements IData {

    /**
     * Assigned once in the constructor and returned by hashCode. equals is not overridden, so
     * equality stays identity-based.
     */
    private transient int dataId;
    /**
     * Stays null until a set passes the unchanged-value check. getProperties() may therefore
     * return null.
     */
    private transient Map<String, Object> properties = null;
    private transient HandlerSupport<PropertyChangeEvent> propertyDispatcher = new HandlerSupport<PropertyChangeEvent>();
    /**
     * Parent node
     */
    protected Data parent;
    /**
     * Child node set
     */
    private transient List<Data> children;

    /**
     * Constructs default data
     */
    public Data() {
        this.dataId = Utils.generateId(this);
    }

    /**
     * Get data id
     * @return dataId
     */
    @Override
    public int getId() {
        return this.dataId;
    }

    /**
     * Set data's listener
     * @param listener listener
     */
    @Override
    public void setListener(IListener<PropertyChangeEvent> listener) {
        this.propertyDispatcher.setListener(listener);
    }

    /**
     * Get property value
     * @param property property
     * @return property value
     */
    public Object get(String property) {
        // A null property name or a missing map yields null, so a stored null cannot be told apart
        // from an absent key.
        return (property == null || this.properties == null) ? null : this.properties.get(property);
    }

    /** 
     * Get data's properties collection
     * @return property collection
     */
    public Map<String, Object> getProperties() {
        return this.properties;
    }

    /** 
     * Get data's properties collection
     * @param immediately get immediately and create collection if there is no some property configurations automatically
     * @return property collection
     */
    public Map<String, Object> getProperties(boolean immediately) {
        if (this.properties == null && immediately) {
            this.properties = new HashMap<String, Object>();
        }
        return this.properties;
    }

    /**
     * Operation before Property change event
     * @param event event
     * @return intercepted or not
     */
    @Override
    public boolean beforeEvent(final PropertyChangeEvent event) {
        return this.propertyDispatcher.beforeEvent(event);
    }

    /**
     * Operation after Property change event
     * @param event event
     */
    @Override
    public void onEvent(final PropertyChangeEvent event) {
        this.propertyDispatcher.onEvent(event);
    }

    /**
     * Set property. SetValue property change event will be triggered after success
     * @param property property
     * @param value value
     * @return successed or failed
     */
    public boolean set(String property, Object value) {
        Object old;
        // No event fires and false is returned when the value is identical or equal to the current
        // one. Removing a property that is already absent is also a no-op.
        if ((old = this.get(property)) == value || value != null && value.equals(old)) {
            return false;
        } else {
            PropertyChangeEvent event = new PropertyChangeEvent(this, property, old, value);
            // The map is created here, before the veto check, so a vetoed first set still leaves
            // an empty map.
            return this.setProperty(property, value, event, this.getProperties(true));
        }
    }

    /**
     * internal set property
     * @param property property
     * @param value value
     * @param event property event
     * @param properties store collection
     */
    protected boolean setProperty(String property, Object value, PropertyChangeEvent event, Map<String, Object> properties) {
        // A veto returns before storing, so the map is untouched. A null value removes the key, so
        // this path never stores null values.
        if (!this.beforeEvent(event)) {
            return false;
        }

        if (value == null) {
            properties.remove(property);
        } else {
            properties.put(property, value);
        }

        // Listeners are notified only after the store, so they read the new value.
        this.onEvent(event);
        return true;
    }

    /**
     * Remove property. Property change event will be triggered after removing
     * @param property property
     * @return successed or failed
     */
    public boolean remove(String property) {
        return this.set(property, null);
    }

    /** 
     * Hash code, see Object.hashCode()
     */
    @Override
    public int hashCode() {
        return this.dataId;
    }

    /**
     * Get parent node.
     * @return parent
     */
    public Data getParent() {
        return this.parent;
    }

    /**
     * Set parent node
     * @param parent parent
     * @return successed or failed
     */
    public boolean setParent(Data parent) {
        return this.setParent(parent, -1);
    }

    /**
     * Returns false if the new parent is this data or equals the current parent. If the new parent
     * is a direct child of this, it is detached first to avoid a two-node cycle. Example: A is the
     * parent of B; A.setParent(B) detaches B, then makes B the parent of A. Only a direct child is
     * checked.
     */
    public boolean setParent(Data parent, int index) {
        if (!this.equals(parent)
                && !Utils.equals(parent, this.parent)) {

            if (parent != null) {
                Data grandParent = parent.getParent();
                if (this.equals(grandParent)) {
                    // The detach happens before the veto checks below, so a later veto leaves the
                    // former child detached.
                    if (!parent.setParent(null)) {
                        return false;
                    }
                }
            }

            // Vetoes are asked in order: this data, then the new parent's ChildAddEvent, then the
            // old parent's ChildRemoveEvent. Any refusal aborts with no change to the links.
            ParentChangeEvent parentEve = new ParentChangeEvent(this, parent, index);
            if (!this.beforeEvent(parentEve)) {
                return false;
            }

            ChildAddEvent addEve = null;
            ChildRemoveEvent removeEve = null;
            Data oldParent = this.parent;
            if (parent != null) {
                addEve = new ChildAddEvent(parent, this);
                if (!parent.beforeEvent(addEve)) {
                    return false;
                }
            }

            if (oldParent != null) {
                removeEve = new ChildRemoveEvent(oldParent, this);
                if (!oldParent.beforeEvent(removeEve)) {
                    return false;
                }
            }

            // All links change before any after-event fires. Listeners then see a consistent tree
            // in the order parent change, child add, child remove.
            this.parent = parent;
            this.onParentChanged(oldParent, parent);
            if (parent != null) {
                // A negative index appends. An index greater than the child count throws from
                // List.add, after this.parent has already been set.
                parent.getChildren().add(index < 0 ? parent.getChildrenCount() : index, this);
                parent.onChildAdd(this, index);
            }

            if (oldParent != null) {
                oldParent.getChildren().remove(this);
                oldParent.onChildRemove(this);
            }

            this.onEvent(parentEve);
            if (parent != null) {
                parent.onEvent(addEve);
            }

            if (oldParent != null) {
                oldParent.onEvent(removeEve);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Overwrite when parent changed
     * @param oldParent oldParent
     * @param newParent newParent
     */
    public void onParentChanged(Data oldParent, Data newParent) {
    }

    /**
     * Add child. Child change event will be triggered automatically if has nodes
     * @param child child
     * @return successed or failed
     */
    @Override
    public boolean addChild(Data child) {
        return this.addChild(child, -1);
    }

    public boolean addChild(Data child, int index) {
        // A null child is rejected without any event.
        if (child == null) {
            return false;
        } else {
            // setParent calls onChildAdd.
            return child.setParent(this, index);
        }
    }

    /**
     * Overwrite the notification when adding sub-nodes
     * @param child child
     * @param index index
     */
    protected void onChildAdd(Data child, int index) {
    }

    /**
     * Remove node. Child change event will be triggered automatically if has nodes
     * @param child child
     * @return successed or failed
     */
    public boolean removeChild(Data child) {
        // Only direct children are handled. Other data return false without a change.
        if (child != null && this.children != null && this.children.contains(child)) {
            // setParent calls onChildRemove.
            return child.setParent(null);
        } else {
            return false;
        }
    }

    /**
     * Overwrite the notification when removing sub-nodes
     * @param child child
     */
    protected void onChildRemove(Data child) {
    }

    /** 
     * Get sub-nodes collection
     * @return sub-node collection
     */
    public List<Data> getChildren() {
        // Created on demand, so calling getChildren() makes hasChildren() and toChildren() see an
        // empty list instead of none.
        if (this.children == null) {
            this.children = new LinkedList<Data>();
        }

        return this.children;
    }

    /**
     * Returns null if no list was ever created, and an empty array if a list exists but is empty.
     * The array is a snapshot, so callers can detach children while looping over it.
     */
    public Data[] toChildren() {
        if (this.children == null) {
            return null;
        }
        Data[] array = new Data[children.size()];
        return children.toArray(array);
    }

    /**
     * Remove all children
     */
    public void clearChildren() {
        if (this.children != null && !this.children.isEmpty()) {
            // Iterates a snapshot because setParent(null) removes each child from this.children. A
            // child whose detach is vetoed stays, but it is still passed to onChildrenClear.
            Data[] array = this.toChildren();
            int length = array.length;
            for (int i = 0; i < length; i++) {
                array[i].setParent(null);
            }
            this.onChildrenClear(array);
        }
    }

    protected void onChildrenClear(Data[] children) {
    }

    /** 
     * Get sub-nodes index
     * @param child child
     * @return index
     */
    public int getChildIndex(Data child) {
        // Returns -1 for a null child, no children, or a data that is not a child.
        return child != null ? (this.children != null && !this.children.isEmpty() ? this.children.indexOf(child) : -1) : -1;
    }

    /**
     * Set sub-node index
     * @param child child
     * @param index index
     * @return successed or failed
     */
    public boolean setChildIndex(Data child, int index) {
        if (child != null && this.children != null && !this.children.isEmpty()) {
            int oldIndex;
            // An absent child, or a request for the index it already holds, returns false with no
            // event.
            if ((oldIndex = this.children.indexOf(child)) < 0) return false;
            if (oldIndex == index) return false;
            ChildIndexChangeEvent event = new ChildIndexChangeEvent(this, child, oldIndex, index);
            if (!this.beforeEvent(event)) return false;
            // The index applies after removal. Example: with [a,b,c], setChildIndex(a,2) removes a
            // to give [b,c], then inserts to give [b,c,a].
            if (this.children.remove(child)) {
                this.children.add(index, child);
            }
            this.onEvent(event);
            return true;
        }
        return false;
    }

    /** 
     * Get sub-nodes number
     * @return sub-nodes number
     */
    public int getChildrenCount() {
        if (this.children == null) {
            return 0;
        } else {
            return this.children.size();
        }
    }

    /**
     * To string, see Object.toString()
     */
    @Override
    public String toString() {
        return this.getClass().getName() + " - " + this.dataId;
    }

    /**
     * Has children
     * @return has children
     */
    public boolean hasChildren() {
        return this.children != null && !this.children.isEmpty();
    }

    /**
     * Get child node according to index
     * @param index index
     * @return child
     */
    public Data getChildAt(int index) {
        // Returns null when no list exists. An out-of-range index throws from List.get.
        return this.children == null ? null : this.children.get(index);
    }

    /**
     * If in the descendant tree of data
     * @param data data
     * @return has relationship.
     */
    public boolean isDescendantOf(Data data) {
        // A data without children cannot be an ancestor, so it short-circuits to false. The walk
        // starts at the parent, so a data is never its own descendant.
        if (data == null) {
            return false;
        } else if (!data.hasChildren()) {
            return false;
        } else {
            Data parent = getParent();
            while (parent != null) {
                if (data == parent) {
                    return true;
                } else {
                    parent = parent.getParent();
                }
            }
            return false;
        }
    }
}
