package t3.utils.at;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Receives the events of a documents table: focus, mouse and keys, layout, its context menu
 * (filled as it opens, told when it closes), activation and selection toggles. Each method does
 * nothing unless a listener overrides it.
 */
public interface TableEventListener {

    /**
     * Every method has an empty default, so a listener overrides only the events it cares about.
     */
    default void focusGained(FocusEvent e) {
    }

    default void focusLost(FocusEvent e) {
    }

    /** A mouse button went down on the table. */
    default void mouseDown(MouseEvent e) {
    }

    /** A cell was opened with the mouse (double click). */
    default void onMouseDown(MouseEvent e) {
    }

    default void keyPressed(KeyEvent e) {
    }

    /** The table was laid out (resized). */
    default void onLayout() {
    }

    /** Adds the listener's entries to the table's context menu as it opens. */
    default void fillContextMenu(Menu menu) {
    }

    /**
     * Called when the menu closes, after fillContextMenu added entries as it opened.
     */
    default void contextMenuHidden(Menu menu) {
    }

    /** The table became the active part of its view. */
    default void onActivate() {
    }

    /** The row selection was toggled on or off. */
    default void onToggled(boolean toggled) {
    }
}
