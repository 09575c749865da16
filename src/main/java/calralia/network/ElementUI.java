package calralia.network;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Utils;
import calralia.core.overlay.BaseUI;
import calralia.core.overlay.ShapeUtils;
import calralia.event.PropertyChangeEvent;
import calralia.model.Element;
import calralia.model.Identifiable;
import calralia.model.attachment.Attachment;
import calralia.shader.IShader;

/**
 * used to render UI element, basic for node and link
 * 
 */
public class ElementUI<T extends Element> extends BaseUI<T> implements Identifiable {

	/**
	 * node or link label UI
	 */
	protected LabelUI label;

	/**
	 * node or link alarm UI
	 */
	protected LabelUI alarm;

	// set true on styles change
	private boolean stylesInvalid = false;

	private boolean initialized = false;

	public boolean isInitialized() {
		return initialized;
	}

	protected void initialize() {
		// Children must exist first, because resetStyles() writes into label.
		createChildren();
		resetStyles();
	}

	/**
	 * create new ElementUI with specified element.
	 * 
	 * @param element
	 *            - the element used to render this UI.
	 * 
	 */
	public ElementUI(T element, Network network) {
		super(element);
		this.network = network;
	}

	private List<UI<?>> children = new ArrayList<UI<?>>();

	protected Network network;

	protected void createChildren() {
		label = new LabelUI(this);
		addChild(label);
	}

	private void updateAlarm() {
		String alarmString = network.getAlarmLabel(data);
		if (alarm == null) {
			if (alarmString == null) {
				return;
			}
			alarm = new LabelUI(this);
			addChild(alarm);
		}

		alarm.setBackgroundColor(network.getAlarmColor(data));
		alarm.setData(alarmString);
		alarm.setPosition(network.getAlarmPosition(data));
		alarm.setAnchorPosition((Position) getStyle("alarm.anchor.position"));
		alarm.setColor(getIntStyle("alarm.color"));
		alarm.setBackgroundShader(getShaderStyle("alarm.background.shader"));
		Insets padding = getInsetsStyle("alarm.padding");
		if (padding != null) {
			// Label and alarm get their own copy of padding and offset instead of the style's
			// instance.
			alarm.setPadding(padding.clone());
		}
		Typeface font = network.getFontStyle(data, "alarm.font");
		if (font != null) {
			alarm.setFont(font);
		}
		alarm.setFontSize(getFloatStyle("alarm.font.size"));
		Point offset = network.getPointStyle(data, "alarm.offset");
		if (offset != null) {
			alarm.setOffset(offset.clone());
		}
		alarm.setOutlineColor(getColorStyle("alarm.outline.color"));
		alarm.setOutline(getFloatStyle("alarm.outline.width"));
		alarm.setCornerRadius(getFloatStyle("alarm.corner.radius"));
		alarm.setPointerVisible(getBooleanStyle("alarm.pointer.visible"));
		alarm.setPointerWidth(getFloatStyle("alarm.pointer.width"));
		alarm.setShowOnTop(getBooleanStyle("alarm.on.top"));
		alarm.setRotatable(getBooleanStyle("alarm.rotatable"));
	}

