package t3.utils.operations.ui;

import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;

import app.eldanex.gui.AppWindow;

/**
 * Marks the operations tab as the active one while its tree or toolbar has the focus; it may be
 * called with a null event.
 */
class PanelFocusListener implements FocusListener {
    /**
     * Kept but never read in this class.
     */
    final OperationsPanel panel;
    final AppWindow appWindow;

    PanelFocusListener(OperationsPanel panel, AppWindow appWindow) {
        this.panel = panel;
        this.appWindow = appWindow;
    }

    @Override
    public void focusGained(FocusEvent e) {
        // The event is never read, which is why callers may pass null.
        appWindow.getTreeView().setOperationsTabActive(true);
    }

    @Override
    public void focusLost(FocusEvent e) {
        // Cleared on every focus loss; the next focusGained sets it again.
        appWindow.getTreeView().setOperationsTabActive(false);
    }
}
