/*
 * Geometry, drawing and hit-test helpers for overlay elements on Android's Canvas. Anchor math
 * from getAnchorPoint places text and children, while buildPathAt and createArcSegments work along
 * paths. Hit tests rasterize a draw callback into a scratch bitmap and read its pixels back. One
 * reset-on-obtain Paint, one Matrix and a lazily cached display density are shared static state.
 */
package calralia.core.overlay;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import calralia.Action2;
import calralia.HorizontalPosition;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.Utils;
import calralia.VerticalPosition;
import calralia.network.ElementUI;
import calralia.network.IPathUI;
import calralia.network.ShapeNodeUI;
import calralia.network.UI;

public final class ShapeUtils {
	/**
	 * The one Paint every obtainSharedPaint caller gets; each obtain resets it, wiping whatever an
	 * earlier caller set.
	 */
	private static Paint sharedPaint;
	private static float density;
	/**
	 * Scratch matrix for rotatePoint and rotatePointAround, reset before each use.
	 */
	private static Matrix matrix = new Matrix();
	
	/**
	 * Maps one point through m into a fresh array; p itself is not changed.
	 */
	public static Point transformPoint(Point p, Matrix m){
		float[] ret = new float[2];
		m.mapPoints(ret, new float[]{p.x, p.y});
		return new Point(ret[0], ret[1]);
	}

	/**
	 * Converts a Position into an along-path distance (left) and a cross offset (top) for
	 * ElementHelper.buildPath; layoutChildren passes the path length as width and the line width
	 * as height. RIGHT differs from LEFT only by reverse being false.
	 */
	public static RotatedPoint buildPathAt(Position position,
			List<PathSegment> pathSegments, float width, float height,
			Point offset, boolean isRotatable) {
		float left = 0;
		float top = 0;
		boolean reverse = true;

		switch (position.horizontalPosition) {
		case LEFT:
			break;
		case CENTER:
			left += width / 2;
			break;
		case RIGHT:
			reverse = false;
			break;
		}
		switch (position.verticalPosition) {
		case TOP:
			top -= height / 2;
			break;
		case MIDDLE:
			break;
		case BOTTOM:
			top += height / 2;
			break;
		}

		// Rotatable elements feed the offset into the path inputs, where an x under 1 in magnitude
		// is a fraction of width: width 200 and offset.x 0.25 add 50, while offset.x 5 adds 5.
		// Other elements get the raw offset added to the resulting point.
		if (isRotatable && offset != null) {
			top += offset.y;
			if (Math.abs(offset.x) < 1) {
				left += offset.x * width;
			} else {
				left += offset.x;
			}
		}

		RotatedPoint ret = ElementHelper.buildPath(pathSegments, reverse, left,
				top);
		if (!isRotatable && offset != null) {
			ret.offset(offset);
		}
		return ret;
	}

	/**
	 * Point carrying an angle; clone keeps the angle.
	 */
	public static final class RotatedPoint extends Point {
		private float angle = 0;

		public RotatedPoint(Point p, double angle) {
			this(p.x, p.y, (float) angle);
		}

		private RotatedPoint(float x, float y, float angle) {
			super(x, y);
			this.angle = angle;
		}

		public final float getAngle() {
			return angle;
		}

		private RotatedPoint copyWithAngle() {
			return new RotatedPoint(this, angle);
		}

		public final Point clone() {
			return copyWithAngle();
		}

	}

	/**
	 * A null position returns a default Point; RIGHT, BOTTOM in a 100 by 40 box gives (100, 40),
	 * and CENTER, MIDDLE gives (50, 20).
	 */
	public static Point getAnchorPoint(Position position, float width,
			float height) {
		if (position == null) {
			return new Point();
		}

		float x = 0;
		float y = 0;

		switch (position.horizontalPosition) {
		case LEFT:
			x = 0;
			break;
		case CENTER:
			x = width / 2;
			break;
		case RIGHT:
			x = width;
			break;
		}

		switch (position.verticalPosition) {
		case TOP:
			y = 0;
			break;
		case MIDDLE:
			y = height / 2;
			break;
		case BOTTOM:
			y = height;
			break;
		}

		return new Point(x, y);
	}