	protected void resetStyles() {

		setSelectionBorderColor(getIntStyle("selction.border.color"));
		setSelectionBorder(getFloatStyle("selction.border.width"));
		updateOutlineStyles();

		// Runs on every style reset; names that already have a UI are updated instead of
		// duplicated.
		if (data.hasAttachment()) {
			for (Attachment<?> attachment : data.getAttachments().values()) {
				createAttachmentUI(attachment);
			}
		}

		label.setData(network.getElementLabel(data));
		label.setPosition((Position) getStyle("label.position"));
		label.setAnchorPosition((Position) getStyle("label.anchor.position"));
		label.setColor(getIntStyle("label.color"));
		label.setBackgroundColor(getIntStyle("label.background.color"));
		label.setBackgroundShader(getShaderStyle("label.background.shader"));
		label.setFitNodeWidth((Boolean) getStyle("label.fit.node.width"));
		label.setFitNodeHeight((Boolean) getStyle("label.fit.node.height"));
		Insets padding = getInsetsStyle("label.padding");
		if (padding != null) {
			label.setPadding(padding.clone());
		}
		Typeface font = network.getFontStyle(data, "label.font");
		if (font != null) {
			label.setFont(font);
		}
		label.setFontSize(getFloatStyle("label.font.size"));
		Point offset = network.getPointStyle(data, "label.offset");
		if (offset != null) {
			label.setOffset(offset.clone());
		}
		label.setOutlineColor(getColorStyle("label.outline.color"));
		label.setOutline(getFloatStyle("label.outline.width"));
		label.setCornerRadius(getFloatStyle("label.corner.radius"));
		label.setPointerVisible(getBooleanStyle("label.pointer.visible"));
		label.setPointerWidth(getFloatStyle("label.pointer.width"));
		label.setShowOnTop(getBooleanStyle("label.on.top"));
		label.setRotatable(getBooleanStyle("label.rotatable"));

		// The alarm is handled last; it is created only when the network reports an alarm label.
		updateAlarm();
	}

	private boolean updateOutlineStyles() {
		// Plain | rather than || so all five setters always run; the result is true if any of them
		// changed.
		return setStateOutline(network.getStateOutline(data)) | setStateOutlineColor(network.getStateOutlineColor(data))
				| setRenderColor(network.getRenderColor(data)) | setOutlineColor(network.getOutlineColor(data))
				| setOutline(network.getOutline(data));
	}

	/**
	 * check specified PropertyChangeEvent and update this UI's style.
	 * 
	 * @param e
	 *            - target property change event.
	 * @return true if style change was changed.
	 */
	public boolean onElementPropertyChange(PropertyChangeEvent e) {
		// Before the first validate, label is still null and events are ignored; initialize()
		// applies every style anyway.
		if (!initialized || e == null) {
			return false;
		}
		String propertyName = e.propertyName;
		if (propertyName == null) {
			return false;
		}
		return onElementPropertyChange(propertyName, e);
	}

