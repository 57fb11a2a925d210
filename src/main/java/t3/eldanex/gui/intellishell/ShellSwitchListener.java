/*
 * When the tab's legacy button is toggled, asks the user to confirm, then switches the tab's mode
 * and restarts its shell process with the matching bundled shell configuration.
 */
package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellResolver;
import t3.utils.shell.ShellVersion;
import t3.utils.gui.dialogs.MessageDialogs;

class ShellSwitchListener extends SelectionAdapter {

    final IntelliShellTab tab;

    ShellSwitchListener(IntelliShellTab shellTab) {
        this.tab = shellTab;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        boolean selection = tab.legacyButton.getSelection();
        String shellName = selection ? "legacy shell" : "mongosh shell";
        if (!MessageDialogs.confirm(tab.getShell(),
                "Use " + shellName,
                "This will use the " + shellName + " in this tab and restart the shell process. Do you want to continue?",
                "intellishell_use_legacy_shell")) {
            // Undo the toggle when the user declines
            tab.legacyButton.setSelection(!selection);
            return;
        }

        // The mode is applied before the restart, so the tab already reflects the chosen shell
        // when the new process starts.
        tab.applyLegacyMode(selection);
        ShellConfig config;
        // A selected button means the legacy shell, which uses the V50 bundled shell; a cleared
        // button uses the default version.
        if (selection) {
            config = ShellResolver.bundledFor(ShellVersion.V50);
        } else {
            config = ShellResolver.bundledFor(ShellVersion.DEFAULT);
        }
        tab.getController().restartWith(config);
    }
}
