/*
 * Two-value enum naming either the left or the right side.
 */
package t3.utils.collectionview;

enum Side {
	LEFT,
	RIGHT
}
