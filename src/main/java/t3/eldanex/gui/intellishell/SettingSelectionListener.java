package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection on the toolbar just refreshes its editor, whatever control fired.
 */
class SettingSelectionListener extends SelectionAdapter {

    final EditorToolbar owner;

    SettingSelectionListener(EditorToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.editor.refresh();
    }
}
