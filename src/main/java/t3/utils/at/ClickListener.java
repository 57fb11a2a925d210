package t3.utils.at;

/**
 * Handles a click on an item of a table, such as a column header.
 */
public interface ClickListener {

    /**
     * Takes no arguments, so the listener must already know which item it belongs to.
     */
    void onClick();
}
