/*
 * Holds the display settings of a decoration shown on an element and pushes them to a UI object.
 * Most setters mark the attachment invalidated. createUI builds an instance of uiClass through its
 * ElementUI constructor and calls update, which copies the settings onto the UI and clears the
 * flag. serialize writes selected settings as escaped key-value pairs and deserialize reads them
 * back into the fields. Two attachments are equal when their names are.
 */
package calralia.model.attachment;

import calralia.Defaults;
import calralia.Insets;
import calralia.Point;
import calralia.Position;
import calralia.Size;
import calralia.Utils;
import calralia.core.overlay.ClassRegistry;
import calralia.model.io.ISerializable;
import calralia.network.ElementUI;
import calralia.network.UI;
import calralia.shader.IShader;

public class Attachment<T> implements ISerializable {
	protected boolean	sendToBottom		= false;
	protected Position	position;
	protected Position	anchorPosition	= Defaults.UI_ANCHOR_POSITION;
	protected Point		offset;
	protected Size		size;
	protected boolean	pointerVisible	= Defaults.POINTER_VISIBLE;
	protected float		pointerWidth	= Defaults.POINTER_WIDTH;
	protected float		outline;
	protected int		outlineColor	= Defaults.OUTLINE_COLOR;
	protected int		backgroundColor;
	protected IShader	backgroundShader;
	protected float		cornerRadius	= Defaults.UI_CORNER_RADIUS;
	protected Insets	padding;
	protected String	name;
	protected boolean rotatable=true;
    protected T		data;
    protected boolean showOnTop=false;
    
    protected boolean visible=true;

    /**
     * Returns early on an unchanged value, so only a real change invalidates.
     */
    public void setVisible(boolean value){
        if(this.visible==value){
            return;
        }
        this.visible=value;
        this.invalidate();
    }
    
    public boolean isVisible(){
        return this.visible;
    }
    
    public void setShowOnTop(boolean value){
       if(this.showOnTop==value){
           return;
       }
       this.showOnTop=value;
        this.invalidate();
    }
    
    public boolean isShowOnTop(){
        return this.showOnTop;
    }
    
    
    public boolean isRotatable() {
		return rotatable;
	}

	/**
	 * Sets whether the attachment UI could be rotated.
	 * 
	 * @param rotatable
	 *            true if the UI is rotatable
	 */
	public void setRotatable(boolean rotatable) {
		this.rotatable = rotatable;
		invalidate();
	}

	public Attachment() {

	}

	public Attachment(T data) {
		this(null, data);
	}

	public Attachment(String name, T data) {
		// A missing name is replaced by a generated id turned into a string, so an attachment
		// built this way has a name for equals and hashCode.
		if (name == null) {
			name = Utils.generateId(null) + "";
		}
		this.name = name;
		this.data = data;
	}

	/**
	 * Starts true so the first update of a new attachment pushes its settings.
	 */
	private boolean	invalidated	= true;

	/**
	 * Returns true only when this call switches the flag on. While the flag is already set, as it
	 * is from construction until the first update, it returns false.
	 */
	public boolean invalidate() {
		if (isInvalidate()) {
			return false;
		}
		invalidated = true;
		return true;
	}
	
	/**
	 * Answer true if this attachment needs to be validated again.
	 * 
	 * @return true if the attachment is invalidated
	 */
	public boolean isInvalidate() {
		return invalidated;
	}

	/**
	 * Sets whether to send the attachment UI to a position below other elements.
	 * 
	 * @param value
	 *            true if send the attachment UI to bottom
	 */
	public void setSendToBottom(boolean value) {
		this.sendToBottom = value;
		invalidate();
	}

	public boolean isSendToBottom() {
		return this.sendToBottom;
	}

	public Position getPosition() {
		return this.position;
	}

	public void setPosition(Position position) {
		this.position = position;
		invalidate();
	}

	public Position getAnchorPosition() {
		return this.anchorPosition;
	}
	
	public void setAnchorPosition(Position anchorPosition) {
		this.anchorPosition = anchorPosition;
		invalidate();
	}

	public Point getOffset() {
		return this.offset;
	}

	public void setOffset(Point offset) {
		this.offset = offset;
		invalidate();
	}

	/**
	 * Returns false and leaves the flag as it is when the new size equals the current one by
	 * Utils.equals.
	 */
	public boolean setSize(Size size) {
		if (Utils.equals(size, this.size)) {
			return false;
		}
		this.size = size;
		invalidate();
		return true;
	}

