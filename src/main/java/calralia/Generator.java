package calralia;

/**
 * Computes a value from one argument.
 */
public interface Generator<A, R> {

	public R generate(A a);
}
