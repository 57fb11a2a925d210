package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The tool bar's Indent Code button: indents the selected lines of its editor.
 */
class SettingSelectionListener extends SelectionAdapter {

    final EditorToolbar owner;

    SettingSelectionListener(EditorToolbar owner) {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        owner.editor.performAction();
    }
}
