package app.utils.gui;

import org.eclipse.swt.custom.CTabFolder;

/**
 * A tab whose results sit in tabs of their own: tab switching keys act on that folder while it
 * has the focus; null hands them to the enclosing folder.
 */
public interface ResultsFolderTab {

    default CTabFolder getResultsFolder() {
        return null;
    }

    /**
     * Shows the next results tab while the results have the focus; false when the enclosing
     * folder should switch instead.
     */
    default boolean focusNext() {
        return false;
    }

    /**
     * Shows the previous results tab while the results have the focus; false when the enclosing
     * folder should switch instead.
     */
    default boolean focusPrevious() {
        return false;
    }

    /**
     * The focus goes back to the tab itself, so tab switching keys act on the enclosing folder.
     */
    default void resetFocus() {
    }

    /**
     * Moves to the next tab of the part that has the focus; false leaves it to the enclosing
     * folder.
     */
    default boolean traverseBack() {
        return false;
    }

    /**
     * Moves to the previous tab of the part that has the focus; false leaves it to the enclosing
     * folder.
     */
    default boolean traverseForward() {
        return false;
    }
}
