package app.utils.gui;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.shortcut.ShortcutSupport;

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
        // Each call adds one listener, so calling create twice for one action makes two items.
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

    /** The key of an item outside a pop-up menu, which ShortcutSupport runs; 0 for none. */
    private int key;

    /**
     * Outside a pop-up menu (in a menu bar's menus) the key is shown after a tab in the text and
     * {@link ShortcutSupport#runMenuKeys} runs it: GTK would make it an accelerator that the window
     * runs before the focused control, even a text box, sees the key.
     */
    @Override
    public void setAccelerator(int accelerator) {
        // Pop-up menus keep the native accelerator.
        if ((getParent().getStyle() & SWT.POP_UP) != 0) {
            super.setAccelerator(accelerator);
            return;
        }
        // The key is stored before setText, because the overridden setText appends whatever key is
        // set.
        key = accelerator;
        ShortcutSupport.runMenuKeys(getDisplay());
        // The old key text after the tab is dropped, and setText adds the new one, e.g.
        // "Copy\tCtrl+C" becomes "Copy\t" plus the new key text.
        setText(StringUtils.substringBefore(getText(), "\t"));
    }

    @Override
    public int getAccelerator() {
        // Outside pop-ups this reports the stored key even though no native accelerator is set.
        return key != 0 ? key : super.getAccelerator();
    }

    /** Sets the text, the item's key (if any) following it after a tab. */
    @Override
    public void setText(String text) {
        // With no key, the text is set exactly as given.
        super.setText(key == 0 ? text : StringUtils.substringBefore(text, "\t") + '\t' + LegacyActionTools.convertAccelerator(key));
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
            // Accelerator 0 leaves the bare label without a tab.
            setText(accelerator == 0 ? label : label + '\t' + LegacyActionTools.convertAccelerator(accelerator));
        }
    }

    /** Puts a separator right above this item. */
    public void showSeparatorAbove() {
        Menu parent = getParent();
        // The separator takes this item's current index, pushing this item down by one.
        new MenuItem(parent, SWT.SEPARATOR, parent.indexOf(this));
    }

    public void setSeparatorBefore() {
        showSeparatorAbove();
    }

    public void clearImage() {
        setImage(null);
    }

    /**
     * SWT throws on subclassing its widgets unless checkSubclass is overridden.
     */
    @Override
    protected void checkSubclass() {
        // subclassing MenuItem is intended here
    }
}