	/**
	 * Returns true when the change needs a redraw. Alarm keys are checked first, then name and
	 * label keys, then selection and outline keys, and attachment keys last. A name matching none
	 * of these returns false.
	 */
	protected boolean onElementPropertyChange(String propertyName, PropertyChangeEvent e) {
		boolean invalidated = false;

		if (propertyName.startsWith("alarm")) {
			// With no alarm UI yet, any alarm key rebuilds it; updateAlarm() creates one only when
			// the network gives a non-null alarm label.
			if (alarm == null) {
				updateAlarm();
				updateOutlineStyles();
				invalidated = true;
			} else {
				if ("alarm.state".equals(propertyName)) {
					alarm.setData(network.getAlarmLabel(data));
					alarm.setBackgroundColor(network.getAlarmColor(data));
					invalidateLocation();
					// The label and location are refreshed, but the result only reports whether an
					// outline style changed.
					invalidated = updateOutlineStyles();
				} else if ("alarm.position".equals(propertyName)) {
					alarm.setPosition(network.getAlarmPosition(data));
					invalidated = true;
				} else if ("alarm.anchor.position".equals(propertyName)) {
					alarm.setAnchorPosition((Position) getStyle("alarm.anchor.position"));
					invalidated = true;
				} else if ("alarm.color".equals(propertyName)) {
					alarm.setColor(getIntStyle("alarm.color"));
					invalidated = true;
				} else if ("alarm.background.shader".equals(propertyName)) {
					alarm.setBackgroundShader(getShaderStyle("alarm.background.shader"));
					invalidated = true;
				} else if ("alarm.padding".equals(propertyName)) {
					alarm.setPadding((Insets) getStyle("alarm.padding"));
					invalidated = true;
				} else if ("alarm.font".equals(propertyName)) {
					invalidated = alarm.setFont((Typeface) getStyle("alarm.font"));
				} else if ("alarm.font.size".equals(propertyName)) {
					invalidated = alarm.setFontSize(getFloatStyle("alarm.font.size"));
				} else if ("alarm.offset".equals(propertyName)) {
					invalidated = alarm.setOffset(((Point) getStyle("alarm.offset")).clone());
				} else if ("alarm.outline.width".equals(propertyName)) {
					invalidated = alarm.setOutline(getFloatStyle("alarm.outline.width"));
				} else if ("alarm.outline.color".equals(propertyName)) {
					invalidated = alarm.setOutlineColor(getColorStyle("alarm.outline.color"));
				} else if ("alarm.corner.radius".equals(propertyName)) {
					invalidated =alarm.setCornerRadius(getFloatStyle("alarm.corner.radius"));
				} else if ("alarm.pointer.visible".equals(propertyName)) {
					invalidated = alarm.setPointerVisible(getBooleanStyle("alarm.pointer.visible"));
				} else if ("alarm.pointer.width".equals(propertyName)) {
					invalidated = alarm.setPointerWidth(getFloatStyle("alarm.pointer.width"));
				} else if ("alarm.on.top".equals(propertyName)) {
					invalidated = alarm.setShowOnTop(getBooleanStyle("alarm.on.top"));
				}else if ("alarm.rotatable".equals(propertyName)) {
					invalidated = alarm.setRotatable(getBooleanStyle("alarm.rotatable"));
				}
			}

		}

		if (!invalidated) {
			if ("name".equals(propertyName)) {
				label.setData(network.getElementLabel(data));
				invalidated = true;
			}

			if (propertyName.startsWith("label.")) {
				if ("label.position".equals(propertyName)) {
					label.setPosition((Position) getStyle("label.position"));
					invalidated = true;
				} else if ("label.anchor.position".equals(propertyName)) {
					label.setAnchorPosition((Position) getStyle("label.anchor.position"));
					invalidated = true;
				} else if ("label.color".equals(propertyName)) {
					label.setColor(getIntStyle("label.color"));
					invalidated = true;
				} else if ("label.background.color".equals(propertyName)) {
					label.setBackgroundColor(getIntStyle("label.background.color"));
					invalidated = true;
				} else if ("label.background.shader".equals(propertyName)) {
					label.setBackgroundShader(getShaderStyle("label.background.shader"));
					invalidated = true;
				} else if ("label.fit.node.width".equals(propertyName)) {
					label.setFitNodeWidth((Boolean) getStyle("label.fit.node.width"));
					invalidated = true;
				} else if ("label.fit.node.height".equals(propertyName)) {
					label.setFitNodeHeight((Boolean) getStyle("label.fit.node.height"));
					invalidated = true;
				} else if ("label.padding".equals(propertyName)) {
					label.setPadding((Insets) getStyle("label.padding"));
					invalidated = true;
				} else if ("label.font".equals(propertyName)) {
					invalidated = label.setFont((Typeface) getStyle("label.font"));
				} else if ("label.font.size".equals(propertyName)) {
					invalidated = label.setFontSize(getFloatStyle("label.font.size"));
				} else if ("label.offset".equals(propertyName)) {
					invalidated = label.setOffset(((Point) getStyle("label.offset")).clone());
				} else if ("label.outline.width".equals(propertyName)) {
					invalidated = label.setOutline(getFloatStyle("label.outline.width"));
				} else if ("label.outline.color".equals(propertyName)) {
					invalidated = label.setOutlineColor(getColorStyle("label.outline.color"));
				} else if ("label.corner.radius".equals(propertyName)) {
					invalidated =label.setCornerRadius(getFloatStyle("label.corner.radius"));
				} else if ("label.pointer.visible".equals(propertyName)) {
					invalidated = label.setPointerVisible(getBooleanStyle("label.pointer.visible"));
				} else if ("label.pointer.width".equals(propertyName)) {
					invalidated = label.setPointerWidth(getFloatStyle("label.pointer.width"));
				} else if ("label.on.top".equals(propertyName)) {
					invalidated = label.setShowOnTop(getBooleanStyle("label.on.top"));
				} else if ("label.rotatable".equals(propertyName)) {
					invalidated = label.setRotatable(getBooleanStyle("label.rotatable"));
				}
			}

			if (!invalidated) {
				if ("selction.border.color".equals(propertyName)) {
					setSelectionBorderColor(getIntStyle("selction.border.color"));
					invalidated = true;
				} else if ("selction.border.width".equals(propertyName)) {
					setSelectionBorder(getFloatStyle("selction.border.width"));
					invalidated = true;
				} else if ("render.color".equals(propertyName)) {
					invalidated = setRenderColor(network.getRenderColor(data));
				} else if ("state.outline.color".equals(propertyName)) {
					invalidated = setStateOutlineColor(network.getStateOutlineColor(data));
				} else if ("state.outline.width".equals(propertyName)) {
					invalidated = setStateOutline(network.getStateOutline(data));
				} else if ("node.outline.color".equals(propertyName)) {
					invalidated = setOutlineColor(network.getOutlineColor(data));
				} else if ("node.outline.width".equals(propertyName)) {
					invalidated = setOutline(network.getOutline(data));
				}
				if(!invalidated) {
					// Any name starting with "attachment." makes checkAttachments() return true
					// unless it is a remove, update or clear that found nothing to act on.
					if(!checkAttachments(propertyName, e)) {
						return false;
					}
					
				}
			}

		}

		return true;
	}