	/**
	 * Approximates an elliptical arc around (cx, cy) with quadratic segments of at most pi/4 each,
	 * appending to pathSegments or to a new list when it is null; endRad acts as the sweep and is
	 * cut to 2 pi beyond a full turn.
	 */
	public static List<PathSegment> createArcSegments(double cx, double cy,
			double startRad, double endRad, double rx, double ry,
			List<PathSegment> pathSegments) {
		if (pathSegments == null) {
			pathSegments = new ArrayList<PathSegment>();
		}

		double d = Math.PI / 4;
		if (Math.abs(endRad) > 2 * Math.PI) {
			endRad = 2 * Math.PI;
		}
		int segs = (int) Math.ceil(Math.abs(endRad) / d);
		// A sweep of pi/2 gives segs 2 and inc -pi/4, stepping opposite to the sign of endRad; a
		// zero sweep adds nothing.
		double inc = -(endRad / segs);

		double rad = startRad;
		if (segs > 0) {
			double cosr = Math.cos(rad);
			double sinr = Math.sin(rad);
			double x = cx + cosr * rx;
			double y = cy + sinr * ry;
			pathSegments.add(new PathSegment.MoveSegment(x, y));

			for (int i = 0; i < segs; ++i) {
				rad += inc;
				double theta0 = rad - inc / 2.0;
				double theta1 = rad;

				cosr = Math.cos(theta1);
				sinr = Math.sin(theta1);
				x = cx + cosr * rx;
				y = cy + sinr * ry;
				// The control point lies on the step's mid-angle at radius over cos(inc/2), where
				// the end tangents meet, so each curve meets the ellipse tangentially at both
				// ends.
				double x1 = cx
						+ Math.cos(theta0) * (rx / Math.cos(inc / 2.0));
				double y1 = cy
						+ Math.sin(theta0) * (ry / Math.cos(inc / 2.0));

				pathSegments.add(new PathSegment.QuadSegment(x1, y1, x, y));
			}
		}

		return pathSegments;
	}

	public static Path appendSegments(List<PathSegment> pathSegments, Path path,
			boolean closed) {
		for (PathSegment segment : pathSegments) {
			segment.draw(path, null);
		}
		if (closed) {
			path.close();
		}
		return path;
	}
	
	/**
	 * Rotates about the origin by radians; an exact multiple of 2 pi skips the matrix and returns
	 * point.clone() unmoved.
	 */
	private static Point rotatePoint(Point point, float rotation){
		if(rotation % (2*Math.PI) == 0)
			return point.clone().translate(0, 0);
		
		matrix.reset();
		matrix.preTranslate(0, 0);
		matrix.preRotate((float)Math.toDegrees(rotation), 0, 0);
		matrix.postTranslate(0, 0);
		return transformPoint(point, matrix);
	}

	/**
	 * Rotated corners are added to a copy of bounds, not to an empty Rect as in rotateRectAround.
	 */
	public static Rect rotateRect(Rect bounds, float rotation) {
		if(rotation % (2*Math.PI) == 0)
			return bounds.clone().translate(0, 0);
		Rect ret = bounds.clone().translate(0, 0);
		ret.add(rotatePoint(bounds.getLocation(), rotation));
		ret.add(rotatePoint(new Point(bounds.getRight(), bounds.y), rotation));
		ret.add(rotatePoint(new Point(bounds.getRight(), bounds.getBottom()), rotation));
		ret.add(rotatePoint(new Point(bounds.x, bounds.getBottom()), rotation));
		return ret;
	}
	
