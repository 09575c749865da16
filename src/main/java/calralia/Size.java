package calralia;

import calralia.model.io.ISerializable;

/**
 * A width and a height. A negative dimension means "derive it from the content" (see Node).
 */
public class Size implements IStruct, ISerializable {

	public float width;

	public float height;

	public Size() {
		this(0, 0);
	}

	public Size(double width, double height) {
		this.width = (float) width;
		this.height = (float) height;
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	@Override
	public Size clone() {
		return new Size(width, height);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Size && width == ((Size) obj).width && height == ((Size) obj).height;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(width) * 31 + Float.floatToIntBits(height);
	}

	/**
	 * Format is "width,height", which deserialize reads back.
	 */
	@Override
	public String serialize() {
		return width + "," + height;
	}

	@Override
	public void deserialize(String str) {
		// With fewer than two fields the size stays unchanged. A non-numeric field throws.
		String[] segs = str.split(",");
		if (segs.length >= 2) {
			this.width = Float.parseFloat(segs[0]);
			this.height = Float.parseFloat(segs[1]);
		}
	}
}
