package calralia.core.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import calralia.Action;
import calralia.Defaults;
import calralia.Point;
import calralia.Rect;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.ParentChangeEvent;
import calralia.event.PropertyChangeEvent;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.network.ElementUI;
import calralia.network.GroupUI;
import calralia.network.LinkUI;
import calralia.network.Network;
import calralia.network.NetworkCanvas;
import calralia.network.NodeUI;
import calralia.network.ShapeNodeUI;
import calralia.network.interaction.ViewEvent;

/**
 * Draws the elements of the network's box. It holds one ElementUI per element, the view transform
 * (screen = logical * zoom + translate), the mask and highlights, and does the hit testing.
 */
public class ElementCanvas extends NetworkCanvas implements IListener<PropertyChangeEvent> {

	private static final float ZOOM_STEP = 1.25f;

	private Map<Element, ElementUI<?>> uis = new HashMap<Element, ElementUI<?>>();

	private Set<Element> highlights = new HashSet<Element>();

	private boolean masked = false;

	private float zoom = 1;
	private float translateX = 0;
	private float translateY = 0;
	private float minZoom = 0.1f;
	private float maxZoom = 10f;

	private Handler handler = new Handler(Looper.getMainLooper());

	public ElementCanvas(Context context, Network network) {
		super(context, network);
	}

	// ==================================
	// Network events
	// ==================================

	@Override
	public boolean beforeEvent(PropertyChangeEvent event) {
		return true;
	}

	@Override
	public void onEvent(PropertyChangeEvent event) {
		if ("interaction.mode".equals(event.propertyName)) {
			// Leaving a mode clears what it highlighted or masked; the new mode sets its own after.
			resetMask();
		} else if ("current.subnetwork".equals(event.propertyName)) {
			network.resetElementVisibilityCache();
		}
	}

	/**
	 * A bundle that flips changes which of its links are visible and how they are routed.
	 */
	public static void resetLink(Link link) {
		link.invalidateVisibility();
		link.firePropertyChangeEvent("link.bundle.expanded", null, null);
	}

	public void reloadElements() {
		uis.clear();
		highlights.clear();
		network.getTopCanvas().cancelOverlays();
		repaint();
	}

	public void onElementPropertyChange(PropertyChangeEvent event) {
		if (!(event.source instanceof Element)) {
			return;
		}
		Element element = (Element) event.source;
		if (event instanceof ParentChangeEvent) {
			invalidateTree(element);
			invalidateGroupSize(event.oldValue);
			invalidateGroupSize(event.newValue);
			repaint();
		} else if ("layer.id".equals(event.propertyName)) {
			invalidateTree(element);
			invalidateGroupSize(element.getParent());
			repaint();
		} else if ("link.bundle.enable".equals(event.propertyName)) {
			// the bundle's lanes change even when this link has no UI yet
			if (element instanceof Link) {
				network.getLinkBundle((Link) element).invalidate();
			}
			resetLinks();
			repaint();
		}
		ElementUI<?> ui = uis.get(element);
		if (ui != null && ui.onElementPropertyChange(event)) {
			repaint();
		}
	}

	public void onElementClear() {
		uis.clear();
		highlights.clear();
		network.getTopCanvas().cancelOverlays();
		repaint();
	}

	public void onElementAdd(Element element) {
		element.invalidateVisibility();
		if (element instanceof Link) {
			resetLinks();
		}
		invalidateGroupSize(element.getParent());
		repaint();
	}

	public void onElementRemove(Element element) {
		uis.remove(element);
		highlights.remove(element);
		if (element instanceof Link) {
			resetLinks();
		}
		// The network still maps the removed element to its old group at this point.
		invalidateGroupSize(network.getGroup(element));
		repaint();
	}

	/**
	 * A UI not yet validated has no label or body to pass the state to; it takes the state at its
	 * first validate.
	 */
	public void onSelectionChange(ListEvent<Element> event) {
		for (ElementUI<?> ui : uis.values()) {
			if (ui.isInitialized()) {
				ui.setSelected(network.isSelected(ui.getData()));
			}
		}
		repaint();
	}

	public void onLayerListChange() {
		network.resetElementVisibilityCache();
	}

	public void onLayerPropertyChange(PropertyChangeEvent event) {
		if ("visible".equals(event.propertyName)) {
			network.resetElementVisibilityCache();
		}
	}

