/*
 * Three checkbox states; PARTIALLY_CHECKED marks a parent whose children are mixed.
 */
package t3.eldanex.gui.schema;

public enum CheckState {
	CHECKED,
	PARTIALLY_CHECKED,
	UNCHECKED
}
