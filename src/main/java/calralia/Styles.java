/*
 * Keeps one table of default style values, keyed by dotted strings and filled once by the
 * constructor. getInstance hands out a lazily created shared table. getStyle reads an entry and
 * setStyle replaces or removes one. Because the constructor is public, a separately built Styles
 * holds its own copy, and setStyle calls on the shared instance do not reach it.
 */
package calralia;

import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

/**
 * The table of default element styles, read by StyleGenerator when an element has no style of its
 * own. Keys keep the spelling the UIs read ("selction.border.color", "link.looped.extand").
 */
public class Styles {

	/**
	 * Stays null until the first getInstance call.
	 */
	private static Styles instance;

	/**
	 * Synchronized so that two threads making the first call still end up with the same table.
	 */
	public static synchronized Styles getInstance() {
		if (instance == null) {
			instance = new Styles();
		}
		return instance;
	}

	/**
	 * Values are boxed by type: colours are Integer, widths and sizes Float, flags Boolean, and
	 * the rest are Position, Insets, Point or Paint enums. A caller that reads an entry casts it
	 * back, so setStyle should keep the same type. For example, storing 2 instead of 2f under
	 * "link.width" yields an Integer where a Float was held.
	 */
	private final Map<String, Object> styles = new HashMap<String, Object>();

