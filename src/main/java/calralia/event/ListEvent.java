package calralia.event;

import java.util.List;

/**
 * A change of a list (HashCollection). A single change carries its item in getData(); a batch
 * carries its items in getDatas() and getData() is null.
 */
public class ListEvent<T> extends Event {

	public static final String KIND_ADD = "add";
	public static final String KIND_REMOVE = "remove";
	public static final String KIND_CLEAR = "clear";
	public static final String KIND_INDEX_CHANGE = "index.change";

	private T data;
	private List<T> datas;

	/**
	 * Index of the item (or first item of a batch), -1 if none.
	 */
	public int index;

	/**
	 * For KIND_INDEX_CHANGE, the index after the move (index holds the one before).
	 */
	public int newIndex;

	public ListEvent(Object source, String kind, T data, int index) {
		this(source, kind, data, index, -1);
	}

	public ListEvent(Object source, String kind, T data, int oldIndex, int newIndex) {
		super(source, kind);
		this.data = data;
		this.index = oldIndex;
		this.newIndex = newIndex;
	}

	public ListEvent(Object source, String kind, List<T> datas, int index) {
		super(source, kind);
		this.datas = datas;
		this.index = index;
		this.newIndex = -1;
	}

	/**
	 * @return the item of a single change, null for a batch
	 */
	public T getData() {
		return data;
	}

	/**
	 * @return the items of a batch (for KIND_CLEAR, the cleared items), null for a single change
	 */
	public List<T> getDatas() {
		return datas;
	}
}
