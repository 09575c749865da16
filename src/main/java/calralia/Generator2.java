package calralia;

/**
 * Computes a value from two arguments.
 */
public interface Generator2<A, B, R> {

	public R generator(A a, B b);
}
