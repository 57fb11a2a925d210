package t3.utils.export.connection;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;

/**
 * The owner of an import node list: its selector button sets the option {@link Options#selectedItem},
 * its rows are drawn in {@link #disabledColor} when disabled, and it is opened or activated by its
 * listeners.
 */
abstract class ImportNodeOwner {

    /** The options of the list that its widgets set. */
    static class Options {
        /** Whether the selector button is checked. */
        boolean selectedItem;
    }

    final Options options = new Options();

    /** The button whose state {@link SelectionUpdateAdapter} stores in the options. */
    Button selector;

    /** The foreground of disabled rows. */
    Color disabledColor;

    abstract void activate();

    abstract void open();

    abstract void refreshLabels();

    abstract void updateState();
}
