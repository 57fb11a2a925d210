package t3.utils.jsoneditor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * The history check box of the JSON editor dialog: whether the documents the save updates are
 * added to the Collection History follows its tick.
 */
class HistoryCheckBoxListener extends SelectionAdapter {
    final JsonEditorDialog dialog;
    final Button checkBox;

    HistoryCheckBoxListener(JsonEditorDialog dialog, Button checkBox) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        dialog.historyOptions.setAddToHistory(checkBox.getSelection());
    }
}