	/**
	 * it is not necessary to check the PropertyChangeEvent to signal this UI's
	 * style changed, just invalidate them by specified property name.
	 *
	 * @param propertyName
	 *            - property name.
	 */
	public boolean invalidateStyle(String propertyName) {
		// No event is passed, so only names that do not read the event are handled.
		return onElementPropertyChange(propertyName, null);
	}

	/* override */
	@Override
	public int getId() {
		return getData().getId();
	}

	/**
	 * get network containter for this element.
	 * 
	 * @return network containter
	 */
	public Network getNetwork() {
		return network;
	}

	private Rect layoutBounds = new Rect();

	public void layout() {
		// The union of children's placement becomes layoutBounds, which doValidate() turns into
		// uiBounds.
		layoutBounds = ShapeUtils.layoutChildren(this);
	}

	private Rect uiBounds = new Rect();

	/**
	 * return this UI's layout para on parent.
	 * 
	 * @return UI's para on parent.
	 */
	public Rect getUIBounds() {
		return uiBounds;
	}

	/**
	 * add specified UI as child of this UI.
	 * 
	 * @param ui
	 *            - a UI to add.
	 */
	public void addChild(UI<?> ui) {
		// Duplicates are ignored; the list order is the draw order.
		if (!children.contains(ui)) {
			children.add(ui);
		}
	}

	/**
	 * remove the specified child.
	 * 
	 * @param ui
	 *            - the child UI to remove
	 */
	public void removeChild(UI<?> ui) {
		children.remove(ui);
		// Also dropped from the send-to-bottom list, so hitTest() cannot return it before the next
		// draw.
		if(bottomChildren!=null && bottomChildren.contains(ui)){
			bottomChildren.remove(ui);
		}
	}

	/**
	 * set child UI with specified index
	 * 
	 * @param ui
	 *            - UI to add of set
	 * @param index
	 *            - child index
	 */
	public void setChildIndex(UI<?> ui, int index) {
		// When ui is already a child, it is moved to index.
		if (!children.contains(ui)) {
			children.add(index, ui);
		} else {
			children.remove(ui);
			children.add(index, ui);
		}
	}

