/*
 * A layer with a fixed id given at construction, an optional name and movable, visible and
 * editable flags that start as true. Each setter returns early when the value is unchanged.
 * Otherwise it builds a PropertyChangeEvent, calls beforeEvent, stores the value, then calls
 * onEvent.
 */
package calralia.model;

import calralia.Utils;
import calralia.core.model.ILayer;
import calralia.event.PropertyChangeEvent;

public class Layer extends Data implements ILayer {

    /**
     * There is no setter for the id, so it stays as passed to the constructor.
     */
    protected int id;
    /**
     * Left null by the one-argument constructor.
     */
    protected String name;
    protected boolean movable = true;
    protected boolean visible = true;
    protected boolean editable = true;

    public Layer(int id) {
        this.id = id;
    }

    public Layer(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if (Utils.equals(this.name, name)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(this, "name", this.name, name);
        // The result of beforeEvent is not checked, so the new name is always stored.
        beforeEvent(event);
        this.name = name;
        onEvent(event);
    }

    @Override
    public int getId() {
        return id;
    }

    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean b) {
        if (Utils.equals(movable, b)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(this, "movable", movable, b);
        beforeEvent(event);
        movable = b;
        onEvent(event);
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean b) {
        if (Utils.equals(editable, b)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(this, "editable", editable, b);
        beforeEvent(event);
        editable = b;
        onEvent(event);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean b) {
        if (Utils.equals(visible, b)) {
            return;
        }
        PropertyChangeEvent event = new PropertyChangeEvent(this, "visible", visible, b);
        beforeEvent(event);
        visible = b;
        onEvent(event);
    }
}
