/*
 * Keeps items of one id-bearing type both in an ArrayList, which fixes their order, and in a
 * SparseArray keyed by getId, which gives lookup by id. Every change must keep the two in step, so
 * mutations go through doAdd and doRemove, or clear or trim both together. Presence is judged by
 * id, not equals: another object with an already stored id counts as contained and is refused by
 * add. The Collection methods are mapped onto these id-based operations.
 */
package calralia.model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import calralia.Action;
import calralia.Utils;
import calralia.core.model.IHashList;
import calralia.filter.IFilter;

public class HashList<T extends Identifiable> implements Collection<T>, IHashList<T> {

    /**
     * Invariant: dataList and dataMap hold the same items, with dataMap keyed by each item's id.
     */
    protected ArrayList<T> dataList = new ArrayList<T>();
    protected SparseArray<T> dataMap = new SparseArray<T>();

    public T getById(int id) {
        return dataMap.get(id);
    }

    public T getByIndex(int index) {
        return dataList.get(index);
    }

    /**
     * Returns the live backing list, not a copy; use toDatas for a snapshot.
     */
    public List<T> getDatas() {
        return dataList;
    }

    /**
     * Items whose class is not cls or a subtype are skipped. Iteration stops at the first action
     * returning false, and that false is passed back.
     */
    public boolean forEach(Action<T> action, Class<? extends T> cls) {
        for (T t : dataList) {
            if (!cls.isAssignableFrom(t.getClass())) {
                continue;
            }
            if (!action.action(t)) {
                return false;
            }
        }
        return true;
    }

    public boolean forEach(Action<T> action) {
        for (T t : dataList) {
            if (!action.action(t)) {
                return false;
            }
        }
        return true;
    }

    public boolean forEachReverse(Action<T> action) {
        return Utils.forEachReverse(dataList, action);
    }

    @Override
    public int size() {
        return dataList.size();
    }

    /**
     * Looks up by id only, so a different object with the same id counts as contained.
     */
    public boolean contains(T t) {
        if (dataMap.get(t.getId()) == null) {
            return false;
        } else {
            return true;
        }
    }

