package calralia;

import calralia.model.io.ISerializable;

/**
 * Space kept inside the four edges of a box.
 */
public class Insets implements IStruct, ISerializable {

	public float top;

	public float left;

	public float bottom;

	public float right;

	public Insets() {
	}

	public Insets(float top, float left, float bottom, float right) {
		this.top = top;
		this.left = left;
		this.bottom = bottom;
		this.right = right;
	}

	@Override
	public Insets clone() {
		return new Insets(top, left, bottom, right);
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Insets)) {
			return false;
		}
		Insets i = (Insets) obj;
		return top == i.top && left == i.left && bottom == i.bottom && right == i.right;
	}

	@Override
	public int hashCode() {
		return ((Float.floatToIntBits(top) * 31 + Float.floatToIntBits(left)) * 31 + Float.floatToIntBits(bottom)) * 31
				+ Float.floatToIntBits(right);
	}

	/**
	 * Format is "top,left,bottom,right", which deserialize reads back.
	 */
	@Override
	public String serialize() {
		return top + "," + left + "," + bottom + "," + right;
	}

	@Override
	public void deserialize(String str) {
		// With fewer than four fields the insets stay unchanged. A non-numeric field throws.
		String[] segs = str.split(",");
		if (segs.length >= 4) {
			this.top = Float.parseFloat(segs[0]);
			this.left = Float.parseFloat(segs[1]);
			this.bottom = Float.parseFloat(segs[2]);
			this.right = Float.parseFloat(segs[3]);
		}
	}
}
