/*
 * Opens the import view in the tab folder of the editor container that belongs to the source tab's
 * shell. The window comes from the application singleton, not from a stored reference.
 */
package app.eldanex.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;

class OpenQueryListener extends SelectionAdapter {
    final CollectionQueryBuilderTab source;

    OpenQueryListener(CollectionQueryBuilderTab source) {
        this.source = source;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        TabFolder tabFolder = EditorContainer.forShell(this.source.getShell()).getTabFolder();
        AppWindow.getInstance().openImport(tabFolder);
    }
}
