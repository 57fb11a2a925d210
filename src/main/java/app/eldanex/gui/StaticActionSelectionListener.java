/*
 * Toggles the global toolbar's visibility through a static call on each selection, whatever item
 * fired it.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class StaticActionSelectionListener extends SelectionAdapter {

    final ViewMenuBuilder host;

    StaticActionSelectionListener(ViewMenuBuilder host) {
        this.host = host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        GlobalToolBar.toggleVisible();
    }
}
