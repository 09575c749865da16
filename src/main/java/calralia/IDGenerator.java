package calralia;

/**
 * Produces the unique ids of datas (see Utils.generateId). Ids start at 1.
 */
public interface IDGenerator {

	/**
	 * @param object the object the id is for, may be null
	 * @return a new id, never 0
	 */
	public Number generate(Object object);
}