	/**
	 * return the child UI hit with spacified point, or itself if no child is
	 * hit.
	 * 
	 * @param point
	 *            - a hit point in network coordination.
	 * @return the hit UI item, or null if hit nothing.
	 */
	public UI<?> hitTest(Point point) {
		// uiBounds covers the children too, so a point outside it hits nothing.
		if (!getUIBounds().intersects(point)) {
			return null;
		}
		if (!children.isEmpty()) {
			Point p = toLocalPoint(point);
			// Converts the point into child coordinates, mirroring the canvas translation used
			// when drawing children.
			if (isRelativeLocation()) {
				if (isLayoutByAnchorPoint()) {
					p.offset(anchorPoint);
				} else {
					Rect rect = bounds.getContentBounds();
					p.offset(-rect.x, -rect.y);
				}
			}
			// Children are walked last to first, so the one drawn on top wins.
			for (UI<?> child : Utils.toReverseIterator(children)) {
				if (child.isVisible() && !child.isSendToBottom() && child.intersect(p)) {
					return child;
				}
			}
			if (bottomChildren != null && !bottomChildren.isEmpty()) {
				for (UI<?> child : Utils.toReverseIterator(bottomChildren)) {
					if (child.isVisible() && child.intersect(p)) {
						return child;
					}
				}
			}
		}
		if (intersect(point)) {
			// A hit on this UI's own shape returns the body, not this UI.
			return body;
		}
		return null;
	}

	/**
	 * return all children of this UI.
	 * 
	 * @return all children of this UI.
	 */
	public List<UI<?>> getChildren() {
		return children;
	}

	protected UI<?> body;

	/**
	 * set the body ui of this UI.
	 * 
	 * @param body
	 *            - body ui
	 * @return true if body changed
	 */
	public boolean setBody(UI<?> body) {
		// Same body is a no-op. Otherwise size is invalidated, since measure() copies the body's
		// bounds.
		if (Utils.equals(this.body, body)) {
			return false;
		}
		this.body = body;
		invalidateSize();
		onBodyChange();
		return true;
	}

	/**
	 * get body ui of this element
	 * 
	 * @return body ui
	 */
	public UI<?> getBody() {
		return body;
	}

	/**
	 * A new body takes on this UI's current anchor mode, selection border, render color and
	 * selection state.
	 */
	protected void onBodyChange() {
		if (body != null) {
			body.setLayoutByAnchorPoint(isLayoutByAnchorPoint());
			body.setSelectionBorderColor(getSelectionBorderColor());
			body.setSelectionBorder(getSelectionBorder());
			body.setRenderColor(getRenderColor());
			body.setSelected(isSelected());
		}
	}

	@Override
	public boolean setLayoutByAnchorPoint(boolean layoutByAnchorPoint) {
		boolean result = super.setLayoutByAnchorPoint(layoutByAnchorPoint);
		// The body follows this UI's anchor mode only when the mode actually changed.
		if (result && body != null) {
			body.setLayoutByAnchorPoint(isLayoutByAnchorPoint());
		}
		return result;
	}

	/* override */
	@Override
	public boolean validate() {
		// Creation is lazy: children and styles are built on the first validate, and later passes
		// reset styles only after invalidateStyles().
		if (!initialized) {
			initialize();
			initialized = true;
		} else if (stylesInvalid) {
			resetStyles();
			stylesInvalid = false;
		}
		return doValidate();
	}

	/**
	 * invalidate UI styles such as border color ,outline etc.
	 * 
	 * @return true if styles changed.
	 */
	public boolean invalidateStyles() {
		// Repeated calls while a reset is pending return false. The reset itself waits for the
		// next validate().
		if (stylesInvalid) {
			return false;
		}
		stylesInvalid = true;
		invalidateRender();
		return true;
	}

	protected boolean doValidate() {
		boolean bodyChanged = false;
		// Both flags are read before body, super or children validate, so layout and uiBounds
		// follow the state at the start of this pass.
		boolean invalidateLocation = isInvalidateLocation();
		boolean invalidateSize = isInvalidateSize();
		if (body != null) {
			// Body is validated before super.validate() so measure() copies current body bounds if
			// it runs during that call.
			bodyChanged = body.validate();
		}
		// Plain | so every child is validated even when an earlier call already returned true.
		boolean result = super.validate() | bodyChanged;
		for (UI<?> ui : children) {
			result |= ui.validate();
		}

		// Layout runs only after all children are validated, and uiBounds is derived from the
		// fresh layoutBounds.
		if (invalidateSize) {
			isLayouting = true;
			layout();
			isLayouting = false;
		}

		if (invalidateLocation) {
			uiBounds = toAbsoluteRect(layoutBounds);
		}
		return result;
	}

