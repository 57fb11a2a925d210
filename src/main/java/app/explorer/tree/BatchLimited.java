package app.explorer.tree;

/**
 * Contract for objects that can only display limited number of items.
 * Can be useful together with t3.resource.explorer.tree.MoreNode
 */
public interface BatchLimited {
	int DEFAULT_LIMIT = 10;

	int getCount();
	void setCount(int count);

	void reload(boolean resubscribe);

	/**
	 * Grows the limit, e.g. 10 plus 10 gives 20, then reloads without resubscribing.
	 */
	default void increaseCount(int delta){
		setCount(getCount() + delta);
		reload(false);
	}

	/**
	 * Only a resubscribe restores DEFAULT_LIMIT; otherwise the current count is kept.
	 */
	default void resetCount(boolean resubscribe) {
		if(resubscribe){
			setCount(DEFAULT_LIMIT);
		}
	}
}