	public static Point rotatePointAround(Point point, double rot, double cx, double cy) {
		matrix.reset();
		matrix.postRotate((float)Math.toDegrees(rot), (float)cx, (float)cy);
		return transformPoint(point, matrix);
	}

	public static Rect rotateRectAround(Rect bounds, double rotation, double cx, double cy) {
		Rect ret = new Rect();
		ret.add(rotatePointAround(bounds.getLocation(), rotation, cx, cy));
		ret.add(rotatePointAround(new Point(bounds.getRight(), bounds.y), rotation, cx, cy));
		ret.add(rotatePointAround(new Point(bounds.getRight(), bounds.getBottom()), rotation, cx, cy));
		ret.add(rotatePointAround(new Point(bounds.x, bounds.getBottom()), rotation, cx, cy));
		return ret;
	}
	

	public static void drawShape(Path path, Canvas canvas, Paint paint, int fillColor, float strokeWidth, int strokeColor){
		drawStyledPath(path, canvas, paint, fillColor, strokeWidth, strokeColor, 0, 0, 0, null, null, null);
	}
	
	/**
	 * Draws in a fixed order on the caller's paint, leaving it modified: fill colour, fill shader,
	 * then, only for a visible stroke, an optional outline underneath and the stroke with its edge
	 * shader. Fully transparent colours and non-positive widths skip their pass.
	 */
	public static void drawStyledPath(Path path, Canvas canvas, Paint paint, int fillColor, float strokeWidth, int strokeColor, float outlineWidth, int outlineColor, float halo, Shader fillShader, Shader edgeShader, float[] intervals){
		paint.setStyle(Paint.Style.FILL);
		if(hasAlpha(fillColor)){
			paint.setColor(fillColor);
			canvas.drawPath(path, paint);
		}
		
		if(fillShader != null){
			paint.setShader(fillShader);
			canvas.drawPath(path, paint);
		}
		
		if(hasVisibleStroke(strokeWidth, strokeColor)){
			paint.setStyle(Paint.Style.STROKE);
			if(intervals != null){
				paint.setPathEffect(new DashPathEffect(intervals, 0));
			}
			
			boolean drawOutline = hasVisibleStroke(outlineWidth, outlineColor);
			
			if(drawOutline){
				// Wider than the stroke by outlineWidth and halo on each side, so it shows around
				// the stroke drawn over it: stroke 4, outline 1, halo 2 gives 10.
				paint.setStrokeWidth(strokeWidth+outlineWidth*2+halo*2);
				// Clears a fill shader still set from the fill pass, which would otherwise
				// override the outline colour.
				paint.setShader(null);
				paint.setColor(outlineColor);
				canvas.drawPath(path, paint);
			}
			
			// an outline drawn with a halo is the only stroke pass
			if(!drawOutline || !(halo > 0)){
				paint.setShader(null);
				paint.setColor(strokeColor);
				paint.setStrokeWidth(strokeWidth+halo);
				canvas.drawPath(path, paint);
				if(edgeShader != null){
					paint.setShader(edgeShader);
					canvas.drawPath(path, paint);
				}
			}
		}
	}
	
	public static boolean hasVisibleStroke(float width, int color){
		return width > 0 && hasAlpha(color);
	}
	
	public static boolean hasAlpha(int color){
		// Reads the top eight ARGB bits; only alpha 0 counts as invisible.
		return color >>> 24 != 0;
	}
	
	public static synchronized Paint obtainSharedPaint(){
		if(sharedPaint == null) {
			sharedPaint = new Paint();
		}
		sharedPaint.reset();
		return sharedPaint;
	}