	/**
	 * A link joining or leaving a bundle changes which links of the bundle show and the lanes
	 * they are routed in.
	 */
	private void resetLinks() {
		network.resetLinkVisibility();
		for (ElementUI<?> ui : uis.values()) {
			if (ui instanceof LinkUI) {
				((LinkUI) ui).invalidatePoints();
			}
		}
	}

	private void invalidateTree(Element element) {
		element.invalidateVisibility();
		if (element.hasChildren()) {
			for (Data child : element.getChildren()) {
				if (child instanceof Element) {
					invalidateTree((Element) child);
				}
			}
		}
	}

	/**
	 * An expanded group is sized from its visible children.
	 */
	private void invalidateGroupSize(Object parent) {
		if (parent instanceof Group) {
			invalidateElementSize((Group) parent);
		}
	}

	// ==================================
	// callLater
	// ==================================

	public void callLater(Runnable runnable) {
		handler.post(runnable);
	}

	public void callLaterDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	// ==================================
	// Mask and highlight
	// ==================================

	/**
	 * A mask covers every element that is not highlighted.
	 */
	public void setMasked(boolean masked) {
		if (this.masked == masked) {
			return;
		}
		this.masked = masked;
		repaint();
	}

	public void highlight(Element element) {
		if (highlights.add(element)) {
			repaint();
		}
	}

	public boolean resetMask() {
		if (!isHighlighting()) {
			return false;
		}
		masked = false;
		highlights.clear();
		repaint();
		return true;
	}

	public boolean isHighlighting() {
		return masked || !highlights.isEmpty();
	}

	// ==================================
	// Element UIs
	// ==================================

	/**
	 * The UI is created on first use; elements outside the box have none.
	 */
	public ElementUI<? extends Element> getElementUI(Element element) {
		ElementUI<?> ui = uis.get(element);
		if (ui == null && element != null && network.getElementBox().contains(element)) {
			ui = createUI(element);
			if (ui != null) {
				uis.put(element, ui);
			}
		}
		return ui;
	}

