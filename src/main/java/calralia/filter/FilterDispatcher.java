/*
 * Combines any number of filters into one filter that accepts an object only when every registered
 * filter accepts it, checking them in the order they were added and stopping at the first
 * rejection.
 */
package calralia.filter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** 
 * Filter Dispatcher
 */
public class FilterDispatcher<T> implements IFilter<T> {

    /**
     * Created by the first addFilter call; while it is null, remove and clear do nothing and
     * accept passes every object. The copy-on-write list lets accept iterate while filters are
     * added or removed.
     */
    private transient List<IFilter<T>> filters;

    /**
     * Add filter
     */
    public void addFilter(IFilter<T> filter) {
        if (this.filters == null) {
            this.filters = new CopyOnWriteArrayList<IFilter<T>>();
        }
        this.filters.add(filter);
    }

    /**
     * Remove filter
     */
    public void removeFilter(IFilter<T> filter) {
        if (this.filters == null) {
            return;
        }
        this.filters.remove(filter);
    }

    /**
     * Clear all filters
     */
    public void clear() {
        if (this.filters == null) {
            return;
        }
        this.filters.clear();
    }

    /* (non-Javadoc)
     * @see calralia.filter.IFilter#accept(java.lang.Object)
     */
    @Override
    public boolean accept(T object) {
        if (this.filters == null) {
            return true;
        }
        for (IFilter<T> filter : this.filters) {
            if (!filter.accept(object)) {
                return false;
            }
        }
        return true;
    }
}
