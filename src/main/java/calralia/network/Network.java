/*
 * Shows the nodes, links and shapes of an ElementBox on a flat, zoomable plane. It stacks three
 * child views: an element canvas that does the drawing, hit-testing and coordinate math, a top
 * canvas for tooltips, and a radial popup menu. setElementBox attaches a set of listeners to the
 * box's list, data, parent, selection and layer dispatchers, and these forward each change to the
 * canvas while keeping a per-element group cache in step. Element visibility, movability,
 * selectability and resizability are decided by combining layer flags, the current subnetwork,
 * link bundles and optional user filters. Every style value comes from one style generator and is
 * read back through typed getters that fall back to a default when the value is missing or of the
 * wrong type.
 */
package calralia.network;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.Action;
import calralia.Action2;
import calralia.Defaults;
import calralia.Generator;
import calralia.Generator2;
import calralia.Insets;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Styles;
import calralia.Utils;
import calralia.alarm.AlarmSeverity;
import calralia.core.overlay.ImageRegistry;
import calralia.core.overlay.ElementHelper;
import calralia.core.overlay.RadialMenu;
import calralia.core.overlay.ElementCanvas;
import calralia.core.overlay.DelayedTask;
import calralia.core.overlay.PanAnimator;
import calralia.core.model.ILinkBundle;
import calralia.event.Dispatcher;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.ParentChangeEvent;
import calralia.event.PropertyChangeEvent;
import calralia.filter.IFilter;
import calralia.model.Data;
import calralia.model.Element;
import calralia.model.ElementBox;
import calralia.model.Group;
import calralia.model.HashList;
import calralia.model.IShape;
import calralia.model.ISubnetwork;
import calralia.model.Layer;
import calralia.model.Link;
import calralia.model.Node;
import calralia.model.SelectionModel;
import calralia.model.ShapeNode;
import calralia.network.interaction.Interaction;
import calralia.network.interaction.InteractionEvent;
import calralia.network.interaction.NetworkEventHandler;
import calralia.network.interaction.TouchEvent;
import calralia.network.interaction.ViewEvent;
import calralia.shader.IShader;
import calralia.shader.ShaderFactory;

/**
 * network is used to show nodes and links in a 2D plane top down.
 */
public class Network extends FrameLayout {

	// ==================================
	// Model
	// ==================================

	protected ElementBox box;
	
	/**
	 * Registered on the box's selection dispatcher by setElementBox; forwards each selection
	 * change to the element canvas.
	 */
	private IListener<ListEvent<Element>> selectionListener;

	private IListener<ListEvent<Layer>> layerListListener;

	private IListener<PropertyChangeEvent> layerPropertyListener;

	/**
	 * Registered as a listener on the box's list dispatcher, so the box's add, remove and clear
	 * events reach onElementAdd, onElementRemove and onElementClear through the listener added in
	 * initialize.
	 */
	private Dispatcher<ListEvent<Element>> elementListChangeDispatcher ;
	/**
	 * Carries this view's own property changes ("elementbox", "current.subnetwork",
	 * "interaction.mode"); the element canvas is one of its listeners.
	 */
	private Dispatcher<PropertyChangeEvent> propertyChangeDispatcher;
	/**
	 * Registered on the box's data dispatcher; its single listener passes every element property
	 * change on to the canvas.
	 */
	private Dispatcher<PropertyChangeEvent> elementPropertyChangeDispatcher;

	// ==================================
	// Styling
	// ==================================

	private Styles styles = Styles.getInstance();

	/**
	 * Shared registry that resolves the image objects passed to getImage.
	 */
	private ImageRegistry imageLoader = ImageRegistry.getInstance();

	/**
	 * Child view that displays tooltips above the element canvas.
	 */
	private TopCanvas topCanvas;
	/**
	 * Radial menu child view that holds the popup buttons added through addPopupButton.
	 */
	private RadialMenu popupBar;

	/**
	 * Cache from element id to the group that Utils.findGroup finds for it; refreshed on add, on
	 * parent change and on box replacement, and emptied on clear. getGroup does not read it for
	 * links.
	 */
	private SparseArray<Group> groupMap = new SparseArray<Group>();

	// ==================================
	// Subnetwork
	// ==================================

	private ISubnetwork currentSubnetwork;

	// ==================================
	// Interaction
	// ==================================

	private Map<String, List<Interaction>> interactionModes = new HashMap<String, List<Interaction>>(5);

	/**
	 * Starts as null, so the constructor's call with "default" is never skipped by the equality
	 * check in setCurrentInteractionMode.
	 */
	private String currentInteractionMode;

	/**
	 * Mode that resetDefaultInteractionMode returns to.
	 */
	private String defaultInteractionMode = "default";

	/**
	 * Interactions in effect now; when a different list replaces it, every interaction in the old
	 * list is destroyed first.
	 */
	private List<Interaction> currentInteractions;

	/**
	 * Created on the first addCustomInteraction call and kept apart from the mode lists, so
	 * switching modes does not destroy these.
	 */
	private List<Interaction> customInteractions;

	/**
	 * Receives each touch event before FrameLayout's own handling.
	 */
	private NetworkEventHandler eventHandler;

	// ==================================
	// Graphics
	// ==================================

	private ElementCanvas elementCanvas;

	/**
	 * When false, onInteractionModeChange still fires its event but skips the highlighting and
	 * masking steps.
	 */
	private boolean highlightEnabled = true;

	/**
	 * Only stored here and reported by withInertiaEffect.
	 */
	private boolean inertiaEffect = true;

	// ==================================
	// Element Filters
	// ==================================

	private IFilter<Element> visibleFilter;

	/**
	 * While false, a link is hidden unless both of its agents exist and are visible in this
	 * network.
	 */
	private boolean noAgentLinkVisible = false;

	/**
	 * Optional; consulted last in isMovable, after the link and layer checks.
	 */
	private IFilter<Element> movableFilter;

	/**
	 * Adapts isMovable to the IFilter type so that Utils.findFollowers is given the full
	 * movability test rather than only the user filter.
	 */
	private IFilter<Element> movableTester = new IFilter<Element>() {
		@Override
		public boolean accept(Element t) {
			// Defers to the method, so changes to movableFilter take effect on the next call
			// without rebuilding this filter.
			return isMovable(t);
		}
	};

	// ==================================
	// Event Dispatchers
	// ==================================

	private Dispatcher<InteractionEvent> interactionDispatcher = new Dispatcher<InteractionEvent>();

	/**
	 * Carries ViewEvents to listeners added through addViewListener.
	 */
	private Dispatcher<ViewEvent> viewDispatcher = new Dispatcher<ViewEvent>();

	// ==================================
	// Styling
	// ==================================

	private Generator2<Element, String, Object> elementStyleGenerator = new StyleGenerator(this);

	/**
	 * Null means getElementLabel falls back to the element's own name.
	 */
	private Generator<Element, String> labelGenerator = null;

	// ==================================
	// Selection
	// ==================================

	private IFilter<Element> selectableFilter = null;

	/**
	 * Registered on the box's selection dispatcher, so listeners added to it receive the box's
	 * selection events; setElementBox moves it to each new box.
	 */
	private Dispatcher<ListEvent<Element>> selectionChangeDispatcher = new Dispatcher<ListEvent<Element>>();

	// ==================================
	// Resize
	// ==================================

	private IFilter<Node> resizableFilter;

	// ==================================
	// tooltip
	// ==================================

	private DelayedTask tooltipTimer;

	// ==================================
	// private field
	// ==================================

	private boolean editing = false;