	public Size getSize() {
		return this.size;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		// Does not invalidate. equals and hashCode use the name, so rename an attachment only
		// while it is not a key in a hashed collection.
		this.name = name;
	}

	public boolean isPointerVisible() {
		return this.pointerVisible;
	}

	public void setPointerVisible(boolean pointerVisible) {
		this.pointerVisible = pointerVisible;
		invalidate();
	}

	public float getPointerWidth() {
		return this.pointerWidth;
	}

	public void setPointerWidth(float pointerWidth) {
		this.pointerWidth = pointerWidth;
		invalidate();
	}

	public float getOutline() {
		return this.outline;
	}

	public void setOutline(float outline) {
		this.outline = outline;
		invalidate();
	}

	public int getOutlineColor() {
		return this.outlineColor;
	}

	public void setOutlineColor(int outlineColor) {
		this.outlineColor = outlineColor;
		invalidate();
	}

	public int getBackgroundColor() {
		return this.backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
		invalidate();
	}

	public IShader getBackgroundShader() {
		return this.backgroundShader;
	}

	public void setBackgroundShader(IShader backgroundShader) {
		this.backgroundShader = backgroundShader;
		invalidate();
	}

	public float getCornerRadius() {
		return this.cornerRadius;
	}

	public void setCornerRadius(float cornerRadius) {
		this.cornerRadius = cornerRadius;
		invalidate();
	}

	public Insets getPadding() {
		return this.padding;
	}

	public void setPadding(Insets padding) {
		// Unlike most setters this does not invalidate, so the new padding reaches the UI only
		// with the next change that does.
		this.padding = padding;
	}

	private Class<? extends UI<T>> uiClass;

	/**
	 * Gets the attachment UI class used.
	 * 
	 * @return The attachment UI class
	 */
	public Class<? extends UI<T>> getUiClass() {
		return this.uiClass;
	}

	/**
	 * Sets the attachment UI class used.
	 * 
	 * @param uiClass
	 *            The attachment UI class to set
	 */
	public void setUIClass(Class<? extends UI<T>> uiClass) {
		this.uiClass = uiClass;
	}

	/**
	 * Gets the data object held by the attachment.
	 * 
	 * @return The data object
	 */
	public T getData() {
		return this.data;
	}

