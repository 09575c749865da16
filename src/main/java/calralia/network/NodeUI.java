/*
 * Shows a node as either a ShapeUI or an ImageUI body, chosen by the node's content type. Each
 * body is created on first use and kept, so switching back and forth reuses it. Styles are applied
 * in resetStyles and again in onBodyChange when a body is attached. Later property changes are
 * routed through onElementPropertyChange and checkNodeStyle. Image loading is deferred:
 * invalidateImage only sets imageDirty, and doValidate fetches the image from the network. Moving
 * the node marks the paths of its attached links invalid and invalidates the size of its group.
 */
package calralia.network;

import android.graphics.Paint;

import calralia.Insets;
import calralia.Size;
import calralia.event.PropertyChangeEvent;
import calralia.model.Group;
import calralia.model.HashList;
import calralia.model.Link;
import calralia.model.Node;

public class NodeUI extends ElementUI<Node> {

    /**
     * Both bodies survive a switch of content type; only the one passed to setBody is active.
     */
    protected ShapeUI shapeUI;
    protected ImageUI imageUI;

    public NodeUI(Node data, Network network) {
        super(data, network);
    }

    /**
     * Returns whatever setBody reports, so a content.type change counts as handled only when the
     * body actually changes.
     */
    protected boolean checkBody() {
        if (byShape()) {
            if (shapeUI == null) {
                shapeUI = new ShapeUI(this);
            }
            return setBody(shapeUI);
        } else {// byImage
            if (imageUI == null) {
                imageUI = new ImageUI(this);
            }
            return setBody(imageUI);
        }
    }