	/**
	 * Animates translation and zoom for panTo, panByInertia and stopPan.
	 */
	private PanAnimator panController = new PanAnimator(this);
	
	/**
	 * Public and writable; starts at Defaults.SELECTION_TOLERANCE.
	 */
	public float tolerance = Defaults.SELECTION_TOLERANCE;
	
	
	public Network(Context context) {
		// Builds its own empty box, so a view created in code always has a model.
		this(new ElementBox(), context);
	}

	public Network(Context context, AttributeSet attrs) {
		// Constructor used for layout inflation; passes a default style of 0 and then gets an
		// empty box.
		this(context, attrs, 0);
	}

	public Network(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(new ElementBox(), context);
	}

	public Network(ElementBox elementBox, Context context) {
		super(context);
		initialize(elementBox, context);
	}

	/**
	 * Order matters: the dispatchers and listeners must exist before setElementBox registers them
	 * on the box, and the element canvas must exist before setElementBox calls reloadElements and
	 * resetElementVisibilityCache on it.
	 */
	private void initialize(ElementBox elementBox, Context context) {

		// Stores the application context, not the view's context, and only when none has been set
		// yet, so later views leave the first stored context in place.
		if (Utils.getContext() == null) {
			Utils.setContext(context.getApplicationContext());
		}

		propertyChangeDispatcher = new Dispatcher<PropertyChangeEvent>();

		elementListChangeDispatcher = new Dispatcher<ListEvent<Element>>();
		// The list listener maps the three kinds of box list event to the three handler methods
		// below.
		elementListChangeDispatcher.addListener(new ListEventListener() {

			@Override
			protected void onAdd(Data data) {
				// The cast relies on the box only ever reporting Element data.
				Element element = (Element) data;
				onElementAdd(element);
			}

			@Override
			protected void onRemove(Data data) {
				Element element = (Element) data;
				onElementRemove(element);
			}

			@Override
			protected void onClear(List list) {
				onElementClear(list);
			}
			
		});
		
		elementPropertyChangeDispatcher = new Dispatcher<PropertyChangeEvent>();
		elementPropertyChangeDispatcher.addListener(new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				onElementPropertyChange(event);
			}
		});

		// Assigned here although the field is declared next to onElementParentChange further down.
		parentChangeListener = new Listener<ParentChangeEvent>() {
			@Override
			public void onEvent(ParentChangeEvent event) {
				onElementParentChange(event);
			}
		};
		
		this.selectionListener = new Listener<ListEvent<Element>>() {
			@Override
			public void onEvent(ListEvent<Element> event) {
				onElementSelectionChange(event);
			}
		};

		this.layerListListener = new Listener<ListEvent<Layer>>() {
			@Override
			public void onEvent(ListEvent<Layer> event) {
				onLayerListChange(event);
			}
		};
		
		this.layerPropertyListener = new Listener<PropertyChangeEvent>() {
			@Override
			public void onEvent(PropertyChangeEvent event) {
				onLayerPropertyChange(event);
			}
		};

		eventHandler = new NetworkEventHandler(this);
		
        // The order of addView fixes the stacking: FrameLayout draws later children on top, so the
        // popup bar lies over the top canvas, which lies over the element canvas.
        this.elementCanvas = new ElementCanvas(context, this);
        this.topCanvas = new TopCanvas(context, this);
        this.popupBar = new RadialMenu(this);
        
        this.addView(elementCanvas);
        this.addView(topCanvas);
        this.addView(popupBar);

		// Needs a resolvable "default" mode; interactionModes is still empty here, so the list
		// comes from Defaults.getInteractions, and a null result would throw from the constructor.
		setCurrentInteractionMode("default");

		this.setBackgroundColor(Color.WHITE);

		setElementBox(elementBox);

		// Added only after the first setElementBox, so the canvas misses that initial "elementbox"
		// event; it is loaded directly by reloadElements instead.
		this.propertyChangeDispatcher.addListener(elementCanvas);
	}

	public Dispatcher<ListEvent<Element>> getElementListChangeDispatcher() {
		return elementListChangeDispatcher;
	}

	/**
	 * Returns false, with no event, when the box equals the current one or a before-listener
	 * vetoes the change. Otherwise detaches all seven listeners from the old box, attaches them to
	 * the new one, returns to the top-level subnetwork, invalidates visibility, rebuilds the group
	 * cache, reloads the canvas and only then fires the change event. For example, passing the box
	 * already shown returns false at once.
	 */
	public boolean setElementBox(ElementBox elementBox) {
		if (Utils.equals(elementBox, this.box)) {
			return false;
		}
		ElementBox old = this.box;
		PropertyChangeEvent event = new PropertyChangeEvent(this, "elementbox", old, elementBox);
		// A false answer from any before-listener cancels the swap before anything has been
		// changed.
		if(!propertyChangeDispatcher.beforeEvent(event)){
			return false;
		}
		
		// The box is null on the first call from initialize, so there is nothing to detach.
		if (this.box != null) {
			// Without detaching, events from the old box would keep reaching this view and change
			// the canvas under the new model.
			this.box.getListChangeDispatcher().removeListener(this.elementListChangeDispatcher);
			this.box.getDataChangeDispatcher().removeListener(this.elementPropertyChangeDispatcher);
			this.box.getParentChangeDispatcher().removeListener(parentChangeListener);
			this.box.getSelectionChangeDispatcher().removeListener(selectionListener);
			this.box.getLayerBox().getListChangeDispatcher().removeListener(layerListListener);
			this.box.getLayerBox().getDataChangeDispatcher().removeListener(layerPropertyListener);
			this.box.getSelectionChangeDispatcher().removeListener(selectionChangeDispatcher);
		}

		this.box = elementBox;

		this.box.getListChangeDispatcher().addListener(elementListChangeDispatcher);
		this.box.getDataChangeDispatcher().addListener(elementPropertyChangeDispatcher);
		this.box.getParentChangeDispatcher().addListener(parentChangeListener);
		this.box.getSelectionChangeDispatcher().addListener(selectionListener);
		this.box.getLayerBox().getListChangeDispatcher().addListener(layerListListener);
		this.box.getLayerBox().getDataChangeDispatcher().addListener(layerPropertyListener);
		this.box.getSelectionChangeDispatcher().addListener(selectionChangeDispatcher);

		// A subnetwork chosen in the old box has no meaning in the new one, so the view returns to
		// the top level.
		currentSubnetwork = null;
		
		// Runs after this.box is replaced, so it is the new box's elements that get invalidated.
		this.resetElementVisibilityCache();
		groupMap.clear();
		for (Element data : this.box) {
			updateGroup(data);
		}
        this.elementCanvas.reloadElements();

		// Fired last so that listeners see a fully wired box, loaded canvas and filled group
		// cache.
		this.propertyChangeDispatcher.onEvent(event);

		return true;
	}

	public ElementBox getElementBox() {
		return box;
	}

	protected void onElementPropertyChange(PropertyChangeEvent event) {
		elementCanvas.onElementPropertyChange(event);
	}

	/**
	 * The list argument is not used; the canvas is emptied, the group cache cleared and the view
	 * returned to the top level, because the selected subnetwork may have been among the removed
	 * elements.
	 */
	protected void onElementClear(List<Element> list) {
		elementCanvas.onElementClear();
		groupMap.clear();
		currentSubnetwork = null;
	}

	protected void onElementAdd(Element element) {
		// The group is cached first, so getGroup already answers for the new element while the
		// canvas handles its addition.
		updateGroup(element);
		elementCanvas.onElementAdd(element);
	}

	protected void onElementRemove(Element element) {
		elementCanvas.onElementRemove(element);
		// Drops the group entry and invalidates the element's visibility so that nothing stale
		// remains if the same element is added again.
		groupMap.remove(element.getId());
		element.invalidateVisibility();
	}

	protected void onElementSelectionChange(ListEvent<Element> event) {
		elementCanvas.onSelectionChange(event);
	}

	protected void onLayerListChange(ListEvent<Layer> event) {
		elementCanvas.onLayerListChange();
	}

	protected void onLayerPropertyChange(PropertyChangeEvent event) {
		elementCanvas.onLayerPropertyChange(event);
	}

	private IListener<ParentChangeEvent> parentChangeListener;
	
	protected void onElementParentChange(ParentChangeEvent event) {
		// Parent changes from sources that are not Elements are ignored, because only elements are
		// kept in the group cache.
		if(!(event.getSource() instanceof Element)){
			return;
		}
		updateGroup((Element)event.getSource());
	}
	
	/**
	 * Removes the entry when no group is found, so an element moved out of its group no longer
	 * reports the old one.
	 */
	private void updateGroup(Element element){
		Group group = Utils.findGroup(element);
		if(group == null){
			groupMap.remove(element.getId());
		}else{
			groupMap.put(element.getId(), group);
		}
	}
	
	/**
	 * Links are not cached and are looked up each time; other elements come from the cache and
	 * give null when no entry exists.
	 */
	public Group getGroup(Element element){
		if(element instanceof Link){
			return Utils.findGroup(element);
		}else{
			return groupMap.get(element.getId());
		}
	}

	public Dispatcher<PropertyChangeEvent> getPropertyChangeDispatcher() {
		return this.propertyChangeDispatcher;
	}

	public void addPropertyChangeListener(IListener<PropertyChangeEvent> listener) {
		propertyChangeDispatcher.addListener(listener);
	}

	public void removePropertyChangeListener(IListener<PropertyChangeEvent> listener) {
		propertyChangeDispatcher.removeListener(listener);
	}

	public Dispatcher<PropertyChangeEvent> getElementPropertyChangeDispatcher() {
		return this.elementPropertyChangeDispatcher;
	}

	// ==================================
	// Subnetwork
	// ==================================

	public ISubnetwork getCurrentSubnetwork() {
		return currentSubnetwork;
	}

	/**
	 * Unlike setElementBox there is no before-veto: the field is replaced first and the
	 * "current.subnetwork" event is fired afterwards. Returns false only when the new value equals
	 * the old.
	 */
	public boolean setCurrentSubnetwork(ISubnetwork subnetwork) {
		if (Utils.equals(currentSubnetwork, subnetwork)) {
			return false;
		}
		ISubnetwork old = this.currentSubnetwork;
		this.currentSubnetwork = subnetwork;
		PropertyChangeEvent event = new PropertyChangeEvent(this, "current.subnetwork", old, subnetwork);
		onCurrentSubnetworkChange(event);
		return true;
	}

	/**
	 * Moves to the subnetwork enclosing the current one, which can be null, meaning the top level;
	 * returns false when already at the top level.
	 */
	public boolean upSubNetwork() {
		if (currentSubnetwork == null) {
			return false;
		}
		return setCurrentSubnetwork(Utils.findSubnetwork((Element)currentSubnetwork));
	}

	

	protected void onCurrentSubnetworkChange(PropertyChangeEvent event) {
		this.propertyChangeDispatcher.onEvent(event);
	}

	// ==================================
	// callLater
	// ==================================

	public void callLater(Runnable runnable) {
		// Both overloads hand the runnable to the element canvas, which owns the queue and the
		// timing.
		elementCanvas.callLater(runnable);
	}

	public void callLater(Runnable runnable, long delayMillis) {
		elementCanvas.callLaterDelayed(runnable, delayMillis);
	}

	// ==================================
	// Touch Events
	// ==================================

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		// The handler gets the first chance; FrameLayout handles the event only when there is no
		// handler or the handler returns false.
		if (this.eventHandler != null && this.eventHandler.onTouchEvent(motionEvent)) {
			return true;
		}
		return super.onTouchEvent(motionEvent);
	}

	// ==================================
	// Interaction
	// ==================================

	protected void onInteractionModeChange(PropertyChangeEvent event) {
		this.propertyChangeDispatcher.onEvent(event);

		if (!this.highlightEnabled) {
			return;
		}
		
		if ("create.link".equals(this.currentInteractionMode)) {
			this.highlightAllLinkableFromNodes();
		} else if ("create.shape".equals(this.currentInteractionMode)) {
			this.elementCanvas.setMasked(true);
		}
	}

	/**
	 * Clears the old mask first so that only nodes passing isLinkableFrom end up highlighted; the
	 * action returns true for every element it is given.
	 */
	public void highlightAllLinkableFromNodes() {
		resetMask();
		forEachVisibleElement(new Action<Element>() {
			@Override
			public boolean action(Element element) {
				if (element instanceof Node) {
					if (isLinkableFrom((Node) element)) {
						Network.this.highlight(element);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Same pattern as highlightAllLinkableFromNodes, but tests each visible node as a possible
	 * link end starting at the given from node.
	 */
	public void highlightAllLinkabelToNodes(final Node from) {
		resetMask();
		forEachVisibleElement(new Action<Element>() {
			@Override
			public boolean action(Element element) {
				if (element instanceof Node) {
					if (isLinkableTo(from, (Node) element)) {
						Network.this.highlight(element);
					}
				}
				return true;
			}
		});
	}

	/**
	 * Replaces any list already registered under the name; if that mode is active, the new list
	 * takes effect at once and the old list is destroyed.
	 */
	public void registerInteractionMode(String mode, List<Interaction> interactions) {
		interactionModes.put(mode, interactions);
		if (Utils.equals(currentInteractionMode, mode)) {
			applyInteractions(interactions);
		}
	}

	/**
	 * When Utils.equals reports the lists equal nothing is destroyed; otherwise every interaction
	 * of the old list is destroyed before the new list becomes current.
	 */
	private void applyInteractions(List<Interaction> interactions) {
		List<Interaction> old = currentInteractions;
		if (Utils.equals(old, interactions)) {
			return;
		}

		if (old != null) {
			for (Interaction interaction : old) {
				interaction.destroy();
			}
		}
		this.currentInteractions = interactions;
	}

	/**
	 * The list is resolved before any state changes, so an unknown mode throws
	 * IllegalArgumentException and leaves the current mode and interactions as they were.
	 */
	public void setCurrentInteractionMode(String mode) {
		if (Utils.equals(currentInteractionMode, mode)) {
			return;
		}
		List<Interaction> interactions = getInteractions(mode);
		if (interactions == null) {
			throw new IllegalArgumentException("interaction mode '" + mode + "' not be registered");
		}
		String oldMode = currentInteractionMode;
		this.currentInteractionMode = mode;
		applyInteractions(interactions);
		PropertyChangeEvent event = new PropertyChangeEvent(this, "interaction.mode", oldMode, mode);
		onInteractionModeChange(event);
	}

	public void setDefaultInteractionMode(String mode) {
		setDefaultInteractionMode(mode, true);
	}

	/**
	 * With change set to false the default is only recorded, and the active mode stays until
	 * resetDefaultInteractionMode is called.
	 */
	public void setDefaultInteractionMode(String mode, boolean change) {
		this.defaultInteractionMode = mode;
		if (change) {
			setCurrentInteractionMode(mode);
		}
	}

	public void resetDefaultInteractionMode() {
		// A null default makes this a no-op.
		if (defaultInteractionMode != null) {
			setCurrentInteractionMode(defaultInteractionMode);
		}
	}

	public List<Interaction> getCurrentInteractions() {
		return this.currentInteractions;
	}

	public List<Interaction> getCustomInteractions() {
		return this.customInteractions;
	}

	/**
	 * No duplicate check: adding the same interaction twice stores it twice.
	 */
	public void addCustomInteraction(Interaction interaction) {
		if (customInteractions == null) {
			customInteractions = new ArrayList<Interaction>();
		}
		this.customInteractions.add(interaction);
	}

	/**
	 * While the list exists, destroy is called before removal whether or not the interaction is in
	 * the list; before the first add, nothing happens at all.
	 */
	public void removeCustomInteraction(Interaction interaction) {
		if (customInteractions == null) {
			return;
		}
		interaction.destroy();
		customInteractions.remove(interaction);
	}

	/**
	 * A registered list always wins; a null or unregistered name falls through to
	 * Defaults.getInteractions, so registering a mode named like a built-in one replaces it.
	 */
	public List<Interaction> getInteractions(String mode) {
		if (mode != null) {
			List<Interaction> interactions = interactionModes.get(mode);
			if (interactions != null) {
				return interactions;
			}
		}
		return Defaults.getInteractions(mode, this);
	}

	public String getCurrentInteractionMode() {
		return currentInteractionMode;
	}

	public boolean withInertiaEffect() {
		return inertiaEffect;
	}

	public void setInertiaEffect(boolean inertiaEffect) {
		this.inertiaEffect = inertiaEffect;
	}

	// ==================================
	// Element functions
	// ==================================

	public ElementUI<? extends Element> getElementUI(Element element) {
		// The element queries below are answered by the element canvas, which owns the element UIs
		// and their bounds.
		return elementCanvas.getElementUI(element);
	}

	public Rect getUIBounds(Element element) {
		return elementCanvas.getUIBounds(element);
	}

	public Rect getBodyBounds(Element element) {
		return elementCanvas.getBodyBounds(element);
	}

	public void sendToTop(Element element) {
        // Reordering is done by ElementHelper, not by the canvas.
        ElementHelper.sendToTop(this, element);
	}

	// ==================================
	// Coordinate Translation
	// ==================================

	public Point getLogicalPoint(TouchEvent touchEvent) {
		// Logical points are in model coordinates; the canvas applies the current zoom and
		// translation to convert from screen pixels.
		return toLogicalPoint(new Point(touchEvent.getX(), touchEvent.getY()));
	}

	public Point getLogicalPoint(MotionEvent event) {
		return toLogicalPoint(new Point(event.getX(), event.getY()));
	}

	public Point toLogicalPoint(float x, float y) {
		return elementCanvas.toLogicalPointAt(x, y);
	}

	public Point toLogicalPoint(Point location) {
		return elementCanvas.toLogicalPoint(location);
	}

	public Rect toLogicalRect(Rect location) {
		return elementCanvas.toLogicalRect(location);
	}

	public Point toScreenPoint(Point location) {
		return elementCanvas.toScreenPoint(location);
	}

	public Point toScreenPoint(float x, float y) {
		return elementCanvas.toScreenPointAt(x, y);
	}

	public Rect toScreenRect(Rect location) {
		return elementCanvas.toScreenRect(location);
	}

	public float toScreenX(float logicalX) {
		// The single-axis conversions also delegate to the canvas, so they follow the same zoom
		// and translation as the point and rect forms.
		return elementCanvas.toScreenX(logicalX);
	}

	public float toScreenY(float logicalY) {
		return elementCanvas.toScreenY(logicalY);
	}

	public float toLogicalX(float screenX) {
		return elementCanvas.toLogicalX(screenX);
	}

	public float toLogicalY(float screenY) {
		return elementCanvas.toLogicalY(screenY);
	}

	// ==================================
	// get node and link functions
	// ==================================

	public Element getElementByScreenPoint(Point screenPoint) {
		// The screen point is passed as it is; the canvas does the conversion itself.
		return elementCanvas.getElementByScreenPoint(screenPoint);
	}

	public List<Element> getElementsByScreenPoint(Point screenPoint) {
		// Converts from screen to logical coordinates before the hit test, which getElementsAt
		// below expects to be given already.
		return elementCanvas.getElementsAtPoint(toLogicalPoint(screenPoint));
	}

	public List<Element> getElementsByScreenPoint(float x, float y) {
		return elementCanvas.getElementsAtPoint(toLogicalPoint(new Point(x, y)));
	}

	public List<Element> getElements(TouchEvent touchEvent) {
		return getElementsByScreenPoint(touchEvent.getX(), touchEvent.getY());
	}

	public List<Element> getElements(MotionEvent event) {
		return getElementsByScreenPoint(event.getX(), event.getY());
	}

	public Element getElement(TouchEvent touchEvent) {
		// Unwraps to the MotionEvent so that both event kinds share one hit-testing path in the
		// canvas.
		return getElement(touchEvent.getMotionEvent());
	}
	
	public Element getElement(MotionEvent event) {
		return elementCanvas.getElementAtEvent(event);
	}

	public Element getElementAt(Point logicalPoint) {
		return getElementAt(logicalPoint.x, logicalPoint.y);
	}

	public Element getElementAt(float x, float y) {
		// Takes logical coordinates, not screen pixels.
		return elementCanvas.getElementAt(x, y);
	}
	
	public List<Element> getElementsAt(float x, float y){
		return elementCanvas.getElementsAt(x, y);
	}
	
	public List<Element> getElementsAt(Point point){
		return getElementsAt(point.x, point.y);
	}
	
	public void invalidateNetwork(){
		// Marks every element UI in the canvas as needing to be redrawn.
		elementCanvas.invalidateAll();
	}
	
	public void invalidateElement(Element element) {
		elementCanvas.invalidateElement(element);
	}
	
	public void invalidateElementSize(Element element) {
		elementCanvas.invalidateElementSize(element);
	}

	public void invalidateStyles(Element element) {
		elementCanvas.invalidateStyles(element);
	}
	
	// ==================================
	// Visible Filter
	// ==================================
	
	public void setVisibleFilter(IFilter<Element> visibleFilter) {
		// Resets every element's visibility so the new filter is applied to elements already
		// shown.
		this.visibleFilter = visibleFilter;
		this.resetElementVisibilityCache();
	}
	
	public IFilter<Element> getVisibleFilter() {
		return this.visibleFilter;
	}
	
	public boolean isNoAgentLinkVisible() {
		return noAgentLinkVisible;
	}
	
	public void setNoAgentLinkVisible(boolean noAgentLinkVisible) {
		this.noAgentLinkVisible = noAgentLinkVisible;
		// Only links are invalidated, because this flag only affects links in isInternalVisible.
		this.resetLinkVisibility();
	}
	
	/**
	 * Applies the built-in visibility rules in order, each one able to hide the element: an
	 * invalid link, a hidden layer, a different subnetwork, a collapsed link bundle, missing or
	 * hidden link agents, and collapsed or hidden groups above a node. For example, a node inside
	 * a collapsed group is hidden even if its own layer is visible.
	 */
	protected boolean isInternalVisible(Element data) {

		if (data instanceof Link) {
			Link l = (Link) data;
			if (l.isInvalid()) {
				return false;
			}
		}

		// The layer is used without a null check, so every element must resolve to a layer.
		Layer layer = this.getElementBox().getLayerBox().getLayer(data);
		if (!layer.isVisible()) {
			return false;
		}

		// At the top level both sides are null and match, so top-level elements pass.
		if (!Utils.equals(ElementHelper.getSubnetwork(data), this.getCurrentSubnetwork())) {
			return false;
		}

		if (data instanceof Link) {
			Link link = (Link) data;

			if (this.isLinkBundleEnabled(link)) {
				ILinkBundle bundle = this.getLinkBundle(link);
				if (bundle != null) {
					if (bundle.isBundled(this)) {
						// Within a bundled bundle only the agent link and links expanded one by
						// one stay visible; with three parallel links collapsed, only the agent
						// remains.
						if (!bundle.isAgent(link, this) && !bundle.isLinkExpanded(link)) {
							return false;
						}
					}
				}
			}

			if (!this.isNoAgentLinkVisible()) {
				if (link.getFromAgent() == null || link.getToAgent() == null) {
					return false;
				}
				// Agent visibility goes back through isVisible(this), so a link disappears
				// whenever either end is hidden by any of these rules or the user filter.
				boolean fromVisible = link.getFromAgent().isVisible(this);
				boolean toVisible = link.getToAgent().isVisible(this);
				if (!(fromVisible && toVisible)) {
					return false;
				}
			}
		} else {
			// Walks up through the parents and stops at the first subnetwork, which the subnetwork
			// check above already covers; each parent is cast to Element.
			Element parent = (Element) data.getParent();
			while (parent != null && !(parent instanceof ISubnetwork)) {
				if (parent instanceof Group) {
					Group group = (Group) parent;
					// One collapsed group or one hidden group on the way up is enough to hide the
					// element.
					if (!group.isExpanded() || !parent.isVisible(this)) {
						return false;
					}
				}
				parent = (Element) parent.getParent();
			}
		}
		return true;
	}

	/**
	 * The built-in rules come first and the user filter only narrows the result; a null filter
	 * accepts everything.
	 */
	public boolean checkVisibility(Element element) {
		if (!isInternalVisible(element)) {
			return false;
		}
		IFilter<Element> filter = this.getVisibleFilter();
		if (filter != null && !filter.accept(element)) {
			return false;
		}
		return true;
	}

	public boolean isVisible(Element element) {
		return element.isVisible(this);
	}

	public boolean invalidateVisibility(Element element) {
		return elementCanvas.invalidateVisibility(element);
	}

	public void resetElementVisibilityCache() {
		// Every element is invalidated before the canvas is asked to repaint, so the repaint works
		// from fresh visibility.
		for (Element element : this.box) {
			element.invalidateVisibility();
		}
		this.elementCanvas.postInvalidate();
        this.elementCanvas.invalidateAll();
	}

	public void resetLinkVisibility() {
		for (Element element : this.box) {
			if (element instanceof Link) {
				element.invalidateVisibility();
			}
		}
	}

	public boolean forEachVisibleElement(Action<Element> action) {
		// The action and the result are both handled by the canvas.
		return elementCanvas.forEachVisibleElement(action);
	}

	// ==================================
	// Node drag functions
	// ==================================
	
	public void setMovableFilter(IFilter<Element> filter) {
		this.movableFilter = filter;
	}

	public IFilter<Element> getMovableFilter() {
		return this.movableFilter;
	}
	
	/**
	 * Null gives false; a link counts as movable only when it has path segments to move; the
	 * element's layer must allow moving; the user filter, if any, decides last.
	 */
	public boolean isMovable(Element element) {
		if (element == null) {
			return false;
		}

		if (element instanceof Link) {
			if (!((Link) element).hasPathSegments()) {
				return false;
			}
		}

		Layer layer = this.box.getLayerBox().getLayer(element);
		if (!layer.isMovable()) {
			return false;
		}

		if (this.movableFilter == null) {
			return true;
		} else {
			return this.movableFilter.accept(element);
		}
	}

	public boolean moveLink(Link link, float offsetX, float offsetY) {
		// Does not call isMovable; only the presence of path segments decides.
		if (link.hasPathSegments()) {
			link.movePathSegments(offsetX, offsetY);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Elements that are neither nodes nor links are ignored; links passed here join the moved
	 * links without the isMovable test that links found automatically must pass.
	 */
	public boolean moveElements(List<? extends Element> elements, float offsetX, float offsetY) {
		List<Node> nodes = new ArrayList<Node>();
		HashList<Link> links = new HashList<Link>();
		for (Element element : elements) {
			if (element instanceof Node) {
				nodes.add((Node) element);
			} else if (element instanceof Link) {
				links.add((Link) element);
			}
		}
		return moveNodesAndLinks(nodes, offsetX, offsetY, links);
	}

	public boolean moveNode(Node node, float offsetX, float offsetY) {
		// Unlike moveNodes, this moves the node and its movable followers but leaves the path
		// segments of links between them in place.
		if (!isMovable(node)) {
			return false;
		}

		if (offsetX == 0 && offsetY == 0) {
			return false;
		}

		// The seed node is added first so that findFollowers extends the same list.
		HashList<Node> list = new HashList<Node>();
		list.add(node);
		Utils.findFollowers(node, list, movableTester);
		return offsetNodes(offsetX, offsetY, list);
	}

	public boolean moveNodes(List<Node> nodes, float offsetX, float offsetY) {
		// A zero offset or an empty list returns false; otherwise no explicit links are passed, so
		// only links found between moved nodes are shifted.
		if (offsetX == 0 && offsetY == 0) {
			return false;
		}
		if (nodes.isEmpty()) {
			return false;
		}
		return moveNodesAndLinks(nodes, offsetX, offsetY, null);
	}
	
	// moves the movable nodes with their followers, plus the movable links whose both ends are moved
	private boolean moveNodesAndLinks(List<Node> nodes, float offsetX, float offsetY, HashList<Link> links) {
		// Both arguments null is the only case that returns false; once past this check the method
		// returns true.
		if (nodes == null && links == null) {
			return false;
		}
		if (nodes != null) {
			// Holds each movable seed node plus its movable followers; a seed that fails isMovable
			// is skipped together with its followers.
			HashList<Node> all = new HashList<Node>();
			for (Node node : nodes) {
				if (isMovable(node)) {
					all.add(node);
					Utils.findFollowers(node, all, movableTester);
				}
			}
			if(links == null){
				links = new HashList<Link>();
			}
			// Scans the whole box: a link is moved only when both agents are in the moved set and
			// it is movable. With A and B moved by (10, 0), a bend of the link A–B at (50, 50)
			// moves to (60, 50).
			for (Element element : this.box) {
				if (element instanceof Link) {
					Link link = (Link) element;
					if (all.contains(link.getFromAgent()) && all.contains(link.getToAgent())) {
						if (isMovable(link)) {
							links.add(link);
						}
					}
				}
			}
			// The result of offsetNodes is ignored; nodes are shifted before any link segments.
			offsetNodes(offsetX, offsetY, all);
		}
		if (links != null && !links.isEmpty()) {
			for (Link link : links) {
				link.movePathSegments(offsetX, offsetY);
			}
			return true;
		} else {
			return true;
		}
	}

	public boolean moveNodeTo(Node node, Point target) {
		// The offset is target minus current location: a node at (10, 20) moved to (40, 15) gets
		// offset (30, -5) and still goes through the moveNode checks.
		Point source = node.getLocation();
		return moveNode(node, target.x - source.x, target.y - source.y);
	}

	/**
	 * Static and unfiltered: every node given is shifted. The shifted point is written back with
	 * setLocation, so the node is updated even if getLocation hands out a copy.
	 */
	private static boolean offsetNodes(float offsetX, float offsetY, HashList<Node> nodes) {
		if (nodes.isEmpty()) {
			return false;
		}
		for (Node node : nodes) {
			Point location = node.getLocation();
			location.offset(offsetX, offsetY);
			node.setLocation(location);
		}
		return true;
	}

	// ==================================
	// Remove Element functions
	// ==================================

	public boolean removeElement(Element element) {
		// Removal goes through the box; the canvas and group cache are updated from the box's list
		// events through the listener set up in setElementBox.
		return box.remove(element);
	}

	public boolean removeElements(Collection<Element> elements) {
		return box.remove(elements);
	}

	public boolean removeSelection() {
		// Removes everything the box's selection model reports at the moment of the call.
		return box.remove(box.getSelectionModel().toDatas());
	}

	// ==================================
	// Interaction Events
	// ==================================

	public boolean beforeInteractionEvent(InteractionEvent event) {
		// A false answer means a listener vetoed the action; createLinkByInteraction uses it to
		// abandon a new link.
		return this.interactionDispatcher.beforeEvent(event);
	}

	public void onInteractionEvent(InteractionEvent event) {
		this.interactionDispatcher.onEvent(event);
	}

	public Dispatcher<InteractionEvent> getInteractionDispatcher() {
		return interactionDispatcher;
	}

	public Dispatcher<ViewEvent> getViewDispatcher() {
		return this.viewDispatcher;
	}

	public void addInteractionListener(IListener<InteractionEvent> listener) {
		this.getInteractionDispatcher().addListener(listener);
	}

	public void removeInteractionListener(IListener<InteractionEvent> listener) {
		this.getInteractionDispatcher().removeListener(listener);
	}

	public void addViewListener(IListener<ViewEvent> listener) {
		this.getViewDispatcher().addListener(listener);
	}

	public void removeViewListener(IListener<ViewEvent> listener) {
		this.getViewDispatcher().removeListener(listener);
	}

	// ==================================
	// Styling
	// ==================================

	public void setElementStyleGenerator(Generator2<Element, String, Object> styleGenerator) {
		// A new generator can produce different values for any key, so every element's styles are
		// invalidated; a null generator is allowed and makes the typed getters return their
		// defaults.
		this.elementStyleGenerator = styleGenerator;
		for (Element element : this.box) {
			invalidateStyles(element);
		}
	}

	public Generator2<Element, String, Object> getElementStyleGenerator() {
		return this.elementStyleGenerator;
	}

	public Object getElementStyle(Element element, String style) {
		// Every typed getter below goes through here, so with no generator each of them returns
		// its own default.
		if (this.elementStyleGenerator != null) {
			return this.elementStyleGenerator.generator(element, style);
		} else {
			return null;
		}
	}

	public Typeface getFontStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		// The Typeface, Point and Insets getters return null when the value is missing or of
		// another type.
		return obj instanceof Typeface ? (Typeface) obj : null;
	}

	public Point getPointStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		return obj instanceof Point ? (Point) obj : null;
	}
	
	public Insets getInsetsStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		return obj instanceof Insets ? (Insets) obj : null;
	}

	public boolean getBooleanStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		// A missing or non-Boolean value reads as false.
		return obj instanceof Boolean ? (Boolean) obj : false;
	}

	/**
	 * Colors are ARGB ints; a missing or non-Integer value gives 0, which is fully transparent.
	 */
	public int getColorStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		return 0;
	}

	/**
	 * Any Number is accepted: a Double 1.5 gives 1.5f and an Integer 2 gives 2.0f, while a String
	 * gives 0.
	 */
	public float getFloatStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj instanceof Number) {
			if (obj instanceof Float) {
				return (Float) obj;
			} else {
				return ((Number) obj).floatValue();
			}
		}
		return 0;
	}

	/**
	 * Non-integer numbers are truncated by intValue: a Float 2.7 gives 2.
	 */
	public int getIntStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj == null) {
			return 0;
		}
		if (obj instanceof Integer) {
			return (Integer) obj;
		} else if (obj instanceof Number) {
			return ((Number) obj).intValue();
		} else {
			return 0;
		}
	}

	/**
	 * Values that are not strings are converted with toString, so an Integer 5 gives "5"; only a
	 * missing value gives null.
	 */
	public String getStringStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj == null) {
			return null;
		}
		if (obj instanceof String) {
			return (String) obj;
		} else {
			return obj.toString();
		}
	}

	/**
	 * A String value is treated as a shader name and resolved through ShaderFactory; other types
	 * give null.
	 */
	public IShader getShaderStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj instanceof IShader) {
			return (IShader) obj;
		}else if(obj instanceof String){
			return ShaderFactory.getShader((String)obj);
		}
		return null;
	}

	public Position getPositionStyle(Element element, String style) {
		Object obj = getElementStyle(element, style);
		if (obj instanceof Position) {
			return (Position) obj;
		}
		return null;
	}

	/**
	 * Returns false for an equal instance; otherwise each element UI resets its styles before the
	 * canvas is asked to repaint.
	 */
	public boolean setStyles(Styles styles) {
		if (Utils.equals(styles, this.styles)) {
			return false;
		}
		this.styles = styles;
		elementCanvas.forEachElementUI(new Action<ElementUI>() {
			@Override
			public boolean action(ElementUI ui) {
				ui.resetStyles();
				return true;
			}
		});
		this.elementCanvas.postInvalidate();
		return true;
	}

	public Styles getStyles() {
		return this.styles;
	}

	public void setLabelGenerator(Generator<Element, String> labelGenerator) {
		this.labelGenerator = labelGenerator;
		// Labels are read through the "name" style, so only that style is invalidated.
		invalidateStyle("name");
	}

	public String getElementLabel(Element element) {
		if (labelGenerator != null) {
			return labelGenerator.generate(element);
		} else {
			return element.getName();
		}
	}

	/**
	 * Null when bundling is off for the link, no bundle exists or the bundle is expanded; a
	 * collapsed bundle with a link count of 4 gives "+4".
	 */
	public String getLinkBundleLabel(Link link) {
		if (!isLinkBundleEnabled(link)) {
			return null;
		}
		ILinkBundle bundle = getLinkBundle(link);
		if (bundle != null && !bundle.isExpanded()) {			
			int count = bundle.getLinkCount(this);
			return "+" + count;
		} else {
			return null;
		}
	}

	/**
	 * Invalidates one style key on every element UI, then requests a repaint.
	 */
	public void invalidateStyle(final String style) {
		elementCanvas.forEachElementUI(new Action<ElementUI>() {
			@Override
			public boolean action(ElementUI ui) {
				ui.invalidateStyle(style);
				return true;
			}
		});
        this.elementCanvas.postInvalidate();
	}

	public IImage getImage(Object image){
		// Both overloads resolve images through the shared registry; the node form passes the
		// node's image object.
		return this.imageLoader.getImage(image);
	}
	
	public IImage getImage(Node node){
		return this.getImage(node.getImage());
	}
	
	// ==================================
	// Selection
	// ==================================

	public SelectionModel<Element> getSelectionModel() {
		// The selection lives in the box, so replacing the box also replaces the selection.
		return box.getSelectionModel();
	}

	public boolean isSelected(Element element) {
		return getSelectionModel().isSelected(element);
	}

	public boolean isSelectable(Element element) {
		// Null filter means every element is selectable.
		if (selectableFilter == null) {
			return true;
		} else {
			return selectableFilter.accept(element);
		}
	}

	public void setSelectableFilter(IFilter<Element> selectableFilter) {
		this.selectableFilter = selectableFilter;
	}

	public void addSelectionChangeListener(Listener<ListEvent<Element>> listener) {
		// Listeners added here receive the box's selection events because this dispatcher is
		// registered on the box.
		this.selectionChangeDispatcher.addListener(listener);
	}

	public void removeSelectionChangeListener(Listener<ListEvent<Element>> listener) {
		selectionChangeDispatcher.removeListener(listener);
	}

	public Dispatcher<ListEvent<Element>> getSelectionChangeDispatcher() {
		return this.selectionChangeDispatcher;
	}

	// ==================================
	// Panning & Zooming (set & get)
	// ==================================

	public boolean translate(float x, float y) {
		// Pan and zoom state is owned by the element canvas; these methods pass their arguments
		// straight to it.
		return elementCanvas.translate(x, y);
	}

	public boolean setTranslate(float x, float y) {
		return elementCanvas.setTranslate(x, y);
	}

	public boolean setTransform(float scale, float x, float y) {
		return elementCanvas.setTransform(scale, x, y);
	}

	public Point getTranslate(){
		// A new Point is built on each call from the canvas's current translation.
		return new Point(this.getTranslateX(), this.getTranslateY());
	}
	
	public float getTranslateX() {
		return elementCanvas.getTranslateX();
	}

	public float getTranslateY() {
		return elementCanvas.getTranslateY();
	}

	public float getZoom() {
		return this.elementCanvas.getZoom();
	}

	public boolean setZoom(float scale, float x, float y) {
		return elementCanvas.setZoom(scale, x, y);
	}

	public void setMinZoom(float min) {
        this.elementCanvas.setMinZoom(min);
	}

	public void setMaxZoom(float max) {
        this.elementCanvas.setMaxZoom(max);
	}

	public boolean setZoom(float scale) {
		// Uses (0, 0) as the point passed with the scale.
		return elementCanvas.setZoom(scale, 0, 0);
	}

	public boolean zoomIn(float x, float y) {
		return elementCanvas.zoomIn(x, y);
    }

	public boolean zoomOut(float x, float y) {
		return elementCanvas.zoomOut(x, y);
    }

	public boolean zoomToOverview() {
		return elementCanvas.zoomToOverview();
	}

	// ==================================
	// canvas
	// ==================================

	public NetworkCanvas getElementCanvas() {
		return elementCanvas;
	}

	// ==================================
	// Interaction Add Elements 
	// ==================================
	
	public boolean isLinkableFrom(Node from) {
		// Both linkability tests accept every node here; subclasses can override them to limit
		// what create.link mode highlights.
		return true;
	}

	public boolean isLinkableTo(Node from, Node to) {
		return true;
	}

	public void highlight(Element element) {
		elementCanvas.highlight(element);
	}

	public boolean resetMask() {
		return elementCanvas.resetMask();
	}

	public boolean isHighlighting() {
		return elementCanvas.isHighlighting();
	}

	/**
	 * The link is built with its ends before the before-event so listeners can inspect them; on
	 * veto the ends are cleared, null is returned and the link is never added. Break points become
	 * line segments in order, for example two points give two segments, and the after-event fires
	 * once the link is in the box.
	 */
	public Link createLinkByInteraction(Node from, Node to, List<Point> breakPoints) {
		final Link link = new Link(from, to);
		InteractionEvent event = new InteractionEvent(this, "element.create", link, null);
		if (!beforeInteractionEvent(event)) {
			link.setFrom(null);
			link.setTo(null);
			return null;
		}
		if (breakPoints != null) {
			for (Point point : breakPoints) {
				link.addPathSegement(new PathSegment.LineSegment(point));
			}
		}
		this.box.add(link);
		onInteractionEvent(event);
		return link;
	}

	/**
	 * Fewer than two points gives null. The first point becomes a move segment and the rest line
	 * segments, so three points give move, line, line. No interaction events are fired here.
	 */
	public ShapeNode createShapeByInteraction(List<Point> breakPoints) {
		if (breakPoints.size() < 2) {
			return null;
		}
		ShapeNode shape = new ShapeNode();
		boolean first = true;
		for (Point point : breakPoints) {
			if (first) {
				shape.addPathSegement(new PathSegment.MoveSegment(point));
				first = false;
			} else {
				shape.addPathSegement(new PathSegment.LineSegment(point));
			}
		}
		// The shape joins the current subnetwork before it is added to the box, so it matches the
		// current subnetwork when the add is handled.
		if (this.currentSubnetwork != null) {
			this.currentSubnetwork.addChild(shape);
		}
		this.box.add(shape);
		return shape;
	}
	
    public TopCanvas getTopCanvas() {
        return this.topCanvas;
    }
	
	public ILinkBundle getLinkBundle(Link link) {
		// Bundles are looked up in the box, either for a link or for a pair of nodes.
		return box.getLinkBundle(link);
	}

	public ILinkBundle getLinkBundle(Node node1, Node node2) {
		return box.getLinkBundle(node1, node2);
	}
	
	/**
	 * Links with path segments never bundle; others depend on the "link.bundle.enable" style,
	 * which reads as false when absent.
	 */
	public boolean isLinkBundleEnabled(Link link) {
		if (link.hasPathSegments()) {
			return false;
		}
		return this.getBooleanStyle(link, "link.bundle.enable");
	}

	/**
	 * Only a bundle that is currently bundled in this network is toggled; when reverseExpanded
	 * returns true, each of its links is reset and restyled.
	 */
	public void reverseLinkBundleExpanded(Link link) {
		ILinkBundle bundle = getLinkBundle(link);
		if (bundle != null && bundle.isBundled(this)) {
			if (bundle.reverseExpanded()) {
				for (Link childLink : bundle.getLinks()) {
                    ElementCanvas.resetLink(childLink);
                    this.elementCanvas.invalidateStyles(childLink);
				}
			}
		}
	}

    // ==================================
    // Alarms
    // ==================================

	public String getAlarmLabel(Element element) {
		// The label is the new-alarm count of the highest new severity followed by that severity's
		// nickname, plus "+" when less severe new alarms also exist; three such alarms give "3"
		// then the nickname.
		if (!element.hasAlarm()) {
			return null;
		}
		AlarmSeverity severity = element.getAlarmState().getHighestNewAlarmSeverity();
		if (severity == null) {
			return null;
		}
		String str = String.valueOf(element.getAlarmState().getNewAlarmCount(severity)) + severity.getNickName();
		if (element.getAlarmState().hasLessSevereNewAlarms()) {
			str += "+";
		}
		return str;
	}

	/**
	 * 0 when there is no alarm or no new severity.
	 */
	public int getAlarmColor(Element element) {
		if (!element.hasAlarm()) {
			return 0;
		}
		AlarmSeverity severity = element.getAlarmState().getHighestNewAlarmSeverity();
		return severity == null ? 0 : severity.getColor();
	}

	/**
	 * A style value takes precedence; otherwise links default to CENTER_TOP and all other elements
	 * to RIGHT_TOP.
	 */
	public Position getAlarmPosition(Element element){
		Position alarmPosition = this.getPositionStyle(element, "alarm.position");
		if(alarmPosition != null){
			return alarmPosition;
		}
		if(element instanceof Link){
			return Position.CENTER_TOP;
		}
		return Position.RIGHT_TOP;
	}
	
	/**
	 * The highest native alarm severity overrides the "render.color" style whenever one exists.
	 */
	public int getRenderColor(Element element) {
		if (element.hasAlarm()) {
			AlarmSeverity severity = element.getAlarmState().getHighestNativeAlarmSeverity();
			if (severity != null) {
				return severity.getColor();
			}
		}
		return getColorStyle(element, "render.color");		
	}

	/**
	 * Uses the propagated severity, not the native one, before falling back to the style.
	 */
	public int getStateOutlineColor(Element element) {
		if (element.hasAlarm()) {
			AlarmSeverity severity = element.getAlarmState().getPropagateSeverity();
			if (severity != null) {
				return severity.getColor();
			}
		}
		return getColorStyle(element, "state.outline.color");
	}

	public float getStateOutline(Element element) {
		return getFloatStyle(element, "state.outline.width");
	}

	// ==================================
	// Outline
	// ==================================

	public int getOutlineColor(Element element) {
		if (element instanceof Link) {
			return getColorStyle(element, "link.outline.color");
		} else if (element instanceof Group) {
			Group group = (Group) element;
			if (group.isExpanded()) {
				return getColorStyle(element, "group.outline.color");
			} else {
				return getColorStyle(element, "node.outline.color");
			}
		} else {
			return getColorStyle(element, "node.outline.color");
		}
	}

	/**
	 * Same split as getOutlineColor, for the outline width.
	 */
	public float getOutline(Element element) {
		if (element instanceof Link) {
			return getFloatStyle(element, "link.outline.width");
		} else if (element instanceof Group) {
			Group group = (Group) element;
			if (group.isExpanded()) {
				return getFloatStyle(element, "group.outline.width");
			} else {
				return getFloatStyle(element, "node.outline.width");
			}
		} else {
			return getFloatStyle(element, "node.outline.width");
		}
	}

	// ==================================