	/* override */
	@Override
	protected void measure() {
		if (body != null) {
			setBounds(body.getBounds());
		}
	}

	/* override */
	@Override
	protected void onDraw(Canvas canvas, Paint paint) {
		// Draw order: send-to-bottom children, then this UI, then normal children. Show-on-top
		// children are left for drawShowOnTop().
		drawSendToBottomChildren(canvas, paint);
		super.onDraw(canvas, paint);
		drawChildren(canvas, paint);
	}

	protected boolean isLayouting = false;

	private List<UI<?>> bottomChildren;

	/**
	 * The list is allocated once and reused, and cleared at each pass. hitTest() also reads it.
	 */
	protected void drawSendToBottomChildren(Canvas canvas, Paint paint) {
		if (bottomChildren != null) {
			bottomChildren.clear();
		}
		boolean newList = true;
		for (UI<?> ui : children) {
			if (!ui.isShowOnTop() && ui.isSendToBottom() && ui.isVisible() && ui.getData()!=null) {
				if (newList) {
					newList = false;
					if (bottomChildren == null) {
						bottomChildren = new ArrayList<UI<?>>();
					} else {
						bottomChildren.clear();
					}

				}
				bottomChildren.add(ui);
			}
		}
		if (bottomChildren != null && !bottomChildren.isEmpty()) {
			canvas.save();
			// Moves into child coordinates: back by the anchor point, or forward to the content
			// origin. hitTest() applies the inverse offset to the point.
			if (isRelativeLocation()) {
				if (isLayoutByAnchorPoint()) {
					canvas.translate(-anchorPoint.x, -anchorPoint.y);
				} else {
					Rect rect = bounds.getContentBounds();
					canvas.translate(rect.x, rect.y);
				}
			}
			for (UI<?> child : bottomChildren) {
				resetPaint(paint);
				child.draw(canvas, paint);
			}
			canvas.restore();
		}
	}