	/**
	 * Returns the data that is to be shown on the attachment UI. You can override this method to calculate the final data
	 * displayed. If you want to calculate the data, you should call <code>invalidate()</code> first.
	 * 
	 * @param ui The {@link UI} instance created by current attachment
	 * @param elementUI The {@link ElementUI} instance of element which own current attachment.
	 * @return The data displayed on the attachment UI.
	 */
	public T getData(UI<T> ui, ElementUI<?> elementUI) {
		// Validates only when invalidated, then clears the flag, so an update call after this
		// finds nothing to push until the next invalidate.
		if (isInvalidate()) {
			validateData(ui, elementUI);
			invalidated = false;
		}
		return this.data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public UI<T> createUI(ElementUI<?> elementUI) {
		if (uiClass == null) {
			return null;
		}
		try {
			// The UI class needs a constructor taking exactly one ElementUI; any failure is
			// printed and null is returned.
			UI<T> ui = uiClass.getDeclaredConstructor(ElementUI.class).newInstance(elementUI);
			// Forces the flag on so update copies the settings onto the fresh UI even if no setter
			// ran since the last update.
			invalidated = true;
			update(elementUI, ui);
			return ui;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@SuppressWarnings("unused")
	public void validateData(UI<T> ui, ElementUI<?> elementUI) {
	}

	@SuppressWarnings("unchecked")
    public boolean update(ElementUI<?> elementUI, UI ui) {
		// Nothing happens while the attachment is valid or when the UI is not an instance of
		// uiClass; the return value tells whether the UI was touched.
		if (isInvalidate() && uiClass.isInstance(ui)) {
			UI<T> attachmentUI = ui;
			
            ui.setVisible(isVisible());
			// A hidden attachment only gets its visibility set. The other settings wait until it
			// is shown again, which invalidates through setVisible.
			if(!isVisible()){
			    this.invalidated= false;
			    return true;
			}
		    
			// Runs before setData so an override of validateData can replace data before it is
			// copied.
			validateData(attachmentUI, elementUI);
			attachmentUI.setData(getData());
			attachmentUI.setSelectionBorderColor(elementUI.getSelectionBorderColor());
			attachmentUI.setSelectionBorder(elementUI.getSelectionBorder());
			attachmentUI.setPosition(getPosition());
			attachmentUI.setAnchorPosition(getAnchorPosition());
			attachmentUI.setOffset(getOffset());
			attachmentUI.setBackgroundColor(getBackgroundColor());
			attachmentUI.setOutlineColor(getOutlineColor());
			attachmentUI.setOutline(getOutline());
			attachmentUI.setPointerVisible(isPointerVisible());
			attachmentUI.setPointerWidth(getPointerWidth());
			attachmentUI.setBackgroundShader(getBackgroundShader());
			attachmentUI.setCornerRadius(getCornerRadius());
			attachmentUI.setPadding(getPadding());
			attachmentUI.setSendToBottom(isSendToBottom());
			attachmentUI.setRotatable(isRotatable());
            attachmentUI.setShowOnTop(isShowOnTop());
			invalidated = false;
			return true;
		}
		return false;
	}

	/**
	 * Both separators are also used inside regular expressions in serialize and deserialize.
	 */
	private String	keyValueSeparator	= "-";
	private String	pairSeparator		= ":";

	protected void serialize(String key, Object value, String className, StringBuffer sb) {
		sb.append(key);
		sb.append(keyValueSeparator);
		String serializeValue = ClassRegistry.serializeValue(value);
		if (serializeValue != null) {
			// Separators inside the encoded value are escaped with a backslash: encoded text a-b:c
			// is written as a\-b\:c. The lookbehind in deserialize then does not split on these
			// escaped separators.
			sb.append(ClassRegistry.encode(serializeValue).replaceAll(keyValueSeparator, "\\\\" + keyValueSeparator).replaceAll(pairSeparator, "\\\\" + pairSeparator));

			// A class name is added as a third piece only when the value serialized, giving
			// key-value-class followed by the pair separator.
			if (className != null) {
				sb.append(keyValueSeparator);
				sb.append(className);
			}

		}
		// A value that serializes to null leaves just the key and a separator, which deserialize
		// skips because that pair splits into one piece.
		sb.append(pairSeparator);
	}

	protected void merge(String key, Object value, StringBuffer sb) {
		serialize(key, value, null, sb);
	}

	/**
	 * Builds the string through the protected serialize, so a subclass can add its own pairs by
	 * overriding that method.
	 */
	public String serialize() {
		StringBuffer sb = new StringBuffer();
		serialize(sb);
		return sb.toString();
	}

	/**
	 * Writes each setting only under its own condition. sendToBottom, showOnTop and pointerVisible
	 * are written when true, and rotatable and visible when false. outline is written when
	 * positive and backgroundColor when non-zero. The other numbers are written when they differ
	 * from Defaults, and objects when non-null.
	 */
	protected void serialize(StringBuffer sb) {
		if (position != null) {
			merge("position", position, sb);
		}
		if (anchorPosition != null) {
			merge("anchorPosition", anchorPosition, sb);
		}
		if (offset != null) {
			merge("offset", offset, sb);
		}
		if (size != null) {
			merge("size", size, sb);
		}
		if (pointerVisible) {
			merge("pointerVisible", pointerVisible, sb);
		}
		if (pointerWidth != Defaults.POINTER_WIDTH) {
			merge("pointerWidth", pointerWidth, sb);
		}
		if (outline > 0) {
			merge("outline", outline, sb);
		}
		if (outlineColor != Defaults.OUTLINE_COLOR) {
			merge("outlineColor", outlineColor, sb);
		}
		if (backgroundColor != 0) {
			merge("backgroundColor", backgroundColor, sb);
		}
		if (backgroundShader != null) {
			// Shader and data carry their short class name so deserializeObject can rebuild the
			// right type.
			serialize("backgroundShader", backgroundShader, Utils.getClassSortName(backgroundShader.getClass()), sb);
		}
		if (cornerRadius != Defaults.UI_CORNER_RADIUS) {
			merge("cornerRadius", cornerRadius, sb);
		}
		if (padding != null) {
			merge("padding", padding, sb);
		}
		if (name != null) {
			merge("name", name, sb);
		}
		if (data != null) {
			serialize("data", data, Utils.getClassSortName(data.getClass()), sb);
		}
		if (sendToBottom != false) {
			merge("sendToBottom", sendToBottom, sb);
		}
		
		if(rotatable!=true){
		    merge("rotatable",rotatable,sb);
		}
		
		 if(showOnTop!=false){
	            merge("showOnTop",showOnTop,sb);
	     }
		 
		 if(visible!=true){
		     merge("visible",visible,sb);
		 }
	}

	public void deserialize(String value) {
		String itemValue = value.trim();
		// Splits only on separators not preceded by a backslash, so escaped ones stay inside the
		// value.
		String[] pairs = itemValue.split("(?<!\\\\)" + pairSeparator);
		for (String pair : pairs) {
			String[] v = pair.split("(?<!\\\\)" + keyValueSeparator);
			// Pieces without a value, including empty ones, are skipped.
			if (v.length < 2) {
				continue;
			}
			String objName = v[0].trim();
			// Only the value piece is decoded and unescaped; key and class name are used as split.
			String objValue = v[1].trim();
			if (objValue != null) {
				objValue = ClassRegistry.decode(objValue).replaceAll("\\\\" + keyValueSeparator, keyValueSeparator).replaceAll("\\\\" + pairSeparator, pairSeparator);
			}
			String className = null;
			// A third piece is the class name; any pieces beyond a third are ignored.
			if (v.length == 3) {
				className = v[2];
			}
			deserializeProperty(objName, objValue, className);
		}
	}

	@SuppressWarnings("unchecked")
	protected void deserializeProperty(String property, String value, String className) {
		// Assigns fields directly without invalidating, and ignores unknown keys.
		if ("position".equals(property)) {
			position = (Position) ClassRegistry.deserializeValue(value, Position.class);
		} else if ("anchorPosition".equals(property)) {
			anchorPosition = (Position) ClassRegistry.deserializeValue(value, Position.class);
		} else if ("offset".equals(property)) {
			offset = (Point) ClassRegistry.deserializeValue(value, Point.class);
		} else if ("size".equals(property)) {
			size = (Size) ClassRegistry.deserializeValue(value, Size.class);
		} else if ("pointerVisible".equals(property)) {
			pointerVisible = (Boolean) ClassRegistry.deserializeValue(value, Boolean.class);
		} else if ("pointerWidth".equals(property)) {
			pointerWidth = (Float) ClassRegistry.deserializeValue(value, Float.class);
		} else if ("outline".equals(property)) {
			outline = (Float) ClassRegistry.deserializeValue(value, Float.class);
		} else if ("outlineColor".equals(property)) {
			outlineColor = (Integer) ClassRegistry.deserializeValue(value, Integer.class);
		} else if ("backgroundColor".equals(property)) {
			backgroundColor = (Integer) ClassRegistry.deserializeValue(value, Integer.class);
		} else if ("backgroundShader".equals(property)) {
			backgroundShader = (IShader) ClassRegistry.deserializeObject(value, className);
		} else if ("cornerRadius".equals(property)) {
			cornerRadius = (Float) ClassRegistry.deserializeValue(value, Float.class);
		} else if ("padding".equals(property)) {
			padding = (Insets) ClassRegistry.deserializeValue(value, Insets.class);
		} else if ("name".equals(property)) {
			name = (String) ClassRegistry.deserializeValue(value, String.class);
		} else if ("data".equals(property)) {
			data = (T) ClassRegistry.deserializeObject(value, className);
		} else if ("sendToBottom".equals(property)) {
			sendToBottom = (Boolean) ClassRegistry.deserializeValue(value, Boolean.class);
		}
		else if("rotatable".equals(property)){
			rotatable=(Boolean)ClassRegistry.deserializeValue(value,Boolean.class);
		} else if ("showOnTop".equals(property)) {
            showOnTop = (Boolean) ClassRegistry.deserializeValue(value, Boolean.class);
        } else if ("visible".equals(property)) {
            visible = (Boolean) ClassRegistry.deserializeValue(value, Boolean.class);
        }
		
	}
	
	@Override
	public boolean equals(Object obj) {
		// Equality rests on the name alone, matching hashCode; data and settings are not compared.
		if (!(obj instanceof Attachment))
			return false;
		Attachment a = (Attachment) obj;
		return Utils.equals(name, a.name);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
