package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.intellishell.AbstractIntelliShellPanel;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.utils.ar.tabs.TabContent;

/**
 * Collection > Show AI Helper: opens or closes the AI helper of the active IntelliShell tab's editor.
 */
class ShowAiHelperListener extends SelectionAdapter {

    final MainMenuBuilder owner;

    ShowAiHelperListener(MainMenuBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // With no connection, no IntelliShell tab active or no editor in it, the click does
        // nothing.
        TabContent content = owner.connection == null ? null : owner.connection.getActiveContent();
        if (content instanceof IntelliShellTab) {
            AbstractIntelliShellPanel editor = ((IntelliShellTab) content).getEditorTab();
            if (editor != null) {
                // Toggles, so the same item both opens and closes the helper.
                editor.toggleAiHelper();
            }
        }
    }
}
