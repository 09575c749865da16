package calralia.core.overlay;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import calralia.PathSegment;
import calralia.model.Data;
import calralia.model.DataBox;
import calralia.model.IShape;
import calralia.model.io.XMLSerializer;

/**
 * Array comparison and the XML form of datas. Each data is one element inside &lt;calralia&gt;:
 *
 * <pre>
 * &lt;data class="Node" id="3" parent="1"&gt;
 *   &lt;accessor name="location" type="Point"&gt;10.0,20.0&lt;/accessor&gt;
 *   &lt;accessor name="host" type="Node" ref="2"/&gt;
 *   &lt;style name="label.color" type="Integer"&gt;-65536&lt;/style&gt;
 *   &lt;client name="key" type="String"&gt;value&lt;/client&gt;
 * &lt;/data&gt;
 * </pre>
 *
 * Accessor properties are the public setX(value) methods with a getX()/isX() of the same type,
 * plus "pathSegments" of an IShape; styles are an Element's styles, client properties a data's
 * properties. A value that is a Data is written as the id of that data ("ref"); any other value
 * through ClassRegistry, and left out when ClassRegistry cannot read its type back. Ids only link
 * the datas of one document: read datas get new ids.
 */
public final class ArrayUtils {

	private static final String ACCESSOR = "accessor";
	private static final String STYLE = "style";
	private static final String CLIENT = "client";
	private static final String PATH_SEGMENTS = "pathSegments";

	private ArrayUtils() {
	}

	public static boolean equals(int[] a, int[] b) {
		return Arrays.equals(a, b);
	}

	public static boolean equals(float[] a, float[] b) {
		return Arrays.equals(a, b);
	}

	/**
	 * Writes the data with its accessor, style and client properties. Each property is first
	 * offered to serializer.isPropertySerializable(data, name, tag) with the tag it goes under, then,
	 * with its value, to isPropertySerializable(data, name, value, typeShortName).
	 */
	public static void appendData(XMLSerializer serializer, Data data, StringBuffer buf, boolean format) {
		buf.append("<data class=\"").append(escape(ClassRegistry.sortNameOf(data.getClass())));
		buf.append("\" id=\"").append(data.getId()).append('"');
		if (data.getParent() != null) {
			buf.append(" parent=\"").append(data.getParent().getId()).append('"');
		}
		buf.append('>');
		try {
			for (Map.Entry<String, Method[]> e : accessors(data.getClass()).entrySet()) {
				if (serializer.isPropertySerializable(data, e.getKey(), ACCESSOR)) {
					appendProperty(serializer, data, ACCESSOR, e.getKey(), e.getValue()[0].invoke(data), buf, format);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read a property of " + data, e);
		}
		if (data instanceof IShape && serializer.isPropertySerializable(data, PATH_SEGMENTS, ACCESSOR)) {
			appendProperty(serializer, data, ACCESSOR, PATH_SEGMENTS, ((IShape) data).getPathSegments(), buf, format);
		}
		if (data instanceof calralia.model.Element) {
			appendMap(serializer, data, STYLE, ((calralia.model.Element) data).getStyles(), buf, format);
		}
		appendMap(serializer, data, CLIENT, data.getProperties(), buf, format);
		if (format) {
			buf.append('\n');
		}
		buf.append("</data>");
		if (format) {
			buf.append('\n');
		}
	}

	private static void appendMap(XMLSerializer serializer, Data data, String tag, Map<String, Object> map,
			StringBuffer buf, boolean format) {
		if (map != null) {
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (serializer.isPropertySerializable(data, e.getKey(), tag)) {
					appendProperty(serializer, data, tag, e.getKey(), e.getValue(), buf, format);
				}
			}
		}
	}

	private static void appendProperty(XMLSerializer serializer, Data data, String tag, String name, Object value,
			StringBuffer buf, boolean format) {
		if (value == null || !(value instanceof Data) && !ClassRegistry.isSerializable(value.getClass())) {
			return;
		}
		String type = ClassRegistry.sortNameOf(value.getClass());
		if (!serializer.isPropertySerializable(data, name, value, type)) {
			return;
		}
		if (format) {
			buf.append("\n\t");
		}
		buf.append('<').append(tag).append(" name=\"").append(escape(name));
		buf.append("\" type=\"").append(escape(type)).append('"');
		if (value instanceof Data) {
			buf.append(" ref=\"").append(((Data) value).getId()).append("\"/>");
		} else {
			buf.append('>').append(escape(ClassRegistry.serializeValue(value)));
			buf.append("</").append(tag).append('>');
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The public setX(value) methods that have a getX()/isX() of the value's type, by property
	 * name; the parent is not among them.
	 */
	private static Map<String, Method[]> accessors(Class<?> type) {
		Map<String, Method[]> accessors = new TreeMap<String, Method[]>();
		for (Method setter : type.getMethods()) {
			String name = setter.getName();
			if (name.length() > 3 && name.startsWith("set") && setter.getParameterTypes().length == 1
					&& !Modifier.isStatic(setter.getModifiers())) {
				name = Character.toLowerCase(name.charAt(3)) + name.substring(4);
				Method getter = PropertyAccessor.findGetter(type, name);
				if (getter != null && getter.getReturnType() == setter.getParameterTypes()[0] && !"parent".equals(name)) {
					accessors.put(name, new Method[] { getter, setter });
				}
			}
		}
		return accessors;
	}

	/**
	 * Reads a document written by appendData and adds its datas to the box, parents first. Any
	 * failure (bad XML, a class it cannot find or construct, a value it cannot read) throws
	 * IllegalArgumentException before a data is added.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void parseXml(InputStream in, String encoding, DataBox box) {
		List<Data> datas = new ArrayList<Data>();
		try {
			InputSource source = new InputSource(in);
			source.setEncoding(encoding);
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(source).getDocumentElement();
			List<Element> elements = children(root);
			Map<String, Data> byId = new LinkedHashMap<String, Data>();
			for (Element e : elements) {
				Data data = ClassRegistry.findClass(e.getAttribute("class")).asSubclass(Data.class).getConstructor().newInstance();
				byId.put(e.getAttribute("id"), data);
				datas.add(data);
			}
			for (int i = 0; i < datas.size(); i++) {
				Data parent = byId.get(elements.get(i).getAttribute("parent"));
				if (parent != null) {
					datas.get(i).setParent(parent);
				}
			}
			for (int i = 0; i < datas.size(); i++) {
				Data data = datas.get(i);
				Map<String, Method[]> accessors = accessors(data.getClass());
				for (Element p : children(elements.get(i))) {
					String name = p.getAttribute("name");
					Object value = p.hasAttribute("ref") ? byId.get(p.getAttribute("ref"))
							: ClassRegistry.parseValueOfType(p.getTextContent(), p.getAttribute("type"));
					if (value == null) {
						continue;
					}
					if (STYLE.equals(p.getTagName())) {
						((calralia.model.Element) data).setStyle(name, value);
					} else if (CLIENT.equals(p.getTagName())) {
						data.set(name, value);
					} else if (PATH_SEGMENTS.equals(name) && data instanceof IShape) {
						((IShape) data).addPathSegments(((List<PathSegment>) value).toArray(new PathSegment[0]));
					} else {
						Method[] accessor = accessors.get(name);
						if (accessor != null) {
							accessor[1].invoke(data, value);
						}
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read the document", e);
		}
		box.add(datas);
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