	public Styles() {
		styles.put("selction.border.color", 0xCC2A8CFF);
		styles.put("selction.border.width", 3f);
		// In Android ARGB ints, 0 is fully transparent, so this and the other 0 colours draw
		// nothing until they are changed.
		styles.put("render.color", 0);
		styles.put("state.outline.color", 0);
		// drawn in the propagated alarm colour (Network.getStateOutlineColor), else in "state.outline.color"
		styles.put("state.outline.width", 2f);

		// label below its node
		styles.put("label.position", Position.CENTER_BOTTOM);
		styles.put("label.anchor.position", Position.CENTER_TOP);
		styles.put("label.color", Defaults.LABEL_COLOR);
		styles.put("label.background.color", 0);
		styles.put("label.fit.node.width", false);
		styles.put("label.fit.node.height", false);
		// Holds the Defaults.LABEL_PADDING object itself, not a copy, so changing the returned
		// Insets changes the default padding everywhere it is read.
		styles.put("label.padding", Defaults.LABEL_PADDING);
		// Defaults.FONT is null, so this key is present with a null value, and getStyle returns
		// null exactly as it would for a missing key.
		styles.put("label.font", Defaults.FONT);
		styles.put("label.font.size", Defaults.FONT_SIZE);
		// Each Point and Insets below is built once per table and handed out as that same object
		// on every read.
		styles.put("label.offset", new Point(0, 2));
		styles.put("label.outline.color", Defaults.OUTLINE_COLOR);
		styles.put("label.outline.width", 0f);
		styles.put("label.corner.radius", Defaults.UI_CORNER_RADIUS);
		styles.put("label.pointer.visible", false);
		styles.put("label.pointer.width", Defaults.POINTER_WIDTH);
		styles.put("label.on.top", false);
		styles.put("label.rotatable", false);

		// alarm bubble at the node's top right corner
		styles.put("alarm.anchor.position", Position.LEFT_BOTTOM);
		styles.put("alarm.color", 0xFFFFFFFF);
		styles.put("alarm.padding", new Insets(1, 4, 1, 4));
		styles.put("alarm.font", Defaults.FONT);
		styles.put("alarm.font.size", Defaults.FONT_SIZE);
		styles.put("alarm.offset", new Point(-6, 6));
		styles.put("alarm.outline.color", 0x66000000);
		styles.put("alarm.outline.width", 1f);
		styles.put("alarm.corner.radius", 4f);
		styles.put("alarm.pointer.visible", Defaults.POINTER_VISIBLE);
		styles.put("alarm.pointer.width", Defaults.POINTER_WIDTH);
		styles.put("alarm.on.top", true);
		styles.put("alarm.rotatable", false);

		styles.put("node.background.color", 0);
		styles.put("node.outline.color", Defaults.OUTLINE_COLOR);
		styles.put("node.outline.width", 0f);
		styles.put("node.corner.radius", 0f);

		styles.put("group.background.color", 0x3364A0DC);
		styles.put("group.padding", new Insets(10, 10, 10, 10));
		styles.put("group.outline.color", 0xFF64A0DC);
		styles.put("group.outline.width", 1f);
		styles.put("group.corner.radius", 8f);

		styles.put("shape.type", "rectangle");
		styles.put("shape.fill.color", Defaults.SHAPE_FILL_COLOR);
		styles.put("shape.stroke", Defaults.SHAPE_STROKE);
		styles.put("shape.stroke.color", Defaults.SHAPE_STROKE_COLOR);
		styles.put("shape.stroke.join", Paint.Join.ROUND);
		styles.put("shape.stroke.cap", Paint.Cap.ROUND);
		styles.put("shape.close", false);
		styles.put("shapenode.layout.by.path", false);

		styles.put("link.type", "straight");
		styles.put("link.color", 0xFF5A7896);
		styles.put("link.width", 2f);
		styles.put("link.outline.color", 0);
		styles.put("link.outline.width", 0f);
		styles.put("link.stroke.join", Paint.Join.ROUND);
		styles.put("link.stroke.cap", Paint.Cap.BUTT);
		// This key and "link.extend" are separate entries, and changing one leaves the other
		// unchanged.
		styles.put("link.looped.extand", 20f);
		styles.put("link.extend", 20f);
		styles.put("link.split.by.percent", true);
		styles.put("link.split.percent", 0.5f);
		styles.put("link.split.value", 20f);
		styles.put("link.corner", "round");
		styles.put("link.corner.xradius", 8f);
		styles.put("link.corner.yradius", 8f);

		styles.put("link.bundle.enable", true);
		styles.put("link.bundle.gap", 12f);
		styles.put("link.bundle.looped.gap", 10f);
		styles.put("link.bundle.xoffset", 0f);
		styles.put("link.bundle.label.position", Position.CENTER_MIDDLE);
		styles.put("link.bundle.label.anchor.position", Position.CENTER_MIDDLE);
		styles.put("link.bundle.label.color", 0xFFFFFFFF);
		styles.put("link.bundle.label.background.color", 0xFF5A7896);
		styles.put("link.bundle.label.padding", new Insets(1, 4, 1, 4));
		styles.put("link.bundle.label.font", Defaults.FONT);
		styles.put("link.bundle.label.font.size", Defaults.FONT_SIZE);
		styles.put("link.bundle.label.offset", new Point(0, 0));
		styles.put("link.bundle.label.outline.color", Defaults.OUTLINE_COLOR);
		styles.put("link.bundle.label.outline.width", 0f);
		styles.put("link.bundle.label.corner.radius", 6f);
		styles.put("link.bundle.label.pointer.visible", false);
		styles.put("link.bundle.label.pointer.width", Defaults.POINTER_WIDTH);
		styles.put("link.bundle.label.on.top", true);
		styles.put("link.bundle.label.rotatable", false);

		// no arrows until "arrow.from.shape" / "arrow.to.shape" name one
		for (String end : new String[] { "arrow.from.", "arrow.to." }) {
			// Runs once per prefix, so each end gets the same nine entries, 18 in all; for
			// example, "arrow.from.width" and "arrow.to.width" both start at 12f, and setting one
			// later leaves the other unchanged.
			styles.put(end + "width", 12f);
			styles.put(end + "height", 10f);
			styles.put(end + "xoffset", 0f);
			styles.put(end + "yoffset", 0f);
			styles.put(end + "fill.color", 0xFF5A7896);
			styles.put(end + "stroke", 2f);
			styles.put(end + "stroke.color", 0xFF5A7896);
			styles.put(end + "stroke.cap", Paint.Cap.ROUND);
			styles.put(end + "stroke.join", Paint.Join.ROUND);
		}
	}

	/**
	 * @return the default of the style key, null if it has none
	 */
	public Object getStyle(String key) {
		// A null result can mean either no entry or an entry stored with a null value, such as
		// "label.font".
		return styles.get(key);
	}

	/**
	 * Sets a default; a null value removes it.
	 */
	public void setStyle(String key, Object value) {
		// A null value removes the entry rather than storing it, and nothing is notified of the
		// change in either branch.
		if (value == null) {
			styles.remove(key);
		} else {
			styles.put(key, value);
		}
	}
}
