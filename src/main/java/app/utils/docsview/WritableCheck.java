package app.utils.docsview;

/**
 * Read-only check; writable is always its negation.
 */
@FunctionalInterface
public interface WritableCheck {
	/**
	 * @return true if target is read-only
	 */
	boolean isReadOnly();
	
	default boolean isWritable() {
		return !isReadOnly();
	}
}
