/*
 * Contract for writing a T into a buffer and reading one back.
 */
package calralia.model.io;

public interface ISerializer<T> {

	public void serialize(T t, StringBuffer buf);

	public T deserialize(String content, Class<? extends T> type);
}