	/* override */
	@Override
	protected void onDrawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
		if (body != null && body.getData()!=null) {
			body.drawBody(canvas, paint, selected, box);
		}
	}

	/**
	 * Set during drawChildren(), so it reflects the last draw pass.
	 */
	private boolean childOnTop = false;

	public boolean hasChildOnTop() {
		return childOnTop;
	}

	/**
	 * Must be called after draw(), since childOnTop comes from that pass. Returns true only if
	 * show-on-top children were drawn.
	 */
	public boolean drawShowOnTop(Canvas canvas, Paint paint) {
		if (data == null) {
			return false;
		}
		if (childOnTop) {
			canvas.save();
			// This UI's location is applied here, because this runs outside the normal draw of
			// this UI.
			perLocation(canvas);
			if (isRelativeLocation()) {
				if (isLayoutByAnchorPoint()) {
					canvas.translate(-anchorPoint.x, -anchorPoint.y);
				} else {
					Rect rect = bounds.getContentBounds();
					canvas.translate(rect.x, rect.y);
				}
			}
			for (UI<?> child : children) {
				if (child.isShowOnTop() && child.isVisible()) {
					resetPaint(paint);
					child.draw(canvas, paint);
				}
			}
			canvas.restore();
			return true;
		}
		return false;
	}

	protected void drawChildren(Canvas canvas, Paint paint) {
		if (isRelativeLocation()) {
			if (isLayoutByAnchorPoint()) {
				canvas.translate(-anchorPoint.x, -anchorPoint.y);
			} else {
				Rect rect = bounds.getContentBounds();
				canvas.translate(rect.x, rect.y);
			}
		}
		// Show-on-top children are skipped here and only flagged. Send-to-bottom ones were already
		// drawn.
		childOnTop = false;
		for (UI<?> child : children) {
			if (!child.isVisible() || child.getData() == null) {
				continue;
			}
			if (child.isShowOnTop()) {
				childOnTop = true;
				continue;
			}
			if (!child.isSendToBottom()) {
				resetPaint(paint);
				child.draw(canvas, paint);
			}
		}
	}

	/**
	 * return style in Insets type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in Insets type.
	 */
	public Insets getInsetsStyle(String key) {
		return network.getInsetsStyle(data, key);
	}

	/**
	 * return style in boolean type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in boolean type.
	 */
	public boolean getBooleanStyle(String key) {
		return network.getBooleanStyle(data, key);
	}

	/**
	 * return style in color type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in color type.
	 */
	public int getColorStyle(String key) {
		return network.getColorStyle(data, key);
	}

	/**
	 * return style in float type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in float type.
	 */
	public float getFloatStyle(String key) {
		return network.getFloatStyle(data, key);
	}

	/**
	 * return style in integer type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in integer type.
	 */
	public int getIntStyle(String key) {
		return network.getIntStyle(data, key);
	}

	/**
	 * return style in string type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in string type.
	 */
	public String getStringStyle(String key) {
		return network.getStringStyle(data, key);
	}

	public IShader getShaderStyle(String key) {
		return network.getShaderStyle(data, key);
	}

	/**
	 * return style in normal object type.
	 * 
	 * @param key
	 *            - style key
	 * @return style in object type.
	 */
	public Object getStyle(String key) {
		return getNetwork().getElementStyle(getData(), key);
	}

	/**
	 * set selection border color of this UI.
	 * 
	 * @param selectionBorderColor
	 *            - selection border color
	 * @return true if selection border color changed.
	 */
	@Override
	public boolean setSelectionBorderColor(int selectionBorderColor) {
		// Body and children get the new value only when this UI's value actually changed.
		boolean result = super.setSelectionBorderColor(selectionBorderColor);
		if (result) {
			if (body != null) {
				body.setSelectionBorderColor(selectionBorderColor);
			}
			for (UI<?> child : children) {
				child.setSelectionBorderColor(selectionBorderColor);
			}
		}
		return result;
	}

	/**
	 * set render color of this UI.
	 * 
	 * @param renderColor
	 *            - render color
	 * @return true if render color changed.
	 */
	@Override
	public boolean setRenderColor(int renderColor) {
		boolean result = super.setRenderColor(renderColor);
		if (result && body != null) {
			body.setRenderColor(renderColor);
		}
		return result;
	}

	/**
	 * set selection border of this UI.
	 * 
	 * @param selectionBorder
	 *            - selection border
	 * @return true if selection border changed.
	 */
	@Override
	public boolean setSelectionBorder(float selectionBorder) {
		boolean result = super.setSelectionBorder(selectionBorder);
		if (result) {
			if (body != null) {
				body.setSelectionBorder(selectionBorder);
			}
			for (UI<?> child : children) {
				child.setSelectionBorder(selectionBorder);
			}
		}
		return result;
	}

	/**
	 * set this UI's selected state. notice that is selected will change style
	 * per render.
	 * 
	 * @param selected
	 *            - selected state.
	 * @return true if this UI's selected state changed.
	 */
	@Override
	public boolean setSelected(boolean selected) {
		// The selection state is pushed to the body and every child, so they render selected
		// together.
		boolean result = super.setSelected(selected);
		if (result) {
			if (body != null) {
				body.setSelected(selected);
			}
			for (UI<?> child : children) {
				child.setSelected(selected);
			}
		}
		return result;
	}

	/**
	 * return true if the spacified point is contained by this UI. if this UI
	 * has no outline, need more accurate for hit test it test with body content
	 * shape.
	 * 
	 * @param point
	 *            - point position to test.
	 * @return true if the spacified point is contained by this UI.
	 */
	@Override
	public boolean intersect(Point point) {
		// Without a drawn background or outline, only the body's shape counts as a hit. The point
		// is shifted by the anchor point to match body coordinates.
		if (body == null || isDrawBackground() || isDrawOutline()) {
			return super.intersect(point);
		}
		Point p = toLocalPoint(point);
		if (isLayoutByAnchorPoint()) {
			p.offset(anchorPoint);
		}
		return body.intersect(p);
	}

	private Map<String, UI<?>> attachmentUIs;

	/**
	 * An attachment whose name already has a UI is updated in place, not recreated. Exceptions are
	 * printed and swallowed, so one failing attachment does not stop the others in resetStyles().
	 */
	protected void createAttachmentUI(Attachment<?> attachment) {
		if (attachmentUIs == null) {
			attachmentUIs = new HashMap<String, UI<?>>();
		}
		try {
			String name = attachment.getName();
			if (attachmentUIs.containsKey(name)) {
				attachment.update(this, attachmentUIs.get(name));
				return;
			}
			Class<?> uiClass = attachment.getUiClass();
			// An attachment with no UI class gets no UI.
			if (uiClass == null) {
				return;
			}
			UI<?> ui = attachment.createUI(this);
			if (ui == null) {
				return;
			}
			addChild(ui);
			attachmentUIs.put(name, ui);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private boolean removeAttachmentUI(Attachment<?> attachment) {
		String name = attachment.getName();
		UI<?> ui = getAttachmentUI(name);
		if (ui != null) {
			removeChild(ui);
			attachmentUIs.remove(name);
			return true;
		}
		return false;
	}

	private UI<?> getAttachmentUI(String name) {
		if (attachmentUIs == null) {
			return null;
		}
		return attachmentUIs.get(name);
	}

	protected boolean checkAttachments(String propertyName, PropertyChangeEvent e) {
		if (!propertyName.startsWith("attachment.")) {
			return false;
		}
		if ("attachment.add".equals(propertyName)) {
			// The replaced attachment's UI is removed before the new one is created, so a reused
			// name gets a fresh UI.
			if (e.oldValue instanceof Attachment<?>) {
				removeAttachmentUI((Attachment<?>) e.oldValue);
			}
			if (e.newValue instanceof Attachment<?>) {
				createAttachmentUI((Attachment<?>)e.newValue);
			}
			return true;
		} else if ("attachment.remove".equals(propertyName)) {
			if (e.oldValue instanceof Attachment<?>) {
				// Returns false when no UI was registered under that name.
				return removeAttachmentUI((Attachment<?>) e.oldValue);
			}
			return false;
		} else if ("attachment.update".equals(propertyName)) {
			if (e.oldValue instanceof Attachment<?>) {
				Attachment<?> attachment = (Attachment<?>) e.oldValue;
				UI<?> ui = getAttachmentUI(attachment.getName());
				if (ui == null) {
					return false;
				}
				attachment.update(this, ui);
				return true;
			}
			return false;
		} else if ("attachment.clear".equals(propertyName)) {
			if (attachmentUIs == null || attachmentUIs.isEmpty()) {
				return false;
			}
			// Each attachment UI is detached from children before the map is cleared.
			for(String key: attachmentUIs.keySet()){
				removeChild(attachmentUIs.get(key));
			}
			attachmentUIs.clear();
			return true;
		}
		return true;
	}

	/**
	 * return the bounds of body ui in absolute location.
	 * 
	 * @return the bounds of body ui in absolute location.
	 */
	public Rect getBodyBounds() {
		// With relative location, bounds are local and are shifted by location to get absolute
		// coordinates. A clone is returned, so callers cannot change bounds.
		if (isRelativeLocation()) {
			return bounds.clone().offset(location.x, location.y);
		} else {
			return bounds.clone();
		}
	}

	/**
	 * invalidate UI.
	 */
	public void invalidateUI() {
		network.invalidateElement(data);
	}

	/**
	 * return true if this UI is visible in current view.
	 * 
	 * @return true if is visible
	 */
	@Override
	public boolean isVisible() {
		// Hidden when either this UI or its element is hidden.
		return super.isVisible() && network.isVisible(data);
	}

}
