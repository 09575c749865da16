package calralia.core.overlay;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import calralia.Insets;
import calralia.PathSegment;
import calralia.Point;
import calralia.Position;
import calralia.Rect;
import calralia.Size;
import calralia.model.Data;
import calralia.model.Group;
import calralia.model.Link;
import calralia.model.LinkSubnetwork;
import calralia.model.Node;
import calralia.model.ShapeNode;
import calralia.model.ShapeSubnetwork;
import calralia.model.Subnetwork;
import calralia.model.io.ISerializable;
import calralia.model.io.ISerializer;
import calralia.model.io.ListSerializer;
import calralia.shader.Gradient;

/**
 * Class short names and the value strings of the model: primitives' wrappers, String, enums
 * (Position), ISerializable structs (Point, Size, Insets, Rect, PathSegment, Gradient...) and
 * values of a type with a registered ISerializer (ListSerializer serves every List).
 */
public final class ClassRegistry {

	/** Set by Utils.validateLicense. */
	public static String license;
	/** Read by Utils.getLicenseInfo. */
	public static String licenseInfo;

	/** Classes written by their simple name; any other class is written by its full name. */
	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
	private static final Map<Class<?>, ISerializer<?>> serializers = new LinkedHashMap<Class<?>, ISerializer<?>>();

	static {
		for (Class<?> c : new Class<?>[] { String.class, Boolean.class, Byte.class, Short.class, Integer.class,
				Long.class, Float.class, Double.class, ArrayList.class, Position.class, Point.class, Size.class,
				Insets.class, Rect.class, PathSegment.class, PathSegment.MoveSegment.class,
				PathSegment.LineSegment.class, PathSegment.QuadSegment.class, Gradient.class, Data.class, Node.class,
				Group.class, Link.class, ShapeNode.class, Subnetwork.class, LinkSubnetwork.class,
				ShapeSubnetwork.class }) {
			classes.put(c.getSimpleName(), c);
		}
		registerSerializer(List.class, new ListSerializer());
	}

	private ClassRegistry() {
	}

	/**
	 * A later registration for the same type replaces the earlier one.
	 */
	public static void registerSerializer(Class<?> type, ISerializer<?> serializer) {
		serializers.put(type, serializer);
	}

	/**
	 * The serializer registered for the type itself, else the first one registered for a
	 * supertype, else null.
	 */
	private static ISerializer<?> serializerOf(Class<?> type) {
		ISerializer<?> serializer = serializers.get(type);
		if (serializer == null) {
			for (Map.Entry<Class<?>, ISerializer<?>> e : serializers.entrySet()) {
				if (e.getKey().isAssignableFrom(type)) {
					return e.getValue();
				}
			}
		}
		return serializer;
	}

	public static String sortNameOf(Class<?> type) {
		return classes.get(type.getSimpleName()) == type ? type.getSimpleName() : type.getName();
	}

	public static Class<?> classByName(String name) throws ClassNotFoundException {
		Class<?> type = classes.get(name);
		return type != null ? type : Class.forName(name);
	}

	public static Class<?> findClass(String name) throws ClassNotFoundException {
		return classByName(name);
	}

	/**
	 * True when parseValue can read the type back from serializeValue's text.
	 */
	static boolean isSerializable(Class<?> type) {
		if (type == String.class || serializerOf(type) != null || ISerializable.class.isAssignableFrom(type)) {
			return true;
		}
		try {
			return Modifier.isStatic(type.getMethod("valueOf", String.class).getModifiers());
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * Null stays null; enums give their constant name, other values their text.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static String serializeValue(Object value) {
		if (value == null) {
			return null;
		}
		ISerializer serializer = serializerOf(value.getClass());
		if (serializer != null) {
			StringBuffer buf = new StringBuffer();
			serializer.serialize(value, buf);
			return buf.toString();
		}
		if (value instanceof ISerializable) {
			return ((ISerializable) value).serialize();
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		return value.toString();
	}

	/**
	 * Appends the value's text with its commas escaped as "\,", the form ListSerializer splits.
	 */
	public static void appendValue(Object value, StringBuffer buf) {
		buf.append(serializeValue(value).replace(",", "\\,"));
	}

	/**
	 * Reads a value of the type: a registered serializer's type, String, an ISerializable built by
	 * its no-arg constructor, or a type with a static valueOf(String) (Boolean, Integer, Float...,
	 * enums). Null gives null. Text the type cannot read, or a type it cannot construct, throws
	 * IllegalArgumentException.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object parseValue(String value, Class<?> type) {
		if (value == null) {
			return null;
		}
		ISerializer serializer = serializerOf(type);
		if (serializer != null) {
			return serializer.deserialize(value, type);
		}
		if (type == String.class) {
			return value;
		}
		try {
			if (ISerializable.class.isAssignableFrom(type)) {
				ISerializable object = (ISerializable) type.getConstructor().newInstance();
				object.deserialize(value);
				return object;
			}
			return type.getMethod("valueOf", String.class).invoke(null, value);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read a " + type.getName() + " from \"" + value + "\"", e);
		}
	}

	/**
	 * parseValue with the type given by its short name; without a type the text is the value. An
	 * unknown class throws IllegalArgumentException.
	 */
	public static Object parseValueOfType(String value, String type) {
		if (type == null) {
			return value;
		}
		try {
			return parseValue(value, findClass(type));
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException("Unknown class " + type, e);
		}
	}

	public static Object deserializeValue(String value, Class<?> type) {
		return parseValue(value, type);
	}

	public static Object deserializeObject(String value, String className) {
		return parseValueOfType(value, className);
	}

	/**
	 * Makes the text free of raw backslashes ("%" becomes "%25", "\" becomes "%5C"), so the
	 * backslashes that Attachment puts before its separators are the only ones.
	 */
	public static String encode(String value) {
		return value.replace("%", "%25").replace("\\", "%5C");
	}

	/**
	 * Undoes encode and leaves every other character, "\", "-" and ":" included, as it is.
	 */
	public static String decode(String value) {
		return value.replace("%5C", "\\").replace("%25", "%");
	}
}
