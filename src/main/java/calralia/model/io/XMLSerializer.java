/*
 * A shared instance is created lazily by getInstance, while the public constructors allow separate
 * instances with their own format flag, which is passed to ArrayUtils.appendData for every written
 * item. Reading hands the content as bytes to ArrayUtils.parseXml with a UTF-8 encoding, filling a
 * fresh or a given box. The isDataSerializable and isPropertySerializable hooks accept everything
 * here.
 */
package calralia.model.io;

import java.io.ByteArrayInputStream;

import calralia.Action;
import calralia.core.overlay.ArrayUtils;
import calralia.model.Data;
import calralia.model.DataBox;
import calralia.model.ElementBox;

/**
 * Writes a DataBox as a <calralia> document by walking it depth-first, and reads such documents
 * back.
 */
public class XMLSerializer implements ISerializer<DataBox> {

	private static XMLSerializer instance;
	private boolean format = false;

	public static XMLSerializer getInstance() {
		if (instance == null) {
			instance = new XMLSerializer();
		}
		return instance;
	}

	public XMLSerializer() {
	}

	public XMLSerializer(boolean format) {
		this.format = format;
	}

	public void setFormat(boolean format) {
		this.format = format;
	}

	public boolean isFormat() {
		return format;
	}

	public String serialize(DataBox box) {
		StringBuffer buf = new StringBuffer();
		serialize(box, buf);
		return buf.toString();
	}

	public void serialize(DataBox box, final StringBuffer buf) {
		buf.append("<calralia>\n");
		box.forEachByDepthFirst(new Action() {
			public final boolean action(Object data) {
				Data d = (Data) data;
				// Null items and any item rejected by isDataSerializable are skipped, and the
				// <calralia> wrapper is written even when every item is skipped.
				if (d != null && isDataSerializable(d)) {
					ArrayUtils.appendData(XMLSerializer.this, d, buf, isFormat());
				}
				return true;
			}
		});
		buf.append("</calralia>");
	}

	public DataBox deserialize(String content, Class<? extends DataBox> cls) {
		// Any failure, including a box class without an accessible no-argument constructor, is
		// printed, and null is returned.
		try {
			DataBox box = cls.newInstance();
			deserialize(content, box);
			return box;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void deserialize(String content, DataBox box) {
		ArrayUtils.parseXml(new ByteArrayInputStream(content.getBytes()), "utf-8", box);
	}

	public ElementBox deserialize(String content) {
		ElementBox box = new ElementBox();
		deserialize(content, box);
		return box;
	}

	public boolean isDataSerializable(Data data) {
		return true;
	}

	public boolean isPropertySerializable(Data data, String property, String parentTagName) {
		return true;
	}

	public boolean isPropertySerializable(Data data, String property, Object value, String type) {
		return true;
	}

}