    protected boolean byShape() {
        // A content type of 2 selects the shape body; every other value selects the image body.
        if (data.getContentType() == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void createChildren() {
        super.createChildren();
        checkBody();
    }

    @Override
    protected void resetStyles() {
        super.resetStyles();
        resetNodeProperties();
    }

    /**
     * Reapplies the location, anchor and node.* box styles from the model and style sheet.
     */
    protected void resetNodeProperties() {
        setLocation(getData().getLocation());
        setAnchorPosition(data.getAnchorPosition());
        setBackgroundColor(getIntStyle("node.background.color"));
        setPadding((Insets) getStyle("node.padding"));
        setOutlineColor(network.getOutlineColor(data));
        setOutline(getFloatStyle("node.outline.width"));
        setCornerRadius(getFloatStyle("node.corner.radius"));
        setBackgroundShader(getShaderStyle("node.background.shader"));
    }

    @Override
    protected void onBodyChange() {
        // Called after the body changes. Each branch sizes the new body from the model size and
        // then applies the styles for that body type.
        super.onBodyChange();
        if (body == null) {
            return;
        }
        if (body == imageUI) {
            // Only marks the image dirty; the bitmap is loaded later in doValidate.
            invalidateImage();
            imageUI.setSize(data.getSize());
        } else if (body == shapeUI) {
            shapeUI.setSize(data.getSize());
            shapeUI.setFillColor(getColorStyle("shape.fill.color"));
            shapeUI.setFillShader(getShaderStyle("shape.fill.shader"));
            shapeUI.setStroke(getFloatStyle("shape.stroke"));
            shapeUI.setStrokeColor(getColorStyle("shape.stroke.color"));
            shapeUI.setClosePath(getBooleanStyle("shape.close"));
            shapeUI.setStrokeJoin((Paint.Join)getStyle("shape.stroke.join"));
            shapeUI.setStrokeCap((Paint.Cap)getStyle("shape.stroke.cap"));
            shapeUI.setDashPattern((float[])(getStyle("shape.stroke.pattern")));
            shapeUI.invalidateArrows();
            // resetShapeData runs last, as a hook that subclasses replace.
            resetShapeData();
        }
    }

    protected void resetShapeData() {
        shapeUI.setShapeType(getStringStyle("shape.type"));
    }

    @Override
    protected boolean doValidate() {
        // The image is fetched only while the image body is active and dirty, and the flag is
        // cleared after loading.
        if (body == imageUI) {
            if (imageDirty) {
                IImage image = network.getImage(data);
                imageUI.setData(image);
                imageDirty = false;
            }
        }
        return super.doValidate();
    }
    /**
     * Can stay true while the shape body is active, so the image loads if the image body is chosen
     * later.
     */
    private boolean imageDirty;

    /**
     * Sets the dirty flag whenever a body exists. It returns true, and invalidates size, only when
     * the image body is active.
     */
    private boolean invalidateImage() {
        if (body == null) {
            return false;
        }
        imageDirty = true;
        if (body == imageUI) {
            invalidateSize();
            return true;
        }
        return false;
    }

    @Override
    protected boolean onElementPropertyChange(String property, PropertyChangeEvent e) {
        // The base class gets first chance at the property, and anything it handles stops here.
        if (super.onElementPropertyChange(property, e)) {
            return true;
        } else if ("location".equals(property)) {
            setLocation(getData().getLocation());
            // Links attached to this node depend on its bounds, so their paths are marked invalid.
            invalidateLinks();
            return true;
        } else if ("size".equals(property)) {
            // The new size goes to whichever body is active. The property is reported as handled
            // even when no body exists yet.
            Size newSize = data.getSize();
            if (body != null) {
                if (body == imageUI) {
                    imageUI.setSize(newSize);
                } else {
                    shapeUI.setSize(newSize);
                }
                invalidateSize();
            }
            return true;
        } else if ("anchor.position".equals(property)) {
            setAnchorPosition(data.getAnchorPosition());
            return true;
        } else {
            return checkNodeStyle(property, e);
        }
    }

    protected boolean checkNodeStyle(String style, PropertyChangeEvent e) {
        // node.* box styles apply whichever body is active. content.type may swap the body. The
        // remaining styles are checked only against the active body.
        if ("node.background.color".equals(style)) {
            setBackgroundColor(getIntStyle("node.background.color"));
            return true;
        } else if ("node.background.shader".equals(style)) {
            setBackgroundShader(getShaderStyle("node.background.shader"));
            return true;
        } else if ("node.padding".equals(style)) {
            setPadding((Insets) getStyle("node.padding"));
            return true;
        } else if ("node.outline.color".equals(style)) {
            setOutlineColor(network.getOutlineColor(data));
            return true;
        } else if ("node.outline.width".equals(style)) {
            setOutline(getFloatStyle("node.outline.width"));
            return true;
        } else if ("node.corner.radius".equals(style)) {
            setCornerRadius(getFloatStyle("node.corner.radius"));
            return true;
        } else if ("content.type".equals(style)) {
            return checkBody();
        }
        if (body == null) {
            return false;
        } else if (body == imageUI) {// Bitmap body
            if ("image".equals(style)) {
                return invalidateImage();
            }
        } else if (body == shapeUI) {// other path body
            if ("shape.type".equals(style)) {
                shapeUI.setShapeType(getStringStyle("shape.type"));
                return body == shapeUI;
            } else if ("shape.fill.color".equals(style)) {
                return shapeUI.setFillColor(getColorStyle("shape.fill.color")) && body == shapeUI;
            } else if ("shape.fill.shader".equals(style)) {
                shapeUI.setFillShader(getShaderStyle("shape.fill.shader"));
                return body == shapeUI;
            } else if ("shape.stroke".equals(style)) {
                // Size is invalidated only if the stroke width actually changed; otherwise the
                // result is false.
                if (shapeUI.setStroke(getFloatStyle("shape.stroke")) && body == shapeUI) {
                    invalidateSize();
                    return true;
                }
            } else if ("shape.stroke.color".equals(style)) {
                return shapeUI.setStrokeColor(getColorStyle("shape.stroke.color")) && body == shapeUI;
            } else if ("shape.stroke.join".equals(style)) {
                return shapeUI.setStrokeJoin((Paint.Join) getStyle("shape.stroke.join")) && body == shapeUI;
            } else if ("shape.stroke.cap".equals(style)) {
                return shapeUI.setStrokeCap((Paint.Cap) getStyle("shape.stroke.cap")) && body == shapeUI;
            } else if ("shape.stroke.pattern".equals(style)) {
                return shapeUI.setDashPattern((float[]) getStyle("shape.stroke.pattern")) && body == shapeUI;
            } else if ("shape.close".equals(style)) {
                return shapeUI.setClosePath(getBooleanStyle("shape.close"));
            } else if (style.startsWith("arrow.")) {
                shapeUI.invalidateArrows();
                return true;
            }
        }
        return false;
    }

    public void invalidateLinks() {
        // Does nothing if the node has no links. Links whose UI is not a LinkUI are skipped.
        HashList<Link> links = getData().getAgentLinks();
        if (links == null) {
            return;
        }
        for (Link link : links) {
            ElementUI ui = network.getElementUI(link);
            if (ui instanceof LinkUI) {
                ((LinkUI) ui).invalidatePoints();
            }
        }
    }

    @Override
    public void invalidateLocation() {
        // Beyond the base behaviour, this refreshes the attached link paths and asks the network
        // to invalidate the size of the node's group, if it has one.
        super.invalidateLocation();
        if (data == null || network == null) {
            return;
        }
        invalidateLinks();
        Group group = network.getGroup(data);
        if (group != null) {
            network.invalidateElementSize(group);
        }
    }
}
