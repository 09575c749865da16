/*
 * An ordered, event-raising collection of layers that always starts with a default layer of id -1.
 * An element whose layer id is not registered here is treated as belonging to that default layer.
 * The element queries scan the element box passed to the constructor and keep only the elements in
 * the given layer. The top and bottom moves reorder the layers themselves.
 */
package calralia.model;

import java.util.LinkedList;
import java.util.List;

import calralia.Action;
import calralia.Utils;
import calralia.core.model.ILayerBox;

public class LayerBox extends DataBox<Layer> implements ILayerBox {

    protected ElementBox elementBox;
    private Layer defaultLayer;

    public LayerBox(ElementBox eleBox) {
        super();
        this.elementBox = eleBox;
        initLayers();
    }

    /**
     * The default layer is added like any other, so it also appears in the list order.
     */
    protected void initLayers() {
        defaultLayer = new Layer(-1);
        add(defaultLayer);
    }

    public ElementBox getElementBox() {
        return elementBox;
    }

    /**
     * Re-creates the default layer if the field is null.
     */
    public Layer getDefaultLayer() {
        if (defaultLayer == null) {
            initLayers();
        }
        return defaultLayer;
    }

    public boolean isDefaultLayer(Layer layer) {
        return Utils.equals(defaultLayer, layer);
    }

    /**
     * clearAll also removes the default layer, so initLayers must run to add a fresh one with id
     * -1.
     */
    public void resetLayers() {
        clearAll();
        initLayers();
    }

    public Layer getLayer(Element element) {
        return getLayerById(element.getLayerId());
    }

    /**
     * An unknown id falls back to the default layer instead of returning null.
     */
    public Layer getLayerById(int id) {
        if (!containsById(id)) {
            return getDefaultLayer();
        }
        return getById(id);
    }

    public boolean inLayer(Element element, Layer layer) {
        // elements with an unknown layer id belong to the default layer
        if (!containsById(element.getLayerId())) {
            return defaultLayer.equals(layer);
        }
        return Utils.equals(element.getLayerId(), layer.getId());
    }

    public List<Element> getElements(Layer layer) {
        List<Element> result = new LinkedList<Element>();
        for (Element element : elementBox) {
            if (!inLayer(element, layer)) {
                continue;
            }
            result.add(element);
        }
        return result;
    }

    public boolean forEach(Layer layer, final Action<Element> action) {
        for (Element element : elementBox) {
            if (!inLayer(element, layer)) {
                continue;
            }
            if (!action.action(element)) {
                return false;
            }
        }
        return true;
    }

    public boolean forEachReverse(final Layer layer, final Action<Element> action) {
        return elementBox.forEachReverse(new Action<Element>() {

            public boolean action(Element element) {
                if (!inLayer(element, layer)) {
                    // Returning true for elements in other layers keeps the reverse walk going
                    // instead of stopping it.
                    return true;
                }
                return action.action(element);
            }
        });
    }

    /**
     * Unlike getLayerById there is no fallback here: an unregistered id returns false and runs
     * nothing.
     */
    public boolean forEach(int layerId, Action<Element> action) {
        Layer layer = getById(layerId);
        if (layer == null) {
            return false;
        }
        return forEach(layer, action);
    }

    /**
     * Because setIndex counts positions after removal, size() - 1 puts the layer last. It returns
     * false if the layer is already there.
     */
    public boolean sendToTop(Layer layer) {
        return setIndex(size() - 1, layer);
    }

    public boolean sendToBottom(Layer layer) {
        return setIndex(0, layer);
    }
}
