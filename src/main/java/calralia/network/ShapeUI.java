package calralia.network;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calralia.Defaults;
import calralia.PathSegment;
import calralia.Point;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.core.overlay.ArrowShapes;
import calralia.core.overlay.ShapeUtils;
import calralia.shader.IShader;

/**
 * Draws a Path: a named shape (node content type 2), the path of a link or shape node built from
 * its segments, or a path set as data (shape attachment). As the body of a link or shape node it
 * also draws the arrows.
 */
public class ShapeUI extends UI<Path> {

	private Size size;
	private String shapeType;
	private boolean closePath;
	/** A copy of the segments the path was built from, or null. */
	private List<PathSegment> pathSegments;

	private int fillColor;
	private IShader fillShader;
	private float stroke;
	private int strokeColor;
	private IShader strokeShader;
	private float strokeOutline;
	private int strokeOutlineColor;
	private Paint.Join strokeJoin;
	private Paint.Cap strokeCap;
	private float[] dashPattern;

	private ArrowInfo fromArrow, toArrow;
	private boolean arrowsInvalid = true;

	/** The path without stroke, the box the shaders fill. */
	private Rect pathBox = new Rect(0, 0, 0, 0);
	/** The origin of the measured box, drawn at the content top-left. */
	private Point origin = new Point();

	public ShapeUI(ElementUI<?> elementUI) {
		super(elementUI);
	}

	/**
	 * The size of a named shape. Null or negative dimensions fall back like Node.validateSize: one
	 * given dimension makes a square, none the default shape size.
	 */
	public boolean setSize(Size size) {
		if (size == null || (size.width < 0 && size.height < 0)) {
			size = Defaults.SHAPE_SIZE.clone();
		} else if (size.width < 0) {
			size = new Size(size.height, size.height);
		} else if (size.height < 0) {
			size = new Size(size.width, size.width);
		}
		if (Utils.equals(this.size, size)) {
			return false;
		}
		this.size = size.clone();
		if (shapeType != null && pathSegments == null) {
			rebuild();
		}
		return true;
	}

	public boolean setShapeType(String shapeType) {
		if (Utils.equals(this.shapeType, shapeType)) {
			return false;
		}
		this.shapeType = shapeType;
		rebuild();
		return true;
	}

	public boolean setClosePath(boolean closePath) {
		if (this.closePath == closePath) {
			return false;
		}
		this.closePath = closePath;
		if (pathSegments != null || shapeType != null) {
			rebuild();
		}
		return true;
	}

	public boolean setPathSegment(List<PathSegment> pathSegments) {
		return setPathSegment(pathSegments, false);
	}

	/**
	 * Rebuilds the path when the segments differ from the kept copy, or when forced.
	 */
	public boolean setPathSegment(List<PathSegment> pathSegments, boolean force) {
		if (!force && Utils.equals(this.pathSegments, pathSegments)) {
			return false;
		}
		if (pathSegments == null) {
			this.pathSegments = null;
		} else {
			this.pathSegments = new ArrayList<PathSegment>(pathSegments.size());
			for (PathSegment segment : pathSegments) {
				this.pathSegments.add(segment.clone());
			}
		}
		rebuild();
		return true;
	}

	public List<PathSegment> getPathSegments() {
		return pathSegments;
	}

	/**
	 * The path comes from the segments if any, else from the named shape.
	 */
	private void rebuild() {
		Path path = null;
		if (pathSegments != null) {
			path = ShapeUtils.appendSegments(pathSegments, new Path(), closePath);
		} else if (shapeType != null) {
			path = ArrowShapes.createShape(shapeType, size);
			if (path != null && closePath) {
				path.close();
			}
		}
		data = path;
		arrowsInvalid = true;
		invalidateSize();
	}

	public boolean setFillColor(int fillColor) {
		if (this.fillColor == fillColor) {
			return false;
		}
		this.fillColor = fillColor;
		invalidateRender();
		return true;
	}