	/**
	 * Rasterizes action over just the overlap of the two rectangles, at least one pixel each way,
	 * with the overlap's top-left at pixel (0, 0), and reports whether any pixel is not fully
	 * transparent; an action returning false yields false without scanning.
	 */
	public static boolean isRenderedIntersecting(Rect bounds1, Rect bounds2, Action2<Canvas, Paint> action) {
		if(bounds1.isEmpty() || bounds2.isEmpty()){
			return false;
		}
		
		Rect intersection = bounds1.intersection(bounds2);
		if(intersection == null || intersection.isEmpty()){
			return false;
		}
		
		int width = Math.max(1, Utils.toInt(intersection.width));
		int height = Math.max(1, Utils.toInt(intersection.height));

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-intersection.x, -intersection.y);
		Paint paint = obtainSharedPaint();
		// With antialiasing off, faint edge coverage does not paint partial pixels.
		paint.setAntiAlias(false);

		if(!action.action(canvas, paint)){
			return false;
		}
		
		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				if (bitmap.getPixel(i, j) != Color.TRANSPARENT) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Rasterizes action over bounds grown by sensibility and tests only the pixel under pt, e.g.
	 * point.x 15.7 with a grown left edge of 8 gives column 7. Points outside return false before
	 * any bitmap is made; the action's return value is ignored.
	 */
	public static boolean hitTestRendered(Point pt, Rect bounds, Action2<Canvas, Paint> action, float sensibility) {
		if(bounds.isEmpty()){
			return false;
		}
		Point point = pt.clone();
		Rect bmpBounds = bounds.clone().grow(sensibility, sensibility);
		int x = (int)Math.floor(point.x-bmpBounds.x);
		int y = (int)Math.floor(point.y-bmpBounds.y);
		int width = (int)Math.ceil(bmpBounds.width);
		int height = (int)Math.ceil(bmpBounds.height);

		if(x < 0 || y < 0 || x >= width || y >= height){
			return false;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-bmpBounds.x, -bmpBounds.y);
		Paint paint = obtainSharedPaint();
		paint.setAntiAlias(false);
		
		action.action(canvas, paint);
		
		if(bitmap.getPixel(x, y) != Color.TRANSPARENT){
			return true;
		} else {
			return false;
		}
	}

	public static Rect getPathBounds(Path path, float strokeWidth) {
		Rect ret = new Rect();
		RectF rectf = new RectF();
		path.computeBounds(rectf, false);
		ret.add(rectf);
		// A stroke reaches half its width beyond the path on each side.
		ret.grow(strokeWidth/2, strokeWidth/2);
		return ret;
	}

	/**
	 * Draws an outer blur of bmp's alpha scaled to width by height. The halo, in canvas units, is
	 * divided by the larger scale to give bitmap pixels: a 50 by 100 bitmap drawn at 100 by 100
	 * has scales 2 and 1, so halo 10 becomes 5, and the shadow shifts by 10 and 5 and grows by
	 * twice those. The translation is undone afterwards, but paint keeps shadowColor.
	 */
	public static void drawBlurredShadow(Bitmap bmp, int shadowColor, Canvas canvas, Paint paint, float halo, float width, float height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float xScale = width / bmpWidth;
		float yScale = height / bmpHeight;
		float scale = Math.max(xScale, yScale);
		halo = halo/scale;
		BlurMaskFilter filter = new BlurMaskFilter(halo, BlurMaskFilter.Blur.OUTER);
		Paint sharedPaint = obtainSharedPaint();
		sharedPaint.setAntiAlias(paint.isAntiAlias());
		sharedPaint.setMaskFilter(filter);
		sharedPaint.setColor(shadowColor);
		Bitmap shadow = bmp.extractAlpha(sharedPaint, new int[0]);
		float dx = halo*xScale;
		float dy = halo*yScale;
		canvas.translate(-dx, -dy);
		paint.setColor(shadowColor);
		canvas.drawBitmap(shadow, null, new RectF(0, 0, width + 2 * halo*xScale, height + 2 * halo*yScale), paint);
		canvas.translate(dx, dy);
	}

