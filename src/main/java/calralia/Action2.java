package calralia;

/**
 * An action run on two arguments. The meaning of the result is up to the caller.
 */
public interface Action2<A, B> {

	public boolean action(A a, B b);
}
