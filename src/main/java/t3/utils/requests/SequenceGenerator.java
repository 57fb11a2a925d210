/*
 * Process-wide counter that hands out request IDs 1, 2, 3… atomically across threads.
 */
package t3.utils.requests;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Generates sequential request IDs.
 */
enum SequenceGenerator {
	INSTANCE;

	private final AtomicLong counter = new AtomicLong();

	public long next() {
		return counter.incrementAndGet();
	}
}
