package app.utils.gui;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * A menu item of the application's menus: an SWT MenuItem that can show its accelerator in its
 * text, put a separator above itself and be created with its selection action in one call.
 */
public class ContextMenuItem extends MenuItem {

    public ContextMenuItem(Menu parent, int style) {
        super(parent, style);
    }

    /** An item at the index of the parent menu. */
    public ContextMenuItem(Menu parent, int style, int index) {
        super(parent, style, index);
    }

    /** A push item with the text, running the listener when selected. */
    public static ContextMenuItem create(String text, Menu menu, Listener onSelect) {
        ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
        item.setText(text);
        item.addListener(SWT.Selection, onSelect);
        return item;
    }

    public static ContextMenuItem addItem(String text, Menu menu, Listener onSelect) {
        return create(text, menu, onSelect);
    }

    /** Makes a freshly built item usable: enabled, whatever it was created from. */
    public void initialize() {
        setEnabled(true);
    }

    /**
     * Sets the accelerator; with {@code showInText} its key text also follows a tab in the item's
     * label (replacing any shown before), as platforms without native accelerator labels need.
     */
    public void setAccelerator(int accelerator, boolean showInText) {
        setAccelerator(accelerator);
        if (showInText) {
            String text = getText();
            int tab = text.indexOf('\t');
            String label = tab >= 0 ? text.substring(0, tab) : text;
            setText(accelerator == 0 ? label : label + '\t' + LegacyActionTools.convertAccelerator(accelerator));
        }
    }

    /** Puts a separator right above this item. */
    public void showSeparatorAbove() {
        Menu parent = getParent();
        new MenuItem(parent, SWT.SEPARATOR, parent.indexOf(this));
    }

    public void setSeparatorBefore() {
        showSeparatorAbove();
    }

    public void clearImage() {
        setImage(null);
    }

    @Override
    protected void checkSubclass() {
        // subclassing MenuItem is intended here
    }
}