	/**
	 * Scales pt in place from drawn size to bitmap pixels, so the caller's point changes: a
	 * 200-wide bitmap drawn 100 wide turns x 30 into 60. Out-of-range pixels return false instead
	 * of reaching getPixel.
	 */
	public static boolean hitTestBitmap(Point pt, Bitmap bmp, float width, float height) {
		float bmpWidth = bmp.getWidth();
		float bmpHeight = bmp.getHeight();
		float xScale = bmpWidth / width;
		float yScale = bmpHeight / height;
		pt.x *= xScale;
		pt.y *= yScale;
		
		int x = (int)pt.x;
		int y = (int)pt.y;
		if(x < 0 || x >= bmpWidth || y < 0 || y >= bmpHeight){
			return false;
		}
		
		if (bmp.getPixel((int)pt.x, (int)pt.y) != Color.TRANSPARENT) {
			return true;
		} else {
			return false;
		}
	}
	
	public static Size measureString(Paint paint, String text){
		// Height is the font's line spacing, not the tight glyph bounds.
		return new Size(paint.measureText(text), paint.getFontSpacing());
	}

	/**
	 * Puts the text box's align anchor at (x, y) and returns the box; drawText wants a baseline,
	 * so the negative ascent is subtracted. CENTER_MIDDLE with an 80 by 20 box at (100, 50) puts
	 * its top-left at (60, 40).
	 */
	public static Rect drawTextAt(Canvas canvas, Paint paint, String text, float x, float y, Position align) {
		Size size = measureString(paint, text);
		Point shift = getAnchorPoint(align, size.width, size.height);
		canvas.drawText(text, x-shift.x, y-shift.y -paint.ascent(), paint);
		return new Rect(x-shift.x, y-shift.y, size.width, size.height);
	}
	
	public static Rect drawStyledTextAt(Canvas canvas, Paint paint, String text, Typeface typeface, float fontSize, float x, float y, Position align) {
		// Size and typeface go on first because measuring depends on them.
		paint.setTextSize(fontSize);
		paint.setTypeface(typeface);
		Size size = measureString(paint, text);
		Point shift = getAnchorPoint(align, size.width, size.height);
		canvas.drawText(text, x-shift.x, y-shift.y -paint.ascent(), paint);
		return new Rect(x-shift.x, y-shift.y, size.width, size.height);
	}

	/**
	 * Centres text on x with the baseline half the line spacing below y, drawing a black copy one
	 * pixel right and down first as a shadow. It resets the shared paint.
	 */
	public static void drawShadowedText(Canvas canvas, String text, float fontSize, float x, float y){
		Paint paint = obtainSharedPaint();
		paint.setTextSize(fontSize);
		
		Size size = measureString(paint, text);
		Point shift = getAnchorPoint(Position.CENTER_MIDDLE, size.width, size.height);
		x -= shift.x;
		y += size.height;
		y -= shift.y;
		
		paint.setColor(Color.BLACK);
		canvas.drawText(text, x+1, y+1, paint);
		
		paint.setColor(0xFF888887);
		canvas.drawText(text, x, y, paint);
		
	}

