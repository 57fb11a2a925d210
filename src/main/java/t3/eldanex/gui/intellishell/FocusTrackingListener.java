/*
 * Records which focus target of an IntelliShellTab last gained keyboard focus, and on focus loss
 * sets the tab's session active again unless that session is disposed.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

import t3.utils.swt.UiThread;
import app.utils.gui.FocusTarget;

class FocusTrackingListener extends FocusAdapter {

    final IntelliShellTab panel;
    final FocusTarget focusTarget;

    FocusTrackingListener(IntelliShellTab panel, FocusTarget focusTarget) {
        this.panel = panel;
        this.focusTarget = focusTarget;
    }

    @Override
    public void focusGained(FocusEvent event) {
        // Overwritten on every focus gain, so the field always holds the most recently focused
        // target.
        panel.focusedTarget = focusTarget;
    }

    @Override
    public void focusLost(FocusEvent event) {
        if (!UiThread.isDisposed(panel.session)) {
            panel.session.setActive(true);
        }
    }
}
