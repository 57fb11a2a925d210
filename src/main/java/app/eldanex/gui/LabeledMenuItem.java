/*
 * Menu populator that adds one push item with a fixed label, enabled state and optional
 * accelerator. Selecting the item is wired to the stored action through ActionSelectionListener.
 */
package app.eldanex.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.utils.gui.ContextMenuItem;

class LabeledMenuItem implements MenuPopulator {
    private final String label;
    private final boolean enabled;
    private final int accelerator;
    final Runnable action;

    public LabeledMenuItem(String label, boolean enabled, int accelerator, Runnable action) {
        this.label = label;
        this.enabled = enabled;
        this.accelerator = accelerator;
        this.action = action;
    }

    @Override
    public void populate(Menu menu) {
        MenuItem menuItem = new ContextMenuItem(menu, SWT.NONE);
        menuItem.setText(this.label);
        menuItem.setEnabled(this.enabled);
        // Zero stands for no accelerator, so none is set.
        if (this.accelerator != 0) {
            menuItem.setAccelerator(this.accelerator);
        }

        // Each populate call adds a new item, so calling it on every menu show needs the menu
        // cleared first.
        menuItem.addSelectionListener(new ActionSelectionListener(this));
    }
}