	/**
	 * Builds a path from self to target, or null when self intersects target or lies within its
	 * extent on both axes. Self is classed into one of eight regions; (x2, y2) is the nearest edge
	 * point or corner, and dst runs inside target, parallel to the facing side inset by the
	 * radius, or across the corner. The path runs from self through route's points back to self; a
	 * null route gives an empty Path.
	 */
	public static Path createConnectorPath(Point self, Rect target, float length, float radius) {
	  	if(target.intersects(self)){
	  		return null;
	  	}
	  	
	  	float x1 = self.x;
	  	float y1 = self.y;
		HorizontalPosition hPos;
		if(self.x < target.x){
			hPos = HorizontalPosition.LEFT;
		} else if (self.x > target.getRight()){
			hPos = HorizontalPosition.RIGHT;
		} else {
			hPos = HorizontalPosition.CENTER;
		}
		
		VerticalPosition vPos;
		if(self.y < target.y){
			vPos = VerticalPosition.TOP;
		} else if (self.y > target.getBottom()){
			vPos = VerticalPosition.BOTTOM;
		} else {
			vPos = VerticalPosition.MIDDLE;
		}
		if(hPos == HorizontalPosition.CENTER && vPos == VerticalPosition.MIDDLE){
			return null;
		}
		
		// Capping at half the size keeps target.x + rx at most getRight() - rx, so the clamp
		// ranges below are never inverted.
		float rx = Math.min(radius, target.width / 2);
		float ry = Math.min(radius, target.height / 2);
		
		float x2;
		if(hPos == HorizontalPosition.LEFT){
			x2 = target.x;
		} else if (hPos == HorizontalPosition.RIGHT){
			x2 = target.getRight();
		} else {
			x2 = self.x;
		}
		
		float y2;
		if(vPos == VerticalPosition.TOP){
			y2 = target.y;
		} else if (vPos == VerticalPosition.BOTTOM){
			y2 = target.getBottom();
		} else {
			y2 = self.y;
		}

		ConnectorLine source = new ConnectorLine(x1, y1, x2, y2);
		
		ConnectorLine dst = null;
		float x3, y3, x4, y4;
		if(vPos == VerticalPosition.MIDDLE && hPos == HorizontalPosition.LEFT){
			x3 = target.x + rx;
			y3 = target.getBottom();
			x4 = target.x + rx;
			y4 = target.y;
		}
		else if(vPos == VerticalPosition.MIDDLE && hPos == HorizontalPosition.RIGHT){
			x3 = target.getRight() -rx;
			y3 = target.getBottom();
			x4 = target.getRight() -rx;
			y4 = target.y;
		}
		else if(hPos == HorizontalPosition.CENTER && vPos == VerticalPosition.TOP){
			x3 = target.getRight();
			y3 = target.y + ry;
			x4 = target.x;
			y4 = target.y + ry;
		}
		else if(hPos == HorizontalPosition.CENTER && vPos == VerticalPosition.BOTTOM){
			x3 = target.getRight();
			y3 = target.getBottom() - ry;
			x4 = target.x;
			y4 = target.getBottom() - ry;
		}
		else {
			// corner case: the segment spans the corner, from one edge to the adjacent one
			double angle = Math.atan2(y2 - y1, x2 - x1);
			// Sine and cosine swap: a steep approach puts the crossing farther along the
			// horizontal edge; at 45 degrees both are about 0.707 times length.
			float dx = Math.abs((float)(length * Math.sin(angle)));
			float dy = Math.abs((float)(length * Math.cos(angle)));
			if(hPos == HorizontalPosition.LEFT && vPos == VerticalPosition.TOP){
				x3 = target.x + dx;
				y4 = target.y + dy;
				// Keeps both ends at least rx or ry from the corners of their edges.
				x3 = clampValue(x3, target.x + rx, target.getRight() - rx);
				y4 = clampValue(y4, target.y + ry, target.getBottom() - ry);
				y3 = target.y;
				x4 = target.x;
			}
			else if(hPos == HorizontalPosition.LEFT && vPos == VerticalPosition.BOTTOM){
				x3 = target.x + dx;
				y4 = target.getBottom() - dy;
				x3 = clampValue(x3, target.x + rx, target.getRight()-rx);
				y4 = clampValue(y4, target.y + ry, target.getBottom() - ry);
				y3 = target.getBottom();
				x4 = target.x;
			}
			else if (hPos == HorizontalPosition.RIGHT && vPos == VerticalPosition.TOP){
				x4 = target.getRight() -dx;
				y3 = target.y + dy;
				x4 = clampValue(x4, target.x + rx, target.getRight()-rx);
				y3 = clampValue(y3, target.y + ry, target.getBottom() - ry);
				x3 = target.getRight();
				y4 = target.y;
			}
			else {
				x4 = target.getRight() -dx;
				y3 = target.getBottom() - dy;
				x4 = clampValue(x4, target.x + rx, target.getRight()-rx);
				y3 = clampValue(y3, target.y + ry, target.getBottom() - ry);
				x3 = target.getRight();
				y4 = target.getBottom();
			}
		}
		
		dst = new ConnectorLine(x3, y3, x4, y4);
		Path path = new Path();

		Point[] intersections = dst.route(source, length);
		if(intersections != null){
			path.moveTo(x1, y1);
			for(Point p : intersections){
				path.lineTo(p.x, p.y);
			}
			path.lineTo(x1, y1);
		}
		return path;
	}

