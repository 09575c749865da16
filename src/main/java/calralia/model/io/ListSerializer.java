/*
 * Writes each non-null list element as a {value,ClassShortName} group and parses such groups back,
 * creating the list lazily from the requested class.
 */
package calralia.model.io;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import calralia.Utils;
import calralia.core.overlay.ClassRegistry;

public class ListSerializer implements ISerializer<List> {

	/**
	 * Matches one brace group that has no braces inside it.
	 */
	private Pattern pattern = Pattern.compile("\\{[^{}]+\\}");

	public void serialize(List list, StringBuffer buf) {
		for (Object object : list) {
			if (object != null) {
				buf.append("{");
				ClassRegistry.appendValue(object, buf);
				buf.append(",");
				buf.append(Utils.getClassSortName(object.getClass()));
				buf.append("}");
			}
		}
	}

	public List deserialize(String content, Class cls) {
		List list = null;
		Matcher m = pattern.matcher(content);
		while (m.find()) {
			String s = m.group();
			// split on commas that are not escaped with a backslash
			String[] array = s.substring(1, s.length() - 1).split("(?<!\\\\),");
			// Example: {a\,b,String} gives the inner text a\,b,String, which splits into a\,b and
			// String, so the value becomes a,b.
			String clsName = array[1];
			String value = array[0].replaceAll("\\\\,", ",");

			Object object;
			try {
				object = ClassRegistry.parseValue(value, ClassRegistry.findClass(clsName));

				// The list is built only once an element parses, so content without usable groups
				// returns null rather than an empty list; a plain List request becomes an
				// ArrayList.
				if (list == null) {
					Class listClass = cls;
					if (listClass == List.class) {
						listClass = ArrayList.class;
					}
					try {
						list = (List) listClass.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
				list.add(object);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return list;
	}
}