	public boolean setFillShader(IShader fillShader) {
		if (Utils.equals(this.fillShader, fillShader)) {
			return false;
		}
		this.fillShader = fillShader;
		invalidateRender();
		return true;
	}

	public boolean setStroke(float stroke) {
		if (this.stroke == stroke) {
			return false;
		}
		this.stroke = stroke;
		invalidateArrows();
		return true;
	}

	public boolean setStrokeColor(int strokeColor) {
		if (this.strokeColor == strokeColor) {
			return false;
		}
		this.strokeColor = strokeColor;
		invalidateRender();
		return true;
	}

	public boolean setStrokeShader(IShader strokeShader) {
		if (Utils.equals(this.strokeShader, strokeShader)) {
			return false;
		}
		this.strokeShader = strokeShader;
		invalidateRender();
		return true;
	}

	public boolean setStrokeOutline(float strokeOutline) {
		if (this.strokeOutline == strokeOutline) {
			return false;
		}
		this.strokeOutline = strokeOutline;
		invalidateArrows();
		return true;
	}

	public boolean setStrokeOutlineColor(int strokeOutlineColor) {
		if (this.strokeOutlineColor == strokeOutlineColor) {
			return false;
		}
		this.strokeOutlineColor = strokeOutlineColor;
		invalidateRender();
		return true;
	}

	public boolean setStrokeJoin(Paint.Join strokeJoin) {
		if (this.strokeJoin == strokeJoin) {
			return false;
		}
		this.strokeJoin = strokeJoin;
		invalidateRender();
		return true;
	}

	public boolean setStrokeCap(Paint.Cap strokeCap) {
		if (this.strokeCap == strokeCap) {
			return false;
		}
		this.strokeCap = strokeCap;
		invalidateRender();
		return true;
	}

	public boolean setDashPattern(float[] dashPattern) {
		if (Arrays.equals(this.dashPattern, dashPattern)) {
			return false;
		}
		this.dashPattern = dashPattern;
		invalidateRender();
		return true;
	}

	/**
	 * The arrows are built again (from the "arrow.*" styles) at the next measure.
	 */
	public void invalidateArrows() {
		arrowsInvalid = true;
		invalidateSize();
	}

	/**
	 * The stroke with its outline on both sides.
	 */
	public float getLineWidth() {
		return stroke + 2 * strokeOutline;
	}

	/**
	 * Arrows belong to the body of a link or shape node only.
	 */
	private void validateArrows() {
		if (!arrowsInvalid) {
			return;
		}
		arrowsInvalid = false;
		fromArrow = null;
		toArrow = null;
		if (elementUI instanceof IPathUI && elementUI.getBody() == this && pathSegments != null && !pathSegments.isEmpty()) {
			fromArrow = new ArrowInfo((IPathUI) elementUI, true);
			toArrow = new ArrowInfo((IPathUI) elementUI, false);
		}
	}

	/**
	 * The path bounds with the line width and the arrows.
	 */
	@Override
	protected void measure() {
		pathBox = ShapeUtils.getPathBounds(data, 0);
		Rect r = ShapeUtils.getPathBounds(data, getLineWidth());
		validateArrows();
		for (ArrowInfo arrow : new ArrowInfo[] { fromArrow, toArrow }) {
			if (arrow != null && arrow.path != null && arrow.position != null) {
				// the arrow as drawArrow places it
				Matrix matrix = new Matrix();
				matrix.setRotate((float) Math.toDegrees(arrow.position.getAngle()));
				matrix.postTranslate(arrow.position.x, arrow.position.y);
				Path placed = new Path();
				arrow.path.transform(matrix, placed);
				r.add(ShapeUtils.getPathBounds(placed, arrow.strokeWidth));
			}
		}
		origin = new Point(r.x, r.y);
		setBounds(r);
	}

