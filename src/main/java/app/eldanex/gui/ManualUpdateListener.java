/*
 * Runs a manual update check when the menu item is chosen and keeps the item disabled until the
 * check finishes.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

import app.utils.NamedThread;
import app.utils.gui.ContextMenuItem;
import app.utils.online.updates.UpdateManager;

class ManualUpdateListener extends SelectionAdapter
{
    final ContextMenuItem button;
    final MainMenuBuilder owner;

    ManualUpdateListener(MainMenuBuilder owner, ContextMenuItem button)
    {
        this.owner = owner;
        this.button = button;
    }

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Disabled first so further clicks can't start a second check while one runs.
        button.setEnabled(false);
        ContextMenuItem button = this.button;
        // The check runs on its own named thread so the UI thread is not blocked.
        new NamedThread(() -> {
            UpdateManager.getInstance().performManualUpdateCheck();
            // Widget calls must run on the UI thread, and the item may have been disposed while
            // the check ran.
            Display.getDefault().asyncExec(() -> {
                if (!button.isDisposed()) {
                    button.setEnabled(true);
                }
            });
        }, "performManualUpdateCheck").start();
    }
}
