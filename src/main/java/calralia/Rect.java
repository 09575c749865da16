/*
 * Rect is a float rectangle kept as a top-left corner plus the width and height it inherits from
 * Size. A negative width or height marks a rectangle that holds nothing yet, and add then takes
 * the first point or rectangle it is given as the bounds. add, grow, translate and offset change
 * this rectangle in place, while intersection and union return new ones. It converts to and from
 * Android's Rect and RectF and round-trips through comma-separated text.
 */
package calralia;

import android.graphics.RectF;

public class Rect extends Size {

	public Rect(RectF rect) {
		this(rect.left, rect.top, rect.width(), rect.height());
	}

	public Rect(android.graphics.Rect rect) {
		this(rect.left, rect.top, rect.width(), rect.height());
	}
	/**
	 * Width and height of -1 mark the unset state that add and union test for.
	 */
	public Rect() {
		this(0, 0, -1, -1);
	}

	public Rect(Rect r) {
		this(r.x, r.y, r.width, r.height);
	}

	public Rect(double x, double y, double width, double height) {
		set(x, y, width, height);
	}

	public void reset() {
		set(0, 0, -1, -1);
	}

	public void set(Rect r) {
		set(r.x, r.y, r.width, r.height);
	}

	public void set(double x, double y, double width, double height) {
		this.x = (float) x;
		this.y = (float) y;
		this.width = (float) width;
		this.height = (float) height;
	}

	public void set(Point location, Size size) {
		set(location.x, location.y, size.width, size.height);
	}

	public Rect(float width, float height) {
		this(0, 0, width, height);
	}

	public Rect(Point location, Size size) {
		this(location.x, location.y, size.width, size.height);
	}

	public Rect(Point location) {
		this(location.x, location.y, 0, 0);
	}

	public Rect(Size size) {
		this(0, 0, size.width, size.height);
	}

	public float x;

	public float y;

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getCenterX() {
		return x + width / 2;
	}

	public float getCenterY() {
		return y + height / 2;
	}

	public Point getCenter() {
		return new Point(getCenterX(), getCenterY());
	}

	public float getLeft() {
		return x;
	}

	public float getTop() {
		return y;
	}

	public float getRight() {
		return x + width;
	}

	public float getBottom() {
		return y + height;
	}

	public Point getLocation() {
		return new Point(x, y);
	}

	public boolean contains(double x, double y) {
		return intersects(x, y);
	}

