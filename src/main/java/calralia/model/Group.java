/*
 * A node that can be collapsed or expanded and has a minimum group size. Each setter skips
 * unchanged values, builds a property-change event, lets beforeEvent veto it, stores the value and
 * then calls onEvent. It returns true only when the change went through. Changing the expanded
 * state also marks size and anchor point for recomputation and passes the visibility and
 * link-agent checks down to the children.
 */
package calralia.model;

import calralia.Defaults;
import calralia.Size;
import calralia.Utils;
import calralia.core.model.IGroup;
import calralia.event.ElementPropertyChangeEvent;
import calralia.network.GroupUI;

public class Group extends Node implements IGroup {

    protected boolean expanded = Defaults.GROUP_EXPANDED;
    protected Size groupMinSize = Defaults.GROUP_MIN_SIZE.clone();

    public Group() {
        super();
        setUIClass(GroupUI.class);
        setImage(Defaults.GROUP_IMAGE);
    }


    @Override
    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Flipping always differs from the current value, so false here only means a listener vetoed
     * the change.
     */
    public boolean reverseExpanded() {
        return setExpanded(!isExpanded());
    }

    public boolean setExpanded(boolean b) {
        if (Utils.equals(expanded, b)) {
            return false;
        }
        ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "group.expanded", expanded, b);
        if (!beforeEvent(event)) {
            return false;
        }
        // The field is set before the invalidation calls so they see the new state; onEvent
        // follows them and checkLinkAgent runs last.
        expanded = b;
        invalidateVisibility();
        invalidateSizeFlag = true;
        invalidateAnchorPointFlag = true;
        onEvent(event);
        checkLinkAgent();
        return true;
    }

    public Size getGroupMinSize() {
        return groupMinSize;
    }

    public boolean setGroupMinSize(Size size) {
        if (Utils.equals(groupMinSize, size)) {
            return false;
        }
        ElementPropertyChangeEvent event = new ElementPropertyChangeEvent(this, "group.size", groupMinSize, size);
        if (!beforeEvent(event)) {
            return false;
        }
        // The given Size is stored as the same object, so later changes to it show through
        // getGroupMinSize.
        groupMinSize = size;
        onEvent(event);
        return true;
    }

    public boolean setGroupMinSize(double w, double h) {
        return setGroupMinSize(new Size(w, h));
    }

    @Override
    public void checkLinkAgent() {
        super.checkLinkAgent();
        if (!hasChildren()) {
            return;
        }
        for (Data child : getChildren()) {
            if (child instanceof Node) {
                ((Node) child).checkLinkAgent();
            }
        }
    }

    @Override
    public boolean invalidateVisibility() {
        // If the base call reports nothing to do, the children are left alone and false is
        // returned.
        if (!super.invalidateVisibility()) {
            return false;
        }
        if (!hasChildren()) {
            return true;
        }
        for (Data child : getChildren()) {
            if (child instanceof Element) {
                ((Element) child).invalidateVisibility();
            }
        }
        return true;
    }
}