	/**
	 * Uses the element's UI class through its (element, Network) constructor, otherwise the UI of
	 * the element's kind.
	 */
	private ElementUI<?> createUI(Element element) {
		Class<?> type = element.getUIClass();
		if (type != null) {
			for (Constructor<?> constructor : type.getConstructors()) {
				Class<?>[] params = constructor.getParameterTypes();
				if (params.length == 2 && params[0].isInstance(element) && params[1] == Network.class) {
					try {
						return (ElementUI<?>) constructor.newInstance(element, network);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		if (element instanceof Link) {
			return new LinkUI((Link) element, network);
		} else if (element instanceof ShapeNode) {
			return new ShapeNodeUI((ShapeNode) element, network);
		} else if (element instanceof Group) {
			return new GroupUI((Group) element, network);
		} else if (element instanceof Node) {
			return new NodeUI((Node) element, network);
		}
		return null;
	}

	/**
	 * A link is routed between its agents' bodies, so those are validated first.
	 */
	private ElementUI<?> validate(Element element) {
		ElementUI<?> ui = getElementUI(element);
		if (ui == null) {
			return null;
		}
		if (element instanceof Link) {
			Link link = (Link) element;
			validate(link.getFromAgent());
			validate(link.getToAgent());
		}
		boolean fresh = !ui.isInitialized();
		ui.validate();
		if (fresh) {
			// the label and body exist from the first validate on, so they take the state with it
			ui.setSelected(network.isSelected(element));
		}
		return ui;
	}

	/**
	 * The visible elements in draw order: layers bottom to top, box order within a layer, and the
	 * highlighted elements last while highlighting. The order is read fresh each time, since
	 * sendToTop reorders the box.
	 */
	private List<Element> getDrawOrder() {
		final List<Element> list = new ArrayList<Element>();
		final List<Element> top = new ArrayList<Element>();
		final boolean highlighting = isHighlighting();
		network.getElementBox().forEachByLayer(new Action<Element>() {
			@Override
			public boolean action(Element element) {
				if (element.isVisible(network)) {
					if (highlighting && highlights.contains(element)) {
						top.add(element);
					} else {
						list.add(element);
					}
				}
				return true;
			}
		});
		list.addAll(top);
		return list;
	}

	/**
	 * Validates the visible UIs, nodes before links, and returns them in draw order.
	 */
	private List<Element> validateVisible() {
		List<Element> elements = getDrawOrder();
		for (Element element : elements) {
			if (!(element instanceof Link)) {
				validate(element);
			}
		}
		for (Element element : elements) {
			if (element instanceof Link) {
				validate(element);
			}
		}
		return elements;
	}

	public Rect getUIBounds(Element element) {
		ElementUI<?> ui = validate(element);
		return ui == null ? null : ui.getUIBounds().clone();
	}

	public Rect getBodyBounds(Element element) {
		ElementUI<?> ui = validate(element);
		return ui == null ? null : ui.getBodyBounds();
	}

	/**
	 * The union of the visible elements' UI bounds; an empty rect when nothing is visible.
	 */
	public Rect getElementsBounds() {
		Rect bounds = new Rect();
		for (Element element : validateVisible()) {
			bounds.add(getElementUI(element).getUIBounds());
		}
		if (bounds.width < 0 || bounds.height < 0) {
			bounds.set(0, 0, 0, 0);
		}
		return bounds;
	}

	public boolean forEachVisibleElement(Action<Element> action) {
		for (Element element : validateVisible()) {
			if (!action.action(element)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only UIs that have been validated once: the others read every style when they initialize.
	 */
	public boolean forEachElementUI(Action<ElementUI> action) {
		for (ElementUI<?> ui : new ArrayList<ElementUI<?>>(uis.values())) {
			if (ui.isInitialized() && !action.action(ui)) {
				return false;
			}
		}
		return true;
	}

	// ==================================
	// Invalidation
	// ==================================

	private void repaint() {
		network.getViewDispatcher().onEvent(new ViewEvent(network, ViewEvent.INVALIDATE));
		postInvalidate();
	}

	public void invalidateAll() {
		// A copy: a node's invalidation looks up, and may create, the UIs of its links.
		for (ElementUI<?> ui : new ArrayList<ElementUI<?>>(uis.values())) {
			ui.invalidateSize();
		}
		repaint();
	}

	public void invalidateElement(Element element) {
		invalidateElementSize(element);
	}

	public void invalidateElementSize(Element element) {
		ElementUI<?> ui = uis.get(element);
		if (ui != null) {
			ui.invalidateSize();
		}
		repaint();
	}

	public void invalidateStyles(Element element) {
		ElementUI<?> ui = uis.get(element);
		if (ui != null) {
			ui.invalidateStyles();
		}
		repaint();
	}

	public boolean invalidateVisibility(Element element) {
		boolean result = element.invalidateVisibility();
		repaint();
		return result;
	}

	// ==================================
	// Drawing
	// ==================================

	@Override
	protected void onDraw(Canvas canvas) {
		network.getViewDispatcher().onEvent(new ViewEvent(network, ViewEvent.VALIDATE_START));
		List<Element> elements = validateVisible();
		network.getViewDispatcher().onEvent(new ViewEvent(network, ViewEvent.VALIDATE_END));

		int split = elements.size();
		if (isHighlighting()) {
			// The highlighted elements come last and are drawn above the mask.
			split = 0;
			while (split < elements.size() && !highlights.contains(elements.get(split))) {
				split++;
			}
		}
		canvas.save();
		canvas.translate(translateX, translateY);
		canvas.scale(zoom, zoom);
		drawElements(canvas, elements.subList(0, split));
		if (isHighlighting()) {
			canvas.drawColor(Defaults.MASK_COLOR);
			drawElements(canvas, elements.subList(split, elements.size()));
		}
		canvas.restore();
	}

	private void drawElements(Canvas canvas, List<Element> elements) {
		List<ElementUI<?>> drawn = new ArrayList<ElementUI<?>>(elements.size());
		for (Element element : elements) {
			ElementUI<?> ui = getElementUI(element);
			if (ui != null) {
				ui.resetPaint(paint);
				ui.draw(canvas, paint);
				drawn.add(ui);
			}
		}
		for (ElementUI<?> ui : drawn) {
			if (ui.hasChildOnTop()) {
				ui.drawShowOnTop(canvas, paint);
			}
		}
	}

	@Override
	public void onDestroy() {
		uis.clear();
		highlights.clear();
		handler.removeCallbacksAndMessages(null);
	}

	// ==================================
	// Hit testing
	// ==================================

	/**
	 * Visible elements hit at the logical point, top-most first; a hit on a label counts as the
	 * element.
	 */
	private List<Element> hit(float x, float y, boolean all) {
		List<Element> elements = validateVisible();
		List<Element> result = new ArrayList<Element>();
		Point point = new Point(x, y);
		for (int i = elements.size() - 1; i >= 0; i--) {
			Element element = elements.get(i);
			ElementUI<?> ui = getElementUI(element);
			if (ui != null && ui.hitTest(point) != null) {
				result.add(element);
				if (!all) {
					break;
				}
			}
		}
		return result;
	}

	public Element getElementAt(float x, float y) {
		List<Element> elements = hit(x, y, false);
		return elements.isEmpty() ? null : elements.get(0);
	}

	public List<Element> getElementsAt(float x, float y) {
		return hit(x, y, true);
	}

	public List<Element> getElementsAtPoint(Point point) {
		return getElementsAt(point.x, point.y);
	}

	public Element getElementByScreenPoint(Point point) {
		return getElementAt(toLogicalX(point.x), toLogicalY(point.y));
	}

	public Element getElementAtEvent(MotionEvent event) {
		return getElementAt(toLogicalX(event.getX()), toLogicalY(event.getY()));
	}

	// ==================================
	// Coordinates
	// ==================================

	public float toScreenX(float x) {
		return x * zoom + translateX;
	}

	public float toScreenY(float y) {
		return y * zoom + translateY;
	}

	public float toLogicalX(float x) {
		return (x - translateX) / zoom;
	}

	public float toLogicalY(float y) {
		return (y - translateY) / zoom;
	}

	public Point toLogicalPointAt(float x, float y) {
		return new Point(toLogicalX(x), toLogicalY(y));
	}

	public Point toLogicalPoint(Point point) {
		return toLogicalPointAt(point.x, point.y);
	}

	public Rect toLogicalRect(Rect rect) {
		return new Rect(toLogicalX(rect.x), toLogicalY(rect.y), rect.width / zoom, rect.height / zoom);
	}

	public Point toScreenPointAt(float x, float y) {
		return new Point(toScreenX(x), toScreenY(y));
	}

	public Point toScreenPoint(Point point) {
		return toScreenPointAt(point.x, point.y);
	}

	public Rect toScreenRect(Rect rect) {
		return new Rect(toScreenX(rect.x), toScreenY(rect.y), rect.width * zoom, rect.height * zoom);
	}

	// ==================================
	// Zoom and translation
	// ==================================

	public float getZoom() {
		return zoom;
	}

	public float getTranslateX() {
		return translateX;
	}

	public float getTranslateY() {
		return translateY;
	}

	/**
	 * Moves the view by (dx, dy) screen pixels.
	 */
	public boolean translate(float dx, float dy) {
		if (dx == 0 && dy == 0) {
			return false;
		}
		return setTransform(zoom, translateX + dx, translateY + dy);
	}

	public boolean setTranslate(float x, float y) {
		return setTransform(zoom, x, y);
	}

	/**
	 * The zoom is kept within the minimum and maximum zoom. False if nothing changed.
	 */
	public boolean setTransform(float scale, float x, float y) {
		scale = clampZoom(scale);
		if (scale == zoom && x == translateX && y == translateY) {
			return false;
		}
		zoom = scale;
		translateX = x;
		translateY = y;
		repaint();
		network.getTopCanvas().refreshOverlays();
		return true;
	}

	/**
	 * Zooms about the screen point (x, y), which keeps its place on screen.
	 */
	public boolean setZoom(float scale, float x, float y) {
		scale = clampZoom(scale);
		float ratio = scale / zoom;
		return setTransform(scale, x - (x - translateX) * ratio, y - (y - translateY) * ratio);
	}

	public void setMinZoom(float min) {
		minZoom = min;
		setZoom(zoom, 0, 0);
	}

	public void setMaxZoom(float max) {
		maxZoom = max;
		setZoom(zoom, 0, 0);
	}

	private float clampZoom(float scale) {
		return Math.max(minZoom, Math.min(maxZoom, scale));
	}

	public boolean zoomIn(float x, float y) {
		return setZoom(zoom * ZOOM_STEP, x, y);
	}

	public boolean zoomOut(float x, float y) {
		return setZoom(zoom / ZOOM_STEP, x, y);
	}

	/**
	 * Fits all visible elements into the view, centred. False if there is nothing to show.
	 */
	public boolean zoomToOverview() {
		Rect bounds = getElementsBounds();
		float width = network.getWidth();
		float height = network.getHeight();
		if (bounds.isEmpty() || width <= 0 || height <= 0) {
			return false;
		}
		float scale = clampZoom(Math.min(width / bounds.width, height / bounds.height));
		return setTransform(scale, width / 2 - bounds.getCenterX() * scale, height / 2 - bounds.getCenterY() * scale);
	}
}
