package calralia.event;

import java.util.List;

import calralia.model.Data;

/**
 * Turns ListEvents into per-item calls: a batch add or remove calls onAdd or onRemove once per
 * item, a clear calls only onClear with the cleared items.
 */
public abstract class ListEventListener<T extends Data> extends Listener<ListEvent<T>> {

	@Override
	public void onEvent(ListEvent<T> event) {
		if (ListEvent.KIND_ADD.equals(event.kind)) {
			if (event.getData() != null) {
				onAdd(event.getData());
			} else if (event.getDatas() != null) {
				for (T data : event.getDatas()) {
					onAdd(data);
				}
			}
		} else if (ListEvent.KIND_REMOVE.equals(event.kind)) {
			if (event.getData() != null) {
				onRemove(event.getData());
			} else if (event.getDatas() != null) {
				for (T data : event.getDatas()) {
					onRemove(data);
				}
			}
		} else if (ListEvent.KIND_CLEAR.equals(event.kind)) {
			onClear(event.getDatas());
		}
	}

	protected void onAdd(T data) {
	}

	protected void onRemove(T data) {
	}

	protected void onClear(List<T> datas) {
	}
}