    public boolean containsById(int id) {
        if (dataMap.get(id) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The index counts positions after t is taken out. For [a, b, c], setIndex(2, a) removes a to
     * get [b, c], then inserts at 2, giving [b, c, a].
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
        if (dataList.remove(t)) {
            dataList.add(index, t);
        }
        return true;
    }

    public int indexOf(T t) {
        return dataList.indexOf(t);
    }

    public boolean add(T t) {
        return add(t, -1);
    }

    /**
     * A negative index appends; otherwise the item is inserted at that position in the list.
     */
    public boolean add(T t, int index) {
        if (dataMap.get(t.getId()) != null) {
            return false;
        }
        doAdd(index, t);
        return true;
    }

    public boolean addLast(T t) {
        return add(t, dataList.size());
    }

    public boolean add(Collection<? extends T> ts) {
        return add(ts, -1);
    }

    public void add(HashList<T> list) {
        for (T data : list) {
            add(data);
        }
    }

    /**
     * Nulls and ids already stored are skipped. A non-negative index is bumped after each insert
     * so the batch keeps its order.
     */
    public boolean add(Collection<? extends T> ts, int index) {
        if (ts.isEmpty()) {
            return false;
        }
        Collection<T> current = new ArrayList<T>(ts.size());
        for (T t : ts) {
            if (t == null) {
                continue;
            }
            if (dataMap.get(t.getId()) != null) {
                continue;
            }
            current.add(t);
        }
        if (current.isEmpty()) {
            return false;
        }
        for (T t : current) {
            doAdd(index, t);
            if (index >= 0) {
                index++;
            }
        }
        return true;
    }

    public boolean remove(T t) {
        return _remove(t.getId(), t);
    }

    public boolean removeById(int id) {
        return _remove(id, null);
    }

    /**
     * ArrayList.get throws IndexOutOfBoundsException for an out-of-range index, so the null check
     * only catches null entries.
     */
    public boolean removeByIndex(int index) {
        T t = getByIndex(index);
        if (t == null) {
            return false;
        }
        return remove(t);
    }

    public boolean remove(Collection<? extends T> ts) {
        if (ts.isEmpty()) {
            return false;
        }
        Collection<T> current = new ArrayList<T>(ts.size());
        for (T t : ts) {
            if (t == null) {
                continue;
            }
            if (dataMap.get(t.getId()) == null) {
                continue;
            }
            current.add(t);
        }
        if (current.isEmpty()) {
            return false;
        }
        for (T t : current) {
            doRemove(t.getId(), t);
        }
        return true;
    }

    /**
     * Replaces the contents with a single item. If t is already the only item, nothing changes and
     * false is returned.
     */
    public boolean set(T t) {
        if (size() == 1) {
            if (contains(t)) {
                return false;
            }
        }
        clearAll();
        return add(t);
    }

    public boolean set(Collection<? extends T> ts) {
        clearAll();
        return add(ts, -1);
    }

    public boolean clearAll() {
        if (isEmpty()) {
            return false;
        }
        dataList.clear();
        dataMap.clear();
        return true;
    }

    public List<T> toDatas() {
        return new ArrayList<T>(dataList);
    }

    public List<T> toDatas(IFilter<T> filter) {
        if (filter == null) {
            return toDatas();
        }
        List<T> result = new ArrayList<T>();
        for (T t : dataList) {
            if (filter.accept(t)) {
                result.add(t);
            }
        }
        return result;
    }

    @Override
    public boolean isEmpty() {
        return dataList.isEmpty();
    }

    /**
     * A null t is resolved from the id. Subclasses override this to hook all single-item removals.
     */
    protected boolean _remove(int id, T t) {
        if (dataMap.get(id) == null) {
            return false;
        }
        if (t == null) {
            t = dataMap.get(id);
        }
        return doRemove(id, t);
    }

    protected void doAdd(int index, T t) {
        if (index < 0) {
            dataList.add(t);
        } else {
            dataList.add(index, t);
        }
        dataMap.put(t.getId(), t);
    }

    /**
     * The map entry goes by id, while the list entry goes by equals on t.
     */
    protected boolean doRemove(int id, T t) {
        dataMap.remove(id);
        return dataList.remove(t);
    }

    /**
     * Returns null when empty rather than throwing.
     */
    public T getLastData() {
        if (dataList.isEmpty()) {
            return null;
        }
        return dataList.get(dataList.size() - 1);
    }

    public Iterator<T> iterator() {
        return dataList.iterator();
    }

    public Iterable<T> reverseIterator() {
        return Utils.toReverseIterator(dataList);
    }

    public void sort(Comparator<T> comparator) {
        Collections.sort(dataList, comparator);
    }

    @Override
    public boolean addAll(Collection<? extends T> ts) {
        return false;
    }

    @Override
    public void clear() {
        clearAll();
    }

    @Override
    public boolean contains(Object obj) {
        T t = (T) obj;
        if (t == null) {
            return false;
        }
        return contains(t);
    }

    @Override
    public boolean containsAll(Collection<?> objs) {
        for (Object obj : objs) {
            if (!contains(obj)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean remove(Object obj) {
        T t = (T) obj;
        if (t == null) {
            return false;
        }
        return remove(t);
    }

    /**
     * Stops at the first object that is not removed and returns false; objects removed before it
     * stay removed.
     */
    @Override
    public boolean removeAll(Collection<?> objs) {
        for (Object obj : objs) {
            if (!remove(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Membership here uses the argument's contains, not ids, and each dropped item is also taken
     * out of dataMap.
     */
    @Override
    public boolean retainAll(Collection<?> objs) {
        boolean modified = false;
        Iterator<T> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            T t = iterator.next();
            if (!objs.contains(t)) {
                iterator.remove();
                dataMap.remove(t.getId());
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public Object[] toArray() {
        return dataList.toArray();
    }

    @Override
    public <T> T[] toArray(T[] arrays) {
        return dataList.toArray(arrays);
    }
}