	private static float clampValue(float value, float min, float max) {
		if(value < min){
			value = min;
		} else if (value > max){
			value = max;
		}
		return value;
	}

	/**
	 * Places each visible child and returns ui's view bounds grown by the children's view bounds;
	 * hidden children are neither moved nor counted, and with no children the view bounds come
	 * back as is. An IPathUI laid out by path puts children along its path, others anchor them
	 * inside the layout bounds.
	 */
	public static Rect layoutChildren(ElementUI<?> ui) {
		List<UI<?>> children = ui.getChildren();
		if(children == null || children.isEmpty()){
			return ui.getBounds().getViewBounds();
		}
		
		Rect ownRect = ui.getBounds().getLayoutBounds();
		Rect relativeRect = ui.getBounds().getViewBounds();

		if(ui instanceof IPathUI && ((IPathUI)ui).isLayoutByPath()){
			IPathUI pathUI = (IPathUI)ui;
    		List<PathSegment> pathSegments = pathUI.getPathSegments();
    		float pathLength = pathUI.getLength();
    		float lineWidth = pathUI.getLineWidth();
    		boolean shapeNode = pathUI instanceof ShapeNodeUI;
    		for(UI child : children){
    			if(child.isVisible()){
            		RotatedPoint childLocation = ShapeUtils.buildPathAt(child.getPosition(), pathSegments, pathLength, lineWidth, child.getOffset(), child.isRotatable());
            		// For ShapeNodeUI the point moves into the shape's own coordinates, and the
            		// absolute bounds move back by the layout origin for the union.
            		if(shapeNode){
            			Rect shapeBounds = ((ShapeNodeUI)pathUI).getBounds();
            			childLocation.offset(-shapeBounds.x, -shapeBounds.y);
            		}
            		child.setLocation(childLocation, true);

            		Rect bound = child.getBounds().getViewBounds();
            		bound = child.toAbsoluteRect(bound);
            		if(shapeNode){
            			bound.offset(ownRect.x, ownRect.y);
            		}
            		relativeRect.add(bound);
            	}
    		}
    	} else {
    		boolean relativeLocation = ui.isRelativeLocation();
    		Point offset = null;
    		for(UI child : children){
    			if(child.isVisible()){
    				Point location = ShapeUtils.getAnchorPoint(child.getPosition(), ownRect.width, ownRect.height);
					offset = child.getOffset();
    				if(offset != null){
    					location.offset(offset);
    				}
    				// Relative layouts give children coordinates relative to the layout bounds and
    				// add the origin only for the union after setLocation.
    				if(!relativeLocation){
        				location.offset(ownRect.x, ownRect.y);
    				}

    				child.setLocation(location, true);

    				if(relativeLocation){
    					location.offset(ownRect.getLocation());
    				}
    				Rect bounds = child.getBounds().getViewBounds();
    				bounds.offset(location);
    				relativeRect.add(bounds);
        		}
        	}
    	}
		return relativeRect;

	}

	private static float getDensity(){
        // 0 means not yet computed; a density of 2 turns 16 dp into 32 px.
        if(density == 0){
            density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, Utils.getContext().getResources().getDisplayMetrics());
        }
        return density;
	}
	
	public static float dpToPx(float dp){
		return dp * getDensity();
	}
	
	public static float pxToDp(float px){
		return px / getDensity();
	}
}