// Resize
// ==================================

	public IFilter<Node> getResizableFilter() {
		return resizableFilter;
	}

	public void setResizableFilter(IFilter<Node> resizableFilter) {
		this.resizableFilter = resizableFilter;
	}

	/**
	 * Expanded groups are never resizable; otherwise the layer must be editable, and the filter,
	 * if set, decides last.
	 */
	public boolean isResizable(Node node) {
		if (node instanceof Group) {
			Group group = (Group) node;
			if (group.isExpanded()) {
				return false;
			}
		}

		Layer layer = this.box.getLayerBox().getLayer(node);
		if (!layer.isEditable()) {
			return false;
		}

		if (resizableFilter == null) {
			return true;
		}
		return this.resizableFilter.accept(node);
	}

	/**
	 * Needs path segments and an editable layer; no user filter is consulted.
	 */
	public boolean isShapeEditable(IShape shape) {
		if (!shape.hasPathSegments()) {
			return false;
		}

		Layer layer = this.box.getLayerBox().getLayer((Element)shape);
		if (!layer.isEditable()) {
			return false;
		}
		
		return true;
	}

	// ==================================
	// Bounds
	// ==================================

	public Rect getElementsBounds() {
		return this.elementCanvas.getElementsBounds();
	}

	public Rect getViewportBounds() {
		// The view's own pixel rectangle from (0, 0) to its width and height, converted into
		// logical coordinates.
		return this.toLogicalRect(new Rect(0.0, 0.0, this.getWidth(), this.getHeight()));
	}

	// ==================================
	// canvas
	// ==================================

	public void setAntiAlias(boolean antialias) {
		elementCanvas.setAntiAlias(antialias);
	}

	public boolean isAntialias() {
		return elementCanvas.isAntialias();
	}
	
	// ==================================
	// Pop up bar
	// ==================================
	
	public void clearPopupbar() {
		// The popup button methods pass their arguments straight to the radial menu.
		popupBar.clearButtons();
	}
	
	public ImageButton addPopupButton(int direction, Action2<Element,Point> action, String imageName) {
		// Without a filter argument, null is passed as the filter.
		return addPopupButton(direction, action, imageName, null);
	}
	
	public ImageButton addPopupButton(int direction, final Action2<Element,Point> action, String imageName, IFilter<Element> filter) {
		return popupBar.addButton(direction, action, imageName, filter);		
	}
	
	public void removePopupButton(ImageButton button) {
        popupBar.removeButton(button);
	}

    // ==================================
    // Tooltip
    // ==================================

	public void showTooltip(String tooltip){
		// The text is always handed to the top canvas; a null or blank text starts no timer.
		topCanvas.showTooltip(tooltip);
		
		if(tooltip == null || tooltip.trim().length() == 0){
			return;
		}
		
		// A new tooltip cancels the pending hide, so it gets its full two seconds.
		if(tooltipTimer != null){
			tooltipTimer.cancel();
		}
		
		// hides the tooltip again after two seconds
		tooltipTimer = new DelayedTask(new Runnable() {
			@Override
			public void run() {
				// View.post runs the hide on the view's UI thread, whatever thread the delayed
				// task runs on.
				Network.this.post(new Runnable() {
					@Override
					public void run() {
						// Passing null returns before a timer is created, so hiding does not
						// schedule another hide.
						Network.this.showTooltip(null);
					}
				});
			}
		}, 2000);
		
	}

    public boolean isEditting() {
        // The editing flag is only stored and returned here.
        return this.editing;
    }

    public void setEditting(boolean editting) {
        this.editing = editting;
    }
    
    public void panByInertia(Point velocity){
		// The velocity is set before the inertia is started.
		panController.setVelocity(velocity);
		panController.startInertia();
    }
    
    public void panTo(float tx, float ty){
		panController.panTo(tx, ty);
	}
	
	public void panTo(float targetX, float targetY, float targetZoom){
		panController.panAndZoomTo(targetX, targetY, targetZoom);
	}
	
	public void stopPan(){
		panController.stop();
	}

	/**
	 * Places the body center at the view center for the current zoom: in an 800 by 600 view at
	 * zoom 2, a center of (100, 50) gives a translation of (400 - 200, 300 - 100) = (200, 200).
	 * Returns false for missing or empty bounds.
	 */
	public boolean centerElement(Element element){
		Rect bodyBounds = getBodyBounds(element);
		if(bodyBounds == null || bodyBounds.isEmpty()){
			return false;
		}
		float cx = bodyBounds.getCenterX();
		float cy = bodyBounds.getCenterY();
		float zoom = getZoom();
		panTo(this.getWidth() / 2.0F - cx * zoom, this.getHeight() / 2.0F - cy * zoom);
		return true;
	}
	
	/**
	 * Uses the target zoom in the formula, so the element is centered for the zoom that the
	 * animation ends at.
	 */
	public boolean centerElement(Element element, float zoom){
		Rect bodyBounds = getBodyBounds(element);
		if(bodyBounds == null || bodyBounds.isEmpty()){
			return false;
		}
		float cx = bodyBounds.getCenterX();
		float cy = bodyBounds.getCenterY();
		panTo(this.getWidth() / 2.0F - cx * zoom, this.getHeight() / 2.0F - cy * zoom, zoom);
		return true;
	}
	
	@Override
	public void removeView(View view) {
		// A NetworkCanvas is destroyed once it has been removed as a child.
		super.removeView(view);
		if(view instanceof NetworkCanvas){
			((NetworkCanvas)view).onDestroy();
		}
	}
	
	/**
	 * Only stored and returned here.
	 */
	private boolean rectangleSelectable = true;
	
	public void setRectangleSelectable(boolean rectangleSelectable) {
		this.rectangleSelectable = rectangleSelectable;
    }
	
	public boolean isRectangleSelectable() {
		return this.rectangleSelectable;
    }
	
}
