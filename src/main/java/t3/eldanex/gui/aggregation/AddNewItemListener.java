/*
 * Reacts to a selection in the stage editor's operator combo: choosing its last entry replaces the
 * text with "$" and places the caret after it.
 */
package t3.eldanex.gui.aggregation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;

class AddNewItemListener extends SelectionAdapter {
    final StageEditor editor;

    AddNewItemListener(StageEditor editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // last entry: reset the text to "$" and put the caret after it
        if (editor.operatorCombo.getSelectionIndex() == editor.operatorCombo.getItemCount() - 1) {
            editor.operatorCombo.setText("$");
            int caret = editor.operatorCombo.getText().length();
            // A Point with equal start and end, here (1, 1), highlights nothing and leaves the
            // caret after the single character.
            editor.operatorCombo.setSelection(new Point(caret, caret));
        }
    }
}
