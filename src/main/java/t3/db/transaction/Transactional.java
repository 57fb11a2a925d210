/*
 * Marker annotation with no members; with default retention it is not visible to reflection at
 * runtime.
 */
package t3.db.transaction;

public @interface Transactional {
}
