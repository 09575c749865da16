package calralia.core.overlay;

import java.util.concurrent.atomic.AtomicLong;

import calralia.IDGenerator;

/**
 * Makes the id generator of Utils.
 */
public class IDGeneratorFactory {

	/**
	 * @return a thread-safe counter whose first id is 1
	 */
	public static IDGenerator createGenerator() {
		final AtomicLong counter = new AtomicLong();
		return new IDGenerator() {
			@Override
			public Number generate(Object object) {
				return counter.incrementAndGet();
			}
		};
	}
}
