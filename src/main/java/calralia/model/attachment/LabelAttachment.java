/*
 * Label text attachment holding fit-to-node flags, font, font size and color, each setter calling
 * invalidate after storing its value. validateData copies these settings onto a LabelUI, and
 * serialize and deserializeProperty write and read them as named properties, handing any other
 * property to the superclass.
 */
package calralia.model.attachment;

import android.graphics.Typeface;

import calralia.Defaults;
import calralia.core.overlay.ClassRegistry;
import calralia.network.ElementUI;
import calralia.network.LabelUI;
import calralia.network.UI;

public class LabelAttachment extends Attachment<String> {

	private boolean fitNodeWidth = false;
	private boolean fitNodeHeight = false;
	private Typeface font = Defaults.FONT;
	private float fontSize = Defaults.FONT_SIZE;
	private int color = Defaults.LABEL_COLOR;

	public LabelAttachment() {
		setUIClass(LabelUI.class);
		setPadding(Defaults.LABEL_PADDING);
	}

	public LabelAttachment(String name) {
		this(name, null);
	}

	public LabelAttachment(String name, String label) {
		super(name, label);
		setUIClass(LabelUI.class);
		setPadding(Defaults.LABEL_PADDING);
	}

	public boolean isFitNodeWidth() {
		return fitNodeWidth;
	}

	public void setFitNodeWidth(boolean fitNodeWidth) {
		this.fitNodeWidth = fitNodeWidth;
		invalidate();
	}

	public boolean isFitNodeHeight() {
		return fitNodeHeight;
	}

	public void setFitNodeHeight(boolean fitNodeHeight) {
		this.fitNodeHeight = fitNodeHeight;
		invalidate();
	}

	public Typeface getFont() {
		return font;
	}

	public void setFont(Typeface font) {
		this.font = font;
		invalidate();
	}

	public float getFontSize() {
		return fontSize;
	}

	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		invalidate();
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	public int getColor() {
		return color;
	}

	@Override
	public void validateData(UI<String> ui, ElementUI<?> elementUI) {
		// A UI that is not a LabelUI gets none of these settings and the method returns quietly.
		if(!(ui instanceof LabelUI)) {
			return;
		}
		LabelUI labelUI = (LabelUI)ui;
		labelUI.setFitNodeHeight(isFitNodeHeight());
		labelUI.setFitNodeWidth(isFitNodeWidth());
		labelUI.setFont(getFont());
		labelUI.setFontSize(getFontSize());
		labelUI.setColor(getColor());
	}

	@Override
	protected void serialize(StringBuffer buf) {
		super.serialize(buf);
		// Flags are written only when true, so a missing entry leaves the field at its false
		// default on read.
		if(fitNodeWidth) {
			merge("fitNodeWidth", fitNodeWidth, buf);
		}
		if(fitNodeHeight) {
			merge("fitNodeHeight", fitNodeHeight, buf);
		}
		// Font size is written whenever it is positive, even when it equals Defaults.FONT_SIZE; a
		// zero or negative size is left out, and the default stays on read.
		if(fontSize > 0) {
			merge("fontSize", fontSize, buf);
		}
		// Color is written only when it differs from Defaults.LABEL_COLOR, which is also the
		// field's starting value.
		if(color != Defaults.LABEL_COLOR) {
			merge("color", color, buf);
		}
	}
	
	@Override
	protected void deserializeProperty(String property, String value, String type) {
		// Names match ignoring case, and each value is parsed to a fixed class, so the type
		// argument is only passed on to the superclass.
		if("fitNodeWidth".equalsIgnoreCase(property)) {
			fitNodeWidth = (Boolean)ClassRegistry.parseValue(value, Boolean.class);
		}else if("fitNodeHeight".equalsIgnoreCase(property)) {
			fitNodeHeight = (Boolean)ClassRegistry.parseValue(value, Boolean.class);
		}else if("fontSize".equalsIgnoreCase(property)) {
			fontSize = (Float)ClassRegistry.parseValue(value, Float.class);
		}else if("color".equalsIgnoreCase(property)) {
			color = (Integer)ClassRegistry.parseValue(value, Integer.class);
		}else {
			super.deserializeProperty(property, value, type);
		}
	}
}
