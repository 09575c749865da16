/*
 * Finds a public no-argument accessor by reflection, trying the get-prefixed name, then the
 * is-prefixed one, and returning null when neither exists.
 */
package calralia.core.overlay;

import java.lang.reflect.Method;

public final class PropertyAccessor {
	private static Class<?>[] noArgs = new Class<?>[0];

	public static Method findGetter(Class<?> c, String propertyName) {
		if (propertyName == null || propertyName.equals("")) {
			throw new RuntimeException("Property Name of " + c.getName()
					+ " is Empty.");
		}

		Method ret = null;
		// Only the first letter is upper-cased: fooBar gives getFooBar.
		String name = propertyName.substring(0, 1).toUpperCase()
				+ propertyName.substring(1);
		try {
			ret = c.getMethod("get" + name, noArgs);
		} catch (Exception e) {
		}
		if (ret == null) {
			try {
				ret = c.getMethod("is" + name, noArgs);
			} catch (Exception e) {
			}
		}
		return ret;
	}
}