	/**
	 * Edges count, so a point on the right or bottom border is inside; an empty rectangle contains
	 * nothing.
	 */
	public boolean intersects(double x, double y) {
		if (isEmpty()) {
			return false;
		}
		if (x >= this.x && x <= (this.x + width) && y >= this.y && y <= (this.y + height)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean intersects(Point location) {
		return intersects(location.x, location.y);
	}

	/**
	 * Tests the square of side twice the tolerance centred on the point; a tolerance of zero or
	 * less always gives false because the size check rejects it.
	 */
	public boolean intersects(Point location, float tolerant) {
		return intersects(location.x - tolerant, location.y - tolerant, tolerant + tolerant, tolerant + tolerant);
	}

	public boolean intersects(final Rect r2) {
		return intersects(r2.x, r2.y, r2.width, r2.height);
	}

	/**
	 * Both rectangles need positive width and height. After widths and heights become right and
	 * bottom edges, each far edge must lie strictly past the other's near edge, so rectangles that
	 * only share a side don't intersect: (0,0,10,10) and (10,0,5,5) fail because 10 > 10 is false.
	 */
	public boolean intersects(double x2, double y2, double w2, double h2) {
		if (isEmpty()) {
			return false;
		}
		double w1 = width;
		double h1 = height;
		if (w2 <= 0 || h2 <= 0 || w1 <= 0 || h1 <= 0) {
			return false;
		}
		double x1 = x;
		double y1 = y;
		w2 += x2;
		h2 += y2;
		w1 += x1;
		h1 += y1;
		return ((w2 < x2 || w2 > x1) && (h2 < y2 || h2 > y1) && (w1 < x1 || w1 > x2) && (h1 < y1 || h1 > y2));
	}

	public Rect intersection(final Rect r2) {
		float tx1 = this.x;
		float ty1 = this.y;
		float rx1 = r2.x;
		float ry1 = r2.y;
		float tx2 = tx1 + width;
		float ty2 = ty1 + height;
		float rx2 = rx1 + r2.width;
		float ry2 = ry1 + r2.height;
		// Keeps the larger near edges and the smaller far edges. (0,0,10,10) with (5,5,10,10)
		// gives (5,5,5,5); disjoint (0,0,2,2) with (5,5,1,1) gives width -3, which isEmpty
		// reports.
		if (tx1 < rx1) {
			tx1 = rx1;
		}
		if (ty1 < ry1) {
			ty1 = ry1;
		}
		if (tx2 > rx2) {
			tx2 = rx2;
		}
		if (ty2 > ry2) {
			ty2 = ry2;
		}
		tx2 -= tx1;
		ty2 -= ty1;

		// Holds a size that overflowed to negative infinity at the float limit.
		if (tx2 < -Float.MAX_VALUE) {
			tx2 = -Float.MAX_VALUE;
		}
		if (ty2 < -Float.MAX_VALUE) {
			ty2 = -Float.MAX_VALUE;
		}
		return new Rect(tx1, ty1, tx2, ty2);
	}

	public void add(Point point) {
		add(point.x, point.y);
	}

	/**
	 * A rectangle with negative size restarts at the point with zero size, and later calls grow it
	 * because only negative sizes restart. Example: (0,0,10,10) plus (15,-5) becomes (0,-5,15,15).
	 */
	public Rect add(float newx, float newy) {
		if (width < 0 || height < 0) {
			x = newx;
			y = newy;
			height = width = 0;
			return this;
		}
		float x1 = this.x;
		float y1 = this.y;
		float w = this.width;
		float h = this.height;
		float x2 = w + x1;
		float y2 = h + y1;
		if (x1 > newx) {
			x1 = newx;
		}
		if (y1 > newy) {
			y1 = newy;
		}
		if (x2 < newx) {
			x2 = newx;
		}
		if (y2 < newy) {
			y2 = newy;
		}
		x2 -= x1;
		y2 -= y1;

		if (x2 > Float.MAX_VALUE) {
			x2 = Float.MAX_VALUE;
		}
		if (y2 > Float.MAX_VALUE) {
			y2 = Float.MAX_VALUE;
		}

		set(x1, y1, x2, y2);
		return this;
	}

	public void add(RectF rectf) {
		add(new Rect(rectf));
	}

	/**
	 * Takes r2 whole when this rectangle is unset and ignores an r2 with negative size; a
	 * zero-size r2 is still merged.
	 */
	public Rect add(Rect r2) {
		if (width < 0 || height < 0) {
			set(r2);
			return this;
		}
		float x1 = this.x;
		float y1 = this.y;
		float w1 = width;
		float h1 = height;

		if (w1 < 0 || h1 < 0) {
			set(r2.x, r2.y, r2.width, r2.height);
		}
		float w2 = r2.width;
		float h2 = r2.height;
		if (w2 < 0 || h2 < 0) {
			return this;
		}
		float x2 = r2.x;
		float y2 = r2.y;
		w1 += x1;
		h1 += y1;
		w2 += x2;
		h2 += y2;
		if (x1 > x2) {
			x1 = x2;
		}
		if (y1 > y2) {
			y1 = y2;
		}
		if (w1 < w2) {
			w1 = w2;
		}
		if (h1 < h2) {
			h1 = h2;
		}
		w1 -= x1;
		h1 -= y1;
		if (w1 > Float.MAX_VALUE) {
			w1 = Float.MAX_VALUE;
		}
		if (h1 > Float.MAX_VALUE) {
			h1 = Float.MAX_VALUE;
		}
		set(x1, y1, w1, h1);
		return this;
	}

	public Rect grow(float dx, float dy) {
		return grow(dx, dx, dy, dy);
	}

	public Rect grow(Insets insets) {
		return this.grow(insets.left, insets.right, insets.top, insets.bottom);
	}

	/**
	 * Moves left out by l, right by r, top by t and bottom by b; negative amounts shrink, and
	 * crossed edges leave a negative width or height.
	 */
	public Rect grow(float l, float r, float t, float b) {
		float x1 = this.x;
		float y1 = this.y;
		float ww = this.width;
		float hh = this.height;
		float x2 = ww + x1;
		float y2 = hh + y1;
		float newx = x1;
		newx -= l;
		float newy = y1;
		newy -= t;
		float newx2 = x2;
		newx2 += r;
		float newy2 = y2;
		newy2 += b;
		float width, height;
		// Coordinates and sizes that overflow to infinity are held at the float limits.
		if (newx2 < newx) {
			width = newx2 - newx;
			if (width < -Float.MAX_VALUE) {
				width = -Float.MAX_VALUE;
			}
			if (newx < -Float.MAX_VALUE) {
				newx = -Float.MAX_VALUE;
			} else if (newx > Float.MAX_VALUE) {
				newx = Float.MAX_VALUE;
			}
		} else {
			if (newx < -Float.MAX_VALUE) {
				newx = -Float.MAX_VALUE;
			} else if (newx > Float.MAX_VALUE) {
				newx = Float.MAX_VALUE;
			}
			width = newx2 - newx;
			if (width < -Float.MAX_VALUE) {
				width = -Float.MAX_VALUE;
			} else if (width > Float.MAX_VALUE) {
				width = Float.MAX_VALUE;
			}
		}
		if (newy2 < newy) {
			height = newy2 - newy;
			if (height < -Float.MAX_VALUE) {
				height = -Float.MAX_VALUE;
			}
			if (newy < -Float.MAX_VALUE) {
				newy = -Float.MAX_VALUE;
			} else if (newy > Float.MAX_VALUE) {
				newy = Float.MAX_VALUE;
			}
		} else {
			if (newy < -Float.MAX_VALUE) {
				newy = -Float.MAX_VALUE;
			} else if (newy > Float.MAX_VALUE) {
				newy = Float.MAX_VALUE;
			}
			height = newy2 - newy;
			if (height < -Float.MAX_VALUE) {
				height = -Float.MAX_VALUE;
			} else if (height > Float.MAX_VALUE) {
				height = Float.MAX_VALUE;
			}
		}
		set(newx, newy, width, height);
		return this;
	}

	@Override
	public boolean isEmpty() {
		// Zero as well as negative sizes count as empty, so the zero-size result of add(Point) on
		// an unset rectangle is empty.
		return width <= 0.0 || height <= 0.0;
	}

	public android.graphics.Rect toGraphicRect() {
		// The int casts drop fractions toward zero for each edge separately: x 1.7 with width 2.6
		// gives left 1 and right 4.
		return new android.graphics.Rect((int) x, (int) y, (int) (x + width), (int) (y + height));
	}
	
	public RectF toGraphicRectF(){
		return new RectF(x, y, x+width, y+height);
	}

	@Override
	public String toString() {
		return x + " , " + y + " , " + width + " , " + height;
	}

	/**
	 * Works like add(Rect) but returns a new Rect and leaves this one unchanged; a side with
	 * negative size is skipped by copying the other.
	 */
	public Rect union(Rect r2) {
		float w1 = width;
		float h1 = height;
		if (w1 < 0 || h1 < 0) {
			return new Rect(r2);
		}
		float w2 = r2.width;
		float h2 = r2.height;
		if (w2 < 0 || h2 < 0) {
			return new Rect(this);
		}
		float x1 = this.x;
		float y1 = this.y;
		float x2 = x1;
		x2 += w1;
		float y2 = y1;
		y2 += h1;
		float _x = r2.x;
		float _y = r2.y;
		float _w = _x;
		_w += w2;
		float _h = _y;
		_h += h2;
		if (x1 > _x) {
			x1 = _x;
		}
		if (y1 > _y) {
			y1 = _y;
		}
		if (x2 < _w) {
			x2 = _w;
		}
		if (y2 < _h) {
			y2 = _h;
		}
		x2 -= x1;
		y2 -= y1;
		if (x2 > Float.MAX_VALUE) {
			x2 = Float.MAX_VALUE;
		}
		if (y2 > Float.MAX_VALUE) {
			y2 = Float.MAX_VALUE;
		}
		return new Rect(x1, y1, x2, y2);
	}

	@Override
	public Rect clone() {
		return new Rect(this);
	}

	public boolean equals(Rect r1, float tolerant) {
		if (Math.abs(x - r1.x) <= tolerant && Math.abs(y - r1.y) <= tolerant && Math.abs(width - r1.width) <= tolerant && Math.abs(height - r1.height) <= tolerant) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		// Allows a difference of up to 0.01 in each of x, y, width and height.
		return obj instanceof Rect && equals((Rect) obj, 0.01f);
	}

	public Rect translate(float dx, float dy) {
		x += dx;
		y += dy;
		return this;
	}

	public Rect offset(float dx, float dy) {
		return translate(dx, dy);
	}

	public Rect offset(Point point) {
		return offset(point.x, point.y);
	}

	@Override
	public String serialize() {
		return x + "," + y + "," + width + "," + height;
	}

	@Override
	public void deserialize(String str) {
		String[] segs = str.split(",");
		if (segs.length >= 4) {
			this.x = Float.parseFloat(segs[0]);
			this.y = Float.parseFloat(segs[1]);
			this.width = Float.parseFloat(segs[2]);
			this.height = Float.parseFloat(segs[3]);
		}
	}	
}
