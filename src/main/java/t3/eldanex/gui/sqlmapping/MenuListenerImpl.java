package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;

/**
 * Fills the mapping tree's context menu each time it opens, for the current selection.
 */
class MenuListenerImpl extends MenuAdapter {

    final FieldMappingMenu menuView;

    MenuListenerImpl(FieldMappingMenu view) {
        this.menuView = view;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // The menu is rebuilt on every opening, so its items match the selection at that moment.
        menuView.fillMenu((Menu) e.widget);
    }
}
