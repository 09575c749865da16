/*
 * Tracks a selected subset of a source collection and keeps it in step with that source. A
 * listener drops from the selection whatever the source removes, and empties the selection when
 * the source is cleared.
 */
package calralia.model;

import calralia.core.model.ISelectionModel;
import calralia.event.Event;
import calralia.event.ListEvent;
import calralia.event.Listener;

public class SelectionModel<T extends Data> extends HashCollection<T> implements ISelectionModel<T> {

	private HashCollection<T> dataSource;
	/**
	 * Kept in a field so the listener object lives as long as the model does.
	 */
	private Listener<ListEvent<T>> sourceListener;

	public SelectionModel(HashCollection<T> dataSource) {
		this.dataSource = dataSource;
		sourceListener = new Listener<ListEvent<T>>() {
			@Override
			public final void onEvent(Event event) {
				ListEvent<T> listEvent = (ListEvent<T>) event;
				if (ListEvent.KIND_REMOVE.equals(listEvent.kind)) {
					if (listEvent.getData() != null) {
						remove(listEvent.getData());
					} else if (listEvent.getDatas() != null) {
						remove(listEvent.getDatas());
					}
				} else if (ListEvent.KIND_CLEAR.equals(listEvent.kind)) {
					clearAll();
				}
			}
		};
		this.dataSource.getListChangeDispatcher().addWeakListener(sourceListener);
	}

	public boolean select(T data) {
		return add(data);
	}

	public boolean unselect(T data) {
		return remove(data);
	}

	/**
	 * Toggles membership and returns whatever remove or add returns.
	 */
	public boolean reverseSelect(T data) {
		if (contains(data)) {
			return remove(data);
		} else {
			return add(data);
		}
	}

	public boolean isSelected(T data) {
		return contains(data);
	}

	public HashCollection<T> getDataSource() {
		return dataSource;
	}

	@Override
	public boolean accept(T data) {
		// Only data present in the source passes, and it must also pass the inherited check.
		if (dataSource.contains(data)) {
			if (super.accept(data)) {
				return true;
			}
		}
		return false;
	}

}
