/*
 * Makes the results tab the editor's focus target and then relays out the editor, so the target is
 * set before the relayout runs.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

class ShowResultsTabListener extends SelectionAdapter {

    final ViewTab editor;

    ShowResultsTabListener(ViewTab editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.focusArea = FocusTarget.RESULTS_TAB;
        editor.relayout();
    }
}
