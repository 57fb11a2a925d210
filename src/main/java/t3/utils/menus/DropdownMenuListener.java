package t3.utils.menus;

import org.eclipse.swt.widgets.Menu;

/**
 * Told when the menu of a dropdown tool item is shown and when it is hidden again.
 */
public interface DropdownMenuListener {

    void menuShown(Menu dropdown);

    void menuHidden(Menu dropdown);
}
