package t3.eldanex.gui.intellishell;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Any selection on the toolbar just refreshes its editor, whatever control fired.
 */
class SettingSelectionListener extends SelectionAdapter {

    final EditorToolbar setting;

    SettingSelectionListener(EditorToolbar setting) {
        this.setting = setting;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        setting.editor.refresh();
    }
}
