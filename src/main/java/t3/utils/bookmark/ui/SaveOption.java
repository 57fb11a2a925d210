/*
 * Lists three save outcomes as plain constants with no behaviour attached.
 */
package t3.utils.bookmark.ui;

public enum SaveOption {
    SAVE,
    SAVE_AS,
    CANCEL
}
