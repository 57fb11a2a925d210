/*
 * Applies the operator picked in a stage editor's combo by marking the panel modified, setting the
 * operator on the editor, and refreshing that stage by its index.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;

class ComboSelectionListener extends SelectionAdapter {
    final StageEditor editor;

    ComboSelectionListener(StageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        final Combo combo = (Combo) e.getSource();
        final String text = combo.getText();
        // The custom and empty entries are matched by their toString text, so choosing either
        // leaves the stage and the modified flag untouched.
        if (text.equals(DefaultKeys.CUSTOM.toString()) || text.equals(DefaultKeys.EMPTY.toString())) {
            // nothing to apply for the custom and empty entries
        } else {
            editor.editorPanel.setModified(true);
            editor.setOperator(text);
            editor.editorPanel.refreshStage(editor.stage.getIndex(), false);
        }
    }
}
