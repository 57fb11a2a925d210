/*
 * JFace action that makes the application shell active, then opens the settings dialog on that
 * shell through the owning menu builder's window.
 */
package app.eldanex.gui;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;

class ActivateShellAction extends Action {
    final MainMenuBuilder owner;

    ActivateShellAction(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Shell shell = AppWindow.getShell();
        shell.setActive();
        this.owner.appWindow.openSettingsDialog(shell);
    }
}
