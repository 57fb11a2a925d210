/*
 * Forwards every selection event on the widget it is attached to into the owning tab's
 * handleAction, ignoring the event details.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PanelActionListener extends SelectionAdapter {

    final IntelliShellTab panel;

    PanelActionListener(IntelliShellTab panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        panel.handleAction();
    }
}
