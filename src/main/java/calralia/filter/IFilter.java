package calralia.filter;

/**
 * Filter
 */
public interface IFilter<T> {

    /**
     * accept object
     * @param object accept object
     * @return true if the object is accepted, false if it is rejected
     */
    public boolean accept(T object);
}