	@Override
	protected void onDrawBody(Canvas canvas, Paint paint, boolean selected, boolean box) {
		super.onDrawBody(canvas, paint, selected, box);
		if (data == null) {
			return;
		}
		resetPaint(paint);
		styleStroke(paint);
		ShapeUtils.drawStyledPath(data, canvas, paint, fillColor, stroke, strokeColor, strokeOutline, strokeOutlineColor, 0,
				shaderOf(fillShader), shaderOf(strokeShader), dashPattern);
		validateArrows();
		for (ArrowInfo arrow : new ArrowInfo[] { fromArrow, toArrow }) {
			if (arrow != null) {
				resetPaint(paint);
				arrow.drawArrow(canvas, paint);
			}
		}
	}

	private Shader shaderOf(IShader shader) {
		return shader == null ? null : shader.getShader(pathBox.x, pathBox.y, new Size(pathBox.width, pathBox.height));
	}

	private void styleStroke(Paint paint) {
		if (strokeJoin != null) {
			paint.setStrokeJoin(strokeJoin);
		}
		if (strokeCap != null) {
			paint.setStrokeCap(strokeCap);
		}
	}

	/**
	 * A halo of the selection border around the line.
	 */
	@Override
	protected void drawBodySelection(Canvas canvas, Paint paint) {
		float border = getSelectionBorder();
		if (data == null || !ShapeUtils.hasVisibleStroke(border, getSelectionBorderColor())) {
			return;
		}
		paint.reset();
		styleStroke(paint);
		ShapeUtils.drawStyledPath(data, canvas, paint, 0, getLineWidth() + border, getSelectionBorderColor(), 0, 0, border, null, null, null);
	}

	/**
	 * A hit on the fill, on the line (widened by the network tolerance) or on an arrow.
	 */
	@Override
	public boolean intersect(Point point) {
		if (isDrawBackground() || isDrawOutline() || data == null) {
			return super.intersect(point);
		}
		// into the coordinates of the path, which drawBody moves onto the content top-left
		Point p = toLocalPoint(point);
		Rect content = bounds.getContentBounds();
		float x = p.x - content.x + origin.x;
		float y = p.y - content.y + origin.y;
		float tolerance = elementUI == null ? 0 : elementUI.network.tolerance;
		if (hits(data, x, y, ShapeUtils.hasAlpha(fillColor) || fillShader != null, getLineWidth() / 2 + tolerance)) {
			return true;
		}
		for (ArrowInfo arrow : new ArrowInfo[] { fromArrow, toArrow }) {
			if (arrow != null && arrow.path != null) {
				Point q = ShapeUtils.rotatePointAround(new Point(x - arrow.position.x, y - arrow.position.y), -arrow.position.getAngle(), 0, 0);
				if (hits(arrow.path, q.x, q.y, true, arrow.strokeWidth / 2 + tolerance)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean hits(Path path, float x, float y, boolean fill, float halfWidth) {
		if (fill) {
			RectF f = new RectF();
			path.computeBounds(f, true);
			Region region = new Region();
			region.setPath(path, new Region((int) Math.floor(f.left), (int) Math.floor(f.top), (int) Math.ceil(f.right) + 1, (int) Math.ceil(f.bottom) + 1));
			if (region.contains(Math.round(x), Math.round(y))) {
				return true;
			}
		}
		// (fraction, x, y) triples; a move repeats the fraction
		float[] points = path.approximate(0.5f);
		for (int i = 3; i + 2 < points.length; i += 3) {
			if (points[i] != points[i - 3] && distance(x, y, points[i - 2], points[i - 1], points[i + 1], points[i + 2]) <= halfWidth) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The distance from (x, y) to the segment (x1, y1)-(x2, y2).
	 */
	private static double distance(float x, float y, float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		float t = dx == 0 && dy == 0 ? 0 : ((x - x1) * dx + (y - y1) * dy) / (dx * dx + dy * dy);
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(x - x1 - t * dx, y - y1 - t * dy);
	}
}
