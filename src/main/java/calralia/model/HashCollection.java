/*
 * Adds list events and a filter to the id-indexed list. Every add, index change, removal and clear
 * builds a ListEvent, and the change is dropped if listHandlerSupport.beforeEvent refuses it.
 * Otherwise both backing structures are changed and onEvent is called. The constructor routes
 * those handler events into listChangeDispatcher, which outside code reaches through
 * getListChangeDispatcher. New items must also pass the filter dispatcher before they are added.
 */
package calralia.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import calralia.core.model.IHashCollection;
import calralia.event.Dispatcher;
import calralia.event.HandlerSupport;
import calralia.event.IDispatcher;
import calralia.event.IListener;
import calralia.event.ListEvent;
import calralia.filter.FilterDispatcher;

public class HashCollection<T extends Data> extends HashList<T> implements IHashCollection<T> {
    private transient IDispatcher<ListEvent<T>> listChangeDispatcher = new Dispatcher<ListEvent<T>>();
    private transient HandlerSupport<ListEvent<T>> listHandlerSupport = new HandlerSupport<ListEvent<T>>();
    private transient FilterDispatcher<T> filterDispatcher = new FilterDispatcher<T>();

    public HashCollection() {
        super();
        // Without this wiring, events raised by listHandlerSupport would not reach subscribers of
        // listChangeDispatcher.
        setListener(listChangeDispatcher);
    }

    /**
     * Same move as the base setIndex, but wrapped in an index-change event carrying the old
     * position i and the new index.
     */
    public boolean setIndex(int index, T t) {
        if (index < 0) {
            return false;
        }
        if (!contains(t)) {
            return false;
        }
        int i = dataList.indexOf(t);
        if (i == index) {
            return false;
        }
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_INDEX_CHANGE, t, i, index);
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        if (dataList.remove(t)) {
            dataList.add(index, t);
        }
        listHandlerSupport.onEvent(event);
        return true;
    }

    /**
     * Overrides the base add, so base add(t) and addLast also go through the duplicate check, the
     * filter and the event.
     */
    public boolean add(T t, int index) {
        if (contains(t)) {
            return false;
        }
        if (!accept(t)) {
            return false;
        }
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_ADD, t, index);
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        doAdd(index, t);
        listHandlerSupport.onEvent(event);
        return true;
    }

    /**
     * Nulls, ids already present and filtered items are dropped, and the rest go out in one add
     * event. With index 2 and survivors [a, b], a lands at 2 and b at 3; with -1 both are appended
     * in order.
     */
    public boolean add(Collection<? extends T> ts, int index) {
        if (ts.isEmpty()) {
            return false;
        }
        List<T> result = new ArrayList<T>(ts.size());
        for (T t : ts) {
            if (t == null) {
                continue;
            }
            if (contains(t)) {
                continue;
            }
            if (!accept(t)) {
                continue;
            }
            result.add(t);
        }
        if (result.isEmpty()) {
            return false;
        }
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_ADD, result, index);
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        for (T t : result) {
            doAdd(index, t);
            if (index >= 0) {
                index++;
            }
        }
        listHandlerSupport.onEvent(event);
        return true;
    }

    /**
     * Only items whose id is present are kept, and one remove event with index -1 covers the whole
     * batch.
     */
    public boolean remove(Collection<? extends T> ts) {
        if (ts.isEmpty()) {
            return false;
        }
        List<T> result = new ArrayList<T>(ts.size());
        for (T t : ts) {
            if (t == null) {
                continue;
            }
            if (contains(t)) {
                result.add(t);
            }
        }
        if (result.isEmpty()) {
            return false;
        }
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_REMOVE, result, -1);
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        for (T t : result) {
            doRemove(t.getId(), t);
        }
        listHandlerSupport.onEvent(event);
        return true;
    }

    @Override
    public boolean clearAll() {
        if (isEmpty()) {
            return false;
        }
        // toDatas gives a copy, so the event still holds the removed items after both structures
        // are cleared below.
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_CLEAR, toDatas(), -1);
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        dataList.clear();
        dataMap.clear();
        onClear();
        listHandlerSupport.onEvent(event);
        return true;
    }

    /**
     * Hook for subclasses; it runs after both structures are empty and before onEvent.
     */
    protected void onClear() {
    }

    /**
     * Overriding this sends every single removal through the event: remove(T), removeById and
     * removeByIndex. The index is read before doRemove, so the event reports where the item was.
     */
    @Override
    protected boolean _remove(int id, T t) {
        if (!containsById(id)) {
            return false;
        }
        if (t == null) {
            t = dataMap.get(id);
        }
        ListEvent<T> event = new ListEvent<T>(this, ListEvent.KIND_REMOVE, t, dataList.indexOf(t));
        if (!listHandlerSupport.beforeEvent(event)) {
            return false;
        }
        doRemove(id, t);
        listHandlerSupport.onEvent(event);
        return true;
    }

    public void setListener(IListener<ListEvent<T>> listener) {
        listHandlerSupport.setListener(listener);
    }

    public FilterDispatcher<T> getFilterDispatcher() {
        return filterDispatcher;
    }

    /**
     * The filter dispatcher decides; add and batch add skip anything it rejects.
     */
    public boolean accept(T data) {
        return filterDispatcher.accept(data);
    }

    public IDispatcher<ListEvent<T>> getListChangeDispatcher() {
        return listChangeDispatcher;
    }
}
