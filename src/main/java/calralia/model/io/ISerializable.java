/*
 * Contract for objects that write themselves to a string and read themselves back.
 */
package calralia.model.io;

public interface ISerializable {

	public String serialize();

	public void deserialize(String content);

}
