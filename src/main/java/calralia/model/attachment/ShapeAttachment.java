/*
 * Shape attachment whose data is an android Path built from a shape type name and the attachment
 * size, with stroke and fill styling applied to a ShapeUI. Geometry is rebuilt in validateData and
 * optionally closed, while update pushes stroke, stroke color, fill color and fill shader onto the
 * UI once the superclass update succeeds. Every setter calls invalidate, and serialization writes
 * only fields that differ from their defaults, reading them back by case-insensitive name.
 */
package calralia.model.attachment;

import android.graphics.Path;

import calralia.Defaults;
import calralia.Utils;
import calralia.core.overlay.ArrowShapes;
import calralia.core.overlay.ClassRegistry;
import calralia.network.ElementUI;
import calralia.network.ShapeUI;
import calralia.network.UI;
import calralia.shader.IShader;

public class ShapeAttachment extends Attachment<Path> {

	private int fillColor = Defaults.SHAPE_FILL_COLOR;
	private IShader fillShader;
	private float stroke = Defaults.SHAPE_STROKE;
	private int strokeColor = Defaults.SHAPE_STROKE_COLOR;
	private String shapeType;
	private boolean closePath = false;
	
	public void setClosePath(boolean closePath) {
		// The flag is read when validateData builds the path, not by the UI.
		this.closePath = closePath;
		invalidate();
	}
	public boolean isClosePath() {
		return closePath;
	}

	public ShapeAttachment() {
		setUIClass(ShapeUI.class);
	}

	public ShapeAttachment(String name, String shape) {
		super(name, null);
		setUIClass(ShapeUI.class);
		setShapeType(shape);
	}

	public void setShapeType(String shape) {
		shapeType = shape;
		invalidate();
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setFillColor(int fillColor) {
		this.fillColor = fillColor;
		invalidate();
	}

	public IShader getFillShader() {
		return fillShader;
	}

	public void setFillShader(IShader fillShader) {
		this.fillShader = fillShader;
		invalidate();
	}

	public float getStroke() {
		return stroke;
	}

	public void setStroke(float stroke) {
		this.stroke = stroke;
		invalidate();
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		invalidate();
	}

	public String getShapeType() {
		return shapeType;
	}

	@Override
	public void validateData(UI<Path> ui, ElementUI<?> elementUI) {
		// The path is sized from getSize(); when ArrowShapes returns null, closing is skipped and
		// the data becomes null.
		Path shape = ArrowShapes.createShape(shapeType, getSize());
		if(shape != null && closePath) {
			shape.close();
		}
		setData(shape);
	}

	@Override
	public boolean update(ElementUI<?> elementUI, UI ui) {
		// A false result from the superclass stops here, so no styling reaches the UI and false is
		// passed on.
		if (!super.update(elementUI, ui)) {
			return false;
		}
		// The cast relies on the UI being a ShapeUI, the class set in both constructors.
		ShapeUI shapeUI = (ShapeUI) ui;
		shapeUI.setStroke(stroke);
		shapeUI.setStrokeColor(strokeColor);
		shapeUI.setFillColor(fillColor);
		shapeUI.setFillShader(fillShader);
		return true;
	}
	
	@Override
	public void serialize(StringBuffer buf) {
		super.serialize(buf);
		if(shapeType != null) {
			merge("shapeType", shapeType, buf);
		}
		if(fillColor != Defaults.SHAPE_FILL_COLOR) {
			merge("fillColor", fillColor, buf);
		}
		if(fillShader != null) {
			// The shader is written with its class short name because deserializeProperty rebuilds
			// it through parseValueOfType; it is the only property here that is read by its
			// recorded type.
			serialize("fillShader", fillShader, Utils.getClassSortName(fillShader.getClass()), buf);
		}
		// Floats are compared exactly, so a stroke that differs from Defaults.SHAPE_STROKE by any
		// amount is written.
		if(stroke != Defaults.SHAPE_STROKE) {
			merge("stroke", stroke, buf);
		}
		if(strokeColor != Defaults.SHAPE_STROKE_COLOR) {
			merge("strokeColor", strokeColor, buf);
		}
		if(closePath) {
			merge("closePath", closePath, buf);
		}
	}

	@Override
	protected void deserializeProperty(String property, String value, String type) {
		if("shapeType".equalsIgnoreCase(property)) {
			// The shape type is kept as the raw string and is only interpreted when validateData
			// passes it to ArrowShapes.
			shapeType = value;
		}else if("fillColor".equalsIgnoreCase(property)) {
			fillColor = (Integer)ClassRegistry.parseValue(value, Integer.class);
		}else if("fillShader".equalsIgnoreCase(property)) {
			fillShader = (IShader)ClassRegistry.parseValueOfType(value, type);
		}else if("stroke".equalsIgnoreCase(property)) {
			stroke = (Float)ClassRegistry.parseValue(value, Float.class);
		}else if("strokeColor".equalsIgnoreCase(property)) {
			strokeColor = (Integer)ClassRegistry.parseValue(value, Integer.class);
		}else if("closePath".equalsIgnoreCase(property)) {
			closePath = (Boolean)ClassRegistry.parseValue(value, Boolean.class);
		}else {
			super.deserializeProperty(property, value, type);
		}
	}
}
