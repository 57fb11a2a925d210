/*
 * The kinds of filter a file search can apply: name, id, and upload-date or size bounds.
 */
package t3.eldanex.gui.gridfs;

/**
 * Filter criterion.
 */
enum FilterCriterion {
	FILE_NAME, ID, UPLOADED_BEFORE, UPLOADED_AFTER, SMALLER, LARGER
}
