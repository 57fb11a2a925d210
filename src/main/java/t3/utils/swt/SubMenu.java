package t3.utils.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/** A cascading menu item with its drop-down menu. */
public final class SubMenu {

    /** The item in the parent menu. */
    public final MenuItem item;
    /** The sub-menu that the item opens. */
    public final Menu menu;

    public SubMenu(Menu parent, String text, Image image) {
        // CASCADE is the only item style that can own a sub-menu.
        item = new MenuItem(parent, SWT.CASCADE);
        // SWT throws IllegalArgumentException for null text.
        item.setText(text);
        if (image != null) {
            item.setImage(image);
        }
        // Menu(Menu) makes a DROP_DOWN menu, the kind that setMenu accepts on a CASCADE item.
        menu = new Menu(parent);
        item.setMenu(menu);
    }
}
