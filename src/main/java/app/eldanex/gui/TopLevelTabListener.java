/*
 * Marks the top-level tab as the editor's focus target, then asks the editor's app window to open
 * the view named by the editor's connection, database name and view name.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.gui.FocusTarget;

class TopLevelTabListener extends SelectionAdapter {

    final MongoViewTab editor;

    TopLevelTabListener(MongoViewTab editor) {
        this.editor = editor;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        editor.focusArea = FocusTarget.TOP_LEVEL_TAB;
        editor.getAppWindow().openView(editor.getConnection(), editor.databaseName, editor.viewName);
    }
}
