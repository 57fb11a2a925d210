/*
 * Lists four document selection modes: all, first, last or random.
 */
package app.selection;

public enum DocumentSelection {
  ALL_DOCS, FIRST_DOCS, LAST_DOCS, RANDOM_DOCS
}
