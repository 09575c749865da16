package calralia.model;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import calralia.Generator;
import calralia.core.model.IStyle;
import calralia.core.overlay.PropertyAccessor;
import calralia.event.ElementPropertyChangeEvent;
import calralia.event.Event;
import calralia.event.ListEventListener;
import calralia.event.Listener;
import calralia.event.PropertyChangeEvent;
import calralia.event.StyleChangeEvent;
import calralia.filter.IFilter;

/**
 * A <b>QuickFinder</b> indexes the data by the value of spefic property. This class used to easily retrieve the data with the expected property
 * value from an large size of data container((such as DataBox) quickly. For example, you can find the list of nodes with spefic name or the list
 * of datas with spefic administor.
 * <p>
 * In order to create a quick finder, you need to specify the following arguments at least:
 * <ul>
 * <li><b>dataBox</b> the property value owner, such as a DataBox which holds the datas.
 * <li><b>property name</b>, the property name of the data in the dataBox.
 * </ul>
 * 
 * You can also need to specify the following optional arguments:
 * <ul>
 * <li><b>property type</b>, the type of property, ie, <b>accessor</b>, <b>style</b>, <b>client</b>. "accessor" is the default value.
 * <li><b>Value Generator</b>, if specified, it calculates the property value of a data. In this mode, <b>property name</b> will be ignored, and
 * <b>property type</b> is meaningless.
 * <li><b>Filter</b>, if specified, only the data which satisfies the filter will be indexed by the property value.
 * </ul>
 * 
 * Here is an example shows you how to find nodes with name property using a QuickFinder.
 * 
 * <pre>
 * DataBox databox = ...;
 * QuickFinder finder = new QuickFinder(databox, &quot;name&quot;);
 * List&lt;Data&gt; list = finder.find(&quot;myelement&quot;);
 * </pre>
 * 
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class QuickFinder<T extends Data> {

	// Maps each property value to the datas holding it. indexData never stores a null value, so
	// null is never a key.
	Map<Object, HashList<T>>	index			= new HashMap<Object, HashList<T>>();
	private DataBox<T>			dataBox;
	String						propertyName	= null;
	String						propertyType	= null;

	private Generator<T, Object>		valueGenerator	= null;
	private IFilter<T> filter			= null;

	public QuickFinder(DataBox<T> dataBox, String property) {
		this(dataBox, property, "accessor");
	}

	public QuickFinder(DataBox<T> dataBox, String property, String type) {
		this(dataBox, property, type, null, null);
	}

	public QuickFinder(DataBox<T> dataBox, String property, String type, Generator<T, Object> valueGenerator, IFilter<T> filter) {
		if (dataBox == null) {
			throw new Error("dataBox can not be null");
		}
		if (property == null) {
			throw new Error("property can not be null");
		}

		// Types are compared by value, as in getValue. Any type other than the three names falls
		// back to "accessor".
		if (!"accessor".equals(type) && !"client".equals(type) && !"style".equals(type)) {
			type = "accessor";
		}

		this.dataBox = dataBox;
		this.propertyName = property;
		this.propertyType = type;
		this.valueGenerator = valueGenerator;
		this.filter = filter;

		// Datas already in the box are indexed before the listeners are attached. Later adds,
		// removes and property changes keep the index current.
		for (T data : this.dataBox) {
			indexData(data);
		}

		// dispose() removes both listeners again and drops the box reference.
		dataBox.getListChangeDispatcher().addWeakListener(listListener);
		dataBox.getDataChangeDispatcher().addWeakListener(dataListener);
	}

	public Generator<T, Object> getValueGenerator() {
		return valueGenerator;
	}

	public IFilter<T> getFilter() {
		return filter;
	}

	// A value with no bucket yields a fresh empty list, never null.
	public List<T> find(Object value) {
		HashList<T> list = index.get(value);
		if (list == null) {
			return new ArrayList<T>();
		}
		return list.toDatas();
	}

	// Returns the earliest indexed data for the value. Returns null if there is none or the bucket
	// has been emptied.
	public T findFirst(Object value) {
		HashList<T> list = index.get(value);
		if (list == null || list.isEmpty()) {
			return null;
		}

		return list.getByIndex(0);
	}

	private final ListEventListener<T>	listListener	= new ListEventListener<T>() {
															@Override
															final protected void onAdd(T data) {
																indexData(data);
															}

															@Override
															final protected void onRemove(T data) {
																// The value is recomputed from the data as it is
																// now. A bucket that becomes empty is dropped from
																// the index.
																if (isInterested(data)) {
																	Object value = getValue(data);
																	HashList<T> list;
																	if ((list = index.get(value)) != null) {
																		list.remove(data);
																		if (list.size() == 0) {
																			index.remove(value);
																		}
																	}
																}
															}

															@Override
															final protected void onClear(List<T> datas) {
																// A clear drops the whole index at once instead of
																// removing data by data.
																index.clear();
															}
														};

	private final Listener<PropertyChangeEvent>	dataListener	= new Listener<PropertyChangeEvent>() {
																		public final void onEvent(Event event) {
																			PropertyChangeEvent e = (PropertyChangeEvent)event;
																			Data data = (Data)e.source;
																			if (isInterested((T) data)) {
																				String property = e.propertyName;
																				// Only events for the indexed property name are
																				// handled, even when a value generator is set.
																				if (propertyName.equals(property)) {
																					boolean isStyleChange = e instanceof StyleChangeEvent;
																					boolean isAccessorChange = e instanceof ElementPropertyChangeEvent;
																					// The event class must match the property type.
																					// StyleChangeEvent maps to "style", a non-style
																					// ElementPropertyChangeEvent maps to "accessor", and
																					// any other event maps to "client".
																					if ((isStyleChange && "style".equals(propertyType)) || (!isStyleChange && isAccessorChange && "accessor".equals(propertyType)) || (!isStyleChange && !isAccessorChange && "client".equals(propertyType))) {
																						HashList<T> list;
																						// The data is removed from the bucket of the old
																						// value and then re-indexed under its new value. An
																						// old bucket left empty stays in the map, which is
																						// why findFirst checks isEmpty. The old generated
																						// value is not known, so every bucket is searched.
																						if (valueGenerator != null) {
																							for (HashList<T> bucket : index.values()) {
																								bucket.remove(data);
																							}
																						} else if ((list = index.get(e.oldValue)) != null) {
																							list.remove(data);
																						}
																						indexData((T)data);
																					}
																				}
																			}
																		}
																	};

	// Skips datas the finder is not interested in and datas whose value is null.
	final void indexData(T data) {
		if (!isInterested(data)) {
			return;
		}

		Object value = getValue(data);
		if (value == null) {
			return;
		}
		HashList<T> list;
		if ((list = index.get(value)) == null) {
			list = new HashList<T>();
			index.put(value, list);
		}

		list.add(data);
	}

	public void dispose() {
		dataBox.getListChangeDispatcher().removeListener(listListener);
		dataBox.getDataChangeDispatcher().removeListener(dataListener);
		this.dataBox = null;
	}

	public DataBox<T> getDataBox() {
		return dataBox;
	}

	public String getPropertyType() {
		return propertyType;
	}

	public String getPropertyName() {
		return propertyName;
	}

	// The "style" type only accepts IStyle datas. After that, the filter, if any, has the final
	// say.
	protected boolean isInterested(T data) {
		if (propertyType.equals("style") && !(data instanceof IStyle)) {
			return false;
		}

		if (filter != null) {
			return filter.accept(data);
		}

		return true;
	}

	// The getter is looked up from the class of the first data seen, and looked up again for a
	// data it does not belong to.
	private Method	accessorMethod	= null;

	// A value generator overrides the property name and type. Returns null when no getter is found
	// or when the getter throws.
	protected Object getValue(T data) {
		if (valueGenerator != null) {
			return valueGenerator.generate(data);
		}

		if ("accessor".equals(propertyType)) {
			if (accessorMethod == null || !accessorMethod.getDeclaringClass().isInstance(data)) {
				accessorMethod = PropertyAccessor.findGetter(data.getClass(), propertyName);
			}
			if (accessorMethod != null) {
				try {
					return accessorMethod.invoke(data);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if ("style".equals(propertyType) && data instanceof IStyle) {
			return ((IStyle)data).getStyle(propertyName);
		}
		else if ("client".equals(propertyType)) {
			return data.get(propertyName);
		}

		return null;
	}
}
