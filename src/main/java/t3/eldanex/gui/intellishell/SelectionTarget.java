package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles a widget selection, then gets told that the selection was handled.
 */
interface SelectionTarget {

    /**
     * Handles the selection itself. afterSelect follows once it is handled.
     */
    void onSelect(SelectionEvent event);

    void afterSelect();
}
