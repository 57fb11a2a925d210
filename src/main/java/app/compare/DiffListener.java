/*
 * Receives comparison events through no-op default methods, so implementers override only the
 * events they need.
 */
package app.compare;

import app.comparison.ComparisonSettings;

public interface DiffListener {
    default void onStart() {}
    default void onCounts(long source, long target) {}
    default void onNode(ComparisonSettings settings, boolean equal) {}
    default void onMessage(String message) {}
    default void onRange(long source, long target) {}
}
